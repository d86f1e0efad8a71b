/*
 * Shows the screen opened from the first link in PrivacyPolicyDialog: a text view that scrolls
 * itself and a back icon that finishes the activity.
 */
package com.ixnelor.android.units.tools;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class XieyiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The translucent window flags exist only from API 19, KitKat, which is why they sit
            // inside the version check.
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
        TextView textView = (TextView) findViewById(R.id.xieyi_mesage);
        // ScrollingMovementMethod lets the TextView scroll long text within its own bounds by
        // dragging.
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
