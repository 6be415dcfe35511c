package com.sysavio.metadatamanager.spec;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * @summary Interface for handling asset operations, encapsulate all interactions with Asset datastore.
 */
public interface ISpecHandler {
	/**
	 * @summary Creates an asset from a given document and persists it.
	 * This method searches based on an identifier in the input document to make sure that no asset exists with the same identifier.
	 * If it does, it creates a new version of the asset.
	 * If no previous entry can be found, a new asset is created.
	 * If the incoming document contains links to other assets (e.g. series, season), it assumes these already exist in the data store.
	 * If they do not, an error will be thrown
	 * @note a CMS asset may be associated with any number of internal assets and or a series and a season
	 * @param xmlDocument The ADI DOM document to be processed.
	 * @return The persisted asset's Id.
	 * @throws MetadataException 
	 */
	List<IIdentifier> put(Document xmlDocument) throws MetadataException;
	/**
	 * @summary Creates an asset from a given document and persists it.
	 * This method searches based on an identifier in the input document to make sure that no active asset exists with the same identifier.
	 * If it does, it creates a new version of the asset.
	 * If no previous entry can be found, a new asset is created.
	 * Unlike the other put() method, to save TTV assets it allows a user to specify the common name used in TTV
	 * @note a TTV asset may be associated with any number of internal assets and or a series and a season
	 * @param xmlDocument The ADI DOM document to be processed.
	 * @param commonName  The common name used in TTV
	 * @param ttvId     The Id for the asset in TTV
	 * @param seriesConfigurationGroup     The Series Configuration Group Id
	 * @return The persisted asset's Id.
	 * @throws MetadataException 
	 */
	List<IIdentifier> put(Document xmlDocument, String commonName, String ttvId, String seriesConfigurationGroup) throws MetadataException;
	
	/**
	 * @summary Creates Assets in the context of the CMS data store from a given DOM document but does not persist them to data store.
	 * @param xmlDocument The ADI DOM document to be processed.
	 * @return The assets generated from the DOM document or null.
	 * @throws MetadataException 
	 */
	List<Asset> mergeWithoutSave(Document xmlDocument) throws MetadataException;
	
	/**
	 * @summary Creates Assets in the context of the CMS data store from a given DOM document but does not persist them to data store.
	 * @param id The asset ID to merge the incoming document into.
	 * @param xmlDocument The ADI DOM document to be processed.
	 * @return The assets generated from the DOM document or null.
	 * @throws MetadataException 
	 */
	List<Asset> mergeWithoutSave(Long id, Document xmlDocument) throws MetadataException;
	
	/**
	 * @summary Creates a DOM ADI-like document from an asset identifier
	 * @param identifier The asset ID to get xml data from.
	 * @return The generated DOM document.
	 * @throws MetadataException 
	 */	
	Document get(IIdentifier identifier) throws MetadataException, SearchException,TranslationException;

	/**
	 * @summary returns a list of 0 or more IIdentifiers from a specified xml document.  The ISpecHandler should be able
	 *          pull appropriate unique identifiers out of the set of assets for which the ISpecHandler is responsible.
	 * 
	 * @param  doc The xml document representing the set of assets to return IIdentifiers for.
	 * @return a list of 0 or more IIdentifiers specific to the asset set for which the ISpecHandler is responsible.
	 * @throws MetadataException 
	 */	
	List<IIdentifier> getIdentifiers (Document doc) throws MetadataException;
	
	/**
	 * @summary extracts an identifier from an asset specific to the asset set for which the ISpecHandler
	 * is responsible
	 * 
	 * @param asset The asset for which to generate the ID
	 * @return an IIdentifier specific to the asset set for which the ISpecHandler
	 * is responsible. 
	 */	
	IIdentifier extractId(Asset asset);
	
	/**
	 * @summary: returns a list of revisions associated with a given asset ID.
	 * 
	 * @param id The fingerprint of the asset for which we are fetching the revisions
	 * @return a list of revisions associated with the asset ID.
	 * @throws MetadataException 
	 * @throws TranslationException 
	 * @throws SearchException 
	 */
	
	List<RootAssetRevision> getRevisions(IIdentifier id) throws MetadataException, SearchException, TranslationException;
	
	/**
	 * @summary Creates a DOM ADI-like document from an asset identifier
	 * @param identifier The asset ID to get xml data from.
	 * @param revision The revision to retrieve.
	 * @return The generated DOM document.
	 * @throws MetadataException 
	 * @throws TranslationException 
	 * @throws SearchException 
	 */	
	Document get(IIdentifier identifier, String revision) throws MetadataException, SearchException, TranslationException;
	
	
	/**
	 * @summary Creates a DOM ADI-like document from the AssetDOM of an existing Asset
	  * the Asset is not persisted but the FW datastore is accessed for relationship info (if existing)
	 * @param asset the Asset to translate to XML
	 * @return The generated DOM document.
	 * @throws TranslationException 
	 */	
	Document convertAssetToXMLDocument(Asset asset)throws TranslationException;

	/**
	 * @summary rolls back the most current revision of an asset to the revision passed in via TTVId
	 * 
	 * The roll back process puts the asset at the desired revision and
	 * then increments the revision to a final value.  At that point a
	 * roll forward would fail.
	 * 
	 * @param ttvId the TTV identifier of the asset
	 * @param revision the revision to roll back to
	 * @return the resulting Document representing just the rolled back asset
	 * @throws MetadataException 
	 * @throws TranslationException 
	 * @throws SearchException 
	 * @throws InvalidRevisionException 
	 */
	
	Document rollBackToRevision(TTVId ttvId, String revision) throws MetadataException, SearchException, TranslationException, InvalidRevisionException;
	
	/**
	 * @summary validates and schema validates ADI DOM (Asset Description Info Document) and                        
	 * persists to the database if valid.
	 * @param doc: the ADI DOM to validate and save
	 * @throws MetadataException 
	 */
	
	List<Asset> save(Document doc) throws MetadataException;
	/**
	 * @summary validates and schema validates ADI DOM (Asset Description Info Document) and                        
	 * persists to the database if valid and directly associates it to a TTV Family.
	 * @param doc: the ADI DOM to validate and save
	 * @param commonName: The TTV commonName
	 * @param ttvId: The TTV Id of the Asset
	 * @param seriesConfigurationGroup: The Series Configuration Group Id
	 * @throws MetadataException 
	 */
	
	List<Asset> save(Document doc, String commonName, String ttvId, String seriesConfigurationGroup) throws MetadataException;
	
	/**
	 * @summary validates and schema validates ADI DOM (Asset Description Info Document)
	 *          and persists to the database if valid for incrementally saved assets.
	 * @param doc: the ADI DOM to validate and save
	 * @throws MetadataException 
	 */
	
	List<Asset> incrementalSave(Document doc) throws MetadataException;

	
	/**
	 * @summary deletes all the assets corresponding to a set of identifiers. 
	 * 
	 * @param ids a List<IIdentifier> containing the specs primary key (Asset ID for example) of the asset to check against. 
	 * @return List<IIdentifier> a List of the IAssets that were not found in the system
	 */
	List<IIdentifier> deleteAll(List<IIdentifier> ids);

	
	/**
	 * Removes one asset by identifier, unlike deleteAll; SearchException is the only checked
	 * exception it declares.
	 */
	void deleteUnique(IIdentifier id) throws SearchException;
	
	/**
	 * Reports problems as a list of ValidationError rather than throwing; no checked exception is
	 * declared.
	 */
	List<ValidationError> validateSchema(Document doc);
	
	/**
	 * Validators are keyed by String; customValidate and validateField each take one IValidator.
	 */
	Map<String, IValidator> getRuleValidators();
	
	IRuleManager getRuleManager();
	
	/**
	 * Applies the given rules to the document at the given path and returns the errors found
	 * there.
	 */
	public List<ValidationError> customValidate(Document xmlDoc, IValidator rules, String path);

	/**
	 * Same inputs as customValidate, checked against a single field path.
	 */
	public List<ValidationError> validateField(Document xmlDoc, IValidator rules, String path);
	
	/**
	 * Deprecated; the no-argument getSpecName returns the canonical spec name as a String instead.
	 */
	@Deprecated
	Spec getSpecName(Document xmlDoc);
	
	/**
	 * Resolves the spec alias from the document itself rather than from this handler's
	 * configuration.
	 */
	String getSpecAlias(Document xmlDoc);
	
	IdentifierBase getIdentifier();
	
	/**
	 * Location of the mapping resource this handler reads.
	 */
	void setMappingResourceUrl(URL mappingLocation);
	
	/**
	 * Stream of spec-specific TTV xpaths given to this handler.
	 */
	void setSpecSpecificTTVXpathsStream(InputStream specSpecificTTVXpathsStream);
	
	/**
	 * Translator paired with setToTTV; getFromTTV and setFromTTV hold the translator for the other
	 * direction.
	 */
	ITranslator getToTTV();
	
	void setToTTV(ITranslator toTTV);
	
	ITranslator getFromTTV();
	
	void setFromTTV(ITranslator fromTTV);
	
	/**
	 * Rule manager returned by getRuleManager.
	 */
	void setRuleManager(IRuleManager ruleManager);
	
	/**
	 * Replaces the map returned by getRuleValidators.
	 */
	void setRuleValidators(Map<String, IValidator> ruleValidators);
	
	/**
	 * Returns the specific TTVId (ie. SeriesId,EpisodeId, Path) of an asset given two assets 
	 * 
	 * @param targetAsset must have an identifier and must be in the database as an active asset. The logic will use the asset to 
	 * retrieve the mapping of the specific TTVId.
	 * @param specificTTVId the specific TTVId (ie. SeriesId,EpisodeId, Path) of an asset. The asset must have a link pointing to the roofAsset. must have an identifier
	 * @return the specific TTVId
	 * @throws SearchException
	 */
	TTVId getTTVId(Asset targetAsset, Asset specificTTVId) throws SearchException;
	
	/**
	 * Returns the canonical Spec Name associated with the ISpecHandler
	 * @return String specName The name of the spec.
	 */
	String getSpecName();
	
	/**
	 * Returns the display Spec Name associated with the IspecHandler
	 */
	String getSpecDisplayName();
	
	/**
	 * Used for setting the Alias that will be applied to incoming data from a Vendor.
	 * @param alias the alias to set for incoming data. 
	 */
    void setAlias(String alias);
    
	/**
     * Returns an expList suitable for validating that the persisted fields we validated match the incoming document
     * Examines the hints table for the spec to determine which fields to return in the exp list.
	 * It will always return the incoming Identifier to validate.  This persisted field must be added to the ExpList
	 * so that when the persisted values are are compared, they will always produce a valid intersection.
     * @param asset - the incoming asset
     * @return ExpList - the ExpList that will work for finding the persisted field values of this spec
     */
	ExpList getSearchFieldsToValidatePersistedCopies(Asset asset);
    /**
     * Return a wrapper class to provide all methods to search for assets by criteria configured in the spec
     * @return AssetSearchService - the asset spec's search service
     */
	AssetSearchService getSearchService();
	
	
	/**
	 * Associates the title to the series (create the relationships in the 
	 * internal model). The titleId and the seriesId must be the same as in
	 * TMS
	 * 
	 * @note the titleId MUST be already persisted, and MUST have its external id
	 * set.
	 * 
	 * @param specificTTVId the asset to associate
	 * @param titleId the titleId, if null it searched the previously persisted asset 
	 * for this field
	 * @param seriesId if the seriesId is known in the series hierarchy then it creates 
	 * the relationship, otherwise it called the TMS Adapter
	 * @throws MetadataException 
	 */
	void associateTitleToSeries(Asset specificTTVId, Long titleId, Long seriesId) throws MetadataException;
}
