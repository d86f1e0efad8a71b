/*
 * Option item that carries an OptionValue, replaceable through setOptionValue.
 */
package com.ixnelor.android.option;

public interface ValueOption extends OptionItem {
    void setOptionValue(OptionValue optionValue);

    OptionValue value();
}
