/*
 * Embeds an Android WebView in the shared scaffold and loads the given URL. The factory builds the
 * view once, with JavaScript and DOM storage enabled. The update block reloads only when the URL
 * is non-empty and differs from the page the view currently reports.
 */
package com.dortato.generatedcomics.activity

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dortato.composecommon.ui.AppScaffold

@Composable
fun WebViewActivity(url: String, title: String, viewModel: WebViewViewModel = viewModel()) {
    AppScaffold(
        viewModel = viewModel,
        title = title,
        route = "webview?url={url}&title={title}"
    ) { padding ->
        val modifier = Modifier
            .fillMaxSize()
            .padding(padding)
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // A plain WebViewClient keeps link navigation inside this view instead of
                    // handing it to an external browser.
                    webViewClient = WebViewClient()
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.useWideViewPort = true
                    settings.loadWithOverviewMode = true
                }
            },
            update = { wv ->
                if (url.isNotEmpty() && wv.url != url) {
                    // The URL check stops recomposition from reloading the same page. An empty url
                    // never triggers a load.
                    wv.loadUrl(url)
                }
            },
            modifier = modifier
        )
    }
}
