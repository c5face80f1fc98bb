/*
 * Gson serializer and deserializer for Date values. Writing always formats with the US-locale
 * format. Reading accepts only a JSON string and tries the default-locale format, then the
 * US-locale format, then an ISO-style UTC pattern. The parsed Date becomes a Date, Timestamp or
 * java.sql.Date carrying the same millisecond time. Every format and parse call holds the
 * localFormat lock, so calls on one adapter never use these DateFormat instances concurrently.
 */
package com.ellaza.user.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This type adapter supports three subclasses of date: Date, Timestamp, and
 * java.sql.Date.
 * 
 */
final class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
	private final DateFormat usFormat;
	private final DateFormat localFormat;
	private final DateFormat isoFormat;

	/**
	 * Constructs a DateTypeAdapter with no arguments.
	 */
	DateTypeAdapter() {
		// MEDIUM date and time styles, once in the US locale and once in the default locale.
		this(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US), DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM));
	}

	/**
	 * Constructs a DateTypeAdapter with a pattern
	 * 
	 * @param datePattern
	 *            The simple date format pattern
	 */
	DateTypeAdapter(String datePattern) {
		// The same pattern in two locales, so localized text such as month names is accepted in
		// either language.
		this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
	}

	/**
	 * Constructs a DateTypeAdapter with two styles
	 * 
	 * @param dateStyle
	 *            A constant indicating the dateStyle
	 * @param timeStyle
	 *            A constant indicating the timeStyle
	 */
	public DateTypeAdapter(int dateStyle, int timeStyle) {
		this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US), DateFormat.getDateTimeInstance(dateStyle,
				timeStyle));
	}

	private DateTypeAdapter(DateFormat usFormat, DateFormat localFormat) {
		this.usFormat = usFormat;
		this.localFormat = localFormat;
		// The 'Z' in the pattern is matched as literal text, not as a zone; the UTC time zone set
		// next makes the fields read as UTC.
		isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public final JsonElement serialize(Date date, Type typeOfDate, JsonSerializationContext context) {
		return toPrimitive(date);
	}

	@Override
	public final Date deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// Numbers, booleans, arrays and objects are rejected with JsonParseException before any
		// parsing.
		if (!(jsonElement instanceof JsonPrimitive && jsonElement.getAsJsonPrimitive().isString())) {
			throw new JsonParseException("The date should be a string value");
		}
		Date date = parseDate(jsonElement);
		// Target types are compared exactly, so any other Date subclass ends in
		// IllegalArgumentException.
		if (typeOfT == Date.class) {
			return date;
		}
		else if (typeOfT == Timestamp.class) {
			return new Timestamp(date.getTime());
		}
		else if (typeOfT == java.sql.Date.class) {
			return new java.sql.Date(date.getTime());
		}
		else {
			throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
		}
	}

	private JsonElement toPrimitive(Date date) {
		synchronized (localFormat) {
			// Output always uses the US-locale format, whichever format succeeded when reading.
			String dateFormatAsString = usFormat.format(date);
			return new JsonPrimitive(dateFormatAsString);
		}
	}

	private Date parseDate(JsonElement json) {
		synchronized (localFormat) {
			// A failed parse is swallowed so the next format gets a try. Only a failure of the ISO
			// format surfaces, as JsonSyntaxException carrying the input text.
			try {
				return localFormat.parse(json.getAsString());
			}
			catch (ParseException ignored) {}
			try {
				return usFormat.parse(json.getAsString());
			}
			catch (ParseException ignored) {}
			try {
				return isoFormat.parse(json.getAsString());
			}
			catch (ParseException e) {
				throw new JsonSyntaxException(json.getAsString(), e);
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(DateTypeAdapter.class.getSimpleName());
		sb.append('(').append(localFormat.getClass().getSimpleName()).append(')');
		return sb.toString();
	}
}
