/*
 * Dialog that plays a frame animation and, after a timed delay, closes itself and reports to a
 * stored click listener. startCountdown must be called while the dialog is showing; a worker
 * thread sleeps, then posts to a Handler built on the constructing thread, which cancels the
 * dialog and calls the listener.
 */
package com.ixnelor.android.units.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

public class CountdownDialog extends Dialog {

    boolean counting = false;

    Handler handler;

    DialogInterface.OnClickListener confirmListener;

    public CountdownDialog(Context context) {
        super(context, 2131689638);
        setContentView(2131427407);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        // The listener receives a null dialog and button 0, so it must not rely on either.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CountdownDialog.this.cancel();
                confirmListener.onClick(null, 0);
            }
        };
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost; the view's background must be an
        // AnimationDrawable or the cast fails.
        ImageView iv = (ImageView) this.findViewById(2131230943);
        AnimationDrawable drawable = (AnimationDrawable) iv.getBackground();
        //开始动画
        drawable.start();
    }

    public void startCountdown(DialogInterface.OnClickListener confirmListener, int seconds) {
        // The listener is stored before the checks, so a call made while a countdown is running
        // swaps in the listener that the pending timer will notify, without starting a second
        // timer.
        this.confirmListener = confirmListener;
        if (this.isShowing()) {
            if(!counting) {
                counting = true;
                Thread timer = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(seconds * 1000);
                            handler.sendMessage(new Message());
                            counting = false;
                        } catch (Exception ex2) {
                        }
                    }
                };
                timer.start();
            }
        }
    }
}
