/*
 * Converts id lists to and from the bracketed, comma-and-space text that List.toString produces,
 * so lists can travel as JMS string properties.
 */
package com.sysavio.marvin.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps with message marshalling.
 */
public class MessageHelper {

	public static String marshallList(List<Long> list) {
		if (list != null) {
			return list.toString();
		} else {
			return null;
		}
	}
	
	public static List<Long> unmarshallList(String string) {
		if (string != null) {
			List<Long> list = new ArrayList<Long>();
			// "[3, 17]" loses its brackets and splits into 3 and 17; other separators, and an
			// empty list "[]", fail to parse and give null.
			String[] longs = string.replaceAll("\\[|\\]", "").split(", ");
			try {
				for (String str : longs) {
					list.add(Long.parseLong(str));
				}
			} catch (NumberFormatException nfe) {
				return null;
			}
			return list;
		} else {
			return null;
		}
	}

	/**
	 * As unmarshallList, for a list of Integer ids.
	 */
	public static List<Integer> unmarshallListInts(String string) {
		// Values outside the int range are truncated by intValue.
		List<Long> longs = unmarshallList(string);
		if (longs == null) {
			return null;
		}
		List<Integer> list = new ArrayList<Integer>(longs.size());
		for (Long l : longs) {
			list.add(l.intValue());
		}
		return list;
	}
}
