/*
 * Turns a SearchCriteria map into the list of SearchField conditions for an asset query. Optional
 * flags first add conditions on the original-asset-id column and the root column, each marked as a
 * conjunction. Then each criteria entry adds one condition: a metadata value condition when its
 * key contains the field XPath pattern, otherwise an Asset property equality.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.util.DBNameFinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class to build lists of SearchField objects for queries
 */
public class SearchFieldBuilder {
	
	/**
	 * Gets the asset search fields.
	 *
	 * @param criteria the criteria
	 * @param queryRoot the query root
	 * @param rootAssetId the root asset id
	 * @param queryOriginal the query original
	 * @param onlyOriginal the only original
	 * @return the asset search fields
	 */
	public List<SearchField> getAssetSearchFields(SearchCriteria criteria, boolean queryRoot, Long rootAssetId, boolean queryOriginal, boolean onlyOriginal){
		List<SearchField> assetSearchFields = new ArrayList<SearchField>();
		if(queryOriginal) {
			List<String> values = new ArrayList<String>();
			// The list holds one null entry; the ISNULL or ISNOTNULL operator chosen next, not
			// this value, decides the test.
			values.add(null);
			String columnName = DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ORIGINAL_ASSET_ID.toString());
			// onlyOriginal true matches rows whose original asset id is null; false matches rows
			// where it is set.
			LogicalOperator operator = onlyOriginal? LogicalOperator.ISNULL: LogicalOperator.ISNOTNULL;
			PropertyValueField field = new PropertyValueField(columnName, values, operator, Asset.class);	
			field.setConjunction(true);
			assetSearchFields.add(field);
		}
		if(queryRoot) {
			List<String> values = new ArrayList<String>();
			// For example rootAssetId 42 gives value "42" with EQUAL, while a null id gives a null
			// value with ISNULL.
			String idVal = rootAssetId == null? null: String.valueOf(rootAssetId);
			LogicalOperator operator = rootAssetId == null? LogicalOperator.ISNULL: LogicalOperator.EQUAL;
			values.add(idVal);
			String columnName = DBNameFinder.getInstance().getColumnName(Asset.class, AssetSearchKey.ASSET_ROOT.toString());
			PropertyValueField field = new PropertyValueField(columnName, values, operator, Asset.class);	
			field.setConjunction(true);
			assetSearchFields.add(field);
		}
		Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> entry = iter.next();
			List<String> values = new ArrayList<String>();
			values.add(entry.getValue());
			
			// Unlike the flag fields above, these keys are used as given without a DBNameFinder
			// column lookup, and setConjunction is not called on them.
			if(entry.getKey().contains(FieldSearchKey.FIELD_XPATH_PATTERN.toString())){
				MetadataValueFieldInfo field = new MetadataValueFieldInfo(entry.getKey(), LogicalOperator.EQUAL, entry.getValue(), true);
				assetSearchFields.add(field);
			} else {
				PropertyValueField field = new PropertyValueField(entry.getKey(), values, LogicalOperator.EQUAL, Asset.class);	
				assetSearchFields.add(field);
			}
		}
		
		return assetSearchFields;
	}
}
