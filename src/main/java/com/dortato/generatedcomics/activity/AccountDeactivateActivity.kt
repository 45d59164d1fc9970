/*
 * A Compose screen tells the user what deleting their account removes and makes them confirm twice
 * before it happens. An agreement checkbox sets the `agreed` flag. The bottom button checks that
 * flag: it shows a toast if the box is unticked, and otherwise opens a confirm dialog. Confirming
 * the dialog calls `model.deleteAccount`, passing a callback that finishes the `"user_info"`
 * screen through `ScreenController`. Two private helpers draw the three consequence entries and
 * the lines between them.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.common.base.WebViewActivity
import com.dortato.common.util.ToastUtils
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.dialog.StyledConfirmDialog
import com.dortato.generatedcomics.style.Colors

/**
 * Fixed colours for the page, the card, secondary text and the dividers, shared by every
 * composable below.
 */
private val PageBg = Color(0xFF0E1013)
private val CardBg = Color(0xFF26282B)
private val DescColor = Color(0xFFA1A1A1)
private val LineColor = Color(0xFF3A3C40)

@Composable
fun AccountDeactivateActivity(model: AccountDeactivateViewModel = viewModel()) {
    AppScaffold(model, "注销账号告知", "account_deactivate") {
        // `agreed` uses `rememberSaveable`, so the tick survives configuration changes.
        // `showDialog` uses plain `remember`, so after recreation it starts false and an open
        // dialog is not shown again.
        var agreed by rememberSaveable { mutableStateOf(false) }
        var showDialog by remember { mutableStateOf(false) }
        val context = LocalContext.current

        // `padding(it)` applies the padding value that `AppScaffold` hands to its content lambda,
        // after the page background is drawn.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(PageBg)
                .padding(it)
        ) {
            Text(
                "您申请的注销“漫剧AI生成”账号相关的信息和数据，为了保障您的账号安全，请仔细阅读账户注销的影响：",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                color = Color.White, fontSize = 13.sp, lineHeight = 20.sp
            )
            // Modifier order matters here: the first padding is a margin outside the card, `clip`
            // and `background` then draw the rounded card, and the final 20dp padding insets the
            // text inside it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 10.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(CardBg)
                    .padding(20.dp)
            ) {
                DeactivateSection("1.账号生成的数据", "在APP内生成的视频、图片、素材")
                SectionDivider()
                DeactivateSection("2.账号的基础数据", "APP的头像、用户昵称和个人简介")
                SectionDivider()
                DeactivateSection("3.账号相关权益", "当前APP账号剩余的点数以及VIP会员身份")
            }

            // A weighted spacer takes all the leftover height, which pins the agreement row and
            // the button to the bottom of the column.
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier.padding(start = 30.dp, bottom = 17.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the icon is clickable, and each tap flips `agreed`. A null content
                // description gives accessibility services no label for it.
                Image(
                    painterResource(if (agreed) R.mipmap.icon_check_select_round else R.mipmap.icon_check_unselect_round),
                    null, modifier = Modifier
                        .size(16.dp)
                        .clickable { agreed = !agreed }
                )
                Spacer(Modifier.size(6.dp))
                Text("已阅读并同意", color = Color(0xFFBBBBBB), fontSize = 14.sp)
                // Tapping the agreement title opens the agreement page in `WebViewActivity`, with
                // the same title passed along.
                Text(
                    "《注销删除协议》", modifier = Modifier.clickable {
                        WebViewActivity.start(context, "https://agreement.example/#/loginDeactivateVue?productId=YOUR_PRODUCT_ID", "注销删除协议")
                    }, color = Color.White, fontSize = 14.sp
                )
            }
            // The 60dp corner radius is larger than half the 46dp height, so the button ends are
            // fully rounded.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)
                    .padding(bottom = 20.dp)
                    .height(46.dp)
                    .clip(RoundedCornerShape(60.dp))
                    .background(Colors.MetalBrush)
                    .debouncedClickable {
                        // The button itself never deletes anything; it only shows the toast or
                        // sets `showDialog`, so the deletion request can come only from the
                        // dialog's confirm action.
                        if (!agreed) ToastUtils.show("请先已阅读并同意《注销删除协议》") else showDialog =
                            true
                    },
                contentAlignment = Alignment.Center
            ) {
                Text("注销账号", color = PageBg, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            }
        }

        // Dismissing the dialog clears `showDialog`. Confirming starts the deletion, and the
        // screen is finished only when `deleteAccount` invokes the callback.
        if (showDialog) StyledConfirmDialog(
            title = "",
            message = "确定要注销账号吗？",
            confirmText = "确定注销",
            onConfirm = { model.deleteAccount { ScreenController.finish("user_info") } },
            onDismiss = { showDialog = false })
    }
}

/**
 * Emits a title, a 3dp gap and a description straight into the caller's layout; inside the card's
 * `Column` they stack vertically.
 */
@Composable
private fun DeactivateSection(title: String, desc: String) {
    Text(title, color = Color.White, fontSize = 15.sp)
    Spacer(Modifier.size(3.dp))
    Text(desc, color = DescColor, fontSize = 13.sp)
}

@Composable
private fun SectionDivider() {
    // Padding comes before `height`, so the divider takes 41dp of space: a 1dp line with 20dp of
    // blank space above and below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp)
            .height(1.dp)
            .background(LineColor)
    )
}
