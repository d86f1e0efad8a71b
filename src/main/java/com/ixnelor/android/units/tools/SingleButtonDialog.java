/*
 * Shows a modal one-button dialog with a caller-supplied title and message. Pressing the button
 * cancels the dialog and then calls the subclass's onConfirm. show dims behind the dialog and
 * cancel resets the dim. The back key and outside taps are disabled, so the button is how the user
 * closes it.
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

public abstract class SingleButtonDialog extends Dialog implements View.OnClickListener {

    public TextView button;

    protected abstract void onConfirm();

    public SingleButtonDialog(Activity activity,String title,String message){
        super(activity,R.style.popup_dialog_style);

        setContentView(R.layout.public_single_dialog);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 280 dp converted with the display density, e.g. 560 px at a density of 2.0.
        lp.width = (int) (280 * getDensity(activity)); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        TextView titleView = (TextView) findViewById(R.id.public_title);
        titleView.setText(title);
        //
        TextView messageView = (TextView) findViewById(R.id.prompts_message);
        messageView.setText(message);
        //
        button = (TextView) findViewById(R.id.button_right);
        button.setText(activity.getResources().getString(R.string.basic_confirm));
        button.setOnClickListener(this);
        button.setOnTouchListener(new TouchFeedbackListener(button));

        this.setCanceledOnTouchOutside(false);  //点击外部不取消
        //返回键不取消
        setCancelable(false);
    }
    private float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }
    private void dimBackground(){
        // The dim is set on the dialog's own window, so the activity keeps its opacity, unlike in
        // PrivacyPolicyDialog.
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
        // Cancelling first resets the dim before onConfirm runs.
        cancel();
        if(v.getId() == R.id.button_right){
            onConfirm();
        }
    }

    @Override
    public void show() {
        super.show();
        dimBackground();
    }
}
