/*
 * Shows a privacy page in a WebView while a countdown dialog covers it until the page is nearly
 * loaded. onCreate creates the handler and sets up the WebView before calling loadPolicyPage. That
 * method's background thread sends the URL through the handler, so the load runs on the main
 * thread. The Chrome client cancels the dialog once load progress passes 90.
 */
package com.ixnelor.android.units.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixnelor.android.units.ad.CountdownDialog;

public class PrivateActivity extends Activity {
    private WebView webView;
    private Handler handler;
    CountdownDialog adDialog;
    private void loadPolicyPage(){
        //广告
        final Activity activity = this;
        // adDialog is assigned before any page load starts, which the progress callback relies on
        // when it cancels the dialog.
        adDialog = new CountdownDialog(activity);
        adDialog.setCancelable(false);
        adDialog.show();
        new Thread() {
            @Override
            public void run() {
                // The URL travels in m.obj, and handleMessage casts it back to String.
                Message m = new Message();
                m.obj = "http://policy.example/private.html";
                handler.sendMessage(m);
                // The countdown is started with 5 and a listener that does nothing.
                adDialog.startCountdown(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, 5);
            }
        }.start();


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        //返回按钮
        final ImageView returnBtn = (ImageView) findViewById(R.id.private_return);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        returnBtn.setOnTouchListener(new TouchFeedbackListener(returnBtn));
        // Created on the main thread, so handleMessage and its loadUrl run there even though the
        // message comes from another thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                webView.loadUrl((String) msg.obj);
            }
        };
        webView = findViewById(R.id.my_web);
        // Any failure while setting up the WebView is swallowed; loadPolicyPage is then skipped,
        // so no dialog appears.
        try {
            //支持App内部javascript交互
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps every followed link loading in this same WebView.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress goes from 0 to 100; any value above 90 counts as loaded, so cancel
                    // can run on several later callbacks, e.g. 95 and 100.
                    if(newProgress>90){
                        adDialog.cancel();
                    }
                }
            });
            // Called last, after both clients are set, so the progress callback is in place before
            // any load begins.
            loadPolicyPage();
        } catch (Throwable t) {

        }
    }

    @Override
    protected void onDestroy() {
        if(webView != null){
            // The WebView is destroyed together with the activity to release its resources.
            webView.destroy();
        }
        super.onDestroy();
    }
}
