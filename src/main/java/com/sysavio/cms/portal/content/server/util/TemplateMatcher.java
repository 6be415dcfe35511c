/*
 * Substitutes variables in template text. The delimiters are set once, either as a left and right
 * brace pair (defaulting to "${" and "}") or as a prefix followed by word characters. replace
 * walks the matches in order and copies the text between them unchanged. Names the resolver cannot
 * resolve, because it returns null, are left as written.
 */
package com.sysavio.cms.portal.content.server.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateMatcher {

	public static interface VariableResolver {
		String resolve(String variable);
	}
	
	private Pattern pattern;
	
	public TemplateMatcher(String leftBrace, String rightBrace) {
		leftBrace = Pattern.quote(leftBrace);
		rightBrace = Pattern.quote(rightBrace);
		// The reluctant group stops at the first right brace, so "${a}${b}" yields two variables
		// rather than one spanning match.
		pattern = Pattern.compile(leftBrace + "(.*?)" + rightBrace);
	}
	
	public TemplateMatcher(String prefix) {
		prefix = Pattern.quote(prefix);
		// With a prefix such as "$", "$user.name" captures only "user", and the rest is copied as
		// plain text.
		pattern = Pattern.compile(prefix + "(\\w*)");
	}
	
	public TemplateMatcher() {
		this("${", "}");
	}
	
	public String replace(String template, VariableResolver bindings) {
		if (template == null || bindings == null) {
			return template;
		}
		
		int len = template.length();
		StringBuilder buff = new StringBuilder();
		int i = 0;

		Matcher matcher = pattern.matcher(template);
		// find(i) resets the matcher and searches from i, so each pass begins where the previous
		// match ended.
		while (i < len && matcher.find(i)) {
			buff.append(template.subSequence(i, matcher.start()));
			// Trimming lets "${ name }" resolve as "name".
			String variableName = matcher.group(1).trim();
			String value = bindings.resolve(variableName);
			// if value is null, use original variable
			// otherwise, substitute with value
			buff.append(value != null ? value : matcher.group());
			// For "Hi ${u}!" with u mapped to Bob, the match spans 3 to 7, and "Hi " then "Bob"
			// are appended. i becomes 7, and the tail append adds "!", giving "Hi Bob!".
			i = matcher.end();
		}
		buff.append(template.subSequence(i, len));
		
		return buff.toString();
	}
	
	public String replace(String template, Map<String,String> vars) {
		return replace(template, new MapVariableResolver(vars));
	}

	public static class MapVariableResolver implements VariableResolver {

		private Map<String,String> variables;
		
		/**
		 * The constructor is private, so instances come only from replace(String, Map).
		 */
		private MapVariableResolver(Map<String, String> variables) {
			this.variables = variables;
		}

		public String resolve(String variable) {
			return variables.get(variable);
		}		
	}

	
}
