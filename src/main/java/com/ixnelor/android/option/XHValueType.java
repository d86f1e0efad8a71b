/*
 * Declares six constants whose declaration order fixes their ordinals.
 */
package com.ixnelor.android.option;

public enum XHValueType {
    xstring, xbool, xlong, xdouble, xdate, xblob
}
