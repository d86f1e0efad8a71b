/*
 * Shows a modal dialog with the agreement and privacy text, two tappable links that open
 * XieyiActivity and PrivateActivity, and two buttons whose clicks go to the subclass. show dims
 * the owning activity's window and cancel restores it, so the two must pair up. Any button click
 * cancels first and then calls a subclass hook, and the back key and outside taps do not close the
 * dialog.
 */
package com.ixnelor.android.units.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    public TextView leftButton;

    protected abstract void onRightClick();
    protected abstract void onLeftClick();
    private Activity activity;

    public PrivacyPolicyDialog(final Activity activity){
        super(activity,R.style.PublicDialog);
        this.activity = activity;

        setContentView(R.layout.public_privacy_policy);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 300 dp converted with the display density, e.g. 900 px at a density of 3.0.
        lp.width = (int) (300 * getDensity(activity)); // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        final TextView titleView = (TextView) findViewById(R.id.public_title);
        titleView.setText("用户协议与隐私政策");
        //
        final TextView messageView = (TextView) findViewById(R.id.prompts_message);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        String s = getContext().getResources().getString(R.string.policy_dialog_msg1);
        spannableBuilder.append(Html.fromHtml(s));
        spannableBuilder.append(Html.fromHtml(getContext().getResources().getString(R.string.policy_dialog_msg2)));
        // Offsets use the raw length of msg1, so msg1 must keep its length through fromHtml; e.g.
        // with 40 chars this link covers 57 to 63.
        spannableBuilder.setSpan(new ClickableSpan() {
            public void onClick(View textView) {
                getContext().startActivity(new Intent(getContext(), XieyiActivity.class));
            }
        }, s.length() + 17, s.length() + 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second link uses the same offsets from msg1's raw length; with a 40-char msg1 it
        // spans 71 to 77.
        spannableBuilder.setSpan(new ClickableSpan() {
            public void onClick(View textView) {
                getContext().startActivity(new Intent(getContext(), PrivateActivity.class));
            }
        }, s.length() + 31, s.length() + 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(spannableBuilder);
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the links show
        // but do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        //
        leftButton = (TextView) findViewById(R.id.button_right);
        leftButton.setOnClickListener(this);
        //
        TextView rightButton = (TextView) findViewById(R.id.button_left);
        rightButton.setOnClickListener(this);
        rightButton.setOnTouchListener(new TouchFeedbackListener(rightButton));
        leftButton.setOnTouchListener(new TouchFeedbackListener(leftButton));

        //防止外部按下触摸点击而取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    private float getDensity(Context context){
        return context.getResources().getDisplayMetrics().density;
    }
    private void dimBackground(){
        // This changes the activity's window, not the dialog's; alpha 0.5 makes the whole activity
        // half transparent while the dialog is up.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        activity.getWindow().setAttributes(lp);

    }
    private void clearDim(){
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Opacity goes back to full, and dimAmount is set to 1 rather than to whatever it held
        // before show.
        lp.alpha = 1f;
        lp.dimAmount = 1f;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void cancel() {
        super.cancel();
        clearDim();
    }

    @Override
    public void onClick(View v) {
        // Cancelling first means the activity is no longer dimmed when the subclass hook runs.
        cancel();
        // button_right calls onLeftClick and button_left calls onRightClick, matching how the
        // fields were bound above.
        if(v.getId() == R.id.button_right){
            onLeftClick();
        }else if(v.getId() == R.id.button_left){
            onRightClick();
        }
    }

    @Override
    public void show() {
        super.show();
        dimBackground();
    }
}
