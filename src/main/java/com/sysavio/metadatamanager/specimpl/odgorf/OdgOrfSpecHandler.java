/*
 * Handles the single-title OdgOrf spec by claiming documents whose root element is importVideo or
 * importVideoWithClips. It builds OdgOrfIdentifier objects linked to this handler's search service
 * and mapping resource. extractId asks the identifier for its TTV xpath, reads the first matching
 * field among the asset's PACKAGE and TITLE parts, and passes that value back into the identifier.
 * During merging, TITLE assets go to the base class, while MOVIE, PREVIEW, POSTER and ENCRYPTED
 * existing assets are copied in as children. Any xpath containing tns:CustomField is treated as
 * part of the spec.
 */
package com.sysavio.metadatamanager.specimpl.odgorf;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * This is the class for the ODG and ORF spec.
 * This is a single title spec. 
 * 
 */

public class OdgOrfSpecHandler extends SingleTitleSpecHandler {	
	private static final String VIDEO_ROOTELEMENT_NAME_CLIPS = "importVideoWithClips";
	private static final String VIDEO_ROOTELEMENT_NAME = "importVideo";
	
	public OdgOrfSpecHandler() {
		alias = "OdgOrf";
	}
	
	@Override
	public IIdentifier extractId(Asset asset) {
		OdgOrfIdentifier id = new OdgOrfIdentifier();
		id.setSearchService(getSearchService());
		// The mapping URL must be in place before getTTVPaths reads it; that call throws when the
		// id field has no mapping.
		id.setMappingResourceUrl(getMappingResourceUrl());
		Map<String, String> idXPaths = id.getTTVPaths(); // Get ID paths 
		
		Map<String, String> idValues = new HashMap<String, String>();
		Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
		List<String> assetTypes = new ArrayList<String>();
		assetTypes.add("PACKAGE");
		assetTypes.add("TITLE");
		while(iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			
			List<Field> fields = asset.getAllFieldsForXpath(
					assetTypes, entry.getValue());
			// When no field matches, the key is left out of idValues, so setSpecIdentifiers clears
			// the id and the identifier is invalid.
			if(!fields.isEmpty() && fields.get(0) != null)
				idValues.put(entry.getKey(), fields.get(0).getValue());
		}
		
		id.setSpecIdentifiers(idValues);
		return id;
	}
	
	/**
	 * Get ODG or ORF Spec Identifier 
	 * 
	 */
	public IdentifierBase getIdentifier() {
		OdgOrfIdentifier identifier = new OdgOrfIdentifier();
		// Unlike extractId, no id value is set here, so the result stays invalid until
		// setSpecIdentifiers is called.
		identifier.setSearchService(searchService);
		identifier.setMappingResourceUrl(mappingResourceUrl);
	
		return identifier;
	}
	
	/**
	 * 
	 * Given a DOM document, return alias registered by Spec Handler Manager.    
	 * 
	 * @param doc
	 * @return String - The alias of the SpecHandler corresponding with the document. 
	 * 
	 */	
	public String getSpecAlias(Document doc) {
		// Only the root element name is checked; any other root gives null, meaning this handler
		// does not claim the document.
		String name = doc.getDocumentElement().getNodeName();
		// if the root element is importVideoWithClips or importVideo
		if(name.equals(VIDEO_ROOTELEMENT_NAME_CLIPS) || name.equals(VIDEO_ROOTELEMENT_NAME))
			return alias;
		else
			return null;

	}

	@Override
	protected boolean requireSpecSpecificMerging(String assetType) {
		// Types match here ignoring case, but specSpecificMergingNoSave compares them exactly.
		return Item.ItemType.TITLE.toString().equalsIgnoreCase(assetType) ||
				Group.GroupType.MOVIE.toString().equalsIgnoreCase(assetType) ||
				Group.GroupType.PREVIEW.toString().equalsIgnoreCase(assetType) || 
				Item.ItemType.POSTER.toString().equalsIgnoreCase(assetType) || 
				  Item.ItemType.ENCRYPTED.toString().equalsIgnoreCase(assetType);
		
	}
	
	@Override
	protected void specSpecificMergingNoSave(Asset newAsset, Relation oldRelation,
			Asset existingAsset) {		
		if( existingAsset.getType().equals(Item.ItemType.TITLE.toString())) {
			super.specSpecificMergingNoSave(newAsset, oldRelation, existingAsset);
		} else if(existingAsset.getType().equals(Group.GroupType.MOVIE.toString()) ||
				existingAsset.getType().equals(Group.GroupType.PREVIEW.toString()) ||
				existingAsset.getType().equals(Item.ItemType.POSTER.toString()) ||
				existingAsset.getType().equals(Item.ItemType.ENCRYPTED.toString()))
		{
			// A copy of the existing subtree is attached under the new asset, so these parts carry
			// over into the merged result.
			newAsset.addChild(copyAssetTree(existingAsset));
		}
	}
	
	@Override
	public ExpList getSearchFieldsToValidatePersistedCopies(Asset asset) {
		ExpList fields = super.getSearchFieldsToValidatePersistedCopies(asset);
		
		// Every right-value predicate in the base list gets the TITLE section; a null or empty
		// list is returned unchanged.
		if(fields != null && !fields.isEmpty() ) {			
			
			for(ExpNode f : fields.getNodes()) {
				if(f instanceof ExpValue && ((ExpValue)f).getPredicate() instanceof PredicateRightValue) {
					((ExpValue)f).getPredicate().setFieldLeftSectionType(Item.ItemType.TITLE.toString());
				}
			}						
		}
		
		return fields;
	}
	
	@Override
	protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
		boolean supperResult = super.isXPathPartOfSpec(assetType, ttvXPath);
		// This can only widen the base result: a CustomField xpath is accepted for any asset type,
		// and otherwise the base answer stands.
		if(!supperResult && ttvXPath != null && ttvXPath.contains("tns:CustomField") ) {
			return true;
		} else {
			return supperResult;
		}
		
	}
}
