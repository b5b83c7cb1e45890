/*
 * Shows the page whose address arrives as the "link" intent extra, in a WebView with JavaScript
 * enabled. chromeClient drives pb_activity_show from load progress, and onKeyDown lets the back
 * key walk the WebView's history before the activity closes.
 */
package com.elvevia.elvevia.base.activity.main.showlink

import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalrilor.jalrilor.base.BaseActivity
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.util.StatusBarUtils
import kotlinx.android.synthetic.main.showlink_activity.*

class ShowLinkActivity : BaseActivity() {
    override val layout: Int
        get() = R.layout.showlink_activity

    override fun init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.home_style)
        wv_activity_show.getSettings().setJavaScriptEnabled(true)
        wv_activity_show.getSettings().setBuiltInZoomControls(false)
        // getStringExtra returns null when the starting intent carries no "link" extra.
        var link = intent.getStringExtra("link")
        // Set before loadUrl so that progress for the first page also reaches chromeClient.
        wv_activity_show.setWebChromeClient(chromeClient)
        wv_activity_show.loadUrl(link)
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        wv_activity_show.setWebViewClient(WebViewClient())
    }

    override fun setListener() {
    }

    private inner class HelloWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }


    /**
     * 监听WebView加载页面的进度
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            pb_activity_show.setProgress(newProgress)
            // The bar is hidden once progress reaches 100; it is shown again while later pages
            // load.
            if (pb_activity_show.getProgress() == 100) {
                pb_activity_show.setVisibility(View.GONE)
            } else {
                pb_activity_show.setVisibility(View.VISIBLE)
            }
        }
    }

    // Back goes one page back while there is history; with none left it finishes the activity.
    // Other keys, and back after finish, return false.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_activity_show.canGoBack()) {  //表示按返回键 时的操作
            wv_activity_show.goBack()   //后退
            return true    //已处理
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return false
    }
}
