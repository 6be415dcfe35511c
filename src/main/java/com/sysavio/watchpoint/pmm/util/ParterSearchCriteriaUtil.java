package com.sysavio.watchpoint.pmm.util;

import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

/**
 * The basic partner search: one text (matched anywhere, any case) in the partner's name, lookup
 * key or provider id.
 */
public final class ParterSearchCriteriaUtil {

	private static final String NAME = "name";
	private static final String LOOKUP_KEY = "lookupKey";
	private static final String PROVIDER_ID = "providerId";

	private ParterSearchCriteriaUtil() {
	}

	/**
	 * Adds the search of the value in the partner property of the column; a blank value adds
	 * nothing.
	 */
	public static void addBasicSearch(SearchCriteria searchCriteria, PartnerSearchColumn searchColumn, String value) {
		if (searchColumn == null || value == null || value.trim().length() == 0) {
			return;
		}
		searchCriteria.addParameter(new ValueParameter(getProperty(searchColumn), SearchType.STRING, value.trim()));
	}

	/**
	 * @return true when the criteria search a partner name, lookup key or provider id.
	 */
	public static boolean hasBasicSearchCriteria(SearchCriteria searchCriteria) {
		for (SearchParameterBase parameter : searchCriteria.getSearchList()) {
			if (parameter instanceof ValueParameter && ((ValueParameter) parameter).getValue() != null) {
				String field = parameter.getFieldName();
				if (NAME.equals(field) || LOOKUP_KEY.equals(field) || PROVIDER_ID.equals(field)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String getProperty(PartnerSearchColumn searchColumn) {
		if (searchColumn == PartnerSearchColumn.LOOKUPKEY) {
			return LOOKUP_KEY;
		}
		if (searchColumn == PartnerSearchColumn.PROVIDERID) {
			return PROVIDER_ID;
		}
		return NAME;
	}
}
