/*
 * A value with a type tag and a string form.
 */
package com.ixnelor.android.option;

public interface OptionValue {
	public XHValueType type();
	public String asString();
}
