package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * This is the public interface to the XML metadata management system which consists of a set of Spec Handlers each implementing a different 
 * XML metadata specification. 
 * 
 *
 */
public interface ISpecHandler {

	/**
	 * Creates a new Asset from an XML document for the metadata spec that is associated with this spec handler. 
	 * @param xml An XML Document that in the spec of the handler (ADI, TVA, EIDR...)
	 * @return A list with one IIdentifier that identifies the newly created Asset. 
	 * @throws MetadataException
	 */
	public List<IIdentifier> put(Document xml) throws MetadataException;

	/**
	 * Creates a new Asset from an XML document for a controlled vocabulary or entity list in the metadata spec that is 
	 * associated with this spec handler. 
	 * @param xml An XML Document that in the spec of the handler (ADI, TVA, EIDR...)
	 * @param collectionName A collection name associated with the controlled vocab or entity list. 
	 * @param xpath The XPath to the unique key in the entry (not applied to CVs)
	 * @param replaceOld If true, will replace an existing entry with the same name, otherwise, will fail if an entry is found.
	 * @return A list with one IIdentifier that identifies the newly created entriy. If the xpath is provided a namespace aware identifier will be
	 * returned. If not then a UUID identifier will be returned.
	 * @throws MetadataException
	 */
	public List<IIdentifier> put(Document xml, String collectionName, String xpath, String replaceOld) throws MetadataException;

	/**
	 * Merge an in-coming XML document with old models in the database without saving them. For now, the ill-match between the 
	 * assumption and the reality is that all this does is to return the model. 
	 * @param xml The incoming ADI XML Document
	 * @return A list of updated Assets, ready to be persisted.
	 * @throws MetadataException
	 */
	public List<Asset> mergeWithoutSave(Document xml) throws MetadataException;

	/**
	 * Takes a set of fields and merge it into an existing Asset. Note that the set of fields must 
	 * be for the Asset that is being merged with. For example, a Series with EIDR fields 
	 * must be merged with an existing Series Asset. It would not be the right thing to merge 
	 * this set of fields with some other Asset that is lower in the hierarchy.
	 * 	 
	 * @param assetId Specifies the target of the merge. 
	 * @param fields
	 * @return A list with the Merged Asset, ready for saving.
	 * @throws MetadataException
	 */
	public List<Asset> mergeWithoutSave(Long assetId, Document fields) throws MetadataException;

	/**
	 * Retrieve an asset according to an IIdentifier class. The IIdentifier is normally associated with the individual 
	 * Spec Handler, but may also be associated with a Generic Spec Handler. 
	 * The passed object is largely used for lookup and is not modified by the system. 
	 * @param id An IIdentifier class used to locate an Asset in the database
	 * @return A document that is assumed to be in the metadata spec of the Spec Handler
	 * @throws MetadataException
	 * @throws SearchException Thrown when no asset is uniquely located using the criteria in the IIdentifier class. 
	 * @throws TranslationException 
	 */
	public Document get(IIdentifier id) throws MetadataException, SearchException, TranslationException;

	/**
	 * Extract all IIdentifiers from an XML document.
	 * @param doc An XMl Sdocument in the metadata spec.
	 * @return A List of all the IIdentifiers on the Document.
	 * @throws MetadataException
	 */
	public List<IIdentifier> getIdentifiers(Document doc) throws MetadataException;

	/**
	 * Extracts the IIdentifier fields from an Asset. 
	 * @param a An Asset
	 * @return An asset type-specific IIdentifier built from the fields of the passed asset.
	 */
	public IIdentifier extractId(Asset a);
	
	/**
	 * Retrieves all RootAssetRevisions for an asset. RevisionNumber has to be retrieved separately.
	 * @param id Identifies an asset.
	 * @return A list of RootAssetRevisions.
	 * @throws MetadataException
	 * @throws SearchException
	 * @throws TranslationException 
	 */
	public List<RootAssetRevision> getRevisions(IIdentifier id) throws MetadataException, SearchException, TranslationException;
	
	/**
	 * Retrieves a specific revision of an Asset by starting at the Asset Identified by the id and going through the tree.
	 * @param id Identifies an asset.
	 * @param revisionNumber Identifies a revision.
	 * @return A Document that is in the metadata spec that reflects the specified revision of the Asset.
	 * @throws MetadataException
	 * @throws SearchException
	 * @throws TranslationException 
	 */
	public Document get(IIdentifier id, String revisionNumber) throws MetadataException, SearchException, TranslationException; 

	/**
	 * Converts an Asset to an XML Document.
	 * @param asset
	 * @return An XML Document in the metadata specification
	 * @throws TranslationException
	 */
	public Document convertAssetToXMLDocument(Asset asset) throws TranslationException;
	/**
	 *  Rollback a specific Asset by looking up the Asset using the TTVID
	 *  Looking up the Asset revision Number using the revision number
	 * @param ttvId
	 * @param revisionNumber
	 * @return A Document that is in the metadata spec that reflects the specified revision of the Asset.
	 * @throws MetadataException
	 * @throws SearchException
	 * @throws TranslationException 
	 */
	public Document rollBackToRevision(TTVId ttvId, String revisionNumber) throws MetadataException, SearchException, TranslationException, InvalidRevisionException;

	/**
	 * Persists an incoming ADI Document, intended as the controlling process for the incremental save.
	 * @param xml An incoming Document in the metadata spec.
	 * @return A List of Assets that were persisted. 
	 * @throws MetadataException
	 */
	public List<Asset> save(Document xml) throws MetadataException;

	/**
	 * Persist a single incoming incremental update
	 * @param xml An incoming Document in the metadata spec.
	 * @param updateType Add, Delete, Undelete, Modify
	 * @param id The ID of the object being updated.
	 * @param parentId For add updates, the ID of the parent, this will be an empty string for all other updates.
	 * @return A List of Assets that were persisted. 
	 * @throws MetadataException
	 */
	public List<Asset> save(Document xml, String updateType, String id, String parentId)  throws MetadataException;

	/**
	 * Persist a list of incremental updates.
	 * @param xml An incoming Document in the metadata spec.
	 * @return A List of Assets that were persisted. 
	 * @throws MetadataException
	 */
	public List<Asset> incrementalSave(Document xml) throws MetadataException;

	/**
	 * Delete all Assets corresponding to the passed IIdentifiers. Note that this method does not differentiate between the various asset types
	 * or make an effort to keep the references from the object pruned. 
	 * @param ids A List of IIdentifiers identifying individual Assets. If the list of Ids is null, all Assets are deleted.
	 * @return A list of Ids that could not be found and therefore were not deleted. 
	 */
	public List<IIdentifier> deleteAll(List<IIdentifier> ids);

	/**
	 * Delete the Asset with primary key equal to the primary key of the identifier. 
	 * @param id The Identifier. 
	 * @throws SearchException 
	 */
	public void deleteUnique(IIdentifier id) throws SearchException;

	/**
	 * Validate the passed XML source and determine if it complies with the metadata schema associated with this spec (Metadata manager project)
	 * @param source The source to validate
	 * @return A List of errors if any. 
	 */
	public List<ValidationError> validateSchema(Document source);
	
	/**
	 * Retrieve a map of specific rule validators. 
	 */
	public Map<String, IValidator> getRuleValidators();

	/**
	 * Retrieves the rule manager for specific rule validators. 
	 */
	public IRuleManager getRuleManager();
	
	/**
	 * Validates the entire XML Document using the passed in validator. This is intended to handle complex validations that cannot be expressed
	 * at the individual field level. 
	 * @param source The Document to perform validation on.
	 * @param validator The validator to apply. All registered SpecSpecificValidators are in the RuleValidators Map.
	 * @param collectionName
	 * @return List of validation errors found.
	 */
	public List<ValidationError> customValidate(Document source, IValidator validator, String collectionName);

	/**
	 * Performs validation of all fields of an XML Document using the passed in validator. 
	 * @param source The Document to perform validation on.
	 * @param validator
	 * @param collectionName
	 * @return List of validation errors found.
	 */
	public List<ValidationError> validateField(Document source, IValidator validator, String collectionName);
	
	/**
	 * Extracts the spec name from a Document, mostly used in debugging. 
	 * @param doc A Document presumably in the spec consumed by the SpecHandler
	 * @return The name of the spec (referenced by a standardized namespace).
	 */
	public Spec getSpecName(Document doc);

	/**
	 * Returns the IIdentifier class associated with this SpecHandler.
	 * @return An IIdentifier.
	 */
	public IdentifierBase getIdentifier();


	/**
	 * Sets the Mapping (XSL) policy to use for the next merge cycle
	 * @param mappingResourceUrl
	 */
	public void setMappingResourceUrl(URL mappingResourceUrl);
	
	/**
	 * Supplies the spec-specific TTV XPath definitions as a stream rather than a URL. Unlike the
	 * mapping policy, they are not described as applying only to the next merge cycle.
	 */
	public void setSpecSpecificTTVXpathsStream(InputStream stream);
	
	/**
	 * Translator from this handler's spec into the TTV form. XslTranslator is one implementation
	 * of ITranslator, driven by an XSL stylesheet.
	 */
	public void setToTTV(ITranslator translator);
	
	/**
	 * Translator in the opposite direction, from the TTV form back into this handler's spec. It is
	 * kept separate from the toTTV translator, so each direction is configured on its own.
	 */
	public void setFromTTV(ITranslator translator);
	
	/**
	 * Counterpart of getRuleManager, which manages the spec-specific rule validators.
	 */
	public void setRuleManager(IRuleManager ruleManager);
	
	/**
	 * Counterpart of getRuleValidators. Per the customValidate contract, all registered
	 * spec-specific validators are looked up in this map by name.
	 */
	public void setRuleValidators(Map<String, IValidator> validators);
	
	/**
	 * Works from both the new and the old root asset of a merge. A failed lookup is reported as a
	 * SearchException rather than as a null result.
	 */
	public TTVId getTTVId(Asset newRootAsset, Asset oldRootAsset) throws SearchException;
	
	/**
	 * Not the same as getSpecName(Document), which inspects a document and returns a Spec. This
	 * overload takes no input and returns a plain name.
	 */
	public String getSpecName();
	
	/**
	 * This method identifies the variant being processed by a spec handler
	 * Because one SpecHandler may process different variants (e.g. SOAP 5.x), 
	 * but we may choose to keep the the metadata generated for a specific variant separated.
	 * Specifically, while two metadata instances are for the same title, differences may exist in 
	 * the metadata for the same asset if these were generated by different plugins. The use of the "alias" 
	 * field allows us to specify which version was used and whether or not the same plugin is being used to provide an
	 * update. Note that while this also provides the possibility to use different versions of a spec,
	 * with different field names or enumerated values, this kind of transformation would require a translator that
	 * converts between different versions and most likely a DTD/XLS validation file for each specific version.
	 * 
	 * It is also possible to add multiple variants of the same spec without the alias, but this will result in issues
	 * with the metadata manager. For example assume if we are processing with ADI2 variants plugins a-ADI2 and b-ADI2. (i.e.
	 * we do not register the orignial ADI2 spec. In theory this works fine if an asset was only ever processed by either 
	 * plugin a or plugin b and never both since the external identifiers for this plugins should be different. However, if 
	 * an asset was ever processed by both plugins, we would have a race condition and no guarantee that the last 
	 * plugin used would be the same all the time. 
	 * And so this doesn't work.
	 * 
	 * As another alternative, we could store all variant metadata together. This would work but adds complexity.
	 * 
	 * @param alias From the subSpec field in the request
	 */
	public void setAlias(String alias);

	/**
	 * Perform validation.
	 * @param rootItem
	 * @param childItemNames
	 * @throws MetadataException if there are errors/collisions in this request.
	 */
	public void checkDuplicateChildItems(Asset rootItem, Set<String> childItemNames) throws MetadataException;
	
}
