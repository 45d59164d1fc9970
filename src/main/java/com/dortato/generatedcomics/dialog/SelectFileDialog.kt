/*
 * Shows a bottom-animated dialog with a tips image, a confirm button and a tappable "no more tips"
 * check row. The only state is the local noTips flag. The check row flips it, and the confirm
 * button passes its current value to onConfirm before calling onDismiss. The close icon only calls
 * onDismiss, so the caller never learns the flag in that case.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.ui.AppDialog
import com.dortato.composecommon.ui.DialogAnimType
import com.dortato.composecommon.ui.debouncedClickable
import com.dortato.generatedcomics.R
import com.dortato.generatedcomics.style.Colors

@Composable
fun SelectFileDialog(onConfirm:(Boolean)->Unit,onDismiss: () -> Unit){
    // Because of remember, the flag lives only while the dialog is in composition, so it starts as
    // false each time the dialog is shown. Recomposition reads it to draw the check mark.
    val noTips = remember { mutableStateOf(false) }
    AppDialog(onDismissRequest = onDismiss, animType = DialogAnimType.BOTTOM) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_close_circle),
                contentDescription = "关闭",
                modifier = Modifier.align(Alignment.End)
                    .padding(end = 20.dp)
                    .size(22.dp)
                    .debouncedClickable {
                        // Closing here skips onConfirm entirely, so any tick the user made is
                        // dropped.
                        onDismiss()
                    },
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Only the top two corners are rounded, at 16dp each, and the bottom corners stay
            // square.
            Column(modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp,16.dp,0.dp,0.dp))
                .background(DialogSheetBg),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start){
                Image(painter = painterResource(R.mipmap.icon_select_file_tips),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    contentScale = ContentScale.FillWidth)
                Spacer(modifier = Modifier.height(33.dp))
                // A 46dp height with a 23dp corner radius (half the height) gives the button fully
                // round ends.
                Box( modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)
                    .height(46.dp)
                    .clip(RoundedCornerShape(23.dp))
                    .background(Colors.MetalBrush)
                    .debouncedClickable {
                        // The callback runs before dismissal, so the caller gets the flag while
                        // the dialog is still shown. If the user tapped the check row once, true
                        // is passed; after two taps, false.
                        onConfirm(noTips.value)
                        onDismiss()
                    }, contentAlignment = Alignment.Center){
                    Text(text = "上传素材", color = Colors.PAGE_BG, fontSize = 16.sp)
                }
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.align(Alignment.CenterHorizontally).debouncedClickable {
                        // The whole row, both the circle and its label, is the tap target, and
                        // each tap negates the flag.
                        noTips.value = !noTips.value
                    },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ){

                    // A 16dp box clipped with an 8dp radius is a circle. When checked it is filled
                    // with the select colour; when unchecked it has a 1dp outline in the secondary
                    // text colour.
                    Box(modifier = Modifier
                        .size(16.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .then(
                            if (noTips.value) Modifier.background(DialogSelectBorder) else Modifier.border(1.dp, DialogSecondText, RoundedCornerShape(8.dp))
                        ),
                        contentAlignment = Alignment.Center){
                        if (noTips.value) {
                            Text(text = "✓", color = Colors.PAGE_BG, fontSize = 11.sp)
                        }
                    }
                    Spacer(Modifier.size(5.dp))
                    Text(text = "不再提示", color = DialogSecondText, fontSize = 12.sp)

                }
                // This fixed gap is the only spacing below the check row inside the sheet.
                Spacer(modifier = Modifier.height(47.dp))
            }

        }
    }
}
