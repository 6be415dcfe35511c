package com.sysavio.cms.services;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes dates in JSON as "yyyy-MM-dd HH:mm:ss" in the server's time zone.
 */
public class JsonCommonDateFormatSerializer extends JsonSerializer<Date> {

	private static final String COMMON_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	@Override
	public void serialize(Date value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
		// SimpleDateFormat is not thread safe, so each call makes its own.
		gen.writeString(new SimpleDateFormat(COMMON_DATE_FORMAT).format(value));
	}
}
