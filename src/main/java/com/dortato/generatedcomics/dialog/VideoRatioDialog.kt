/*
 * Shows a bottom-sheet dialog for choosing between a 16:9 landscape and a 9:16 portrait video
 * ratio, and defines a reusable title bar and confirm button for such sheets. VideoRatioDialog
 * keeps a pending choice in local state and passes it to two RatioOption tiles, which only change
 * that state. The choice reaches the caller only when the confirm button is pressed. Closing the
 * sheet any other way drops the choice.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.generatedcomics.R

@Composable
fun VideoRatioDialog(
    landscape: Boolean,
    onConfirm: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Seeded from landscape only on first composition, because remember has no key; a later change
    // to landscape while the dialog is open does not reset the user's pick.
    var horizontal by remember { mutableStateOf(landscape) }
    AppDialog(onDismissRequest = onDismiss, animType = DialogAnimType.BOTTOM) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(DialogSheetBg)
                .padding(bottom = 24.dp)
        ) {
            DialogTitleBar("选择视频比例", onDismiss)
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both tiles read the same flag, one directly and one negated, so exactly one is
                // highlighted at any time; equal weights split the row width in half.
                RatioOption("横屏", "16:9", true, horizontal, Modifier.weight(1f)) { horizontal = true }
                RatioOption("竖屏", "9:16", false, !horizontal, Modifier.weight(1f)) { horizontal = false }
            }
            Spacer(Modifier.height(20.dp))
            // onConfirm runs before onDismiss, so the caller gets the choice before the sheet
            // closes; picking the second tile and confirming calls onConfirm(false).
            DialogConfirmButton("确定") { onConfirm(horizontal); onDismiss() }
        }
    }
}

@Composable
private fun RatioOption(
    title: String,
    desc: String,
    wide: Boolean,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Clip comes before background and border so both follow the 10dp corners, and clickable comes
    // before padding so the whole 54dp tile responds to taps. The preview box swaps its sides,
    // 22×14dp for the wide option and 14×22dp for the tall one.
    Row(
        modifier
            .height(54.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(DialogModuleBg)
            .border(
                if (selected) 1.5.dp else 0.dp,
                if (selected) DialogSelectBorder else Color.Transparent,
                RoundedCornerShape(10.dp)
            )
            .debouncedClickable(onClick = onClick)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Small rectangle previewing the aspect ratio
        Box(
            Modifier
                .size(if (wide) 22.dp else 14.dp, if (wide) 14.dp else 22.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(if (selected) DialogSelectBorder else Color(0xFF959595))
        )
        // Only the selected tile gets an outline, because the unselected border has zero width and
        // a transparent colour.
        Spacer(Modifier.size(10.dp))
        Column {
            // The title turns white only when selected, while the description keeps the same
            // colour in both states.
            Text(title, color = if (selected) Color.White else Color(0xFF959595), fontSize = 14.sp, lineHeight = 15.sp)
            Text(desc, color = Color(0xFF959595), fontSize = 11.sp, lineHeight = 12.sp)
        }
    }
}

@Composable
fun DialogTitleBar(title: String, onClose: () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 20.dp)
    ) {
        Text(
            title,
            Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // Pinned to the end edge inside the 20dp padding, while the title stays centred across the
        // full width.
        Image(
            painter = painterResource(R.drawable.ic_close_circle),
            contentDescription = "关闭",
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(20.dp)
                .debouncedClickable { onClose() }
        )
    }
}

@Composable
fun DialogConfirmButton(text: String, onClick: () -> Unit) {
    // Padding is applied before height, clip and background, so the pill is inset 16dp on each
    // side; a 23dp radius is half the 46dp height, which makes the ends fully round.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .height(46.dp)
            .clip(RoundedCornerShape(23.dp))
            .background(DialogMetalBrush)
            .debouncedClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color(0xFF222222), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
