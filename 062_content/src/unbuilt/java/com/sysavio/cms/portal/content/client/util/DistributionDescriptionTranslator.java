/*
 * Turns an English distribution history description into a localized one. A "distributed to Site"
 * sentence is rebuilt from a template with the site name, three fixed outcome sentences are
 * swapped for their bundle text through a lookup map, and anything else comes back unchanged. The
 * bundle is fetched lazily from the base class.
 */
package com.sysavio.cms.portal.content.client.util;

import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Title's History Description Translator is used to translate descriptions for Distribution actions.</p>
 *
 */
public class DistributionDescriptionTranslator extends TitleHistoryDescriptionTranslator {

	static final String DESC_DIST_FAILED = "Distribution Failed";
	static final String DESC_DIST_SUCCESSFUL = "Distribution Successful";
	static final String DESC_DIST_FAILED_TIMEOUT = "Distribution Failed due to Timeout";

	static final String I18N_KEY_DIST_TO_SITE = "distToSite";
	static final String I18N_KEY_DIST_SUCCESSFUL = "distSuccess";
	static final String I18N_KEY_DIST_FAILED = "distFailed";
	static final String I18N_KEY_DIST_FAILED_TIMEOUT = "distTimeout";

	/**
	 * Keys are exact descriptions and values are bundle keys; the map is filled once in the static
	 * block.
	 */
	private static final Map<String, String> DESC_TO_I18N_KEY_MAP = new HashMap<String, String>();

	static {
		DESC_TO_I18N_KEY_MAP.put(DESC_DIST_FAILED, I18N_KEY_DIST_FAILED);
		DESC_TO_I18N_KEY_MAP.put(DESC_DIST_FAILED_TIMEOUT, I18N_KEY_DIST_FAILED_TIMEOUT);
		DESC_TO_I18N_KEY_MAP.put(DESC_DIST_SUCCESSFUL, I18N_KEY_DIST_SUCCESSFUL);

	}

	/**
	 * Group 1 is greedy, so "Title is distributed to Site: a.b." yields "a.b"; the pattern is not
	 * anchored.
	 */
	private RegExp titleDistRegExp = RegExp.compile("Title is distributed to Site: (.+)\\.");

	@Override
	public String translate(String description) {
		String newDescription = description;
		I18nStringRetrievable bundle = getResourceBundle();

		MatchResult matchResult = titleDistRegExp.exec(description);
		if (matchResult != null) {
			String siteName = matchResult.getGroup(1);
			String descTemplate = bundle.getString(I18N_KEY_DIST_TO_SITE);
			// Every "{0}" in the template becomes the captured site name, for example "Paris".
			newDescription = descTemplate.replace("{0}", siteName);

		} else {

			// The comparison is exact and case-sensitive; when no entry matches, newDescription
			// keeps the original text.
			for (Map.Entry<String, String> entry : DESC_TO_I18N_KEY_MAP.entrySet()) {
				if (entry.getKey().equals(description)) {
					newDescription = bundle.getString(entry.getValue());
					break;
				}
			}
		}
		return newDescription;
	}
}
