package com.sysavio.marvin.actions;

import com.sysavio.metadatamanager.model.Field;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Time arithmetic of the normalization actions. Times are HH:mm:ss, time codes HH:mm:ss:ff (ff
 * the frame within the second, at the frame rate of the field's asset).
 */
public final class TimeHelper {

	private static final Logger logger = Logger.getLogger(TimeHelper.class);

	private static final double DEFAULT_FRAME_RATE = 30;

	private TimeHelper() {
	}

	/**
	 * Sets the time of day of the date fields to the given time.
	 */
	public static void setTime(String time, List<Field> fields) {
		int seconds = toSeconds(time);
		if (seconds < 0) {
			logger.warn("Not a time (HH:mm:ss): " + time);
			return;
		}
		for (Field field : fields) {
			Object value = field.getTypedValue();
			if (value instanceof Date) {
				Calendar cal = Calendar.getInstance();
				cal.setTime((Date) value);
				cal.set(Calendar.HOUR_OF_DAY, seconds / 3600);
				cal.set(Calendar.MINUTE, seconds / 60 % 60);
				cal.set(Calendar.SECOND, seconds % 60);
				cal.set(Calendar.MILLISECOND, 0);
				field.setTypedValue(cal.getTime());
			}
		}
	}

	/**
	 * Adds (or subtracts) the duration to date fields and to time fields; a time wraps around
	 * midnight.
	 */
	public static void addTime(String duration, boolean subtract, List<Field> fields) {
		int seconds = toSeconds(duration);
		if (seconds < 0) {
			logger.warn("Not a time (HH:mm:ss): " + duration);
			return;
		}
		if (subtract) {
			seconds = -seconds;
		}
		for (Field field : fields) {
			Object value = field.getTypedValue();
			if (value instanceof Date) {
				field.setTypedValue(new Date(((Date) value).getTime() + seconds * 1000L));
			} else if ("time".equals(field.getDataType())) {
				int current = toSeconds(field.getValue());
				if (current >= 0) {
					field.setValue(toTime(Math.floorMod(current + seconds, 24 * 3600)));
				}
			}
		}
	}

	/**
	 * Adds (or subtracts) the time code to time code fields, counting frames at the frame rate of
	 * each field's asset (frameRates by asset id; 30 when unknown). A result below zero is zero.
	 */
	public static void addTimeCode(String timeCode, Map<Long, String> frameRates, boolean subtract, List<Field> fields) {
		for (Field field : fields) {
			double rate = frameRate(frameRates, field);
			long delta = toFrames(timeCode, rate);
			long current = toFrames(field.getValue(), rate);
			if (delta < 0 || current < 0) {
				logger.warn("Not a time code (HH:mm:ss:ff): " + (delta < 0 ? timeCode : field.getValue()));
				continue;
			}
			long result = subtract ? Math.max(0, current - delta) : current + delta;
			field.setValue(toTimeCode(result, rate));
		}
	}

	private static double frameRate(Map<Long, String> frameRates, Field field) {
		if (frameRates != null && field.getParentAsset() != null) {
			String rate = frameRates.get(field.getParentAsset().getId());
			if (rate != null) {
				try {
					return Double.parseDouble(rate.trim());
				} catch (NumberFormatException e) {
					logger.warn("Not a frame rate: " + rate);
				}
			}
		}
		return DEFAULT_FRAME_RATE;
	}

	/**
	 * The seconds of HH:mm:ss, or -1.
	 */
	static int toSeconds(String time) {
		if (time == null) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		if (parts.length != 3) {
			return -1;
		}
		try {
			return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String toTime(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The frames of HH:mm:ss:ff, or -1.
	 */
	static long toFrames(String timeCode, double rate) {
		if (timeCode == null) {
			return -1;
		}
		String[] parts = timeCode.trim().split("[:;]");
		if (parts.length != 4) {
			return -1;
		}
		try {
			long seconds = Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
			return seconds * Math.round(rate) + Long.parseLong(parts[3]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String toTimeCode(long frames, double rate) {
		long perSecond = Math.round(rate);
		long seconds = frames / perSecond;
		long frame = frames % perSecond;
		return String.format("%02d:%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60, frame);
	}
}
