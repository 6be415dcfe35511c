package com.mediakind.cms.content.contentclass;

import com.sysavio.watchpoint.pmm.title.conf.CustomField;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders custom fields for display when they are not shown group by group: by display name,
 * ignoring case, fields without a display name last.
 */
public class CustomFieldAndGroupSortingHelper {

	private static final CustomFieldAndGroupSortingHelper INSTANCE = new CustomFieldAndGroupSortingHelper();

	private static final Comparator<CustomField> BY_DISPLAY_NAME = Comparator.comparing(
			(CustomField field) -> field.displayName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));

	private CustomFieldAndGroupSortingHelper() {
	}

	public static CustomFieldAndGroupSortingHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a new sorted list; the given list is left as it is
	 */
	public List<CustomField> sortPmmCustomFields(List<CustomField> customFields) {
		List<CustomField> sorted = new ArrayList<CustomField>(customFields);
		sorted.sort(BY_DISPLAY_NAME);
		return sorted;
	}
}
