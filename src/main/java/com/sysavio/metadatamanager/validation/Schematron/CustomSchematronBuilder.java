package com.sysavio.metadatamanager.validation.Schematron;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Builds the ISO Schematron rules of a custom rule set: each field xpath marked required gets a
 * report "ERR-02|field" on its parent element when the field is missing. Steps are matched by
 * local name, so the rules hold whatever namespace prefix the document uses.
 */
public final class CustomSchematronBuilder {

	private CustomSchematronBuilder() {
	}

	public static InputStream buildSchematron(Map<String, Boolean> ruleMap) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<sch:schema xmlns:sch=\"http://purl.oclc.org/dsdl/schematron\" queryBinding=\"xslt2\">\n");
		sb.append("<sch:pattern id=\"custom\">\n");
		for (Map.Entry<String, Boolean> rule : ruleMap.entrySet()) {
			if (!Boolean.TRUE.equals(rule.getValue())) {
				continue;
			}
			String xpath = rule.getKey().replaceAll("\\[[0-9]*\\]", "");
			int slash = xpath.lastIndexOf('/');
			if (slash <= 0) {
				continue;
			}
			String field = xpath.substring(slash + 1);
			sb.append("<sch:rule context=\"").append(localNames(xpath.substring(0, slash))).append("\">");
			sb.append("<sch:report test=\"not(").append(step(field)).append(")\">");
			sb.append(Constants.REQUIRED_FIELD_ERROR).append('|').append(escape(field));
			sb.append("</sch:report></sch:rule>\n");
		}
		sb.append("</sch:pattern>\n</sch:schema>\n");
		return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String localNames(String path) {
		StringBuilder sb = new StringBuilder();
		for (String name : path.split("/")) {
			if (!name.isEmpty()) {
				sb.append('/').append(step(name));
			}
		}
		return sb.toString();
	}

	private static String step(String name) {
		String local = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
		if (local.startsWith("@")) {
			return "@*[local-name()='" + escape(local.substring(1)) + "']";
		}
		return "*[local-name()='" + escape(local) + "']";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
