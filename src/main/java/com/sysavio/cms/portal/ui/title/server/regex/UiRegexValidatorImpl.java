/*
 * Remote service that checks regular expressions with java.util.regex: one method tests a pattern
 * against a sample value, and the other only reports whether a pattern compiles.
 */
package com.sysavio.cms.portal.ui.title.server.regex;

import com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidationException;
import com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidator;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.regex.PatternSyntaxException;

/**
 * {@link UiRegexValidator} implementation.
 */
public class UiRegexValidatorImpl implements UiRegexValidator, NeptuneRemoteService {

	@Override
	public Boolean tryRegex(String regex, String sampleValue) throws UiRegexValidationException {
		try {
			// String.matches needs the whole sample to match, e.g. a+ matches aaa but not aab; a
			// malformed pattern becomes UiRegexValidationException.
			return sampleValue.matches(regex);
		} catch (PatternSyntaxException ex) {
			throw new UiRegexValidationException();
		}
	}

	@Override
	public Boolean validateRegex(String regex) {
		// The match result on the fixed sample is ignored; only whether the pattern compiles
		// decides the answer.
		try {
			"abcd".matches(regex);
			return true;
		} catch (PatternSyntaxException ex) {
			return false;
		}
	}

	@Override
	public String getRelativePath() {
		return "service/rules/uiRegexValidator";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
}
