package com.sysavio.cms.portal.content.client.title.view.rules;

/**
 * Controller interface for triggering rules preview requests, used and implemented by various view components.
 */
public interface IRulesPreviewController {
	
	/**
	 * Invoke a preview of a single or multiple global rules that pattern-match the given prospective name.
	 * @param ruleId the ID of a specific global rule to test. If not null and matches a pattern ID, then {orProspectiveTitleName} is ignored.
	 * @param orProspectiveTitleName the name to be sent to rules lookup by pattern.
	 */
	void previewGlobalRule(Integer ruleId, String orProspectiveTitleName);

	/**
	 * Invoke a preview of a single or multiple site rules that pattern-match the given prospective name.
	 * @param siteId the site ID to lookup the site-specific rules.
	 * @param ruleSetId the ID of a ruleset to test.
	 */
	void previewSiteRule(Integer siteId, Integer ruleSetId, String prospectiveTitleName);

	/**
	 * Invoke a preview of a single or multiple site rules that pattern-match the given prospective name.
	 * @param siteId the site ID to lookup the site-specific rules.
	 * @param prospectiveTitleName the name to be sent to rules lookup by pattern.
	 */
	void previewSiteRules(Integer siteId, String prospectiveTitleName);

}
