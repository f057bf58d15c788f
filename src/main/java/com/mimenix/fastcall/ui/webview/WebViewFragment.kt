/*
 * Shows a web page in a WebView and drives a progress bar from the page's load progress.
 * newInstance stores the given bundle as arguments. onCreate reads the "url" entry from it, and
 * onViewCreated then loads that address with JavaScript and wide viewport enabled.
 */
package com.mimenix.fastcall.ui.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment

import kotlinx.android.synthetic.main.fragment_webview.*

class WebViewFragment:BaseFragment() {
    // Stays empty when the arguments lack a "url" entry.
    private var url = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString("url") ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view_webview.loadUrl(url)
        view_webview.settings.javaScriptEnabled = true
        view_webview.settings.useWideViewPort = true
        view_webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The safe call skips updates when the synthetic lookup finds no progress bar.
                progressBar?.let {
                    // For example, 100 hides the bar, while 40 shows it and sets its progress to
                    // 40.
                    if (newProgress == 100) {
                        it.visibility = View.GONE
                    } else if (newProgress < 100) {
                        it.visibility = View.VISIBLE
                        it.progress = newProgress
                    }
                }

            }
        }
    }


    companion object {
        /**
         * Uses the bundle as is, so the caller must put the "url" entry in it.
         */
        fun newInstance(params: Bundle): WebViewFragment = WebViewFragment().also {
            it.arguments = params
        }
    }
}
