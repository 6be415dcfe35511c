package com.sysavio.metadatamanager.sql;

import java.util.List;

/**
 * Builds one SQL statement from its parts; values go in as ? parameters.
 */
public abstract class AbstractSQLBuilder {

	public abstract String build();

	protected static void join(StringBuilder sb, String keyword, List<String> parts, String separator) {
		if (parts.isEmpty()) {
			return;
		}
		sb.append(' ').append(keyword).append(' ');
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(parts.get(i));
		}
	}

	@Override
	public String toString() {
		return build();
	}
}
