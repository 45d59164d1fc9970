/*
 * Initialises WXManager with the app id held in wxAppId, and runs again whenever that id changes.
 */
package com.dortato.generatedcomics.activity

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.dortato.common.wxapi.WXManager

@Composable
internal fun InitWxEffect(context: Context, wxAppId: State<String>) {
    LaunchedEffect(wxAppId.value) {
        // An empty id is skipped, so init only ever gets a non-empty id.
        if (wxAppId.value.isNotEmpty()) {
            WXManager.init(context, wxAppId.value)
        }
    }
}
