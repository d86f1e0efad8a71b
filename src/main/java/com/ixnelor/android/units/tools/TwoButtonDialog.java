/*
 * Shows a modal confirm-or-cancel dialog with a caller-supplied title and message, and passes the
 * two button clicks to the subclass. show dims behind the dialog through its own window, and
 * cancel resets the dim. Every button click cancels first and then calls the matching hook. The
 * back key and outside taps do not close the dialog.
 */
package com.ixnelor.android.units.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class TwoButtonDialog extends Dialog implements View.OnClickListener {

    public TextView leftButton,rightButton;

    protected abstract void onRightClick();
    protected abstract void onLeftClick();

    public TwoButtonDialog(Activity activity,String title,String message){
        super(activity,R.style.popup_dialog_style);

        setContentView(R.layout.public_double_dialog);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 320 dp converted with the display density, e.g. 960 px at a density of 3.0.
        lp.width = (int) (320 * getDensity(activity)); // 宽度
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        final TextView titleView = (TextView) findViewById(R.id.public_title);
        titleView.setText(title);
        //
        final TextView messageView = (TextView) findViewById(R.id.prompts_message);
        messageView.setText(message);
        //
        leftButton = (TextView) findViewById(R.id.button_right);
        leftButton.setText(activity.getResources().getString(R.string.basic_confirm));
        leftButton.setOnClickListener(this);
        //
        rightButton = (TextView) findViewById(R.id.button_left);
        rightButton.setText(activity.getResources().getString(R.string.basic_cancel));
        rightButton.setOnClickListener(this);

        leftButton.setOnTouchListener(new TouchFeedbackListener(leftButton));
        rightButton.setOnTouchListener(new TouchFeedbackListener(rightButton));

        //防止外部按下触摸点击而取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    private float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }
    private void dimBackground(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
    }
    private void clearDim(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 1f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void cancel() {
        super.cancel();
        clearDim();
    }

    @Override
    public void onClick(View v) {
        cancel();
        // A click on button_right, the confirm text, calls onLeftClick; a click on button_left,
        // the cancel text, calls onRightClick.
        if(v.getId() == R.id.button_right){
            onLeftClick();
        }else if(v.getId() == R.id.button_left){
            onRightClick();
        }
    }

    @Override
    public void show() {
        // super.show runs first, so the dialog is on screen before the dim amount is applied.
        super.show();
        dimBackground();
    }
}
