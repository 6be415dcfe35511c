/*
 * Turns date strings into Date objects: convertDate tries a zoned ISO form first, then three
 * strict local patterns from most to least precise, and returns the first that parses.
 */
package com.sysavio.metadatamanager.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.util.DateParser;
import org.w3c.util.InvalidDateException;

public class DateUtil {

	/**
	 * Accepts a date in one of the forms convertDate reads; anything else, including an empty
	 * value, throws DateParseException.
	 */
	public static void validateCommonDate(String date) throws DateParseException {
		if (convertDate(date) == null) {
			throw new DateParseException("No date given");
		}
	}

	public static Date convertDate(String date) throws DateParseException {

		if (date != null && !date.equals("")) {

			Date d = null;

			d = parseDateWithTimeZone(date);
			if (d != null) {
				return d;
			}

			// Longer patterns go first because parse may stop before trailing text, so a date-only
			// pattern tried earlier would accept a value with a time and drop it.
			d = parseDate("yyyy-MM-dd'T'HH:mm:ss", date);
			if (d != null) {
				return d;
			}

			d = parseDate("yyyy-MM-dd'T'HH:mm", date);
			if (d != null) {
				return d;
			}

			d = parseDate("yyyy-MM-dd", date);
			if (d != null) {
				return d;
			}

			throw new DateParseException(
					"Dude, the string " + date + " can't be parsed to a date");
		}

		return null;
	}

	private static Date parseDateWithTimeZone(String date) {
		if (!date.contains("T")) {
			return null;
		}

		int indexOfT = date.indexOf("T");
		// Checking only from the first T onward keeps the minus signs of the date part from being
		// taken as a zone offset.
		String time = date.substring(indexOfT);

		if (time.contains("Z") || time.contains("+") || time.contains("-")) {
			Date d1 = null;
			try {
				d1 = DateParser.parse(date);
			} catch (InvalidDateException e) {
				return null;
			}
			return d1;
		}

		return null;
	}

	private static Date parseDate(String format, String date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict mode rejects out-of-range fields such as month 13 instead of rolling them over.
		sdf.setLenient(false);
		Date d1 = null;
		try {
			d1 = sdf.parse(date);
		} catch (ParseException parseException) {
			return null;
		}
		return d1;
	}
}
