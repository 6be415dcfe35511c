package com.sysavio.metadatamanager.spec;

import java.util.Set;

import java.util.Collection;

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
 * Provides methods for accessing and manipulating XML specific data.
 * All methods should take input and return output in the form of XML documents.
 *
 */
public interface ISpecHandler {

	/**
	 * Inserts/populates the asset model with the supplied XML data.
	 * An asset is created/updated using the IIdentifier to query the metadata index for an asset id.
	 * If not found, it is created.
	 * In all cases, the XML data is merged with the asset state info in DB (i.e., partial data create/update).
	 * The XML Document may contain data from multiple specs hence there could be more than 1 assets within this Document to create/update in the DB.
	 * @return list of external identifiers
	 */
	public List<IIdentifier> put(Document xml) throws MetadataException;


    /**
     * Same as put(Document), but also takes the spec id, alias and name. It returns identifiers,
     * like put(Document) does.
     */
    public List<IIdentifier> put(Document xml, String specId, String specAlias, String specName) throws MetadataException;
	/**
	 * Inserts/populates the asset model with the supplied XML data and returns the populated asset(s) in an array.
	 */
	public List<Asset> mergeWithoutSave(Document xml) throws MetadataException;
    /**
     * Inserts/populates the asset model with the supplied XML data and assetId, and returns the populated asset(s) in an array.
     */
    public List<Asset> mergeWithoutSave(Long assetId, Document xml) throws MetadataException;

    /**
	 * Retrieves spec specific XML data for the referenced asset (and spec).
	 * An asset is found using the IIdentifier to query the metadata index for an asset id.
	 * If found, it is returned, otherwise an exception thrown
	 * Partial data for the asset is returned in the form of an XML document.  Required fields for the given spec are always returned
	 *
	 * @return XMLDocument
	 */
	public Document get(IIdentifier externalId) throws MetadataException, SearchException, TranslationException;

	/**
	 * Finds the identifiers in a XML document
	 */
	public List<IIdentifier> getIdentifiers(Document xml) throws MetadataException;

	/**
	 * Extracts a specific identifier from a RootAsset's distrubutorSpecificMeta
	 * @param asset
	 * @return IIdentidier or null if not found
	 */
	public IIdentifier extractId(Asset asset);

    /**
     * Gives revision History of an asset
     * An asset is found using the IIdentifier to query the metdata index for an asset id.
     * @param externalId
     * @throws MetadataException
     */
    public List<RootAssetRevision> getRevisions(IIdentifier externalId) throws MetadataException, SearchException, TranslationException;

    /**
     * Retrieves spec specific XML data for the referenced asset (and spec) for a given version/ revision Number
     * An asset is found fusing the IIdentifier to query the metadata index for an asset id.
     * @throws MetadataException
     */
    public Document get(IIdentifier externalId, String revisionNumber) throws MetadataException, SearchException, TranslationException;


    /**
     * Converts the given asset into an XML document.
     */
    public Document convertAssetToXMLDocument(Asset asset) throws TranslationException;


    /**
     * Rolls the referenced asset back to a specific revision Number.
     * @param internalId
     * @param revisionNumber
     * @return XML document of the asset
     */
    public Document rollBackToRevision(TTVId internalId, String revisionNumber) throws
            MetadataException, SearchException, TranslationException, InvalidRevisionException;


    /**
     * Unlike put, save returns the Asset objects rather than their external identifiers.
     */
    public List<Asset> save(Document xml) throws MetadataException;


    /**
     * Spec-qualified variant of save(Document), matching the extra arguments of the four-argument
     * put.
     */
    public List<Asset> save(Document xml, String specId, String specAlias, String specName) throws MetadataException;


    /**
     * Takes the same document input as save and also returns the resulting assets.
     */
    public List<Asset> incrementalSave(Document xml) throws MetadataException;
	/**
	 * Deletes data associated with the given IDs from the metadata manager.
	 *
	 */
	public List<IIdentifier> deleteAll(List<IIdentifier> ids);

	/**
	 * Deletes a specific asset(s) identified by the given external identifier.
	 *
	 */
	public void deleteUnique(IIdentifier ids) throws SearchException;

	/**
	 * Verifies the supplied XML data against the underlying schema for content type
	 * @param xml
	 */
	public List<ValidationError> validateSchema(Document xml);

	/**
	 * Returns the declarative validator for this spec handler.
	 * Validators are identied through a unique name
	 */
	public Map<String, IValidator> getRuleValidators();

    /**
     * Return a ruleManager for this specHandler
     * @return IRuleManager
     */
    public IRuleManager getRuleManager();

	/**
	 * Executes custom spec validation, identified by the validator parameter
	 */
	public List<ValidationError> customValidate(Document xml, IValidator validator, String context);

	/**
	 * Executes a single validation rule over the supplied xml document
	 */
	public List<ValidationError> validateField(Document xml, IValidator rule, String ttvPath);


    /**
     * DEPRECATED - please use getSpecName() instead
     *
     * Return's the ECMF spec specific name for the asset on the document.
     */
    @Deprecated
    public Spec getSpecName(Document doc);

    /**
     * Takes a document, unlike getSpecName(), which reports this handler's own spec name.
     */
    public String getSpecAlias(Document doc);

    /**
     * ValidatorHelper reads getTTVPaths() from this object to decide whether the handler joins
     * duplicate-key validation, so the paths must be set before ValidatorHelper is first built.
     */
    public IdentifierBase getIdentifier();
    /**
     * Sets the URL for this spec specific mapping xsl
     * @param url
     */
    public void setMappingResourceUrl(URL url);

    /**
     * Inject spec specific TTV spec xpaths
     */
    public void setSpecSpecificTTVXpathsStream(InputStream stream);

    /**
     * Translator in the to-TTV direction; getFromTTV supplies the reverse direction.
     */
    public ITranslator getToTTV();

    /**
     * Interface methods are public even without the modifier, so this setter is as visible as the
     * getters.
     */
    void setToTTV(ITranslator toTTV);

    public ITranslator getFromTTV();

    void setFromTTV(ITranslator fromTTV);

    /**
     * Supplies the value returned by getRuleManager().
     */
    void setRuleManager(IRuleManager ruleManager);

    /**
     * Supplies the map returned by getRuleValidators(), keyed by validator name.
     */
    void setRuleValidators(Map<String, IValidator> ruleValidators);
    /**
     * Returns the TTVId of the asset corresponding same id if exists.
     * params are used to check stale indexes, the first part is checking in the asset index tables.
     * Second part is checking the index tables of the plugin.
     * @param asset
     * @param existingAsset
     */
    public TTVId getTTVId(Asset asset,Asset existingAsset) throws SearchException;

    /**
     * The name of this handler's spec.
     */
    public String getSpecName();

    /**
     * This is the display name of the spec handler; usually the name with extra version info.
     */
    public String getSpecDisplayName();


    /**
     * Allows the spec to have an alias; an optional feature.
     * @param alias
     */
    void setAlias(String alias);
    
    /**
     * Returns the search keys required for validating against duplicate assets.
     * @param asset
     */
    public ExpList getSearchFieldsToValidatePersistedCopies(Asset asset);
    
    /**
     * Search service used by this handler.
     */
    public AssetSearchService getSearchService();
    
    /**
     * assetId and parentId are boxed Longs, so callers can pass null; how null is treated is up to
     * the implementation.
     */
    public void associateTitleToSeries(Asset asset, Long assetId, Long parentId) throws MetadataException;
    
    /**
     * Checks the same two sources that getTTVId describes: the asset index tables and the plugin
     * index tables.
     */
    public boolean isAssetIdIndexesInSyncWithPlugins() throws MetadataException;

    /**
     * Builds the assets of a document without storing them.
     */
    public List<Asset> createNewAssetWithoutSave(Document doc) throws MetadataException;

    /**
     * @return the unique asset-key indexes: specification alias to index name to the xpaths indexed
     */
    public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException;

    /**
     * Creates the unique asset-key index of a specification over the given TTV paths.
     *
     * @return the titles found with duplicate keys (whose duplicates were removed), or ""
     */
    public String createUniqueIndex(String specAlias, Collection<String> ttvPaths);

    public void dropIndexes(Set<String> indexNames);

	/**
	 * Perform validation.
	 * @param rootItem
	 * @param childItemNames
	 * @throws MetadataException if there are errors/collisions in this request.
	 */
	public void checkDuplicateChildItems(Asset rootItem, Set<String> childItemNames) throws MetadataException;
}
