/*
 * Builds the Compose account-info screen: it collects the view model's user state, shows it as
 * labelled rows on a card, and offers logout and account-deletion actions at the bottom. A local
 * flag controls a confirmation dialog, and logout leaves the screen only when the view model calls
 * back. InfoRow and Divider are private helpers that give each card row a fixed layout.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.common.ext.trimNumber
import com.dortato.common.util.DateUtils
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.navigation.ScreenController
import com.dortato.generatedcomics.dialog.StyledConfirmDialog
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.UserInfoViewModel

/**
 * Card colour for the info block. PageBg is also the delete button's container colour, so that
 * button shows only its white border against the page.
 */
private val CardBg = Color(color = 0xFF2D2D2D)
private val PageBg = Color(color = 0xFF0E1013)

/**
 * 个人信息页：展示账号信息，提供退出登录与删除账号入口。
 */
@Composable
fun UserInfoActivity(
    viewModel: UserInfoViewModel = viewModel(),
) {
    // Padding from the scaffold is applied first and the extra 16dp after it, so content stays
    // clear of the scaffold bars.
    AppScaffold(viewModel, title = "个人信息", route = "user_info") { padding ->
        val user by viewModel.userInfo.collectAsStateWithLifecycle()
        // Held with remember, so the dialog flag survives recomposition but resets when the
        // composable leaves the composition.
        var showLogoutConfirm by remember { mutableStateOf(false) }

        Column(
            Modifier
                .fillMaxSize()
                .background(PageBg)
                .padding(padding)
                .padding(16.dp),
        ) {
            // 信息卡片（账号ID / 会员状态 / 到期时间 / 剩余点数）
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(CardBg, RoundedCornerShape(10.dp))
                    .padding(horizontal = 16.dp),
            ) {
                // While user is null, every row falls back to a default, so the card renders
                // before data arrives.
                InfoRow(label = "账号ID", value = user?.userId ?: "")
                Divider()
                InfoRow(
                    label = "会员状态",
                    value = if (user?.status == true) "会员" else "非会员",
                )
                Divider()
                InfoRow(
                    label = "到期时间",
                    value =
                        if (user?.durationType == "YEAR") {
                            // A permanent label is chosen only for YEAR plans longer than 20: YEAR
                            // with 30 shows it, while YEAR with 1, or any other durationType,
                            // shows the formatted end time.
                            if ((user?.durationValue ?: 0) > 20) {
                                "永久会员"
                            } else {
                                // Both branches reformat endTime from "yyyy-MM-dd HH:mm:ss" to
                                // "yyyy.MM.dd" and show whatever convert returns as a string.
                                DateUtils.convert(
                                    user?.endTime,
                                    oldPattern = "yyyy-MM-dd HH:mm:ss",
                                    newPattern = "yyyy.MM.dd",
                                ).toString()
                            }
                        } else {
                            DateUtils.convert(
                                user?.endTime,
                                oldPattern = "yyyy-MM-dd HH:mm:ss",
                                newPattern = "yyyy.MM.dd",
                            ).toString()
                        },
                )
                // Balance defaults to "0" before trimNumber. This last row has no Divider after
                // it.
                InfoRow(label = "剩余点数", value = (user?.balance ?: "0").trimNumber())
            }

            // The weighted spacer takes the leftover height, which pushes both buttons to the
            // bottom of the page.
            Spacer(Modifier.weight(1f))

            // 退出登录（渐变背景 → 黑字）
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Colors.MetalBrush)
                    .debouncedClickable(
                        onClick = { showLogoutConfirm = true },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Black text sits on the MetalBrush background, which is clipped to a pill shape
                // by RoundedCornerShape(50).
                Text("退出登录", color = Color.Black, fontSize = 16.sp)
            }
            Spacer(Modifier.height(10.dp))
            // Unlike logout, deletion navigates straight to the account_deactivate route with no
            // confirmation dialog.
            Button(    //删除账号按钮
                onClick = { ScreenController.go("account_deactivate") },
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = PageBg,
                    ),
                modifier =
                    Modifier
                        .border(1.dp, Color.White, RoundedCornerShape(60.dp))
                        .fillMaxWidth()
                        .height(48.dp),
            ) { Text("删除账号") }  //显示文本内容

            Spacer(Modifier.height(24.dp))
        }

        // Dismissing clears the flag. Confirming does not clear it; the screen goes back only when
        // logout invokes its callback.
        if (showLogoutConfirm) {
            StyledConfirmDialog(
                title = "",
                message = "确定退出登录吗？",
                onConfirm = {
                    viewModel.logout { ScreenController.back() }
                },
                onDismiss = { showLogoutConfirm = false },
            )
        }
    }
}

@Composable
private fun InfoRow(
    label: String,
    value: String,
) {
    // Each row is fixed at 62dp, with the label on the left and the value pushed to the right edge
    // by the weighted spacer.
    Row(
        Modifier
            .fillMaxWidth()
            .height(62.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.weight(1f))
        Text(value, color = Color(0xFFBBBBBB), fontSize = 14.sp)
    }
}

// 行之间的 1dp 分隔线。
@Composable
private fun Divider() {
    // A full-width, 1dp line in translucent white, used between card rows.
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color(0x1AFFFFFF)),
    )
}
