/*
 * Turns a date string into a Date by trying a fixed list of patterns in order and returning the
 * first result that parses, or null when none does.
 */
package com.sysavio.cms.portal.ui.title.client.util;

import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;

import java.util.Date;

public class DateUtil {

	public static Date convertDate(String dateStr) {

		// Null or empty input skips every attempt and falls through to return null.
		if (dateStr != null && !"".equals(dateStr)) {
			Date parsedDate = parseDate("yyyy-MM-dd'T'HH:mm:ss", dateStr);
			if (parsedDate != null)
				return parsedDate;
			parsedDate = parseDate("yyyy-MM-dd'T'HH:mm", dateStr);
			if (parsedDate != null)
				return parsedDate;
			parsedDate = parseDate("yyyy-MM-dd HH:mm:ss", dateStr);
			if (parsedDate != null)
				return parsedDate;
			parsedDate = parseDate("yyyy-MM-dd", dateStr);
			if (parsedDate != null)
				return parsedDate;
			// Patterns are tried top to bottom, so this order decides which one wins when several
			// accept the same string.
			parsedDate = parseDate("yyyy", dateStr);
			if (parsedDate != null)
				return parsedDate;
			parsedDate = parseDate("yyyy-MM-dd HH:mm:ss.SSS", dateStr);
			if (parsedDate != null)
				return parsedDate;
			parsedDate = parseDate("yyyy-MM-dd'T'HH:mm:ss.SSS", dateStr);
			if (parsedDate != null)
				return parsedDate;
		}
		
		return null;
	}

    public static Date parseDate(final String format, final String value) {
		try {
			// An IllegalArgumentException here becomes null, which lets convertDate move on to its
			// next pattern; any other exception still propagates.
			return GWTDateFormatUtil.parseDate(value, format);
		} catch (IllegalArgumentException iae) {
			return null;
		}
    }
}
