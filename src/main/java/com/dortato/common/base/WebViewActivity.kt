/*
 * Shows a web page in a full-screen activity whose header carries a title. Callers launch it
 * through start, which puts the URL and an optional title into the intent. initView reads them
 * back, turns on JavaScript and DOM storage, and loads the page. When no title was given, the
 * header follows the page's own title as it loads.
 */
package com.dortato.common.base

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dortato.common.databinding.ActivityWebViewBinding

class WebViewActivity : BaseActivity<ActivityWebViewBinding, WebViewActivity, BasePresenter<WebViewActivity>>() {

    companion object {
        private const val EXTRA_URL = "extra_url"
        private const val EXTRA_TITLE = "extra_title"

        /**
         * With JvmOverloads, Java callers also get a two-argument form that passes an empty title.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String, title: String = "") {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE, title)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()
        fullScreen(this)
        setStatusColor(true)

        val url = intent?.getStringExtra(EXTRA_URL) ?: ""
        val title = intent?.getStringExtra(EXTRA_TITLE) ?: ""

        // Without a binding the method stops here and no page is loaded.
        val binding = this.binding ?: return
        binding.head.setTitle(title)

        val settings = binding.webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true

        binding.webView.webViewClient = WebViewClient()
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Without a title passed in, show the page's own title
                if (title.isEmpty()) {
                    view?.title?.let {
                        binding.head.setTitle(it)
                    }
                }
            }
        }
        // An empty or missing URL leaves the WebView blank.
        if (url.isNotEmpty()) {
            binding.webView.loadUrl(url)
        }
    }

    /**
     * The WebView is blanked, stopped and destroyed before the superclass teardown runs.
     */
    override fun onDestroy() {
        binding?.webView?.let {
            it.loadUrl("about:blank")
            it.stopLoading()
            it.destroy()
        }
        super.onDestroy()
    }
}
