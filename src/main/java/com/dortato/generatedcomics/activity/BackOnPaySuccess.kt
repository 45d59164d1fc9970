/*
 * Navigates back once the payment-success flag turns true; the effect re-runs on every change of
 * the flag, and false does nothing.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.dortato.composecommon.navigation.ScreenController

@Composable
internal fun BackOnPaySuccess(paySuccess: State<Boolean>) {
    LaunchedEffect(paySuccess.value) {
        if (paySuccess.value) {
            ScreenController.back()
        }
    }
}
