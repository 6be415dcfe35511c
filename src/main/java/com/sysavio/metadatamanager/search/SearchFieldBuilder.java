package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns asset-key criteria (TTV xpath -> value) into search conditions, all of which must hold.
 */
public class SearchFieldBuilder {

	private static final String ANY_SECTION = "";

	/**
	 * One EQUAL condition per key with a value, one ISEMPTY condition per key without. With
	 * onlyOriginals, copies (documents with an originalDocumentId) are left out.
	 */
	public ExpList getAssetSearchFields(SearchCriteria criteria, boolean onlyOriginals) {
		ExpList fields = new ExpList(ExpList.AND);
		if (onlyOriginals) {
			fields.addItem(new ExpValue(new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET,
					LogicalOperator.ISEMPTY, false)));
		}
		for (Map.Entry<String, String> entry : criteria.entrySet()) {
			if (entry.getValue() == null) {
				fields.addItem(new ExpValue(new Predicate(entry.getKey(), ANY_SECTION, FieldType.ASSET,
						LogicalOperator.ISEMPTY, false)));
			} else {
				List<String> values = new ArrayList<String>();
				values.add(entry.getValue());
				fields.addItem(new ExpValue(new PredicateRightValue(entry.getKey(), ANY_SECTION,
						FieldType.ASSET, values, LogicalOperator.EQUAL, false)));
			}
		}
		return fields;
	}
}
