/*
 * Prints the results of converting slash-separated date patterns to ISO-8601 timestamp strings and
 * back, and of parsing a timestamp's date part with SimpleDateFormat; the tests assert nothing.
 */
package com.sysavio.cms.rules.ui.server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateTest {

	@Test
	public void testConvertDate(){
		String in = "yyyy/MM/dd";
		String suffix = "T00:00:00.000+00:00";
		// "yyyy/MM/dd" becomes "yyyy-MM-dd", and the suffix then gives
		// "yyyy-MM-ddT00:00:00.000+00:00".
		StringBuffer sb = new StringBuffer(in.replace('/', '-'));
		sb.append(suffix);
		System.out.println(sb.toString());
	}
	
	@Test
	public void testConvertBack(){
		String in = "yyyy-MM-ddT00:00:00.000+00:00";
		// The first ten characters are the date, so the time and offset are dropped.
		String sb = in.substring(0, 10).replace('-', '/');
		System.out.println(sb);
	}

	@Test
	public void testIsoDate() throws Exception{
		String in = "2009-09-25T00:00:00.000+00:00";
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// The pattern's length, 10, cuts the input to "2009-09-25".
		Date dt = sdf.parse(in.substring(0, format.length()));
		System.out.println(dt);
	}
	
}
