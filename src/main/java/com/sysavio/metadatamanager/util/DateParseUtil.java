package com.sysavio.metadatamanager.util;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Date texts of the metadata: title fields hold local date-times without milliseconds
 * (2020-05-01T20:30:00, the server's time zone); events and REST payloads use ISO 8601 with an
 * offset (2020-05-01T18:30:00Z, 2020-05-01T20:30:00+02:00).
 */
public final class DateParseUtil {

	private static final DateTimeFormatter TITLE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private DateParseUtil() {
	}

	/**
	 * @return the date as a title field value (local time, no milliseconds)
	 */
	public static String getIsoDateNoMillis(Date date) {
		return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).format(TITLE_FORMAT);
	}

	/**
	 * @return the date in ISO 8601 with the server's offset, or null for null
	 */
	public static String toTimeStringWithZone(Date date) {
		if (date == null) {
			return null;
		}
		return OffsetDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()).truncatedTo(ChronoUnit.SECONDS)
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	/**
	 * @return whether the text is an ISO 8601 date-time with an offset
	 */
	public static boolean isMeetsFormat(String time) {
		try {
			OffsetDateTime.parse(time, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
			return true;
		} catch (DateTimeParseException | NullPointerException e) {
			return false;
		}
	}

	/**
	 * Turns an event time (ISO 8601 with offset) into a title field value; blank stays as it is.
	 */
	public static String covertEventDataToTitle(String eventTime) {
		if (eventTime == null || eventTime.trim().isEmpty()) {
			return eventTime;
		}
		OffsetDateTime time = OffsetDateTime.parse(eventTime.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		return time.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(TITLE_FORMAT);
	}

	/**
	 * Turns a title field value (local date-time) into an event time with offset; blank stays as
	 * it is.
	 */
	public static String covertTitleDataToEvent(String titleValue) {
		if (titleValue == null || titleValue.trim().isEmpty()) {
			return titleValue;
		}
		LocalDateTime time = LocalDateTime.parse(titleValue.trim(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
		return time.atZone(ZoneId.systemDefault()).toOffsetDateTime().truncatedTo(ChronoUnit.SECONDS)
				.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}
}
