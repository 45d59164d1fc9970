/*
 * Shows a confirmation dialog with a title, a message and two buttons on a rounded surface hosted
 * by AppDialog. Cancel calls only onDismiss. Confirm calls onDismiss and then onConfirm, so the
 * caller's dismiss handling always runs before its confirm action.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.ui.AppDialog
import com.dortato.generatedcomics.style.Colors

@Composable
fun StyledConfirmDialog(
    message: String,
    title: String = "温馨提示",
    confirmText: String = "确定",
    cancelText: String = "取消",
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Any dismissal that AppDialog reports goes to the same onDismiss callback as the cancel
    // button.
    AppDialog(onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            // Content is 280dp wide, with 20dp padding on each side.
            Column(Modifier.padding(20.dp).width(280.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(title, fontSize = 16.sp)
                Spacer(Modifier.height(12.dp))
                Text(message, fontSize = 13.sp)
                Spacer(Modifier.height(20.dp))
                Row(
                    Modifier.fillMaxWidth(),
                    Arrangement.SpaceEvenly,
                    Alignment.Top
                ) {
                    TextButton(onClick = onDismiss) {
                        Text(cancelText)
                    }
                    // remember, keyed on both callbacks, keeps one combined lambda across
                    // recompositions and rebuilds it only when either callback changes.
                    TextButton(onClick = remember(onDismiss,onConfirm) {
                        { onDismiss() ; onConfirm() }
                    }) {
                        // Only the confirm label takes the brand colour, which marks it as the
                        // primary action.
                        Text(confirmText, color = Colors.BrandColor)
                    }
                }
            }
        }
    }
}
