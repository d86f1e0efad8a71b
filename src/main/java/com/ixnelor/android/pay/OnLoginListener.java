/*
 * Lets subclasses drive one modal wait dialog by sending messages through the shared handler,
 * which onCreate creates on the activity's thread. The handler field stays null until onCreate has
 * run, so messages can be sent only after that.
 */
package com.ixnelor.android.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Base activity that shows or hides a blocking wait dialog based on the arg1 of a message sent to
 * handler: 101 shows it and 102 cancels it.
 */
public abstract class OnLoginListener extends Activity {

    /**
     * The dialog on screen, if any. A 101 message cancels it before creating a replacement, so at
     * most one dialog is open at a time.
     */
    private ProgressDialog progressDialog;
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                final int v = message.arg1;
                if (v == 101) {
                    // 显示等待窗
                    if (progressDialog != null) progressDialog.cancel();
                    // The override only forwards to ProgressDialog, and with setCancelable(false)
                    // below, pressing back leaves the dialog open.
                    progressDialog = new ProgressDialog(OnLoginListener.this) {
                        @Override
                        public void onBackPressed() {
                            super.onBackPressed();
                        }
                    };
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } else if (v == 102) {
                    if (progressDialog != null) progressDialog.cancel();
                    // 隐藏等待窗
                }
                // Returning false lets the Handler go on to its own handleMessage, which is empty
                // for a plain Handler. Any arg1 other than 101 or 102 is ignored.
                return false;
            }
        });

    }

}
