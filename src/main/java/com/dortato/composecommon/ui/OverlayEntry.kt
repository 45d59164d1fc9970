/*
 * Holds an overlay's id and its composable content as observable state, which starts empty.
 */
package com.dortato.composecommon.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class OverlayEntry(
    val id: Long,
) {
    var content by mutableStateOf<@Composable () -> Unit>({})
}
