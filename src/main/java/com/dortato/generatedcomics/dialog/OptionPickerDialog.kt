/*
 * Shows a dialog that slides up from the bottom and lists string options as full-width rows. The
 * row equal to the current selection gets an outline and a tinted label. Tapping a row reports it
 * through onSelect and then closes the dialog through onDismiss, so callers need not close it
 * themselves. The title bar's close action and any dismiss request also go to onDismiss.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable

/** 选项选择弹窗：标题 + 可选选项列表，当前选中高亮 */
@Composable
fun OptionPickerDialog(
    title: String,
    options: List<String>,
    selected: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The bottom animation is why only the top corners of the sheet are rounded below.
    AppDialog(onDismissRequest = onDismiss, animType = DialogAnimType.BOTTOM) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp))
                .background(DialogSheetBg)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            DialogTitleBar(title = title, onClose = onDismiss)
            // Selection is by string equality, so duplicate options all highlight, and a selected
            // value that matches no option highlights no row.
            options.forEach { option ->
                val isSelected = option == selected
                // Unselected rows get a 0.dp transparent border, so only the selected row shows an
                // outline. The click handler runs onSelect before onDismiss, so the choice is
                // delivered before the dialog closes.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 5.dp)
                        .height(48.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(DialogModuleBg)
                        .border(
                            if (isSelected) 1.5.dp else 0.dp,
                            if (isSelected) DialogSelectBorder else Color.Transparent,
                            RoundedCornerShape(10.dp),
                        )
                        .debouncedClickable(onClick = {
                            onSelect(option)
                            onDismiss()
                        }),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = option,
                        color = if (isSelected) DialogSelectBorder else Color.White,
                        fontSize = 15.sp,
                    )
                }
            }
            // Adds space after the last row, on top of the column's 24.dp bottom padding.
            Spacer(Modifier.height(8.dp))
        }
    }
}
