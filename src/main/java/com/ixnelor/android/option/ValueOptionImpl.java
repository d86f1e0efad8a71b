/*
 * Leaf option that adds an OptionValue to BaseOption. Copies are built with the constructor and
 * then filled by copyFrom, so each copy gets a fresh id but shares the same value object.
 */
package com.ixnelor.android.option;

public class ValueOptionImpl extends BaseOption implements ValueOption {
	private OptionValue value;

	public ValueOptionImpl(OptionGroup parentItem, String title, String tip, OptionValue optionValue) {
		super(parentItem, title, tip);
		this.value = optionValue;
	}
	
	@Override
	public boolean isSameAs(OptionItem item) {
		if (!super.isSameAs(item)) {
			return false;
		}
		
		// Values are compared by string form, so an xlong 5 and an xstring 5 match; the argument
		// must be a ValueOption.
		if (!this.value.asString().equals(((ValueOption) item).value().asString())) {
			return false;
		}
		
		return true;
	}

	@Override
	public void setOptionValue(OptionValue optionValue) {
		this.value = optionValue;
	}

	@Override
	public String getKey() {
		// Uses only its own customName, without the parent fallback of BaseOption.getKey.
		return getIconFile();
	}

	@Override
	public OptionValue value() {
		return value;
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public void copyFrom(OptionItem optionItem) {
		super.copyFrom(optionItem);
		value = ((ValueOptionImpl) optionItem).value;
	}

	@Override
	public OptionItem copyOption() {
		ValueOptionImpl sameOption = new ValueOptionImpl(getDelegate(), this.name(), this.getDetail(), this.value());
		sameOption.copyFrom(this);

		return sameOption;
	}

	@Override
	public OptionItem withDelegate(OptionGroup delegate) {
		ValueOptionImpl config = new ValueOptionImpl(delegate, this.name(), this.getDetail(), this.value());
		config.copyFrom(this);
		return config;
	}
}
