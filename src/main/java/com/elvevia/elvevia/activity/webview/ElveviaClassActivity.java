/*
 * Hosts a WebView showing the page named by the intent's link extra, under a title bar whose right
 * action opens ShowLinkActivity with the link_my_collect extra and a fixed title. onCreate sets
 * the status bar appearance, inflates the layout and binds the views before initView configures
 * the WebView and loads the page. A progress bar follows loading, and the back key steps back
 * through the WebView history before closing the activity.
 */
package com.elvevia.elvevia.activity.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvevia.elvevia.R;
import com.elvevia.elvevia.activity.ShowLinkActivity;
import com.elvevia.elvevia.module.statusBar.Eyes;
import com.elvevia.elvevia.util.MyStatusBarUtil;

public class ElveviaClassActivity extends AppCompatActivity {


    @BindView(R.id.action_left)
    ImageView actionLeft;
    @BindView(R.id.action_name)
    TextView actionName;
    @BindView(R.id.action_right)
    TextView actionRight;
    @BindView(R.id.action_bar1)
    RelativeLayout actionBar1;
    @BindView(R.id.pb_activity_show)
    ProgressBar pbActivityShow;
    @BindView(R.id.wv_activity_show)
    WebView wvActivityShow;

    /**
     * Read from the intent in initView and forwarded on the right action; null when the extra is
     * absent.
     */
    private String link_my_collect;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*这部分代码用来实现顶部彻底透明的作用*/
        MyStatusBarUtil.setTranslucentStatus(this);
        if (!MyStatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            MyStatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        setContentView(R.layout.showlink_activity);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Runs after the status-bar setup in onCreate, so its white light-mode setting is applied
        // last.
        Eyes.setStatusBarLightMode(this, getResources().getColor(R.color.white));
        Intent intent = getIntent();
        String link = intent.getStringExtra("link");
        Log.e("url", String.valueOf(link));
        link_my_collect = intent.getStringExtra("link_my_collect");
        actionName.setText(R.string.wh_class);
        actionRight.setText(R.string.my_collect);
        WebSettings settings = wvActivityShow.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        //设置是否支持手动进行缩放
        settings.setBuiltInZoomControls(false);
        wvActivityShow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 支持DOM存储
        settings.setDomStorageEnabled(true);
        // 以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        wvActivityShow.setWebChromeClient(new WebChromeClient() {

            //载入进度改变而触发
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. At 100 the bar is hidden and nothing here shows it
                // again, so later page loads in this view show no progress.
                pbActivityShow.setProgress(newProgress);
                if (newProgress == 100) {
                    pbActivityShow.setVisibility(View.GONE);
                }
            }
        });
        // A missing or empty link leaves the WebView blank and without a WebViewClient.
        if (!TextUtils.isEmpty(link)) {
            wvActivityShow.loadUrl(link);
            // A plain WebViewClient makes tapped links load inside this WebView instead of opening
            // an external browser.
            wvActivityShow.setWebViewClient(new WebViewClient());
        }
    }

    @OnClick(R.id.action_right)
    void setActionRight() {
        Intent intent = new Intent(this, ShowLinkActivity.class);
        intent.putExtra("link", link_my_collect);
        intent.putExtra("title", "我的收藏");
        startActivity(intent);

    }

    @OnClick(R.id.action_left)
    void setActionLeft() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = true;
        // Back with history steps back one page and returns true, so the key is consumed.
        if((keyCode == KeyEvent.KEYCODE_BACK) && wvActivityShow.canGoBack()) {
            wvActivityShow.goBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back with no history closes the activity and returns false.
            finish();
            returnValue = false;
        }
        else {
            // Keys other than back get the default handling.
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

}
