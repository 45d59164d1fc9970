/*
 * Provides a modifier that hides the software keyboard, when a controller exists, and clears focus
 * whenever a tap is detected on the modified element.
 */
package com.dortato.composecommon.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

fun Modifier.clearFocusOnTap(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Keyed on both locals, so a new focus manager or keyboard controller rebuilds the handler
    // instead of keeping stale references.
    val inputHandler = remember(focusManager, keyboard) {
        PointerInputEventHandler {
            detectTapGestures(
                onTap = {
                    keyboard?.hide()
                    focusManager.clearFocus()
                }
            )
        }
    }
    this.pointerInput(Unit, inputHandler)
}
