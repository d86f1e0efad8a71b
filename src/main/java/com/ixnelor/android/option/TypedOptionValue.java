/*
 * Parses text into a typed object chosen by XHValueType, and asString turns it back into text, so
 * parsing followed by asString gives a canonical form. Example: xdouble from 1 returns 1.0. Dates
 * are epoch milliseconds and blobs are Base64 text.
 */
package com.ixnelor.android.option;

import android.util.Base64;

import java.util.Date;

public class TypedOptionValue implements OptionValue {

	private XHValueType valueType;
	private Object rawValue;


	public TypedOptionValue(XHValueType valueType, String value) {
		this.valueType = valueType;

		switch (valueType) {
			case xstring:
					this.rawValue = value;
					break;
			case xbool:
					// Any text other than true, in any case, becomes false, so malformed input
					// round-trips as false.
					this.rawValue = Boolean.valueOf(value);
					break;
			case xdouble:
					// Malformed text makes Double.valueOf or Long.valueOf throw
					// NumberFormatException, so construction fails.
					this.rawValue = Double.valueOf(value);
					break;
			case xlong:
					this.rawValue = Long.valueOf(value);
					break;
			case xdate:
					this.rawValue = new Date(Long.valueOf(value));
					break;
			case xblob:
					this.rawValue = Base64.decode(value, Base64.DEFAULT);

		}
	}

	@Override
	public String asString() {
		if (valueType == XHValueType.xstring) {
			return (String) rawValue;
		}else if (valueType == XHValueType.xdouble) {
			return String.valueOf((Double)rawValue);
		}else if (valueType == XHValueType.xlong) {
			return String.valueOf((Long)rawValue);
		}else if (valueType == XHValueType.xbool) {
			return String.valueOf((Boolean)rawValue);
		}else if (valueType == XHValueType.xdate) {
			Date date = (Date) rawValue;
			long time = date.getTime();
			return String.valueOf(time);
		}else if (valueType == XHValueType.xblob) {
			byte[] bsb64 = (byte[]) rawValue;
			// Base64.DEFAULT is the same mode the constructor decodes with.
			return Base64.encodeToString(bsb64, Base64.DEFAULT);
		}else {
			return "";
		}

	}

	@Override
	public XHValueType type() {
		return valueType;
	}

	/**
	 * Stores the text unparsed as a string value.
	 */
	public TypedOptionValue(String rawValue) {
		this.valueType = XHValueType.xstring;
		this.rawValue = rawValue;
	}

}
