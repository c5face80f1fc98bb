package com.ellaza.user.internal;

import java.text.ParseException;

/**
 * A JSON date text that no date format accepts.
 */
public class DateParseException extends JsonParseException {

	public DateParseException(String text, ParseException cause) {
		super(text, cause);
	}
}
