/*
 * Receives one string once the user has entered a value.
 */
package com.ixnelor.android.activity;

public interface TextCallback {
	public void onValueEntered(String value);
}
