package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that read a model SearchCriteria as key-value entries and turn it into the
 * workflow SearchCriteria that the search service consumes. Each builder roots the query at an
 * asset entity aliased "a" and can select only its id. Field searches match entries by xpath
 * against a field or field revision collection. Plain searches match entries against asset
 * properties directly. Apart from the empty-input case of the field builders, the result always
 * requires the ACTIVE state and sets the record count to Integer.MAX_VALUE.
 */
public class CriteriaBuilder {

	protected static final String IFIELD_COLLECTION_NAME_FIELDS = "fields";

	protected static final String IFIELD_ENTITY_NAME_FIELD = "field";

	protected static final String IFIELD_COLLECTION_NAME_FIELD_REVISIONS = "fieldRevisions";

	protected static final String IFIELD_ENTITY_NAME_FIELD_REVISION = "fieldRevision";

	
	
	/**
	 * An empty map returns a bare SearchCriteria with no asset entity and no state filter. Every
	 * other entry adds its own sub-entity over the named collection, requiring ttvXPath to equal
	 * the key and the value to equal the entry's value. Two xpaths therefore yield two separate
	 * field conditions.
	 */
	public static SearchCriteria baseBuildIFieldSearchCriteria(com.sysavio.metadatamanager.model.SearchCriteria criteria, 
			String iFieldEntityName, String iFieldCollectionName, boolean idOnly) {

		if (criteria.entrySet().size() == 0)
			return new SearchCriteria();

		SearchCriteria crit = new SearchCriteria();
		Entity assetEntity = new Entity("asset", Asset.class, "a");
		if(idOnly){
			List<String> selectPropertyNames = new ArrayList<String>();
			selectPropertyNames.add("id");
			assetEntity.setSelectPropertyNames(selectPropertyNames);
		}

		Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String xpath = entry.getKey();
			String value = entry.getValue();
			
			// If the key is rootlevel, then the caller is just requesting all assets that are root/default assets
			if (xpath.equals("rootlevel")) {
				assetEntity.addParameter(new ValueParameter(AssetSearchKey.ASSET_ROOT.toString(), SearchType.NUMERIC, (Object) null));
				// Skips the field sub-entity, so "rootlevel" is never treated as an xpath.
				continue;
			}
			
			Entity field = new Entity(iFieldEntityName, iFieldCollectionName, "f");
			field.addParameter(new ValueParameter(AssetSearchKey.TTV_XPATH.toString(), SearchType.STRING, xpath, SearchOperator.EQUAL));
			
			// The value's search type comes from the xpath, so typed fields compare numerically or
			// as dates rather than as strings.
			SearchType st = SearchDataTypeHelper.getSearchType(xpath);
			
			field.addParameter(new ValueParameter(AssetSearchKey.FIELD_VALUE.toString(), st, value));

			assetEntity.addParameter(field);
		}
		
		assetEntity.addParameter(
				new ValueParameter(AssetSearchKey.ASSET_STATE.toString(), SearchType.NUMERIC,
						AssetState.ACTIVE.ordinal()));
		
		crit.addParameter(assetEntity);

		
		
		// Integer.MAX_VALUE lifts the limit explicitly; the search service would also treat zero
		// as no limit.
		crit.setRecordsCount(Integer.MAX_VALUE);
		return crit;
	}

	/**
	 * Unlike the field builders, this does not short-circuit on an empty map: with no entries it
	 * returns criteria whose only condition is the ACTIVE state. Keys are used directly as Asset
	 * property names, each with a search type looked up for that key.
	 */
	public static SearchCriteria buildSearchCriteria(com.sysavio.metadatamanager.model.SearchCriteria criteria, boolean idOnly){
		
		SearchCriteria crit = new SearchCriteria();
		Entity assetEntity = new Entity("asset", Asset.class, "a");
		if(idOnly){
			List<String> selectPropertyNames = new ArrayList<String>();
			selectPropertyNames.add("id");
			assetEntity.setSelectPropertyNames(selectPropertyNames);
		}
		Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			SearchType st = SearchDataTypeHelper.getAssetSearchType(entry.getKey());
			assetEntity.addParameter(new ValueParameter(entry.getKey(), st, entry.getValue(), SearchOperator.EQUAL));
		}

		assetEntity.addParameter(
				new ValueParameter(AssetSearchKey.ASSET_STATE.toString(), SearchType.NUMERIC,
						AssetState.ACTIVE.ordinal()));
		crit.addParameter(assetEntity);

		crit.setRecordsCount(Integer.MAX_VALUE);

		return crit;
	}

	public static SearchCriteria buildFieldSearchCriteria(com.sysavio.metadatamanager.model.SearchCriteria criteria, boolean idOnly) {
	
		// Field search against the current fields collection.
		return baseBuildIFieldSearchCriteria(criteria, IFIELD_ENTITY_NAME_FIELD, IFIELD_COLLECTION_NAME_FIELDS, idOnly);
	
	}

	public static SearchCriteria buildFieldRevisionSearchCriteria(com.sysavio.metadatamanager.model.SearchCriteria criteria, boolean idOnly) {
	
		// Same field search, run against the field revisions collection instead.
		return baseBuildIFieldSearchCriteria(criteria, IFIELD_ENTITY_NAME_FIELD_REVISION, IFIELD_COLLECTION_NAME_FIELD_REVISIONS, idOnly);
	
	}
	
}
