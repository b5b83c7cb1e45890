/*
 * Displays the page named by the intent's "link" extra in a WebView with JavaScript enabled. The
 * action bar shows the "title" extra, or a fixed label when that extra is null or empty. A
 * WebChromeClient copies the load progress into a ProgressBar and hides the bar once progress
 * reaches 100. The back key steps through the WebView's history and finishes the activity only
 * when there is no earlier page.
 */
package com.elvevia.elvevia.activity

import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.elvevia.elvevia.R
import com.elvevia.elvevia.base.BaseActivity
import com.elvevia.elvevia.module.statusBar.Eyes

class ShowLinkActivity : BaseActivity() {
    /**
     * Looks up the ProgressBar on every progress callback instead of keeping a reference to it.
     */
    private val chromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            findViewById<ProgressBar>(R.id.pb_activity_show).progress = newProgress

            // Once progress reaches 100 the bar is hidden; it is shown again while later pages
            // load.
            if (findViewById<ProgressBar>(R.id.pb_activity_show).progress == 100) {
                findViewById<ProgressBar>(R.id.pb_activity_show).visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.pb_activity_show).visibility = View.VISIBLE
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.showlink_activity
    }

    override fun init() {
        Eyes.setStatusBarLightMode(this@ShowLinkActivity, resources.getColor(R.color.white))//白底黑字
        findViewById<WebView>(R.id.wv_activity_show).settings.javaScriptEnabled = true//支持JS
        findViewById<WebView>(R.id.wv_activity_show).settings.builtInZoomControls = false//设置内置的缩放控件。


        // Forces software rendering for this WebView instead of a hardware layer.
        findViewById<WebView>(R.id.wv_activity_show).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        intent.apply {
            var link = getStringExtra("link")
            var title = getStringExtra("title")
            // Both an empty string and a missing extra fall back to the default title.
            showActionBar(if (title == "" || title == null) "查看详情" else title, "")
            findViewById<WebView>(R.id.wv_activity_show).webChromeClient = chromeClient
            findViewById<WebView>(R.id.wv_activity_show).loadUrl(link)
            // A plain WebViewClient keeps links that the user taps loading inside this WebView
            // rather than handing them to another app.
            findViewById<WebView>(R.id.wv_activity_show).webViewClient = WebViewClient()
        }
    }

    override fun setListener() {
    }

    /**
     * Back steps through the page history first. Back with no history finishes the activity; any
     * other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.wv_activity_show).canGoBack()) {  //表示按返回键
            findViewById<WebView>(R.id.wv_activity_show).goBack()   //后退
            return true    //已处理
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // At the first page there is no history left, so back closes the screen.
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private inner class HelloWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
