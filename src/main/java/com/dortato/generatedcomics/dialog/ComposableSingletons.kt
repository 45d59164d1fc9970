/*
 * Keeps the decline and agree button labels as single shared composable lambdas, so every use gets
 * the same lambda instance.
 */
package com.dortato.generatedcomics.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button contents shared by the use agreement dialog.
 */
internal object ComposableSingletonsUseAgreementDialogKt {
    internal val declineLabel: @Composable RowScope.() -> Unit = {
        Text("暂不使用")
    }

    internal val agreeLabel: @Composable RowScope.() -> Unit = {
        Text("同意")
    }
}
