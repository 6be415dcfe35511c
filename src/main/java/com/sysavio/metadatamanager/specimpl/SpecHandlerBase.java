/*
 * Turns specification XML documents into trees of TTV assets and back, and merges incoming trees
 * into stored ones while tracking revisions. Writes go through convertDocumentToAssets (the toTTV
 * translator, then a binder), then mergeAssets and mergeAsset (field and child merge, with
 * optional pruning). mergeSaveAssets then decides for each root Group whether to record a new
 * RootAssetRevision before the DAO saves it. Reads load a tree through getAssetTree and render it
 * with a Binder, kludge and the fromTTV translator. The per-type xpath map from
 * setSpecSpecificTTVXpathsStream must be loaded before any pruning, field deletion or
 * spec-membership check runs.
 */
package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.Spec;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.IRuleManager;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.metadatamanager.util.MappingFileParser;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;
import com.sysavio.metadatamanager.validation.Schematron.CustomSchematronBuilder;
import com.sysavio.metadatamanager.validation.Schematron.SchematronValidator;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public abstract class SpecHandlerBase implements ISpecHandler {

    /**
     * Filler value that prepareSearchPathById stores for identifier paths with no matching field;
     * getAssetSpecificationKey turns it back into null.
     */
    public static final String EMPTY_STRING_VALUE = "";
    /**
     * Suffix added to the spec name to build the schema validator's name in
     * getSchemaValidatorName.
     */
    private static final String SCHEMA_VALIDATOR = "SchemaValidator";

    protected final Logger logger = Logger.getLogger(SpecHandlerBase.class);

    /**
     * Data Access Object used for accessing Metadata
     */
    protected MetadataManagerDAO metadataManagerDAO;

    /**
     * Exposed through getSearchService; no method in this class calls it.
     */
    protected AssetSearchService searchService;

    /**
     * toTTV turns spec documents into TTV documents on every write and identifier path; fromTTV
     * turns bound TTV documents back into spec documents on read.
     */
    protected ITranslator toTTV;
    protected ITranslator fromTTV;

    /**
     * Handed to the identifier in prepareSearchPathById and isAssetIdIndexesInSyncWithPlugins, and
     * to MappingFileParser in translate, to map spec fields onto TTV xpaths.
     */
    protected URL mappingResourceUrl;

    /**
     * Validators used for spec-specific rules
     */
    protected Map<String,IValidator> ruleValidators;

    /**
     * Schema location passed to a new SchemaValidator on each validateSchema call.
     */
    protected String schemaResource;

    /**
     * Read only by getSpecName(Document); setSpec does not assign it.
     */
    @Deprecated
    protected Spec spec;

    /**
     * Root Element Name in Spec that identify a document as this spec
     */
    protected String rootElementName;

    /**
     * Supplies the named rule sets (xpath to flag) that customValidate needs; it must be set
     * before customValidate is called.
     */
    protected IRuleManager ruleManager;

    /**
     * The map of all ttv xpaths for this spec, broken down by type
     */
    protected Map<String,Set<String>> specSpecificTTVXpaths;

    /**
     * The stream from which specSpecificTTVXpaths is loaded
     */
    protected InputStream specSpecificTTVXpathsStream;

    /**
     * One value serves as display name, spec name and the result of getSpecAlias;
     * isAssetIdIndexesInSyncWithPlugins also matches it case-insensitively against index owner
     * names.
     */
    protected String alias;

    @Override
    public String getSpecDisplayName() {
        return alias;
    }

    @Override
    public void setRuleManager(IRuleManager ruleManager) {
        this.ruleManager = ruleManager;
    }

    @Override
    public IRuleManager getRuleManager() {
        return ruleManager;
    }

    /**
     * Returns null whatever was configured, so getSchemaValidatorName always falls back to
     * getSpecName.
     */
    @Deprecated
    public Spec getSpec() {
        return null;
    }

    /**
     * The argument is discarded, so the spec field is never set through this setter.
     */
    @Deprecated
    public void setSpec(Spec spec) {
    }

    /** The root element that marks a document as this specification's (a handler bean's property). */
    public void setRootElementName(String rootElementName) {
        // getSpecAlias and getSpecName(Document) compare a document's root element with this value
        // exactly and case-sensitively.
        this.rootElementName = rootElementName;
    }

    public String getSchemaResource() {
        return schemaResource;
    }

    public void setSchemaResource(String schemaResource) {
        this.schemaResource = schemaResource;
    }

    @Override
    public Map<String,IValidator> getRuleValidators() {
        return ruleValidators;
    }

    @Override
    public void setRuleValidators(Map<String,IValidator> validators) {
        this.ruleValidators = validators;
    }

    public URL getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    @Override
    public void setMappingResourceUrl(URL mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    @Override
    public ITranslator getToTTV() {
        return toTTV;
    }

    @Override
    public void setToTTV(ITranslator toTTV) {
        this.toTTV = toTTV;
    }

    @Override
    public ITranslator getFromTTV() {
        return fromTTV;
    }

    @Override
    public void setFromTTV(ITranslator fromTTV) {
        this.fromTTV = fromTTV;
    }

    public MetadataManagerDAO getMetadataManagerDAO() {
        return metadataManagerDAO;
    }

    public void setMetadataManagerDAO(MetadataManagerDAO metadataManagerDAO) {
        this.metadataManagerDAO = metadataManagerDAO;
    }

    @Override
    public AssetSearchService getSearchService() {
        return searchService;
    }

    public void setSearchService(AssetSearchService searchService) {
        this.searchService = searchService;
    }

    /**
     * Reads a sectioned text stream: a line in square brackets starts a type, and each later
     * non-empty line is an xpath for that type. For example, the lines "[ Title ]" and "/a/id"
     * give the map entry title -> {/a/id}. The stream is closed when parsing ends.
     */
    @Override
    public void setSpecSpecificTTVXpathsStream(InputStream specSpecificTTVXpathsStream) {
        this.specSpecificTTVXpathsStream = specSpecificTTVXpathsStream;
        BufferedReader br = new BufferedReader(new InputStreamReader(specSpecificTTVXpathsStream));
        // The map is rebuilt from scratch on each call, so a second stream replaces the first one
        // rather than adding to it.
        this.specSpecificTTVXpaths = new HashMap<>();

        try {
            String line;
            String type = "";
            HashSet<String> set = null;

            while ((line = br.readLine()) != null) {

                // Only lines that are exactly empty are skipped; every other line is either a
                // header or an xpath.
                if (!line.equals(""))
                    if (line.startsWith("[")) {
                        // Brackets are stripped, then the rest is trimmed and lower-cased, so "[
                        // Title ]" becomes "title"; lookups later lower-case the asset type to
                        // match.
                        type = line.replaceAll("\\[", "");
                        type = type.replaceAll("\\]", "");
                        type = type.trim().toLowerCase();

                        // A repeated header keeps the existing set, so xpaths listed under both
                        // headers end up in one set.
                        if (!specSpecificTTVXpaths.containsKey(type)) {
                            set = new HashSet<>();
                            specSpecificTTVXpaths.put(type, set);
                        }
                    } else {
                        // The xpath goes into the set of the most recent header, so every xpath
                        // line must come after some header line.
                        specSpecificTTVXpaths.get(type).add(line.trim());
                    }

            }
        } catch (IOException e) {
            // Read failures are rethrown unchecked, leaving the map partly filled.
            throw new RuntimeException(e);

        } finally {
            try {
                // Closing the BufferedReader closes the wrapped InputStreamReader and the stream
                // itself, so the stored stream field cannot be read again.
                br.close();
            } catch (Exception ex) {
                logger.error("Unable to close reader ", ex);
            }
        }
    }

    public Map<String,Set<String>> getSpecSpecificTTVXpaths() {
        return this.specSpecificTTVXpaths;
    }

    /**
     * Deletes each id on its own: a failure is logged and that id is left out of the result. The
     * returned list holds only the ids whose deleteUnique finished normally, and no exception
     * leaves this method.
     */
    @Override
    @Transactional
    public List<IIdentifier> deleteAll(List<IIdentifier> ids) {
        List<IIdentifier> deletedAssetIds = new ArrayList<>();

        for (IIdentifier id : ids) {
            try {
                this.deleteUnique(id);
                deletedAssetIds.add(id);
            } catch (Exception e) {
                logger.error("Error deleting asset with id: " + id.toString(), e);
            }
        }

        return deletedAssetIds;
    }

    /**
     * Resolves the identifier to its stored Asset, which may throw SearchException, then hands the
     * asset to the DAO's delete.
     */
    @Override
    @Transactional
    public void deleteUnique(IIdentifier id) throws SearchException {
        Asset asset = id.getAsset();
        logger.debug("Deleting asset - TTV Id for: " + id.toString() + " is = " + asset.getId());
        this.metadataManagerDAO.delete(asset);
    }

    /**
     * Serializes the DOM with indenting and parses the bytes again with a borrowed
     * DocumentBuilder, so callers receive a newly parsed Document instead of the input tree. Null
     * input gives null, and SAX or IO failures are logged and also give null.
     */
    protected Document kludge(Document doc) {
        if (doc == null)
            return null;

        DocumentBuilder builder = null;

        try {
            // Serialize DOM
            OutputFormat format = new OutputFormat(doc);
            format.setIndenting(true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            XMLSerializer serializer = new XMLSerializer(baos, format);
            serializer.serialize(doc);
            byte[] docBytes = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(docBytes);
            builder = XmlUtil.borrowDocumentBuilder();

            return builder.parse(bais);
        } catch (SAXException | IOException e) {
            logger.warn(e);
        }

        return null;
    }

    /**
     * Latest revision, with revision filtering on.
     */
    @Override
    public Document get(IIdentifier id) throws MetadataException, SearchException, TranslationException {
        return this.get(id, null);
    }

    /**
     * Same read as get(id), but passes filterRevisions false through to the DAO lookup.
     */
    public Document getWithDeletedRelationships(IIdentifier id) throws MetadataException, SearchException, TranslationException
    {
        return this.get(id, null, false);
    }

    /**
     * Runs the same translate-and-bind step as a save, but only derives one identifier per bound
     * asset and persists nothing. Any failure is rethrown as MetadataException with the same
     * message, and a null asset list gives an empty result.
     */
    @Override
    @Transactional
    public List<IIdentifier> getIdentifiers(Document doc) throws MetadataException {
        logger.debug("Trying to extract identifiers from the given document");

        List<IIdentifier> returnIdentifierList = new ArrayList<>();

        try {
            List<Asset> assets = this.convertDocumentToAssets(doc);

            if (assets != null) {
                for (Asset a : assets) {
                    IIdentifier identifier = this.extractId(a);
                    returnIdentifierList.add(identifier);
                }
            }

            return returnIdentifierList;
        } catch (Exception ex) {
            throw new MetadataException(ex.getMessage(), ex);
        }

    }

    /**
     * Pruning save with no revision source, comment or external revision.
     */
    @Override
    @Transactional
    public List<IIdentifier> put(Document doc) throws MetadataException {
        return this.put(doc, null, null, null);
    }

    /**
     * Pruning save whose new revision records source, comment and external revision. The returned
     * ids cover every merged root asset, including those that mergeSaveAssets skipped because
     * nothing changed.
     */
    @Override
    @Transactional
    public List<IIdentifier> put(Document doc, String revisionSource, String revisionComment, String externalRevision) throws MetadataException {
        logger.debug("In put()");

        RootAssetRevision rootAssetRevision = new RootAssetRevision(revisionSource, revisionComment, externalRevision);

        boolean prune = true;
        List<Asset> assetList = save(doc, prune, rootAssetRevision);
        List<IIdentifier> savedIdList = new ArrayList<IIdentifier>();

        for (Asset ma : assetList) {
            savedIdList.add(this.extractId(ma));
        }

        return savedIdList;
    }

    /**
     * Pruning save: spec-listed children and fields missing from the document are removed from the
     * stored tree.
     */
    @Override
    @Transactional
    public List<Asset> save(Document doc) throws MetadataException
    {
        boolean prune = true;
        return save(doc, prune, new RootAssetRevision());
    }

    /**
     * Shared write path: translate and bind, then merge and save as a normal, non-rollback,
     * non-draft revision.
     */
    private List<Asset> save(Document doc, boolean prune, RootAssetRevision rootAssetRevision) throws MetadataException
    {
        //convert into a List of Assets
        List<Asset> assets = convertDocumentToAssets(doc);

        List<Asset> assetList = this.mergeSaveAssets(assets, prune, rootAssetRevision, false, false);

        return assetList;
    }

    /**
     * Takes in input doc --> converts into TTV Doc, and then converts into a list of assets
     * @param doc
     * @return
     * @throws MetadataException
     */
    private List<Asset> convertDocumentToAssets(Document doc) throws MetadataException
    {
        // Converts to the TTV document; a TranslationException is logged and rethrown as
        // MetadataException, so binding never runs on a failed translation.
        Document convertedDoc = null;

        try {
            convertedDoc = this.getToTTV().translate(doc);
        } catch (TranslationException e) {
            logger.error(e);
            throw new MetadataException(e.getMessage(), e);
        }

        //check if the root node name is ECMFSpec, if so use an instance of ECMFBinder, otherwise use the Binder Implementation
        String rootNodeName = convertedDoc.getDocumentElement().getNodeName();

        List<Asset> assets;

        // The binder is chosen by the root element of the translated document: root "ECMFSpec"
        // uses ECMFBinder, and any other root uses the plain Binder.
        if (rootNodeName.equals("ECMFSpec"))
        {
            assets = new ECMFBinder().bind(convertedDoc);
        }
        else
        {
            assets = new Binder().bind(convertedDoc);
        }

        return assets;
    }

    /**
     * This method takes a list of assets & saves them
     * @param toBeMergedAssets
     * @param prune
     * @param rootAssetRevision
     * @param isRollback Is this is part of a rollback request
     * @return
     * @throws MetadataException
     */
    protected List<Asset> mergeSaveAssets(List<Asset> toBeMergedAssets, boolean prune, RootAssetRevision rootAssetRevision, boolean isRollback, boolean saveAsDraft) throws MetadataException
    {
        // Collects every merged asset, including those skipped below for having no changes; this
        // list, not the saved objects, is what callers get.
        List<Asset> assetList = new ArrayList<Asset>();

        rootAssetRevision.setDraft(saveAsDraft);

        //validate assets
        AssetValidator validator = new AssetValidator(this);

        // Each incoming asset is validated before any merging or saving starts.
        for (Asset asset : toBeMergedAssets)
        {
            validator.validate(asset);
        }

        List<Asset> mergedAssets = null;

        try {
            // createRevision is true, so each existing asset is merged against its latest revision
            // number plus one; a SearchException from the lookup becomes MetadataException.
            mergedAssets = this.mergeAssets(toBeMergedAssets, prune, true);
        } catch (SearchException e)
        {
            logger.error(e);
            throw new MetadataException(e.getMessage(), e);
        }


        List<Asset> savedAssetList = new ArrayList<>();

        // Each merged root Group takes one of three branches: a draft save with no merged change,
        // a rollback or changed or new asset, or an unchanged asset that either reuses its latest
        // root revision or is skipped.
        for (Asset ma : mergedAssets)
        {
            assetList.add(ma);

            if (ma instanceof Group)
            {
                Group group = (Group)ma;
                boolean addRootAssetRevision = true;
                // An asset whose TTVId is not a valid identifier has never been stored, so it
                // always gets a root revision.
                boolean newAsset = !group.getTTVId().isValidIdentifier();
                // Saving as draft always creates a new revision, even without changes.
                if (saveAsDraft && !group.isRevisionNumberUpdated())
                {
                    logger.info("Saving group(" + group.getId() + "), from non-draft to draft, increment RooAssetRevision by 1, although no changes are made.");
                    // For example, a group at revision 4 saved as draft without changes moves to 5
                    // and gets the incoming root revision.
                    group.setLatestRevisionNumber(group.getLatestRevisionNumber() + 1);
                }
                //latest revision number maybe already updated in mergeAndAddIncomingIntoExistingAsset method, group.isRevisionNumberUpdated must check first.
                else if (isRollback || group.isRevisionNumberUpdated() || newAsset)
                {
                    // A rollback whose merge did not already raise the number still needs one: a
                    // group at 7 moves to 8 so that the restored state becomes a new revision.
                    if (isRollback && !group.isRevisionNumberUpdated())
                    {
                        group.setLatestRevisionNumber(group.getLatestRevisionNumber() + 1);
                    }
                } else
                {
                    // If the revision number is not updated and not a rollback request nor a new asset, then the asset should
                    // be saved or not depending only on the changed flag of the root asset.
                    if (group.isOriginalRevisionChanged())
                    {
                        // The group is still saved, but no new root revision is added; its current
                        // latest root revision is reused and re-flagged below.
                        addRootAssetRevision = false;
                    } else
                    {
                        logger.info("No new changes made to Asset:" + group + ", abort saving a new revision!");
                        // The group stays in the returned list but is not key-checked or saved.
                        continue;
                    }
                }

                if (addRootAssetRevision)
                {
                    group.addRootAssetRevision(rootAssetRevision);
                }

                // This is the root revision just added, or the existing latest one when none was
                // added.
                RootAssetRevision existingRootAssetRevision = group.getLatestRootAssetRevision();
                existingRootAssetRevision.setDraft(saveAsDraft);

                //Validates the keys of the asset tree before saving
                long t1 = System.currentTimeMillis();
                // Asset keys are checked through the DAO before saveAsset; the timings are only
                // logged when debug logging is on.
                this.getMetadataManagerDAO().validateAssetKeys(group);
                long t2 = System.currentTimeMillis();

                if(logger.isDebugEnabled()){
                    logger.debug("***************** MetadataManagerDAO.validateAssetKeysForPersistence = "+(t2-t1) + " ms");
                }

                // The DAO's return value is kept only in savedAssetList, while the method returns
                // the merged instances.
                Asset savedAsset = this.getMetadataManagerDAO().saveAsset(group);
                savedAssetList.add(savedAsset);
                long t3 = System.currentTimeMillis();

                if(logger.isDebugEnabled()){
                    logger.debug("***************** MetadataManagerDAO.saveAsset = "+(t3-t2) + " ms");
                }
            }
        }

        return assetList;
    }

    /**
     * Non-pruning save: only fields and children present in the document are added or updated, and
     * nothing already stored is removed.
     */
    @Override
    @Transactional
    public List<Asset> incrementalSave(Document doc) throws MetadataException {
        boolean prune = false;
        return save(doc, prune, new RootAssetRevision());
    }

    /**
     * A new validator is built per call, named after the spec name plus the suffix; for example
     * alias "abc" gives "abcSchemaValidator".
     */
    @Override
    public List<ValidationError> validateSchema(Document doc) {
        com.sysavio.metadatamanager.validation.Schema.SchemaValidator validator =
                new com.sysavio.metadatamanager.validation.Schema.SchemaValidator(this.getSchemaValidatorName(), this.schemaResource);

        return validator.validate(doc);
    }

    /**
     * Order matters: ERR-02 errors whose field path appears in the rule set are removed first, and
     * the errors from the custom schematron are added afterwards, so added errors are never
     * removed. The list returned by baseRules is changed in place and returned.
     */
    @Override
    public List<ValidationError> customValidate(Document doc, IValidator baseRules, String ruleSet) {
        List<ValidationError> errors = baseRules.validate(doc);

        Map<String, Boolean> ruleMap = this.ruleManager.getRuleSet(ruleSet);

        errors = removeOverridenErrors(errors, ruleMap);

        errors.addAll(addRequiredErrors(doc, ruleMap));

        return errors;
    }

    private List<ValidationError> addRequiredErrors(Document doc, Map<String, Boolean> ruleMap)
    {
        // A schematron is generated from the rule map on each call and run as a separate validator
        // named "custom".
        InputStream is = CustomSchematronBuilder.buildSchematron(ruleMap);

        IValidator customValidator = new SchematronValidator("custom", is);

        return customValidator.validate(doc);
    }

    /**
     * Matches are gathered first and removed afterwards, because removing inside the first loop
     * would break the list iterator.
     */
    private List<ValidationError> removeOverridenErrors(List<ValidationError> errors, Map<String, Boolean> ruleMap)
    {
        List<ValidationError> toDelete = new ArrayList<>();
        // Find ERR-02 errors that are overridden within the rule set
        for (ValidationError ve : errors)
        {
            // Only ERR-02 errors are candidates; every other error code always survives.
            if (ve.getErrorCode().equals("ERR-02") && this.errorFoundInMap(ve, ruleMap))
                toDelete.add(ve);
        }

        for (ValidationError ve : toDelete)
            errors.remove(ve);

        return errors;
    }

    /**
     * Any rule-map key matches, whatever its Boolean value. The error's path is its location plus
     * "/" plus its first error field, and errors with no fields throw IndexOutOfBoundsException,
     * which is swallowed, so they never match.
     */
    private boolean errorFoundInMap(ValidationError ve, Map<String, Boolean> ruleMap)
    {
        for (Map.Entry<String, Boolean> entry : ruleMap.entrySet())
        {
            try {
                if (this.compareXPaths(entry.getKey(), ve.getErrorLocation() + "/" + ve.getErrorFields().get(0)))
                    return true;
            } catch (IndexOutOfBoundsException e) {}
        }

        return false;
    }

    private boolean compareXPaths(String string1, String string2)
    {
        // Strips numeric predicates (including empty brackets) and "@", so "/a/b[2]/@id" and
        // "/a/b/id" both become "/a/b/id" and compare equal.
        String str1 = string1.replaceAll("\\[[0-9]*\\]|@", "");
        String str2 = string2.replaceAll("\\[[0-9]*\\]|@", "");

        return str1.equals(str2);

    }

    /**
     * Runs the full base validation, then keeps only the errors whose location plus first field
     * matches xpath under compareXPaths; errors with no fields are dropped.
     */
    @Override
    public List<ValidationError> validateField(Document doc, IValidator baseRules, String xpath) {
        List<ValidationError> errors = baseRules.validate(doc);
        List<ValidationError> results = new ArrayList<ValidationError>();

        for (ValidationError ve : errors)
        {
            try {
                if (this.compareXPaths(xpath, ve.getErrorLocation() + "/" + ve.getErrorFields().get(0)))
                    results.add(ve);
            } catch (IndexOutOfBoundsException e) {}
        }

        return results;
    }

    /**
     * Because getSpec returns null here, the name is always getSpecName() plus the suffix.
     */
    private String getSchemaValidatorName()
    {
        Spec currentSpec = this.getSpec();
        return (currentSpec != null ? currentSpec.toString() : this.getSpecName()) + SCHEMA_VALIDATOR;
    }


    /**
     * Merge the specified <code>assets</code> with existing assets from
     *      repository/database.
     *
     * @param incomingAssets
     * @param prune
     *      indicates if metadata should be pruned or not during save.
     * @param createRevision
     *      indicates if a new revision should be created for existing assets.
     */
    private List<Asset> mergeAssets(List<Asset> incomingAssets, boolean prune, boolean createRevision) throws SearchException, MetadataException
    {
        // Merges each incoming root in input order. Assets with a known TTVId are merged into
        // their loaded stored tree; the others are prepared as new assets. Nothing is saved here.
        Iterator<Asset> assetIter = incomingAssets.iterator();
        List<Asset> mergedAssets = new ArrayList<>();

        while (assetIter.hasNext())
        {
            Asset currAsset = assetIter.next();

            // Empty fields are dropped before the identifier lookup, so they take no part in
            // matching or merging.
            currAsset = AssetUtil.deleteEmptyFields(currAsset);

            if (!(currAsset instanceof Group))
            {
                // One non-Group root aborts the whole call; because saving happens in the caller
                // afterwards, nothing has been persisted yet.
                throw new com.sysavio.metadatamanager.exception.MetadataException("Adding an ITEM is not supported yet! Add a Group");
            }

            // A brand-new asset keeps this default NextRevision for copyFieldsToFieldRevisions.
            NextRevision nextRevision = new NextRevision();

            //get the asset from Identifier
            TTVId existingTTVId = this.getTTVId(currAsset, null);

            Asset mergedAsset = currAsset;
            if (existingTTVId != null)
            {
                //load the existing asset
                Asset existingAsset = this.getMetadataManagerDAO().getAsset(existingTTVId, false, true);
                if(createRevision){
                    // For example, a stored asset at latest revision 3 is merged against revision
                    // 4.
                    nextRevision.setRevisionNumber(existingAsset.getLatestRevisionNumber() + 1);
                }else {
                    // Without a revision, the merge helpers fall back to the root asset's current
                    // revision.
                    nextRevision = null;
                }

                //the incoming asset tree is merged into the existing asset tree
                mergedAsset = this.mergeAsset(currAsset, existingAsset, prune, nextRevision);

                // For PACKAGE groups the referenced title ids come from the incoming asset as a
                // new list (or null when it has none), so the merged package does not share the
                // incoming list.
                if (mergedAsset.getType().equals(Group.GroupType.PACKAGE.name()))
                {
                    Group pkg = (Group) mergedAsset;

                    List<Long> titleIds = ((Group)currAsset).getReferencedTitleIds();
                    List<Long> copy = new ArrayList<>();

                    if (titleIds != null)
                    {
                        copy.addAll(titleIds);
                        pkg.setReferencedTitleIds(copy);
                    } else
                    {
                        pkg.setReferencedTitleIds(null);
                    }
                }

            }
            else
            {
                // New asset: its fields become field revisions under the fresh NextRevision.
                AssetUtil.copyFieldsToFieldRevisions(mergedAsset, nextRevision);
            }
            mergedAssets.add(mergedAsset);
        }
        return mergedAssets;
    }

    /**
     * Both steps change and return the stored tree. rootAsset stays the stored top-level asset
     * through the recursion, while oldAsset moves down to each child.
     */
    protected Asset mergeAsset(Asset newAsset, Asset oldAsset, boolean prune, NextRevision nextRevision) throws SearchException
    {
        Asset rootAsset = oldAsset;
        // Merge incoming asset tree fields & relations into existing asset
        // tree. Add incoming fields & relations if they dont exist.
        oldAsset = this.mergeAndAddIncomingIntoExistingAsset(newAsset, oldAsset, rootAsset, nextRevision);
        // prune existing tree to only include incoming tree
        if (prune)
        {
            oldAsset = this.pruneExistingAssetTree(newAsset, oldAsset, nextRevision);
        }

        return oldAsset;
    }

    protected Asset mergeAndAddIncomingIntoExistingAsset(Asset newAsset, Asset oldAsset, Asset rootAsset, NextRevision nextRevision) throws SearchException
    {

        if (newAsset == oldAsset) // to avoid recursion
        {
            return oldAsset;
        }

        // The type is read from the unwrapped asset and is used to decide which field xpaths count
        // as part of the spec.
        String assetType = getAssetType(newAsset);

        // A provided original revision number overwrites the stored one; a null value leaves it
        // unchanged.
        if (newAsset.getOriginalRevisionNumber() != null)
        {
            oldAsset.setOriginalRevisionNumber(newAsset.getOriginalRevisionNumber());
        }

        //merge fields
        this.mergeFields(newAsset, oldAsset, assetType, nextRevision);
        //merge children
        for (Relation newRelation : newAsset.getRelations())
        {
            Asset newTargetAsset = newRelation.getTargetAsset();
            // Children of types that need spec-specific merging go to the hook, whose default does
            // nothing, so such children are ignored unless a subclass overrides it.
            if (this.requireSpecSpecificMerging(getAssetType(newTargetAsset)))
            {
                this.specSpecificMerging(oldAsset, nextRevision, newRelation, newTargetAsset);
            } else
            {
                this.mergeExistingTargetAsset(newTargetAsset, rootAsset, oldAsset, nextRevision);
            }
        }

        return oldAsset;
    }

    protected void mergeExistingTargetAsset(Asset newTargetAsset, Asset rootAsset, Asset oldAsset, NextRevision nextRevision) throws SearchException
    {
        if (nextRevision == null){
            NextRevision currentAssetRevision = new NextRevision();
            currentAssetRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
        }
        // Starts true and is cleared when no stored child matches the incoming child's identifier
        // criteria.
        boolean ifExistingTargetAsset = true;
        // The lookup runs against oldAsset, using criteria built from the incoming child's
        // identifier fields.
        Asset existingTargetAsset = searchTargetAssetInMemory(newTargetAsset, rootAsset, oldAsset);

        if (existingTargetAsset == null)
        {
            ifExistingTargetAsset = false;
            if(nextRevision == null){
                //no new revision, add the child at the root revision
                NextRevision rootAssetRevision = new NextRevision();
                // For example, with no new revision and the root at 6, the unmatched child is
                // added at revision 6.
                rootAssetRevision.setRevisionNumber(getRootRevision(oldAsset));
                oldAsset.addChild(newTargetAsset, rootAssetRevision, true);
            }
            else{
                oldAsset.addChild(newTargetAsset, nextRevision, true);
            }
        }

        if (ifExistingTargetAsset)
        {
            // A matched child is merged recursively using the same root and revision.
            this.mergeAndAddIncomingIntoExistingAsset(newTargetAsset, existingTargetAsset, rootAsset, nextRevision);

            // If the child's merge raised its revision, the parent is raised to the same number,
            // so the change climbs level by level up to the root Group that mergeSaveAssets
            // checks.
            if (nextRevision != null && existingTargetAsset.isRevisionNumberUpdated())
            {
                // Update revision number of oldAsset
                oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
            }
        }
    }

    /**
     * Identifier paths with no field in the incoming child take the filler value in the criteria.
     */
    protected Asset searchTargetAssetInMemory(Asset newTargetAsset, Asset rootAsset, Asset oldAsset)
    {
        SearchCriteria criteria = prepareSearchPathById(newTargetAsset.getFields());

        return oldAsset.getAsset(criteria);
    }

    /**
     * Called instead of mergeExistingTargetAsset when requireSpecSpecificMerging is true for the
     * child's type.
     */
    protected void specSpecificMerging(Asset oldAsset, NextRevision nextRevision, Relation newRelation, Asset targetAsset)
    {
        //nothing ( to be implemented in the spec specific class if needed.)
    }

    /**
     * Counterpart hook for mergeRecursively, which changes the incoming tree and saves nothing.
     */
    protected void specSpecificMergingNoSave(Asset oldAsset, Relation newRelation, Asset targetAsset)
    {
        //nothing ( to be implemented in the spec specific class if needed.)
    }

    /**
     * Removes stored children that the incoming tree no longer contains and recurses into those it
     * still contains. Only already-stored children (id above zero) whose type is listed in the
     * spec xpaths are checked, so other children are kept as they are.
     */
    protected Asset pruneExistingAssetTree(Asset newAsset, Asset oldAsset, NextRevision nextRevision) throws SearchException
    {
        ArrayList<Relation> oldRelationsToBeDeleted = new ArrayList<Relation>();
        List<Asset> children = new ArrayList<Asset>();
        for (Relation oldRelation : oldAsset.getRelations())
        {
            Asset oldTargetAsset = oldRelation.getTargetAsset();
            // if the asset was already in the database..
            if (oldTargetAsset.getTTVId().getId() > 0)
            {
                String oldTargetAssetType = getAssetType(oldTargetAsset);
                if (this.isAssetTypePartOfSpec(oldTargetAssetType))
                {
                    // searchNewTargetAsset searches in the newAsset and returns a match if found
                    Asset newTargetAsset = this.searchNewTargetAsset(oldTargetAssetType, newAsset, oldTargetAsset);

                    if (newTargetAsset == null)
                    {
                        // No incoming match: the relation is marked for deletion at this revision.
                        oldRelationsToBeDeleted.add(oldRelation);
                    } else
                    {
                        // Matched: prune the stored child against its incoming counterpart, then
                        // check its revision below.
                        children.add(pruneExistingAssetTree(newTargetAsset, oldTargetAsset, nextRevision));
                    }
                }
            }
        }

        // Deletions are applied before revisions are propagated, so a parent raised by
        // removeOldRelations stays raised.
        this.removeOldRelations(oldAsset, nextRevision, oldRelationsToBeDeleted);

        //propagate the revision of pruned children to this level
        for (Asset childPlease : children)
        {
            // For example, with nextRevision 5, a child pruned up to revision 5 sets this parent's
            // latest revision to 5.
            if (nextRevision != null && childPlease.getLatestRevisionNumber() >= nextRevision.getRevisionNumber())
            {
                oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
            }
        }

        return oldAsset;
    }

    /**
     * Searches for an asset in the incoming tree, using the ttv asset id as the search pattern
     *
     * @param oldTargetAssetType
     * @param newAsset
     * @param oldTargetAsset
     * @return
     */
    protected Asset searchNewTargetAsset(String oldTargetAssetType, Asset newAsset, Asset oldTargetAsset)
    {

        // Searches only the immediate children of newAsset, not deeper levels.
        Asset newTargetAsset = null;

        if (!this.requireSpecSpecificSearchForPruning(oldTargetAssetType))
        {
            // Criteria come from the old child's identifier fields; missing ones take the filler
            // value, which must then match exactly.
            SearchCriteria crit = this.prepareSearchPathById(oldTargetAsset.getFields());

            for (Relation rel : newAsset.getRelations())
            {
                Asset currentTargetAsset = rel.getTargetAsset();
                List<Field> fields = currentTargetAsset.getFields();

                //if the search criteria is present in the current asset, we win
                if (this.isSearchCriteriaPresent(crit, fields))
                {
                   // just return the match
                    newTargetAsset = currentTargetAsset;
                    // The first child whose fields satisfy every criterion wins, and later matches
                    // are ignored.
                    break;
                }
            }
        } else
        {
            newTargetAsset = this.specSpecificSearchForPruning(oldTargetAssetType, newAsset, oldTargetAsset);
        }

        return newTargetAsset;
    }

    /**
     * To check if a particular asset type is part of spec or not
     *
     * Use this method to check if a type is supported in spec or not
     * @param assetType
     * @return
     */
    protected boolean isAssetTypePartOfSpec(String assetType)
    {
        // Type names are lower-cased because the map keys were lower-cased while loading; the
        // xpath map must already be loaded.
        return this.specSpecificTTVXpaths.containsKey(assetType.toLowerCase());
    }

    protected void removeOldRelations(Asset oldAsset, NextRevision nextRevision, ArrayList<Relation> oldRelationsToBeDeleted) throws SearchException
    {
        // Remove them
        boolean createRevision = true;

        // Without a new revision, deletions are stamped at the asset's current latest revision and
        // the revision number is not raised.
        if(nextRevision == null){
            createRevision = false;
            nextRevision = new NextRevision();
            nextRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
        }

        // For example, at latest 4 with nextRevision 5 each relation gets delete revision 5 and
        // the parent moves to 5; with no nextRevision they get 4 and the parent stays at 4.
        for (Relation oldRelationToBeDeleted : oldRelationsToBeDeleted)
        {
            //the relation is not deleted, its delete revision is set instead
            oldRelationToBeDeleted.setDeleteRevision(nextRevision.getRevisionNumber());
            //clear fields of the target asset
            List<Field> oldTargetAssetFields = oldRelationToBeDeleted.getTargetAsset().getFields();
            // Removing a list's elements from itself empties the list returned by getFields for
            // the deleted target.
            oldTargetAssetFields.removeAll(oldTargetAssetFields);

        }

        if(!oldRelationsToBeDeleted.isEmpty() && createRevision){
            oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
        }


        if(!oldRelationsToBeDeleted.isEmpty()){
            List<Relation> oldRelations = oldAsset.getRelations();
            // The deleted relations are also dropped from the list returned by getRelations, once
            // their delete revision has been stamped.
            oldRelations.removeAll(oldRelationsToBeDeleted);
        }
    }

    /**
     * Invoked by the prune method when requireSpecSpecificSearchForPruning returns true for the asset type
     *
     * This default implementation should be overridden by subclasses to implement the search for the given interface spec
     *
     * @param assetType
     * @param newAsset
     * @param oldTargetAsset
     * @return
     */
    protected Asset specSpecificSearchForPruning(String assetType, Asset newAsset, Asset oldTargetAsset)
    {
        // Returning null makes the prune step treat the stored child as absent and delete its
        // relation.
        return null;
    }

    /**
     * Use to configure when a search criteria does not always have a ttv id attribute
     *
     * @param assetType
     * @return
     */
    protected boolean requireSpecSpecificSearchForPruning(String assetType)
    {
        // When this returns true for a type, pruning uses specSpecificSearchForPruning instead of
        // identifier criteria.
        return false;
    }

    /**
     * When true for a child type, merging sends that child to the spec-specific merge hooks
     * instead of the default match-and-merge.
     */
    protected boolean requireSpecSpecificMerging(String assetType)
    {
        return false;
    }

    protected String getAssetType(Asset targetAsset)
    {
        // The type is read from the unwrapped asset, not from the wrapper that was passed in.
        targetAsset = new AssetUtil().unWrap(targetAsset);

        String assetType;
        if (targetAsset instanceof Group)
        {
            Group g = (Group) targetAsset;
            assetType = g.getType();
        } else
        {
            // Any unwrapped asset that is not a Group is cast to Item.
            Item i = (Item) targetAsset;
            assetType = i.getType();
        }
        return assetType;
    }

    protected boolean isSearchCriteriaPresent(SearchCriteria criteria, List<Field> fields)
    {

        // Every criterion must be met (AND): for example, {/a/id=7, /a/src=X} matches only if some
        // field has xpath /a/id with value 7 and some field has /a/src with value X. Empty
        // criteria match any field list.
        Iterator<Map.Entry<String, String>> entryIterator = criteria.entrySet().iterator();

        boolean fieldsFound = true;

        while (entryIterator.hasNext())
        {
            Map.Entry<String, String> entry = entryIterator.next();
            String xpath = entry.getKey();
            String value = entry.getValue();

            // Reset for each criterion, so one criterion without a matching field rejects the
            // asset at once.
            fieldsFound = false;
            for (Field f : fields)
            {
                // Xpath and value must be exactly equal; field indices are not considered.
                if (f.getTtvXPath().equals(xpath) && f.getValue().equals(value))
                {
                    fieldsFound = true;
                    break;
                }
            }
            // means that this asset does not have the same search criteria as the criteria passed in
            if (!fieldsFound)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the TTVId for the provide asset and root asset pair.
     *
     * @param asset
     *      Asset with spec-id-xpaths fields & values populated but not necessarily mapped
     *      to ttv-id-xpaths.
     * @return
     *      TTVId Asset's TTVId if valid, else null.
     */
    @Override
    public TTVId getTTVId(Asset asset, Asset rootAsset) throws SearchException
    {
        // A null result tells mergeAssets to treat the asset as new; a valid identifier yields the
        // TTVId of the stored asset.
        IIdentifier identifier = this.extractId(asset);

        if (!identifier.isValidIdentifier())
        {
            return null;
        }

        return identifier.getAssetTTVId();
    }

    protected Map<String, String> translate(List<String> fields)
    {
        Map<String, String> fieldXpaths = new HashMap<>();

        // The mapping file is parsed again on each call.
        Map<String, String> fieldMappings = MappingFileParser.readFieldMapping(this.getMappingResourceUrl());

        for (String field : fields)
        {
            if (fieldMappings.containsKey(field))
            {
                fieldXpaths.put(field, fieldMappings.get(field));
            }
            else
            {
                // One unmapped name aborts the whole translation; duplicate names collapse into a
                // single map entry.
                throw new RuntimeException("Cannot map field: " + field + " to TTV equivalent.");
            }
        }
        return fieldXpaths;
    }

    /**
     * Prepare path=value query from xpath & value & use it to create a SearchCriteria used by Metadata Store.
     *
     * @param fields
     * @return
     */
    public SearchCriteria prepareSearchPathById(List<Field> fields)
    {
        // Keys are TTV xpaths taken from the identifier's path-map values, so two spec paths that
        // map to the same TTV path produce a single criterion.
        SearchCriteria criteria = new SearchCriteria();

        //get asset identifier as a xpath - value map
        IdentifierBase identifer = this.getIdentifier();
        // The identifier needs the mapping URL before getTTVPaths can map spec id paths to TTV
        // paths.
        identifer.setMappingResourceUrl(this.getMappingResourceUrl());

        Map<String, String> idPaths = identifer.getTTVPaths();
        Iterator<Map.Entry<String, String>> pathIter = idPaths.entrySet().iterator();

        while (pathIter.hasNext())
        {
            boolean isEntryFound = false;
            Map.Entry<String, String> entry = pathIter.next();

            // use the value of the matching field, or an empty value if no field matches the id path
            for (Field f : fields)
            {
                // The first field with the id xpath supplies the value; field indices are ignored.
                // For example, fields {/x/id=42} give {/x/id: 42}, and no such field gives /x/id
                // with the filler value.
                if (f.getTtvXPath().equals(entry.getValue()))
                {
                    isEntryFound = true;
                    criteria.put(entry.getValue(), f.getValue());
                    break;
                }
            }

            if (!isEntryFound)
            {
                criteria.put(entry.getValue(), EMPTY_STRING_VALUE);
            }
        }

        return criteria;
    }

    /**
     * Merges the fields of the incoming asset into the existing asset, comparing
     * and updating values of the most recent revision directly.
     *
     * Fields of the spec that no longer exist in the incoming asset are removed
     * from the existing asset.
     *
     * @param newAsset
     * @param oldAsset
     * @param assetType
     */
    public void mergeFields(Asset newAsset, Asset oldAsset, String assetType, NextRevision nextRevision)
    {
        // Records on the shared helper whether the spec key values differ between the incoming and
        // stored assets.
        ValidatorHelper helper = ValidatorHelper.getInstance();

        helper.setSpecKeyValueHasChanged(newAsset, oldAsset);

        List<Field> oldFields = oldAsset.getFields();

        // Returns the list of FieldRevisions that we need to delete
        List<FieldRevision> toBeDeletedFieldRevisions =
                this.getToBeDeleted(newAsset.getFieldsMap(), oldAsset.getFieldRevisions(), assetType);



        // The field revisions found here only decide whether to raise the revision number; they
        // are not removed from the asset here.
        if(toBeDeletedFieldRevisions != null && toBeDeletedFieldRevisions.size() > 0){
            // Without a new revision the asset is set to the root's revision number; the
            // NextRevision built in this branch is not passed on.
            if(nextRevision == null){
                int rootRevision = this.getRootRevision(oldAsset);
                oldAsset.setLatestRevisionNumber(rootRevision);
                NextRevision nr = new NextRevision();
                nr.setRevisionNumber(rootRevision);
            }else{
                // For example, with nextRevision 5 and one spec field dropped from the incoming
                // asset, the stored asset's latest becomes 5.
                oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
            }
        }

        //delete fields that do not exist in the new Asset, if they are part of the spec.
        List<Field> toBeDeletedFields = this.getToBeDeleted(newAsset.getFieldsMap(), oldFields, assetType);
        // Only spec-listed fields absent from the incoming asset, matched by xpath and indices,
        // are removed from the current field list; fields outside the spec always stay.
        oldFields.removeAll(toBeDeletedFields);

        // Runs after the deletions, so fields that are both deleted and supplied again get added
        // back by the update step.
        this.updateExistingFields(newAsset, oldAsset, nextRevision);
    }

    /***
     * Returns the Asset's root asset revision number
     * @param asset
     * @return
     */
    protected int getRootRevision(Asset asset){
        int rootRevision;
        if(asset.getRoot() == null){
            //asset is the root
            rootRevision = asset.getLatestRevisionNumber();
        }else{
            rootRevision = asset.getRoot().getLatestRevisionNumber();
        }

        return rootRevision;
    }

    protected void updateExistingFields(Asset newAsset, Asset oldAsset, NextRevision nextRevision)
    {
        List<Field> newFields = newAsset.getFields();

        if (newFields != null)
        {
            //match each new field by xpath and indices: update when it exists, else add it
            for (Field newField : newFields)
            {
                // Matches by xpath plus indices, so the same xpath at another index counts as a
                // different field.
                FieldRevision oldFieldRevision = getFieldForXpathAndIndex(oldAsset.getFieldRevisionsMap(), newField.getTtvXPath(), newField.getIndices());

                if (oldFieldRevision != null)
                {
                    // An unchanged value adds no revision and does not raise the revision number.
                    if(!newField.getValue().equals(oldFieldRevision.getValue())){

                        if(nextRevision!= null)
                        {
                            // With a new revision, the changed value becomes a new FieldRevision
                            // at that number and the older revision stays in place.
                            FieldRevision newFieldRevision = new FieldRevision(oldFieldRevision, nextRevision);
                            newFieldRevision.setValue(newField.getValue());
                            oldAsset.addFieldRevision(newFieldRevision, nextRevision);
                        }
                        else{
                            int rootRevision = this.getRootRevision(oldAsset);
                            // Without a new revision: a field revision at or above the root
                            // revision is overwritten in place; an older one gets a new revision
                            // at the root number. For example, with the root at 6, a revision 6
                            // field is overwritten and a revision 4 field gets a new revision 6.
                            if(oldFieldRevision.getRevisionNumber() >= rootRevision){
                                oldFieldRevision.setValue(newField.getValue());
                            }else{
                                NextRevision nr = new NextRevision();
                                nr.setRevisionNumber(rootRevision);
                                FieldRevision newFieldRevision = new FieldRevision(oldFieldRevision, nr);
                                newFieldRevision.setValue(newField.getValue());
                                oldAsset.addFieldRevision(newFieldRevision, nr);
                            }
                        }

                    }
                } else
                {
                    //field exists in incoming asset but not in old asset
                    FieldRevision newf = null;

                    // A field new to the stored asset is added with add revision and revision
                    // number set to the root revision, or to nextRevision when one is given.
                    if(nextRevision == null){

                        //no new revision, add the field revision at the root revision
                        NextRevision tempNextRevision = new NextRevision();
                        int rootRevision = this.getRootRevision(oldAsset);
                        tempNextRevision.setRevisionNumber(rootRevision);

                        newf = new FieldRevision(newField, tempNextRevision);
                        newf.setDeleteRevision(0);
                        newf.setAddRevision(tempNextRevision.getRevisionNumber());
                        newf.setRevisionNumber(tempNextRevision.getRevisionNumber());
                        oldAsset.addFieldRevision(newf, tempNextRevision);
                    }else{
                        newf = new FieldRevision(newField, nextRevision);
                        newf.setDeleteRevision(0);
                        newf.setAddRevision(nextRevision.getRevisionNumber());
                        newf.setRevisionNumber(nextRevision.getRevisionNumber());
                        oldAsset.addFieldRevision(newf, nextRevision);
                    }
                }

                //update field value
                Field oldField = getFieldForXpathAndIndex(oldAsset.getFieldsMap(), newField.getTtvXPath(), newField.getIndices());

                // The current field list is updated as well, whichever revision branch ran above,
                // so the field values and the newest revisions agree.
                if (oldField != null)
                {
                    oldField.setValue(newField.getValue());
                } else
                {
                    Field newf = new Field(newField);
                    oldAsset.addField(newf);
                }
            }
        }
    }

    /**
     * Map keys are the xpath joined with the string form of the index list, for example "/a/b"
     * plus [0, 2] gives "/a/b[0, 2]", so every map passed here must use the same key format.
     */
    protected <T extends IField> T getFieldForXpathAndIndex(Map<String, T> iFieldsMap, String xpath, List<Integer> indices) {
        return iFieldsMap.get(xpath + indices);
    }

    /**
     * With filterRevisions true, the historical revision is read through the same path as the
     * latest.
     */
    @Override
    public Document get(IIdentifier id, String revision) throws MetadataException, SearchException, TranslationException {
        return this.get(id, revision, true);
    }

    public Document get(IIdentifier id, String revision, boolean filterRevisions) throws MetadataException, SearchException, TranslationException {
        logger.debug("In get(id, revision)");

        TTVId assetId = id.getAssetTTVId();

        // Always read-only: reads never take an editable copy of the tree.
        Document assetDoc = this.getRevision(assetId, revision, true, filterRevisions);

        return assetDoc;
    }

    /**
     * Loads the tree for the revision, then binds, re-parses and translates it into a spec
     * document.
     */
    protected Document getRevision(TTVId ttvId, String revision, boolean isForReadOnly, boolean filterRevisions) throws SearchException, TranslationException
    {
        Asset asset = this.getAssetTree(ttvId, revision, isForReadOnly, filterRevisions);
        return convertAssetToXMLDocument(asset);
    }

     protected int parseThenGetInternalRevisionNumber(String revision) throws SearchException
     {
         int internalRevision;
        try {
            // Any runtime failure while parsing becomes a SearchException that names the expected
            // ExternalRevision.InternalRevision format.
            internalRevision = Asset.getInternalRevision(revision);
        }catch(RuntimeException e){
            throw new SearchException("Revision: " + revision + " is not in the format of " + "ExternalRevision.InternalRevision");
        }

         return internalRevision;
     }

     /**
      * Same conversion as for the internal part, but for the external part of the revision string.
      */
     protected String parseThenGetExternalRevisionNumber(String revision) throws SearchException {
         String externalRevision;
         try {
             externalRevision = Asset.getExternalRevision(revision);
         }catch(RuntimeException e){
             throw new SearchException("Revision: " + revision + " is not in the format of " + "ExternalRevision.InternalRevision");
         }

         return externalRevision;
     }

    @Override
    public List<RootAssetRevision> getRevisions(IIdentifier id) throws MetadataException, SearchException, TranslationException
    {
        Asset asset = id.getAsset();
        // Only top-level Group assets have a revision history here; any other asset type is
        // rejected with MetadataException.
        if (!(asset instanceof Group))
        {
            throw new MetadataException("Asset identified by input id: " + id + " is not a top-level asset!");
        }

        // Reloads by TTVId through the DAO so the revision list comes from the store, not from the
        // asset the identifier resolved.
        asset = metadataManagerDAO.getAsset(asset.getTTVId(), true, true);
        return ((Group) asset).getRevisions();
    }

    /**
     * Returns the first target whose fields satisfy the candidate's identifier criteria, or null
     * when none matches or the list is empty.
     */
    protected Asset findAsset(Asset searchCandidate, List<Asset> searchTargets)
    {
        SearchCriteria crit = this.prepareSearchPathById(searchCandidate.getFields());

        boolean assetFound = false;

        for (Asset searchTarget : searchTargets)
        {
            List<Field> fields = searchTarget.getFields();
            assetFound = this.isSearchCriteriaPresent(crit, fields);

            if (assetFound)
            {
                return searchTarget;
            }
        }

        return null;
    }

    protected Asset getAssetTree(TTVId ttvId, String revision, boolean isForReadOnly, boolean filterRevisions) throws SearchException
    {
        // Stays 0 when no revision is requested; that value is passed to the DAO as is.
        int internalRevisionNumber = 0;

        if (revision != null)
        {
            internalRevisionNumber = parseThenGetInternalRevisionNumber(revision);
            // An explicit revision must have a positive internal part; zero or negative is
            // rejected before the DAO is asked.
            if (internalRevisionNumber <= 0)
            {
                throw new SearchException("Version: " + revision + " is invalid, please provide a valid version.");
            }
        }

        try
        {
            return metadataManagerDAO.getAsset(ttvId, internalRevisionNumber, isForReadOnly, filterRevisions);
        } catch (InvalidRevisionException e)
        {
            // A revision the DAO rejects is reported as a SearchException naming the requested
            // revision.
            throw new SearchException("Version: " + revision + " is invalid, please provide a valid version.");
        }
    }

    @Override
    public Document rollBackToRevision(TTVId ttvId, String revision) throws MetadataException, SearchException, TranslationException, InvalidRevisionException
    {
        // Rollback to the current version is refused before any tree is loaded for merging.
        verifyVersionNumber(ttvId, revision);
        Asset oldAsset = getAssetTree(ttvId, revision, true, true);
        List<Asset> toBeMergedAssets = new ArrayList<>();
        toBeMergedAssets.add(oldAsset);

        // The new revision carries source "test", a comment naming the target revision, and the
        // target's external revision.
        RootAssetRevision rootAssetRevision = new RootAssetRevision("test", "Rollback to revision " + revision, parseThenGetExternalRevisionNumber(revision));

        // The old tree is merged as a pruning rollback, so children added since then are deleted
        // and a new revision is written; for example, rolling a tree at revision 5 back to 3
        // records revision 6.
        mergeSaveAssets(toBeMergedAssets, true, rootAssetRevision, true, false);
        // Returns the latest state after the rollback rather than the tree that was loaded.
        return getRevision(ttvId, null, true, true);

    }

    /**
     * Loads the latest tree only to compare its version string with the target, ignoring case.
     */
    private void verifyVersionNumber(TTVId ttvId, String revision) throws SearchException, InvalidRevisionException
    {
        Asset oldAsset = getAssetTree(ttvId, null, true, true);
        // the latest version cannot be the rollback target
        if (revision.equalsIgnoreCase(oldAsset.getVersion()))
        {
            throw new InvalidRevisionException("Can't rollback to latest version: " + revision + ", please try a different version.");
        }
    }

    @Override
    public List<Asset> save(Document doc, String revisionSource, String revisionComment, String externalRevision) throws MetadataException {
        return null;
    }

    /**
     * Returns Spec for given document if the given document's rootElementName matches with root element name in the spec.
     * @param doc
     * @return
     */
    @Override
    @Deprecated
    public Spec getSpecName(Document doc) {
        // The spec field is returned only when the root element name equals rootElementName
        // exactly.
        String name = doc.getDocumentElement().getNodeName();

        if (name.equals(rootElementName))
        {
            return spec;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the alias only when the document's root element name equals rootElementName exactly,
     * and null otherwise.
     */
    @Override
    public String getSpecAlias(Document doc) {
        String name = doc.getDocumentElement().getNodeName();

        if (name.equals(rootElementName))
            return this.alias;
        else
            return null;
    }

    /**
     * Works on both Field and FieldRevision lists. An old entry is deleted when its xpath is
     * listed for the type and no new field has the same xpath and indices; unlisted xpaths are
     * logged and always kept.
     */
    protected <N extends IField,O extends IField> List<O> getToBeDeleted(Map<String, N> newFieldsMap, List<O> oldFields, String assetType)
    {
        List<O> toBeDeletedFields = new ArrayList<>();

        // A null old list gives an empty result, so nothing is deleted.
        if (oldFields == null)
            return toBeDeletedFields;

        for (O oldField : oldFields)
        {
            if (!isXPathPartOfSpec(assetType, oldField.getTtvXPath()))
            {
                logger.warn("getToBeDeleted: Could not find " + oldField.getTtvXPath() + " in " + assetType + " TTV spec");
                continue;
            }

            N newField = getFieldForXpathAndIndex(newFieldsMap, oldField.getTtvXPath(), oldField.getIndices());
            if (newField == null)
            {
                toBeDeletedFields.add(oldField);
            }
        }

        return toBeDeletedFields;
    }

    protected boolean isXPathPartOfSpec(String assetType, String ttvXPath)
    {
        // Lower-casing matches the keys built while loading; an unknown type gives false, so none
        // of its fields count as spec fields.
        assetType = assetType.toLowerCase();
        Set<String> xpathSet = null;

        if (specSpecificTTVXpaths.containsKey(assetType))
        {
            xpathSet = specSpecificTTVXpaths.get(assetType);
        }

        return xpathSet != null && xpathSet.contains(ttvXPath);
    }

    /**
     * No existing lookup: each bound asset is prepared as new and nothing is persisted.
     */
    @Override
    @Transactional
    public List<Asset> createNewAssetWithoutSave(Document doc) throws MetadataException
    {
        return this.mergeAssetsWithoutSave(null, doc, false);
    }

    /**
     * Each bound asset is merged with the stored asset its own identifier resolves to, if there is
     * one; nothing is saved.
     */
    @Override
    @Transactional
    public List<Asset> mergeWithoutSave(Document doc) throws MetadataException
    {
        return this.mergeAssetsWithoutSave(null, doc, true);
    }

    @Override
    @Transactional
    public List<Asset> mergeWithoutSave(Long assetId, Document doc) throws MetadataException
    {
        Asset existingAsset = null;
        // Every asset in the document is merged with this one stored asset; a failed lookup
        // becomes MetadataException.
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId.longValue());

        try
        {
            existingAsset = this.getMetadataManagerDAO().getAsset(ttvId, false, true);
        } catch (SearchException e)
        {
            logger.error(e);
            throw new MetadataException("Unable to find asset with id=" + ttvId.getId());
        }

        return this.mergeAssetsWithoutSave(existingAsset, doc, true);
    }

    /**
     * This method should only be used when you are not planning to persist the assets
     *
     * @param assetToMerge
     * @param doc
     * @param tryFindExisingAsset
     * @return
     * @throws MetadataException
     */
    private List<Asset> mergeAssetsWithoutSave(Asset assetToMerge, Document doc, boolean tryFindExisingAsset) throws MetadataException
    {
        // Returns the changed incoming assets. Here the stored tree is merged into the incoming
        // one, the reverse of the saving path, so existing objects are read but nothing is
        // persisted.
        List<Asset> returnAssets = new ArrayList<>();


        List<Asset> assets = this.convertDocumentToAssets(doc);

        Iterator<Asset> assetIter = assets.iterator();

        //custom field names are used to drop invalid custom fields from the incoming assets
        Map<String, List<String>> cfs = this.getMetadataManagerDAO().getAllCustomFieldNames();

        while (assetIter.hasNext())
        {
            Asset newAsset = assetIter.next();

            Asset existingAsset = null;

            // A given asset takes priority over an identifier lookup, and the lookup runs only
            // when tryFindExisingAsset is set.
            if (assetToMerge != null)
            {
                existingAsset = assetToMerge;
            } else if (tryFindExisingAsset)
            {
                try
                {
                    // A failed lookup is logged and the asset is then treated as new.
                    existingAsset = this.extractId(newAsset).getAsset();
                } catch (SearchException e)
                {
                    logger.error(e);
                    //No asset found, simply disregard and move on.
                }
            }

            //empty fields will mess up the ID comparison
            AssetUtil.deleteEmptyFields(newAsset);

            //set the asset paths so that Asset.toString does not fail on missing paths
            Asset.setPaths(newAsset, null);

            // Custom field names are fetched once per call and used to strip unknown custom fields
            // from each incoming asset.
            AssetUtil.removeInvalidCustomFields(newAsset, cfs);

            // An INACTIVE stored asset is ignored, so the incoming asset is prepared as new.
            if (existingAsset != null && existingAsset.getState() != AssetState.INACTIVE)
            {
                //Merge the asset as opposed to just adding it, otherwise IDs and relations are lost.
                this.mergeRecursively(newAsset, existingAsset);
            } else
            {
                // New or unmatched asset: its fields become field revisions under a default
                // NextRevision.
                NextRevision nextRevision = new NextRevision();
                AssetUtil.copyFieldsToFieldRevisions(newAsset, nextRevision);
            }

            returnAssets.add(newAsset);
        }

        return returnAssets;
    }

    /**
     * Merges the incoming asset with the existing one, populates the IDs, and makes
     * the necessary modifications to the new asset. It doesn't save the asset,
     * therefore the calling method will use the modified new asset.
     *
     * @param existingAsset
     * @param newAsset
     */
    protected void mergeRecursively(Asset newAsset, Asset existingAsset)
    {
        // Spec membership of fields is judged by the incoming asset's type.
        String assetType = this.getAssetType(newAsset);

        // The incoming asset takes the stored identity, so callers see the stored id and original
        // revision data on it.
        newAsset.setTTVId(existingAsset.getTTVId());
        newAsset.setOriginalAssetID(existingAsset.getOriginalAssetID());
        newAsset.setOriginalRevisionNumber(existingAsset.getOriginalRevisionNumber());

        //merge fields
        this.mergeFields(newAsset, existingAsset, assetType);

        //merge the children set
        for (Relation r : existingAsset.getRelations())
        {
            Asset existingTargetAsset = r.getTargetAsset();
            String existingAssetType = getAssetType(existingTargetAsset);

            /**
             * The existing tree is merged into the new tree:
             * 1. Search the immediate children of the new asset for a match
             *  of the existing child
             * 2. If found, recursively merge with that asset
             * 3. If not found and the type is not part of the spec, add a copy
             *  of the existing child
             */

            if (this.requireSpecSpecificMerging(existingAssetType))
            {
                this.specSpecificMergingNoSave(newAsset, r, existingTargetAsset);
            } else
            {
                // Searches only the incoming asset's immediate children, using the stored child's
                // identifier criteria.
                Asset newTargetAsset = this.findAsset(existingTargetAsset, newAsset.getImmediateChildren());

                if (newTargetAsset == null)
                {
                    // An unmatched spec-type child is dropped, so the document decides spec
                    // content; unmatched children of other types are carried over as copies.
                    if (!this.isAssetTypePartOfSpec(existingAssetType))
                    {
                        newAsset.addChild(copyAssetTree(existingTargetAsset));
                    }
                } else
                { // this target already exists in the new Asset, let's merge the two
                    // A matched pair is merged recursively, one level down.
                    this.mergeRecursively(newTargetAsset ,existingTargetAsset);
                }
            }
        }
    }

    /**
     * Creates a copy of an asset tree plus its children and relations. The fields are copied as well.
     *
     * No other objects are copied (e.g. Revisions, Indices, etc.)
     *
     * The ID fields are exact copies, no new spec ID is created.
     *
     * @param asset
     * @return
     */
    protected Asset copyAssetTree(Asset asset)
    {
        // The copy is chosen by exact runtime class, Group, Item or File; Group and Item copies
        // get the asset type, and File copies get none.
        Asset copy = null;

        if (asset.getClass().equals(Group.class))
        {
            copy = new Group();
            Group g = (Group) copy;
            g.setType(asset.getAssetType());
        } else if (asset.getClass().equals(Item.class))
        {
            copy = new Item();
            Item i = (Item) copy;
            i.setType(asset.getAssetType());
        } else if (asset.getClass().equals(File.class))
        {
            copy = new File();
        }

        // Identity values are copied as they are, so the copy points at the same stored asset.
        copy.setTTVId(asset.getTTVId());
        copy.setOriginalAssetID(asset.getOriginalAssetID());
        copy.setOriginalRevisionNumber(asset.getOriginalRevisionNumber());

        for (Field f : asset.getFields())
        {
            copy.addField(new Field(f));
        }

        // Children are copied recursively, so the whole subtree is duplicated field by field.
        for (Relation r : asset.getRelations())
        {
            Asset targetAsset = r.getTargetAsset();
            copy.addChild(copyAssetTree(targetAsset));
        }

        return copy;
    }

    /**
     * Unlike the four-argument version, this only adds stored fields to the incoming asset; it
     * never deletes anything and writes no revisions.
     */
    protected void mergeFields(Asset newAsset, Asset existingAsset, String assetType)
    {
        List<Field> oldFields = existingAsset.getFields();

        for (Field f : oldFields)
        {
            Field newField = getFieldForXpathAndIndex(newAsset.getFieldsMap(), f.getTtvXPath(), f.getIndices());

            // Only fields outside the spec that the incoming asset lacks are carried over, so spec
            // fields come solely from the document.
            if (newField == null && !this.isXPathPartOfSpec(assetType, f.getTtvXPath()))
            {
                newAsset.addField(new Field(f));
            }
        }
    }

    @Override
    public Document convertAssetToXMLDocument(Asset asset) throws TranslationException
    {
        // The asset tree is first bound into a TTV document, then passed through kludge before
        // translation.
        Binder binder = new Binder();
        Document tree = binder.bind(asset);

        // translate the TTV document into the spec document
        Document assetDoc = this.getFromTTV().translate(this.kludge(tree));

        return assetDoc;
    }

    @Override
    public String getSpecName() {
        return this.alias;
    }

    public String getAlias()
    {
        return alias;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

	/**
	 * Walks the tree depth-first with one shared set, so a repeated identifier anywhere in the
	 * tree is rejected, not only among siblings.
	 */
	@Override
	public void checkDuplicateChildItems(final Asset asset,
			Set<String> criteriaValueSet) throws MetadataException {
		final SearchCriteria criteria = prepareSearchPathById(asset.getFields());

		StringBuffer criteriaValueSB = new StringBuffer();
		// The key is the criteria values joined in map iteration order with no separator; for
		// example "T1" and "P9" give "T1P9".
		for (String value : criteria.values())
			criteriaValueSB.append(value);
		String criteriaValueStr = criteriaValueSB.toString();

		// If all fields are empty, there are no fields belongs to the primarySpec
		// in this Asset, ignore duplication of empty String.
		if (criteriaValueStr == null || criteriaValueStr.length() == 0) {
			logger.debug("In checkDuplicateChildItems(), criteria value for Asset:"
					+ asset + " is empty, ignore");
			return;
		}

		// The first repeat of a key throws MetadataException; otherwise the key is recorded before
		// the children are visited.
		if (criteriaValueSet.contains(criteriaValueStr))
			throw new MetadataException("Multiple assets with spec Id: "
					+ criteria.toString() + " were found.");
		else
			criteriaValueSet.add(criteriaValueStr);

		for (Relation relation : asset.getRelations())
			checkDuplicateChildItems(relation.getTargetAsset(), criteriaValueSet);
	}

    @Override
	public ExpList getSearchFieldsToValidatePersistedCopies(Asset asset) {
		SearchCriteria assetKey = this.getAssetSpecificationKey(asset);

		// A null or empty key means there is nothing to check against persisted copies, so null is
		// returned.
		if(assetKey != null && !assetKey.isEmptyCriteria()) {
			return new SearchFieldBuilder().getAssetSearchFields(assetKey, false);
		}

		return null;
	}

    /**
     * Extracts the Identifiers from asset and returns the ones with a value for
     * each path
     *
     * @param asset
     * @return
     */
    protected SearchCriteria getAssetSpecificationKey(Asset asset) {
		// An invalid identifier gives no key.
		IIdentifier identifier = this.extractId(asset);

		if(!identifier.isValidIdentifier()) {
			return null;
		}

		// Spec id paths are mapped to TTV paths and paired with the spec identifier values read
		// for the same spec path.
		Map<String, String> idPaths = identifier.getTTVPaths();
        Map<String,String> identifiers = identifier.getSpecIdentifiers();
        SearchCriteria criteria = new SearchCriteria(); //A list of TTV Xpaths which can be used to get asset association information

        for(String specificationIDXPath : idPaths.keySet()) {
        	String ttvIDXPath = idPaths.get(specificationIDXPath);
        	String value = identifiers.get(specificationIDXPath);
        	// If any path is the asset id key, the whole key is abandoned and null is returned,
        	// even when other paths have values.
        	if(AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath)) {
        		return null; //ASSET_ID search should not be done on specAttributes. Do not bother to search.
        	}else {
        		// The filler value becomes null, so a path with no value still appears in the
        		// criteria, but without a value.
        		if(value != null && value.equals(EMPTY_STRING_VALUE)) {
        			value = null;
        		}

        		criteria.put(ttvIDXPath, value);
        	}
        }

		return criteria;
	}

    /**
     * The asset must be a Group; both ids are set and the title is saved straight away through the
     * DAO.
     */
    @Override
    public void associateTitleToSeries(Asset rootAsset, Long seriesDocumentId, Long seasonAssetId) throws MetadataException {

        ((Group)rootAsset).setSeriesDocumentId(seriesDocumentId);
        ((Group)rootAsset).setSeasonAssetId(seasonAssetId);

        //save title
        this.getMetadataManagerDAO().saveAsset(rootAsset);
    }

    /**
     * The index owner name maps to each index's TTV paths; isAssetIdIndexesInSyncWithPlugins reads
     * this map.
     */
    @Override
    public Map<String, Map<String, List<String>>> getAllIndexFields() throws MetadataException
    {
        return this.metadataManagerDAO.getAllIndexFields();
    }

    @Override
    public String createUniqueIndex(String specAlias, Collection<String> ttvPaths)
    {
        return this.metadataManagerDAO.createUniqueIndex(specAlias, ttvPaths);
    }

    @Override
    public void dropIndexes(Set<String> indexNames)
    {
        this.metadataManagerDAO.dropIndexes(indexNames);
    }

    /**
     * The unique asset-key index of this specification (named after its spec name) must index
     * exactly the TTV paths of its identifier (the asset id excluded).
     */
    @Override
    public boolean isAssetIdIndexesInSyncWithPlugins() throws MetadataException
    {
        // Builds the expected path set from the identifier's TTV paths; the asset id key is
        // removed because it is never part of a spec key.
        IdentifierBase identifier = this.getIdentifier();
        identifier.setMappingResourceUrl(this.getMappingResourceUrl());
        Set<String> expected = new HashSet<String>(identifier.getTTVPaths().values());
        expected.remove(AssetSearchKey.ASSET_ID.toString());

        // Only the first index owner whose name equals the spec name, ignoring case, is examined.
        for (Map.Entry<String, Map<String, List<String>>> spec : this.getAllIndexFields().entrySet())
        {
            if (spec.getKey().equalsIgnoreCase(this.getSpecName()))
            {
                for (List<String> xpaths : spec.getValue().values())
                {
                    // Order and duplicates are ignored: expected {/a, /b} matches an index listing
                    // /b then /a.
                    if (expected.equals(new HashSet<String>(xpaths)))
                    {
                        return true;
                    }
                }
                // The spec has indexes but none covers exactly the expected paths.
                return false;
            }
        }
        // With no indexes for this spec, it counts as in sync only when no paths are expected.
        return expected.isEmpty();
    }
}
