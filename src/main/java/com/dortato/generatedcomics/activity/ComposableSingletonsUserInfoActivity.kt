/*
 * Provides a row-scoped label with fixed white 16sp text, and the label has no click handling of
 * its own.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

object ComposableSingletonsUserInfoActivity {

    val deactivateLabel: @Composable (RowScope) -> Unit = {
        Text("注销", color = Color.White, fontSize = 16.sp)
    }
}
