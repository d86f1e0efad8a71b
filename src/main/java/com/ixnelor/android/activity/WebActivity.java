/*
 * Opens the URL passed in the "url" intent extra in a WebView, titled by the "title" extra, and
 * shows load progress in a progress bar. Links stay inside the WebView. The back key walks the
 * WebView's history before closing the activity, and the on-screen back button closes it at once.
 */
package com.ixnelor.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.R;

import com.ixnelor.android.units.ad.MyAdActivity;
import com.ixnelor.android.units.tools.TouchFeedbackListener;

public class WebActivity extends MyAdActivity {
    WebView webView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427408);
        // 后退按钮点击事件
        ImageView goBack = (ImageView) findViewById(2131230800);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        goBack.setOnTouchListener(new TouchFeedbackListener(goBack));
        // 设置窗口标题
        TextView title = (TextView) findViewById(R.id.title);
        // The title extra is shown as given; a missing extra leaves the title empty.
        String text = getIntent().getStringExtra("title");
        title.setText(text);

        //获取ProgressBar对象
        this.progressBar = (ProgressBar) findViewById(2131230980);
        //获取WebView对象
        this.webView = (WebView) findViewById(2131231099);
        // Anything thrown during setup is caught and ignored, so the activity stays open with
        // whatever was configured by then.
        try {
            String url = getIntent().getStringExtra("url");
            //如果不是以http://或https://开头，就在头部加上http://
            String lowerUrl = url.toLowerCase();
            if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
                url = "http://" + url;
            }

            WebSettings webSettings = this.webView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8"); // 设置内容编码
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setJavaScriptEnabled(true); // 设置使用够执行JS脚本
            webSettings.setSupportZoom(true); //设置是否支持缩放
            webSettings.setBuiltInZoomControls(true); //设置是否显示放大缩小图标
            webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
            webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题
            webSettings.setAppCacheEnabled(true); //是否使用缓存
            webSettings.setDomStorageEnabled(true); //DOM Storage
            this.webView.loadUrl(url); // 载入页面
            this.webView.setWebViewClient(new WebViewClient() {
                // Every navigation is loaded in this same WebView, and returning true marks it as
                // handled.
                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    //使用WebView加载显示url
                    return true;
                }
            });
            this.webView.setWebChromeClient(new WebChromeClient() {
                // 设置网页加载的进度条
                @Override public void onProgressChanged(WebView view, int newProgress) {
                    // WebChromeClient reports progress from 0 to 100, which matches the progress
                    // bar's default maximum.
                    progressBar.setProgress(newProgress);
                }
            });
        } catch (Throwable t) {}
    }

    /**
     * super is not called, so no view or activity state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//控制网页后退
        // Back steps through page history first and finishes only when there is none. In that
        // case, and for every other key, it returns false so the event is not marked consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.webView.canGoBack()) {
                this.webView.goBack(); //goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();
            }
        }
        return false;
    }
}
