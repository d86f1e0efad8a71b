/*
 * Mutable pair of an option and an index, passed to pushChange.
 */
package com.ixnelor.android.option;

public class OptionSlot {
    public OptionItem option;
    public int index;
}
