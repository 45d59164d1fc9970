/*
 * A Compose screen for buying points. It loads the balance and the package list from the view
 * model once, shows the balance at the top and a scrollable panel of packages below it, and opens
 * a bottom-sheet confirmation dialog when a package is tapped. A tap stores two things: the
 * package's index, which drives the highlight, and the package itself, which makes the dialog
 * show. The dialog keeps the Alipay/WeChat choice in its own state. On confirm it passes that
 * choice back, and the screen hands the activity, the package and the choice to viewModel.buy.
 */
package com.dortato.generatedcomics.activity

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.common.ext.trimNumber
import com.dortato.common.wxapi.WXManager
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.AppScaffold
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.data.BuyPointsResult
import com.dortato.generatedcomics.style.Colors
import com.dortato.generatedcomics.viewmodel.PointsViewModel

/**
 * Cyan is used twice for a selected package: as its border colour and as its amount's text colour.
 */
private val Cyan = Color(0xFF91D4FE)
private val PanelBg = Color(0xFF1A1C1F)
private val ItemBgUnselect = Color(0xFF3C3E42) // rgb(60,62,66)
private val ItemBgSelect = Color(0xFF26282B) // rgb(38,40,43)
private val PriceColor = Color(0xFFBCBCBC) // rgb(188,188,188)
private val NoteTitleColor = Color(0xFF878787) // rgb(135,135,135)
private val NoteDescColor = Color(0xFF737373) // rgb(115,115,115)

/**
 * 购买点数页。
 */
@Composable
fun PointsActivity(viewModel: PointsViewModel = viewModel()) {
    // The safe cast gives null when the composition's context is not an Activity. In that case
    // confirming only closes the dialog and never calls buy.
    val activity = LocalContext.current as? Activity
    // A Unit key makes load run once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
    // Both flows are collected only while the lifecycle is at least STARTED. balance is passed
    // straight to Text, so it arrives already formatted as a string.
    val balance by viewModel.balance.collectAsStateWithLifecycle()
    val packages by viewModel.packages.collectAsStateWithLifecycle()

    // -1 matches no index, so no package is highlighted until the first tap.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    // A non-null value is what shows the confirmation dialog. Dismissing or confirming resets it
    // to null, but selectedIndex is left as it is, so the tapped package stays highlighted.
    var purchasing by remember { mutableStateOf<BuyPointsResult.DataResult?>(null) }

    AppScaffold(
        viewModel = viewModel,
        title = "购买点数",
        route = "points",
        actions = ComposableSingletonsPointsActivity.consumeRecordAction,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // 顶部点数展示
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 50.dp, top = 8.dp, end = 50.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) takes all the width the icon does not use, which pushes the 90dp icon
                // to the right edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(text = "我的点数", fontSize = 14.sp, color = Color.White)
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(text = balance, fontSize = 34.sp, color = Color.White, fontWeight = FontWeight.Bold)
                }
                Image(
                    painter = painterResource(R.mipmap.icon_points),
                    contentDescription = null,
                    modifier = Modifier.size(90.dp),
                )
            }

            // 底部充值面板
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(PanelBg)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(text = "充值套餐", fontSize = 16.sp, color = Color.White)
                Spacer(modifier = Modifier.height(16.dp))
                // 充值套餐（间距12）
                packages.forEachIndexed { index, pkg ->
                    PackageItem(
                        pkg = pkg,
                        selected = index == selectedIndex,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Both states change in the same click. The new index repaints the
                        // highlight, and the non-null package makes the dialog appear at the end
                        // of the screen.
                        selectedIndex = index
                        purchasing = pkg
                    }
                    // This spacer also follows the last package. Together with the 8dp spacer
                    // below, that leaves a 20dp gap (12 + 8) before the recharge notes.
                    Spacer(modifier = Modifier.height(12.dp))
                }
                Spacer(modifier = Modifier.height(8.dp))
                // 充值说明
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_recharge_note),
                        contentDescription = null,
                        modifier = Modifier.size(13.dp, 12.dp),
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(text = "充值说明", fontSize = 12.sp, color = NoteTitleColor)
                }
                Spacer(modifier = Modifier.height(10.dp))
                // The three notes are one string, and the newline characters split it into lines.
                // lineHeight sets the spacing between those lines.
                Text(
                    text = "1、充值只可选择以上固定档位金额\n2、充值的点数只能在漫剧AI生成 APP中使用\n3、若充值未到账，请联系客服",
                    fontSize = 12.sp,
                    color = NoteDescColor,
                    lineHeight = 18.sp,
                )
            }
        }
    }

    // The dialog is composed after the scaffold, so it sits on top of the page. onConfirm clears
    // purchasing before it calls buy, so the sheet closes whatever buy does. The lambda's argument
    // is the dialog's payByAlipay flag.
    purchasing?.let { pkg ->
        BuyPointDialog(
            pkg = pkg,
            onDismiss = { purchasing = null },
            onConfirm = {
                purchasing = null
                if (activity != null) viewModel.buy(activity, pkg, it)
            },
        )
    }
}

/** 单个套餐（选中态亮色边框 + 点数图标 + 数量 + 价格）。 */
@Composable
private fun PackageItem(
    pkg: BuyPointsResult.DataResult,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so the fillMaxWidth from the list applies before the
    // fixed 64dp height. clip comes before background so the fill has rounded corners. The border
    // reuses the same 10dp shape and is added only when the item is selected.
    val bg = Modifier
        .then(modifier)
        .height(64.dp)
        .clip(RoundedCornerShape(10.dp))
        .background(if (selected) ItemBgSelect else ItemBgUnselect)
        .then(
            if (selected) Modifier.border(1.dp, Cyan, RoundedCornerShape(10.dp))
            else Modifier,
        )
    // debouncedClickable comes before padding, so the whole rounded 64dp area reacts to taps, not
    // just the padded content.
    Row(
        modifier = bg
            .debouncedClickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.mipmap.icon_points),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) lets the amount take the free width, which keeps the price on the right edge.
        // A selected item shows its amount in Cyan.
        Text(
            text = pkg.amount.trimNumber(),
            modifier = Modifier.weight(1f),
            fontSize = 22.sp,
            color = if (selected) Cyan else Color.White,
            fontWeight = FontWeight.Bold,
        )
        // The price is shown with a yen sign and a space. The dialog shows the same value without
        // the space.
        Text(text = "¥ " + pkg.price.trimNumber(), fontSize = 14.sp, color = PriceColor)
    }
}

/** 底部 Sheet 样式的购买确认弹窗。 */
@Composable
private fun BuyPointDialog(
    pkg: BuyPointsResult.DataResult,
    onDismiss: () -> Unit,
    onConfirm: (payByAlipay: Boolean) -> Unit,
) {
    // remember has no key, so getApi is checked once each time the dialog appears, not on every
    // recomposition. A non-null result is what adds the WeChat row.
    val wxInstalled = remember { WXManager.getApi() != null }
    // true=支付宝 false=微信；默认支付宝
    var payByAlipay by remember { mutableStateOf(true) }

    // BOTTOM animation with a rounded-top column gives the sheet look. onDismissRequest resets the
    // screen's purchasing state, which removes this dialog.
    AppDialog(
        onDismissRequest = onDismiss,
        animType = DialogAnimType.BOTTOM,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(Colors.PAGE_BG)
                .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 55.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header repeats the price shown in the amount row below.
            Text(
                text = "¥" + pkg.price.trimNumber(),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                fontSize = 36.sp,
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(30.dp))

            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(text = "订单信息", fontSize = 16.sp, color = Color.White, modifier = Modifier.weight(1f))
                // This row shows the number of points being bought, formatted the same way as in
                // the package list.
                Text(text = pkg.amount.trimNumber(), fontSize = 16.sp, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(13.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(text = "商品金额", fontSize = 16.sp, color = Color.White, modifier = Modifier.weight(1f))
                Text(text = "¥" + pkg.price.trimNumber(), fontSize = 16.sp, color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(28.dp))

            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0x14FFFFFF))) // rgb(255,255,255,0.08)
            Spacer(modifier = Modifier.height(28.dp))

            // Tapping this row sets the flag to true. Tapping it again when Alipay is already
            // chosen changes nothing.
            PayMethodRow(R.mipmap.ic_zfb, "支付宝", payByAlipay) { payByAlipay = true }
            // Without the WeChat row, payByAlipay can only stay true, so confirm always passes true.
            if (wxInstalled) {
                Spacer(modifier = Modifier.height(20.dp))
                // Passing the negated flag means exactly one of the two rows shows the selected
                // check at any time.
                PayMethodRow(R.mipmap.ic_wx, "微信支付", !payByAlipay) { payByAlipay = false }
            }

            Spacer(modifier = Modifier.height(40.dp))
            // A 23dp corner radius on a 46dp-high button gives it fully rounded ends. The text is
            // placed by a 13dp top padding, not by vertical centring. A click sends the current
            // payByAlipay value to onConfirm.
            Text(
                text = "确认支付",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .clip(RoundedCornerShape(23.dp))
                    .background(Colors.MetalBrush)
                    .debouncedClickable { onConfirm(payByAlipay) }
                    .padding(top = 13.dp),
                fontSize = 16.sp,
                color = Color(0xFF0E1013),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The whole row is clickable. The two rows receive payByAlipay and !payByAlipay, so exactly one shows
 * the selected icon.
 */
@Composable
private fun PayMethodRow(iconRes: Int, label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .debouncedClickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon resource comes from the caller, so the same row layout serves both payment
        // methods.
        Image(painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = label, fontSize = 16.sp, color = Color.White, modifier = Modifier.weight(1f))
        // Only this check icon changes with selection. The label and payment icon look the same
        // either way.
        Image(
            painter = painterResource(
                if (selected) R.mipmap.icon_check_select_round else R.mipmap.icon_check_unselect_round
            ),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
    }
}
