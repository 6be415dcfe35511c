package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

/**
 * Converter of the file URI widget: the URI is trimmed, blank means no URI, and a URI may not hold
 * control characters or any of &lt; &gt; " | \ (which no file path on the content server
 * has).
 */
public class FileURIConverter implements IValueConverter<String> {

	private static final String INVALID_CHARACTERS = "<>\"|\\";

	public String getTypedValue(String value) throws ValueFormatException {
		if (value == null) {
			return null;
		}
		String uri = value.trim();
		if (uri.length() == 0) {
			return null;
		}
		for (int i = 0; i < uri.length(); i++) {
			char c = uri.charAt(i);
			if (c < ' ' || INVALID_CHARACTERS.indexOf(c) >= 0) {
				throw new ValueFormatException("Invalid character '" + c + "' in file URI: " + uri);
			}
		}
		return uri;
	}

	public String getStringValue(String typedValue) {
		return typedValue;
	}
}
