/*
 * Extends TextEditDialog with a free-text value field, for editing or creating a value node of an
 * option tree. Both constructors lead into the one that takes an OptionItem. That constructor sets
 * its own layout, runs the parent's setup with a fixed title, and prefills the field from the
 * node's current value, or with an empty value when no node is given. The preview is switched off.
 * getInputValue wraps whatever text the field holds at the moment it is called.
 */
package com.ixnelor.android.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixnelor.android.option.OptionItem;
import com.ixnelor.android.option.OptionValue;
import com.ixnelor.android.option.TypedOptionValue;
import com.ixnelor.android.option.ValueOption;

public abstract class TextEditDialog2 extends TextEditDialog implements View.OnClickListener {
	
	private EditText inputField;
	
	@Override
	protected boolean isPreviewEnabled() {
		return false;
	}
	
	/**
	 * For creating a new value: passes a null node, and all other arguments go through unchanged.
	 */
	public TextEditDialog2(final SelectImageActivity activity,
			Integer align,
			Integer margin,
			Integer level,
			String hint,
			String summary,
			boolean isDirty,
			int lineLevel,
			int lineWeight,
			boolean isRequired) {
		
		this(activity,
				null,
				align,
				margin,
				level,
				hint,
				summary,
				isDirty,
				lineLevel,
				lineWeight,
				isRequired);
	}
	
	/**
	 * Reads the field on each call, so it reflects edits up to the moment the OK handler asks.
	 */
	public OptionValue getInputValue() {
		return new TypedOptionValue(inputField.getText().toString());
	}
	
	public TextEditDialog2(final SelectImageActivity activity, 
			final OptionItem optionValue,
			Integer align,
			Integer margin,
			Integer level,
			String hint,
			String summary,
			boolean isDirty,
			int lineLevel,
			int lineWeight,
			boolean isRequired) {
		
		super(activity);
		
		// The layout is set before the field is looked up, so findViewById finds input_field in
		// this layout.
		this.setContentView(R.layout.layout_edit_dialog2);
		
		this.setup(activity,
				optionValue,
				activity.getResources().getString(R.string.option_value_edit_text),
				align,
				margin,
				level,
				hint,
				summary,
				isDirty,
				lineLevel,
				lineWeight,
				isRequired);

		OptionValue value = new TypedOptionValue("");
    	// A non-null node must be a ValueOption, since it is cast without a check.
    	if (optionValue != null)
    		value = ((ValueOption) optionValue).value();
		
		inputField = (EditText) this.findViewById(R.id.input_field);
		inputField.setText(value.asString());
		
		inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			 
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Keeps the soft keyboard visible once the field gains focus; losing focus changes
                // nothing.
                if (hasFocus) {
                	
                	TextEditDialog2.this.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
	}
}
