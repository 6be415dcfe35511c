/*
 * Identifies an OdgOrf asset by one external title id, stored under the key ExternalTitleId.
 * getTTVPaths turns that key into a TTV xpath through the mapping file. The spec handler reads the
 * value found at that xpath and passes it back through setSpecIdentifiers. equals, hashCode,
 * toString and isValidIdentifier depend only on that one value. Search fields come from
 * SearchFieldBuilder, with the first right-value predicate bound to the TITLE section.
 */
package com.sysavio.metadatamanager.specimpl.odgorf;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the class for the OdgOrf spec's identifier.
 * 
 */
public class OdgOrfIdentifier extends IdentifierBase {
	private static final long serialVersionUID = 1L;
	/**
	 * The same string is both the key in the identifier maps and the name looked up in the mapping
	 * file, so changing it affects both.
	 */
	private static String EXTERNAL_TITLE_ID_XPATH = "ExternalTitleId";
	

	private String externalTitleId;
	
	public OdgOrfIdentifier() {
		super();
	}
	
	@Override
	public Map<String, String> getSpecIdentifiers() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(EXTERNAL_TITLE_ID_XPATH, this.externalTitleId);
		return map;
	}
	
	@Override
	public Map<String, String> getTTVPaths() {		
		Map<String, String> ttvPaths = new HashMap<String, String>();
		
		// The mapping resource URL must be set before this call; a blank mapping throws at once
		// instead of giving a path that cannot match.
		String externalIdXpath = MappingFileParser.getMapping(getMappingResourceUrl(), EXTERNAL_TITLE_ID_XPATH);
		if(externalIdXpath.trim().length() == 0) {
			throw new RuntimeException("Identifying field: " + EXTERNAL_TITLE_ID_XPATH + " cannot be mapped to TTV xpath.");
		}
		
		ttvPaths.put(EXTERNAL_TITLE_ID_XPATH, externalIdXpath);
		return ttvPaths;
	}
	
	/**
	 * The identifier is valid when the external title id is set and not empty.
	 *  
	 * @return boolean
	 */
	@Override
	public boolean isValidIdentifier() {		
		// No trim is done, so an id made only of spaces still counts as valid.
		if(this.externalTitleId == null || this.externalTitleId.equals("") ) {
			return false;
		}		
		
		return true;
	}

	@Override
	public void setSpecIdentifiers(Map<String, String> identifiers) {
		// A missing key clears any earlier id to null, so a reused identifier does not keep an old
		// value and then reports itself invalid.
		if(identifiers.containsKey(EXTERNAL_TITLE_ID_XPATH)) {
			setExternalId(identifiers.get(EXTERNAL_TITLE_ID_XPATH));
		} else {
			setExternalId(null);
		}
	}

	private void setExternalId(String billingId) {
		this.externalTitleId = billingId;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 * 1 + the id's hash, or 31 when the id is null, so identifiers with equal ids
		// hash alike.
		result = prime * result
				+ ((externalTitleId == null) ? 0 : externalTitleId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OdgOrfIdentifier other = (OdgOrfIdentifier) obj;
		if (externalTitleId == null) {
			if (other.externalTitleId != null)
				return false;
		} else if (!externalTitleId.equals(other.externalTitleId))
			return false;
		return true;
	}

	/**
	 * For human reading 
	 */
	public String toString() {
		// Returns null when no id has been set.
		return this.externalTitleId;
	}

	/**
	 * Gives the same list as buildSearchFields, through the shared buildFields.
	 */
	public ExpList addSearchFields(SearchCriteria criteriaMap) {
		return buildFields(criteriaMap);
	}

	@Override
	protected ExpList buildSearchFields(SearchCriteria criteriaMap) {
		return buildFields(criteriaMap);
	}
	
	private ExpList buildFields(SearchCriteria criteriaMap) {
		ExpList fields = new SearchFieldBuilder().getAssetSearchFields(criteriaMap, true);
		
		Iterator<ExpNode> fIter = fields.getNodes().iterator();
		while( fIter.hasNext() ) {
			ExpNode idField = fIter.next();
			// Only the first ExpValue with a PredicateRightValue gets TITLE as its left section;
			// the break stops there, while the handler's persisted-copy search tags every such
			// node.
			if( idField instanceof ExpValue && ((ExpValue)idField).getPredicate() instanceof PredicateRightValue ) {				
				((ExpValue)idField).getPredicate().setFieldLeftSectionType(Item.ItemType.TITLE.toString());
				break;
			}
		}
		
		return fields;
	}
	
}
