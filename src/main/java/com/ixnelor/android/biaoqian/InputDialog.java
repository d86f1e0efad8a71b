/*
 * Shows a centred, fixed-width dialog with one text field prefilled with the given text, plus
 * confirm and cancel buttons, and leaves the outcome to subclasses. The two buttons and the
 * keyboard's editor action all go through onClick. onClick closes the dialog first, then calls
 * onPositive for a confirm with non-empty text, or onNegative for cancel or an empty confirm.
 * Subclasses read the entered value through getText inside those callbacks. show and cancel wrap
 * the base calls to change the window's dim amount.
 */
package com.ixnelor.android.biaoqian;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnelor.android.units.tools.TouchFeedbackListener;

public abstract class InputDialog extends Dialog implements View.OnClickListener {

    private EditText editText;

    public TextView confirmButton;
    public TextView cancelButton;

    public InputDialog(Activity activityContext, String text) {
        super(activityContext, R.style.TransparentDialog);

        setContentView(R.layout.dialog_inputdialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 280 density-independent pixels converted to pixels, so a density of 2.0
        // gives 560 px. The height follows the content.
        lp.width= (int) (280*getDensity(activityContext));
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmButton = ((TextView) findViewById(R.id.inputdialog_ok));
        confirmButton.setText(activityContext.getResources().getString(R.string.sure));
        confirmButton.setOnClickListener(this);
        cancelButton = ((TextView) findViewById(R.id.inputdialog_cancel));
        cancelButton.setText(activityContext.getResources().getString(R.string.cancel));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnTouchListener(new TouchFeedbackListener(confirmButton));
        cancelButton.setOnTouchListener(new TouchFeedbackListener(cancelButton));
        // Touches outside the dialog are ignored. The dialog then ends only through the buttons,
        // the editor action or the Back key, and Back calls cancel() without either callback.
        setCanceledOnTouchOutside(false);
        editText = ((EditText) findViewById(R.id.text));
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(text);
        // Every editor action, whatever its actionId, is treated as a press of confirm and
        // reported as handled.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                onClick(confirmButton);
                return true;
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputDialog.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        // The caret is placed after the prefilled text before focus is requested, and gaining
        // focus makes the focus listener ask for the soft keyboard.
        editText.setSelection(editText.length());
        editText.requestFocus();
    }

    private float getDensity(Context context) {
        DisplayMetrics dm =context.getResources().getDisplayMetrics();
        return dm.density;
    }

    private void dimBackground() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0.5f;
        getWindow().setAttributes(wl);
    }


    private void undimBackground() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 1.0f;
        getWindow().setAttributes(attributes);
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void show() {
        super.show();
        dimBackground();
    }

    @Override
    public void cancel() {
        super.cancel();
        undimBackground();
    }

    protected abstract void onNegative();

    protected abstract void onPositive();

    @Override
    public void onClick(View view) {
        // The dialog is cancelled before the callbacks run. The field keeps its text, so getText
        // still works inside them.
        cancel();
        if (view.getId() == R.id.inputdialog_ok) {
            if (!getText().isEmpty()) {
                onPositive();
            } else {
                onNegative();
            }
        } else if (view.getId() == R.id.inputdialog_cancel) {
            onNegative();
        }
    }
}
