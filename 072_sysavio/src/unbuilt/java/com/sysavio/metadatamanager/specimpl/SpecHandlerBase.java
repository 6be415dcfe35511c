package com.sysavio.metadatamanager.specimpl;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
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
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.CriteriaBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.IRuleManager;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.ITranslator;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.metadatamanager.util.MappingFileParser;
import com.sysavio.metadatamanager.validation.Schema.SchemaValidator;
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
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/*
 * This class implements the SpecHandler interface. It provides a 'partial'
 * implementation of the interface methods. The rest of the methods are empty
 * and must be implemented by the subclasses that actually provide the required
 * functionality to handle translation of Specs to a common representation (in
 * this case TTV) and also supply appropriate Identifiers to put, get, search
 * assets in the Asset tree.
 * 
 */
public abstract class SpecHandlerBase implements ISpecHandler {
	public final static String EMPTY_STRING_VALUE = "";
	private static String SCHEMA_VALIDATOR = "SchemaValidator";
	protected MetadataManagerDAO metadataManagerDAO;
	protected AssetSearchService searchService;
	protected final Logger logger = Logger.getLogger(getClass());
	protected ITranslator toTTV;
	
	protected ITranslator fromTTV;
	
	protected URL mappingResourceUrl;
	protected Map<String, IValidator> ruleValidators;
	protected String schemaResource;
	protected Spec spec;
	
	protected String rootElementName;
	
	protected IRuleManager ruleManager;
	
	/**
	 * Keyed by lowercased asset type, holding the TTV xpaths this spec owns. It limits which
	 * fields and child assets a put may delete.
	 */
	protected Map<String, Set<String>> specSpecificTTVXpaths;
	
	protected InputStream specSpecificTTVXpathsStream;
	
	protected String alias;

	@Override
	public void setRuleManager(IRuleManager ruleManager) {
		this.ruleManager = ruleManager;
	}
	
	@Override
	public IRuleManager getRuleManager() {
		return this.ruleManager;
	}

	public Spec getSpec() {
		return spec;
	}

	public void setSpec(Spec spec) {
		this.spec = spec;
	}

	public String getSchemaResource() {
		return schemaResource;
	}

	public void setSchemaResource(String schemaResource) {
		this.schemaResource = schemaResource;
	}

	/**
	 * @return the ruleValidators
	 */
	@Override
	public Map<String, IValidator>  getRuleValidators() {
		return ruleValidators;
	}

	/**
	 * @param validators
	 *            the ruleValidators to set
	 */
	@Override
	public void setRuleValidators(Map<String, IValidator> validators) {
		this.ruleValidators = validators;
	}

	/**
	 * @return the mappingResourceUrl
	 */
	public URL getMappingResourceUrl() {
		return mappingResourceUrl;
	}

	/**
	 * @param mappingResourceUrl
	 *            the mappingResourceUrl to set
	 */
	@Override
	public void setMappingResourceUrl(URL mappingResourceUrl) {
		this.mappingResourceUrl = mappingResourceUrl;
	}

	/**
	 * @return the toTTV
	 */
	public ITranslator getToTTV() {
		return toTTV;
	}

	/**
	 * @param toTTV
	 *            the toTTV to set
	 */
	@Override
	public void setToTTV(ITranslator toTTV) {
		this.toTTV = toTTV;
	}

	/**
	 * @return the fromTTV
	 */
	public ITranslator getFromTTV() {
		return fromTTV;
	}

	/**
	 * @param fromTTV
	 *            the fromTTV to set
	 */
	@Override
	public void setFromTTV(ITranslator fromTTV) {
		this.fromTTV = fromTTV;
	}

	/**
	 * @return the metadataManagerDAO
	 */
	public MetadataManagerDAO getMetadataManagerDAO() {
		return metadataManagerDAO;
	}

	/**
	 * @param metadataManagerDAO
	 *            the metadataManagerDAO to set
	 */
	public void setMetadataManagerDAO(MetadataManagerDAO metadataManagerDAO) {
		this.metadataManagerDAO = metadataManagerDAO;
	}

	/**
	 * @return the searchService
	 */
	public AssetSearchService getSearchService() {
		return searchService;
	}

	/**
	 * @param searchService
	 *            the searchService to set
	 */
	public void setSearchService(AssetSearchService searchService) {
		this.searchService = searchService;
	}

	@Override
	public void setSpecSpecificTTVXpathsStream(
			InputStream specSpecificTTVXpathsStream) {
		this.specSpecificTTVXpathsStream = specSpecificTTVXpathsStream;
		// Format: a "[type]" header line starts a section and each following non-blank line is one
		// TTV xpath of that type. Headers are trimmed, lowercased, and stripped of every bracket,
		// e.g. "[ Title ]" becomes "title". A repeated header appends to the existing set. Xpath
		// lines are trimmed.
		BufferedReader br = new BufferedReader(new InputStreamReader(specSpecificTTVXpathsStream));
		String line;
		this.specSpecificTTVXpaths = new HashMap<String, Set<String>>();
		try {
			String type = "";
			HashSet<String> set = null;
			while ((line = br.readLine()) != null) {
				if(!line.equals("")){
					if(line.startsWith("[")){
						type = line.replaceAll("\\[", "");
						type = type.replaceAll("\\]", "");
						type = type.trim().toLowerCase();
						if (!specSpecificTTVXpaths.containsKey(type)) {
							set = new HashSet<String>();
							specSpecificTTVXpaths.put(type,
									set);
						}
					}
					else{
						this.specSpecificTTVXpaths.get(type).add(line.trim());
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public Map<String, Set<String>> getSpecSpecificTTVXpaths() {
		return this.specSpecificTTVXpaths;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.metadatamanager.spec.ISpecHandler#deleteAll()
	 */
	@Transactional
	@Override
	public List<IIdentifier> deleteAll(List<IIdentifier> ids) {
		List<IIdentifier> deletedAssetIds = new ArrayList<IIdentifier>();

		for (final IIdentifier id : ids) {
			try {
				deleteUnique(id);
				deletedAssetIds.add(id);
			} catch (Exception e) {
				// swallow and move on to the next id.
				logger.error("Error deleting asset with id: " + id.toString(),
						e);
			}
		}
		return deletedAssetIds;
	}

	@Transactional
	@Override
	public void deleteUnique(IIdentifier id) throws SearchException {
		// get the asset
		final Asset asset = id.getAsset();
		logger.debug("Deleting asset - TTV Id for: " + id.toString() + " is = "
				+ asset.getId());
		metadataManagerDAO.delete(asset);
	}

	/**
	 * Serializes the document to bytes and parses it back, so the translator receives a freshly
	 * built DOM. Any serializer, parser or I/O failure yields null, not an exception.
	 */
	private static Document kludge(Document doc) {
		if (doc == null)
			return null;

		// write it out to a buffer
		try {
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true); // so much pretty

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLSerializer serializer = new XMLSerializer(baos, format);
			serializer.serialize(doc);
			byte[] docBytes = baos.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(docBytes);

			// read into a new doc
			Document input = null;
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			input = builder.parse(bais);
			return input;
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
		return null;
	}

	@Override
	public Document get(final IIdentifier id) throws MetadataException, SearchException, TranslationException {
			return get(id, null);
	}

	public Document getWithDeletedRelationships(final IIdentifier id)
			throws MetadataException, SearchException, TranslationException {
		return get(id, null, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#getIdentifiers(org.w3c
	 * .dom.Document)
	 */
	@Transactional
	@Override
	public List<IIdentifier> getIdentifiers(Document doc)
			throws MetadataException {
		logger.debug("Trying to extract identifiers from the given document");
		List<IIdentifier> returnIdentifierList = new ArrayList<IIdentifier>();
		try {
			// convert the doc to a list of asset objects first
			List<Asset> assets = convertDocumentToAssets(doc);
			// extract id's
			if (assets != null)
				for (Asset a : assets) {
					IIdentifier identifier = extractId(a);
					returnIdentifierList.add(identifier);
				}
			return returnIdentifierList;
		} catch (Exception ex) {
			logger.error(ex);
			throw new MetadataException(ex.getMessage(), ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#put(org.w3c.dom.Document
	 * )
	 */
	@Transactional
	@Override
	public List<IIdentifier> put(Document doc) throws MetadataException {
		return put(doc, null, null, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#put(org.w3c.dom.Document
	 * , java.lang.String, java.lang.String, java.lang.String)
	 */
	@Transactional
	@Override
	public List<IIdentifier> put(Document doc, String revisionSource,
			String revisionComment, String externalRevision)
			throws MetadataException {
		logger.debug("In put()");
		RootAssetRevision rootAssetRevision = new RootAssetRevision(
				revisionSource, revisionComment, externalRevision);

		// first convert the doc to a list of assets
		boolean prune = true; // Replace put
		List<Asset> assetList = save(doc, prune, rootAssetRevision);
		List<IIdentifier> savedIdList = new ArrayList<IIdentifier>();
		for (Asset ma : assetList) {
			savedIdList.add(extractId(ma));
		}
		return savedIdList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#save(org.w3c.dom.Document
	 * )
	 */
	@Transactional
	@Override
	public List<Asset> save(Document doc) throws MetadataException {
		boolean prune = true; // default replace, not incremental save
		return save(doc, prune, new RootAssetRevision());
	}

	private List<Asset> save(Document doc, boolean prune,
			RootAssetRevision rootAssetRevision) throws MetadataException {
		// first convert the doc to a list of assets
		List<Asset> assets = convertDocumentToAssets(doc);
		// first create or update the asset trees
		return mergeSaveAssets(assets, prune, rootAssetRevision, false, false);
	}

	private List<Asset> convertDocumentToAssets(Document doc)
			throws MetadataException {
		Document convertedDoc = null;
		try {
			convertedDoc = getToTTV().translate(doc);
		} catch (TranslationException e) {
			logger.error(e);
			throw new MetadataException(e.getMessage(), e);
		}
		// now convert the doc into a tree of assets to create or update
		List<Asset> assets = new Binder().bind(convertedDoc);
		return assets;
	}

	/**
	 * Drives a whole save. First, each top-level asset is checked for duplicate ids within its own
	 * tree only. Second, revision mode is chosen. Third, assets are merged. Finally each resulting
	 * Group gets its revision bookkeeping and is saved.
	 */
	protected List<Asset> mergeSaveAssets(List<Asset> toBeMergedAssets,
			boolean prune, RootAssetRevision rootAssetRevision,
			boolean isRollback, boolean saveAsDraft) throws MetadataException {
		List<Asset> assetList = new ArrayList<Asset>();

		// If a root level asset is already a draft, no need to create a new
		// revision.
		boolean createRevision = true;
		rootAssetRevision.setDraft(saveAsDraft);

		// check for duplicates
		for (Asset asset : toBeMergedAssets) {
			Set<String> criteriaValueSet = new HashSet<String>();
			checkDuplicateChildItems(asset, criteriaValueSet);
		}
		
		// Check if the root asset group for this input doc is in draft state.
		for (Asset asset : toBeMergedAssets) {
			try {
				TTVId existingTTVId = getTTVId(asset, null);

				Asset existingAsset = null;
				if (existingTTVId != null) {
					try {
						existingAsset = getMetadataManagerDAO()
								.getAssetFromCurrentSession(existingTTVId,
										0, true, true);
					} catch (InvalidRevisionException e) {
						// can't be here
						logger.error("Unable to get latest Asset with TTVid: "
								+ existingTTVId, e);
						throw new SearchException("Invalid Revision");
					}
				}

				if (existingAsset instanceof Group) {
					RootAssetRevision existingRootAssetRevision = ((Group) existingAsset)
							.getLatestRootAssetRevision();
					if (existingRootAssetRevision.isDraft()) {
						// should only contain one group asset, even though
						// it's a list object
						createRevision = false;
					}
				}
			} catch (SearchException e) {
				logger.info(e.getMessage());
			}
		}

		List<Asset> mergedAssets;
		try {
			// now save those assets to back-end tables
			mergedAssets = mergeAssets(toBeMergedAssets, prune,
					createRevision);
			
		} catch (SearchException e) {
			logger.error(e);
			throw new MetadataException(e.getMessage(), e);
		}

		for (Asset ma : mergedAssets) {
			assetList.add(ma);
			if (ma instanceof Group) {
				Group group = (Group) ma;

				// Unchanged groups: a draft save still bumps the number by 1. A rollback bumps it
				// too. A normal save skips them, so they are returned but not saved again.
				if (createRevision) {
					if (saveAsDraft && !group.isRevisionNumberUpdated()) {
						// Group didn't change, but requested to save as draft,
						// increase its RevisionNumber by 1.
						logger.info("Saving group(" + group.getId()
								+ "), from non-draft to draft,"
								+ " increment RooAssetRevision by 1,"
								+ " although no changes are made.");
						group.setLatestRevisionNumber(group
								.getLatestRevisionNumber() + 1);
					} else if (!isRollback && !group.isRevisionNumberUpdated()) {
						// this is only checked for non-rollback save.
						logger.info("No new changes made to Asset:" + group
								+ ", abort saving a new revision!");
						continue;
					} else if (isRollback
							&& !group.isRevisionNumberUpdated()) {
						// Rollback case and revision number doesn't change.
						group.setLatestRevisionNumber(group
								.getLatestRevisionNumber() + 1);
					} else {
						// Group saved, revision number is changed, normal
						// cases.
					}

					group.addRootAssetRevision(rootAssetRevision);
				} else {
					// update revision as draft
					RootAssetRevision existingRootAssetRevision = group
							.getLatestRootAssetRevision();
					existingRootAssetRevision.setDraft(saveAsDraft);
				}

				getMetadataManagerDAO().saveAsset(group);
			}
		}
		return assetList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#incrementalSave(org.w3c
	 * .dom.Document)
	 */
	@Transactional
	@Override
	public List<Asset> incrementalSave(Document doc) throws MetadataException {
		boolean prune = false; // incremental save (not put)
		return save(doc, prune, new RootAssetRevision());
	}

	@Override
	public List<ValidationError> validateSchema(Document doc) {
		SchemaValidator validator = new SchemaValidator(
				this.getSchemaValidatorName(), schemaResource);
		return validator.validate(doc);
	}

	/**
	 * Order matters. Base errors overridden by the rule set are dropped first, then the errors
	 * from a schematron built from the same rule set are added.
	 */
	@Override
	public List<ValidationError> customValidate(Document doc, IValidator baseRules,
			String ruleSet) {
		List<ValidationError> errors = baseRules.validate(doc);
		Map<String, Boolean> ruleMap = ruleManager.getRuleSet(ruleSet);
		errors = removeOverridenErrors(errors, ruleMap);
		errors.addAll(addRequiredErrors(doc, ruleMap));

		return errors;
	}

	private List<ValidationError> addRequiredErrors(Document doc,
			Map<String, Boolean> ruleMap) {
		InputStream is = CustomSchematronBuilder.buildSchematron(ruleMap);
		IValidator customValidator = new SchematronValidator("custom", is);
		return customValidator.validate(doc);
	}

	private List<ValidationError> removeOverridenErrors(
			List<ValidationError> errors, Map<String, Boolean> ruleMap) {
		List<ValidationError> toDelete = new ArrayList<ValidationError>();

		for (ValidationError ve : errors) {
			// Only ERR-02 errors can be overridden, and only when their location matches a key of
			// the rule set, whatever the key's Boolean value.
			if (ve.getErrorCode().equals("ERR-02") && errorFoundInMap(ve, ruleMap)) {
				toDelete.add(ve);
			}
		}
		for (ValidationError ve : toDelete) {
			errors.remove(ve);
		}

		return errors;
	}

	private boolean errorFoundInMap(ValidationError ve,
			Map<String, Boolean> ruleMap) {
		// Compare xpaths without attributes or indices
		for (Map.Entry<String, Boolean> entry : ruleMap.entrySet()) {
			try {
				if (compareXPaths(entry.getKey(),
						ve.getErrorLocation() + '/' + ve.getErrorFields().get(0))) {
					return true;
				}
			} catch (IndexOutOfBoundsException e) {
				continue;
			}
		}
		return false;
	}
	
	private boolean compareXPaths(String string1, String string2) {
		String str1 = string1.replaceAll("\\[[0-9]*\\]|@", "");
		String str2 = string2.replaceAll("\\[[0-9]*\\]|@", "");
		return str1.equals(str2);
	}

	/**
	 * Returns only the base errors located at xpath, ignoring indices and '@'; errors without
	 * fields are skipped.
	 */
	@Override
	public List<ValidationError> validateField(Document doc,
			IValidator baseRules, String xpath) {
		List<ValidationError> errors = baseRules.validate(doc);
		List<ValidationError> results = new ArrayList<ValidationError>();
		
		for (ValidationError ve : errors) {
			try {
				if (compareXPaths(xpath,
						ve.getErrorLocation() + '/' + ve.getErrorFields().get(0))) {
					results.add(ve);
				}
			} catch (IndexOutOfBoundsException e) {
				continue;
			}
		}
		
		return results;
	}

	/**
	 * The validator name is the spec's string form followed by "SchemaValidator".
	 */
	private String getSchemaValidatorName() {
		return this.getSpec().toString() + SCHEMA_VALIDATOR;
	}

	/**
	 * Only Groups can be merged; an Item at the top level aborts the whole call. With
	 * createRevision, the next revision is the existing latest plus 1, e.g. latest 4 gives 5.
	 * Otherwise nextRevision is null and edits are applied without a new revision.
	 */
	private List<Asset> mergeAssets(List<Asset> assets, boolean prune,
			boolean createRevision) throws SearchException, MetadataException {
		Iterator<Asset> assetIter = assets.iterator();
		List<Asset> mergedAssets = new ArrayList<Asset>();
		// while there are more assets to be created, go in a loop
		while (assetIter.hasNext()) {
			Asset currAsset = assetIter.next();
			currAsset = AssetUtil.deleteEmptyFields(currAsset);

			if (currAsset instanceof Group) {
				// prepare getting a fresh revision id if a new revision is
				// required or set the next revision to null if create
				// revision is not required
				NextRevision nextRevision = new NextRevision();
				/*
				 * get the id of the 'top-level' asset that (is incoming and)
				 * needs merging
				 */
				TTVId existingTTVId = getTTVId(currAsset, null);

				// Runs before merging, so a conflicting id from another spec stops the save before
				// anything is changed.
				ifNonPrimarySpecIDExisting(existingTTVId, currAsset, null);
				Asset mergedAsset = currAsset;
				// don't bother merging if the asset doesn't exist yet
				if (existingTTVId != null) {
					Asset existingAsset = getMetadataManagerDAO().getAsset(
							existingTTVId, false, true);
					if (createRevision) {
						// increment existing revision number for the
						// existing Asset
						nextRevision.setRevisionNumber(existingAsset
								.getLatestRevisionNumber() + 1);
					}else{
						// updating output parameter, nextRevision to null
						nextRevision = null;
					}
					
					// get back a merged tree that can then be added to the list
					// for processing (creating/updating) in the 'core'
					mergedAsset = mergeAsset(currAsset, existingAsset,
							prune, nextRevision);
				} else{
					AssetUtil.copyFieldsToFieldRevisions(mergedAsset, nextRevision);
				}

				mergedAssets.add(mergedAsset);
			} else {
				throw new MetadataException(
						"Adding an ITEM is not supported yet! Add a Group");
			}
		}

		return mergedAssets;
	}

	/**
	 * Every other registered handler looks the asset up with its own id fields. A hit is rejected
	 * if this spec found nothing, or if this spec found a different TTVId. For example, primary
	 * null with another spec's id 12 throws, and primary 7 with another's 12 throws; primary 7
	 * with 7 passes.
	 */
	private void ifNonPrimarySpecIDExisting(TTVId primarySpecTTVId,
			Asset currAsset, Asset rootAsset) throws SearchException {
		Map<String, ISpecHandler> handlers = SpecHandlerFactory.getHandlers();
		String primarySpec = spec.toString();

		Map<String, TTVId> specTTVIdMap = new HashMap<String, TTVId>();
		specTTVIdMap.put(primarySpec, primarySpecTTVId);

		for (String specName : handlers.keySet()) {

			if (!specName.equalsIgnoreCase(spec.toString())) {
				ISpecHandler iSpecHandler = handlers.get(specName);
				TTVId existingTTVId = iSpecHandler.getTTVId(currAsset,
						rootAsset);
				if (existingTTVId != null
						// NO primary TTV ID is found, an existing non primary
						// TTV ID is found, not acceptable since every asset has
						// a primary TTV Id
						&& (primarySpecTTVId == null ||
								// primary TTV ID is found, and the non primary
								// TTV ID is different, not acceptable since an
								// asset can't map to two different asset trees
								primarySpecTTVId != null
								&& !primarySpecTTVId.equals(existingTTVId))) {
					throw new SearchException(
							"Multiple assets found, for primary spec( "
									+ spec.toString()
									+ "), the TTVID is: "
									+ primarySpecTTVId
									+ "; for non-primary spec( " + specName
									+ "), the TTVID is: " + existingTTVId);
				}
			}
		}
	}

	/**
	 * Merge runs before prune, so pruning compares the incoming tree against the already merged
	 * existing tree.
	 */
	protected Asset mergeAsset(Asset newAsset, Asset oldAsset, boolean prune,
			NextRevision nextRevision) throws SearchException {
		// asset in memory containing relevant fields from actual xml
		// doc
		// asset in db containing all fields pertaining to this asset
		Asset rootAsset = oldAsset;
		oldAsset = mergeAndAddIncomingIntoExistingAsset(newAsset, oldAsset,
				rootAsset, nextRevision);
		if (prune)
			oldAsset = pruneExistingAssetTree(newAsset, oldAsset, nextRevision);
		return oldAsset;
	}

	protected Asset mergeAndAddIncomingIntoExistingAsset(Asset newAsset,
			Asset oldAsset, Asset rootAsset, NextRevision nextRevision)
			throws SearchException {
		// Same instance means there is nothing to merge into itself.
		if (newAsset == oldAsset) {
			return oldAsset;
		}
		String assetType = getAssetType(newAsset);
		mergeFields(newAsset, oldAsset, assetType, nextRevision);
		for (Relation newRelation : newAsset.getRelations()) {
			Asset newTargetAsset = newRelation
					.getTargetAsset();
			if (requireSpecSpecificMerging(getAssetType(newTargetAsset))){
				specSpecificMerging(oldAsset, nextRevision, newRelation,
						newTargetAsset);
			} else {
				// merge the target asset into the existing one, or add it
				// as a new child
				mergeExistingTargetAsset(newTargetAsset, rootAsset, oldAsset,
						nextRevision);
			}
		}

		return oldAsset;
	}

	/**
	 * With a null nextRevision, children are attached under the parent's current latest revision
	 * number. A child found in memory or in the database is merged recursively. A brand-new child
	 * is attached as is and not recursed into.
	 */
	protected void mergeExistingTargetAsset(Asset newTargetAsset,
			Asset rootAsset, Asset oldAsset, NextRevision nextRevision)
			throws SearchException {
		NextRevision currentAssetRevision = null;
		if(nextRevision == null){
			currentAssetRevision = new NextRevision();
			currentAssetRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
		}
		boolean ifExistingTargetAsset = true;
		// search in memory
		Asset existingTargetAsset = searchTargetAssetInMemory(
				newTargetAsset, rootAsset, oldAsset);
		// not found in memory
		if (null == existingTargetAsset) {
			// search in db
			TTVId existingTtvId = getTTVId(newTargetAsset,
					rootAsset);
			// found in db
			if (existingTtvId != null) {
				existingTargetAsset = getMetadataManagerDAO()
						.getAsset(existingTtvId, false, true);
				if(nextRevision == null)
					oldAsset.addChild(existingTargetAsset, currentAssetRevision, false);
				else
					oldAsset.addChild(existingTargetAsset, nextRevision, false);
			} // not found in db
			else {
				ifExistingTargetAsset = false;
				// this is definitely a new asset to be added to the
				// parent asset, so add the child asset
				// received in memory in the input xml doc to
				// the tree
				if(nextRevision == null)
					oldAsset.addChild(newTargetAsset, currentAssetRevision, true);
				else
					oldAsset.addChild(newTargetAsset, nextRevision, true);
			}
		}
		if (ifExistingTargetAsset) {
			mergeAndAddIncomingIntoExistingAsset(newTargetAsset,
					existingTargetAsset, rootAsset, nextRevision);
			// For running revision, need to update the highest one of
			// any root child level.
			if(nextRevision != null && existingTargetAsset.isRevisionNumberUpdated())
				oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
		}
	}

	protected Asset searchTargetAssetInMemory(Asset newTargetAsset,
			Asset rootAsset, Asset oldAsset) {
		// look up the incoming target asset by its id fields in the
		// existing tree
		SearchCriteria criteria = prepareSearchPathById(newTargetAsset
				.getFields());
		Asset targetAsset = oldAsset.getAsset(criteria);
		return targetAsset;
	}

	protected void specSpecificMerging(Asset oldAsset,
			NextRevision nextRevision, Relation newRelation, Asset targetAsset) {
		// need to be implemented in subclasses.
	}
	
	protected void specSpecificMergingNoSave(Asset oldAsset,
			 Relation newRelation, Asset targetAsset) {
		// need to be implemented in subclasses.
	}
	
	/**
	 * Only persisted children (id > 0) of types this spec owns are candidates. Children of other
	 * specs are never pruned. A child missing from the incoming tree loses its relation, while a
	 * matched child is pruned recursively before its parent's relations are removed.
	 */
	protected Asset pruneExistingAssetTree(Asset newAsset, Asset oldAsset,
			NextRevision nextRevision) throws SearchException {

		ArrayList<Relation> oldRelationsToBeDeleted = new ArrayList<Relation>();
		List<Asset> children = new ArrayList<Asset>();
		// now iterate through the OLD list of relations and
		// identify oldRelationsToBeDeleted whose id fields are missing
		// in the new list OR for which the values are different field
		for (Relation oldRelation : oldAsset.getRelations()) {
			Asset oldTargetAsset = oldRelation.getTargetAsset();
			// prune only persisted
			if (oldTargetAsset.getTTVId().getId() > 0) {
				String oldTargetAssetType = this.getAssetType(oldTargetAsset);
				// prune only this spec type
				if (!isAssetTypePartOfSpec(oldTargetAssetType)) {
					continue;
				}

				Asset newTargetAsset = searchNewTargetAsset(oldTargetAssetType,
						newAsset, oldTargetAsset);

				// target asset not found (in the new doc) so add it to
				// oldRelationsToBeDeleted
				if (null == newTargetAsset) {
					oldRelationsToBeDeleted.add(oldRelation);
				} else {
					// target asset is found (in the new doc) so process the
					// fields
					// of the child in question recursively, send children in a
					// list
					// to be iterated over later
					Asset recursiveCall = pruneExistingAssetTree(
							newTargetAsset, oldTargetAsset, nextRevision);
					children.add(recursiveCall);
				}
			}
		}
		removeOldRelations(oldAsset, nextRevision, oldRelationsToBeDeleted);

		// For running revision, need to update the highest one of any root
		// child level.
		for (Asset childPlease : children) {
			// A child that reached the running revision carries that number up to this parent.
			if(nextRevision != null && childPlease.getLatestRevisionNumber() >= nextRevision.getRevisionNumber())
				oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
		}
		return oldAsset;
	}

	/**
	 * The first incoming child matching all id fields of the old child wins.
	 */
	protected Asset searchNewTargetAsset(String oldTargetAssetType,
			Asset newAsset, Asset oldTargetAsset) {
		Asset newTargetAsset = null;

		if (!requireSpecSpecificSearchForPruning(oldTargetAssetType)) {
			// get the search criteria based on the id fields of the
			// old target asset
			SearchCriteria crit = prepareSearchPathById(oldTargetAsset
					.getFields());
			// find the new target asset matching the criteria
			for (Relation rel : newAsset.getRelations()) {
				Asset currentTargetAsset = rel.getTargetAsset();
				List<Field> fields = currentTargetAsset
						.getFields();
				if (isSearchCriteriaPresent(crit, fields)) {
					newTargetAsset = currentTargetAsset;
					break;
				}
			}
		} else {
			newTargetAsset = specSpecificSearchForPruning(oldTargetAssetType,
					newAsset, oldTargetAsset);
		}
		return newTargetAsset;
	}

	protected boolean isAssetTypePartOfSpec(String assetType) {
		return specSpecificTTVXpaths.containsKey(assetType.toLowerCase());
	}

	/**
	 * With a null nextRevision the deletion is stamped with the current latest revision and the
	 * parent's number is left alone. Otherwise the parent moves to the new revision, but only if
	 * something was removed.
	 */
	protected void removeOldRelations(Asset oldAsset,
			NextRevision nextRevision,
			ArrayList<Relation> oldRelationsToBeDeleted) throws SearchException {
		boolean createRevision = (nextRevision != null);
		if(!createRevision){
			nextRevision = new NextRevision();
			nextRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
		}
		for (Relation oldRelationToBeDeleted : oldRelationsToBeDeleted) {
			// mark the relation as deleted in this revision and drop the
			// fields of its target asset
			oldRelationToBeDeleted.setDeleteRevision(nextRevision.getRevisionNumber());
			List<Field> oldTargetAssetFields = oldRelationToBeDeleted.getTargetAsset().getFields();
			// Removing a list from itself empties it, so the target of a deleted relation keeps no
			// fields.
			oldTargetAssetFields.removeAll(oldTargetAssetFields);	
		}
		if(oldRelationsToBeDeleted.size() > 0 && createRevision)
			oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
	}

	protected Asset specSpecificSearchForPruning(String assetType,
			Asset newAsset, Asset oldTargetAsset) {
		return null;
	}

	protected boolean requireSpecSpecificSearchForPruning(String assetType) {
		return false;
	}
	
	protected boolean requireSpecSpecificMerging(String assetType) {
		return false;
	}

	/**
	 * Anything that is not a Group after unwrapping must be an Item, or the cast fails.
	 */
	protected String getAssetType(Asset targetAsset) {
		String assetType = "";
		targetAsset = new AssetUtil().unWrap(targetAsset);
		if (targetAsset instanceof Group) {
			Group g = (Group) targetAsset;
			assetType = g.getType();
		} else {
			Item i = (Item) targetAsset;
			assetType = i.getType();
		}
		return assetType;
	}

	/**
	 * Every criterion must match a field with the exact xpath and equal value. Empty criteria
	 * match any field list.
	 */
	protected boolean isSearchCriteriaPresent(SearchCriteria criteria,
			List<Field> fields) {

		Iterator<Map.Entry<String, String>> entryIterator = criteria.entrySet()
				.iterator();
		boolean fieldsFound = true;
		while (entryIterator.hasNext()) {
			Map.Entry<String, String> entry = entryIterator.next();
			String xpath = entry.getKey();
			String value = entry.getValue();
			fieldsFound = false;
			for (Field f : fields) {
				if (f.getTtvXPath().equals(xpath)) {
					if (f.getValue().equals(value)) {
						fieldsFound = true;
						break;
					}
				}
			}
			if (!fieldsFound) {
				// stop processing and return to calling method..
				return false;
			}
		}
		return true;
	}

	/**
	 * Without a root, the search is limited to root-level assets. With a root, only matches whose
	 * root has that id count. Id fields absent from the asset produce no search terms, giving
	 * null. More than one match throws rather than picking one.
	 */
	@Override
	public TTVId getTTVId(final Asset asset, final Asset rootAsset)
			throws SearchException {
		final SearchCriteria criteria = prepareSearchPathById(asset.getFields());
		if (rootAsset == null) {
			criteria.put("rootlevel", "true");
		}
		final com.sysavio.workflow.util.SearchCriteria crit = CriteriaBuilder
				.buildFieldRevisionSearchCriteria(criteria, false);
		if (crit.getSearchList().size() == 0)
			return null; // will happen if non-key fields are passed

		try {
			final List<TTVId> ids = new ArrayList<TTVId>();
			// search the FieldRevisions table to find matches
			Collection<Asset> assets = searchService.search(crit);
			if (rootAsset == null) {
				for (final Asset a : assets) {
					ids.add(a.getTTVId());
				}
			} else {
				if (assets == null || assets.size() == 0) {
					return null;
				}
				final long rootId = rootAsset.getId();
				/*
				 * iterate over the returned assets and keep only those that
				 * belong to the given root.
				 */
				for (final Asset a : assets) {
					if (a.getRoot() != null && a.getRoot().getId() == rootId)
						ids.add(a.getTTVId());
				}
			}
			if (ids.size() > 1) {
				throw new SearchException("Multiple assets with spec Id: "
						+ criteria.toString() + " were found.");
			}
			return ids.size() == 1 ? ids.get(0) : null; // return null if zero
			// results returned
		} catch (final SearchException e) {
			throw e;
		}
	}

	/**
	 * The key is the id values concatenated in id-path order. An asset whose key is empty is
	 * skipped together with its whole subtree, since recursion happens only after the check. The
	 * set is shared across the tree, so duplicates are found at any depth.
	 */
	@Override
	public void checkDuplicateChildItems(final Asset asset,
			Set<String> criteriaValueSet) throws MetadataException {
		final SearchCriteria criteria = prepareSearchPathById(asset.getFields());

		StringBuffer criteriaValueSB = new StringBuffer();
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

		if (criteriaValueSet.contains(criteriaValueStr))
			throw new MetadataException("Multiple assets with spec Id: "
					+ criteria.toString() + " were found.");
		else
			criteriaValueSet.add(criteriaValueStr);

		for (Relation relation : asset.getRelations())
			checkDuplicateChildItems(relation.getTargetAsset(), criteriaValueSet);
	}

	/**
	 * The mapping file is reread on every call, and any unmapped field aborts with
	 * RuntimeException.
	 */
	protected Map<String, String> translate(List<String> fields) {
		Map<String, String> fieldXpaths = new HashMap<String, String>();
		Map<String, String> fieldMappings = MappingFileParser
				.readFieldMapping(this.getMappingResourceUrl());
		for (String field : fields)
			if (fieldMappings.containsKey(field))
				fieldXpaths.put(field, fieldMappings.get(field));
			else
				throw new RuntimeException("Cannot map field: " + field
						+ " to TTV equivalent.");
		return fieldXpaths;
	}

	/**
	 * Every id path appears in the result; a path missing from the fields gets "". A criterion
	 * holding "" therefore only matches a field whose value is empty.
	 */
	public SearchCriteria prepareSearchPathById(List<Field> fields) {
		SearchCriteria criteria = new SearchCriteria();
		IdentifierBase identifer = getIdentifier();
		identifer.setMappingResourceUrl(getMappingResourceUrl());
		Map<String, String> idPaths = identifer.getTTVPaths();
		Iterator<Map.Entry<String, String>> pathIter = idPaths.entrySet().iterator();
		while (pathIter.hasNext()) {
			boolean isEntryFound = false;
			Map.Entry<String, String> entry = pathIter.next();
			for (Field f : fields) {
				if (f.getTtvXPath().equals(entry.getValue())) {
					isEntryFound = true;
					criteria.put(entry.getValue(), f.getValue());
					break;
				}
			}
			// id paths missing from the fields are searched with an empty value
			if (!isEntryFound) {
				criteria.put(entry.getValue(), "");
			}
		}
		return criteria;
	}

	/**
	 * Only old fields whose xpath this spec owns for the asset type can be deleted; fields written
	 * through other specs stay untouched. When nextRevision is null, removed field revisions are
	 * dropped outright with no history. Otherwise they are marked deleted in the next revision.
	 * The plain field list is always trimmed directly.
	 */
	public void mergeFields(Asset newAsset, Asset oldAsset,
			String assetType, NextRevision nextRevision) {

		/*
		 * incoming is the new tree to be added to the bus, so it shouldn't have
		 * any 'new' fields and shouldn't matter anyway whether we preserve or
		 * not those fields, we just iterate over the older aseet's fields to
		 * find fields which have now been removed. and if they have been
		 * removed, we should remove those from their places in the older asset
		 */
		List<Field> oldFields = oldAsset.getFields();
		List<FieldRevision> oldFieldRevisions = oldAsset.getFieldRevisions();

		List<FieldRevision> toBeDeletedFieldRevisions = new ArrayList<FieldRevision>();
		List<Field> toBeDeletedFields = new ArrayList<Field>();

		// compare only (this spec representative) fields only
		toBeDeletedFieldRevisions = getToBeDeleted(newAsset.getFieldsMap(),
				oldAsset.getFieldRevisions(), assetType);
		
		if (nextRevision == null) {
			// Not create new revisions, delete fields without preserving history revision
			oldFieldRevisions.removeAll(toBeDeletedFieldRevisions);
		}else if(toBeDeletedFieldRevisions != null && toBeDeletedFieldRevisions.size() > 0){
			// Create new revisions for those deleted fields
			removeFieldRevisions(oldAsset, toBeDeletedFieldRevisions, nextRevision);
		}

		// compare only (this spec representative) fields only
		toBeDeletedFields = getToBeDeleted(newAsset.getFieldsMap(), oldFields,
				assetType);
		oldFields.removeAll(toBeDeletedFields);

		updateExistingFields(newAsset, oldAsset, nextRevision);
	}

	/**
	 * A changed value either gets a new FieldRevision stacked on the old one (nextRevision given)
	 * or overwrites the old revision in place (nextRevision null). A field with no prior revision
	 * is added with delete revision 0. Its add revision is the next revision, or the asset's
	 * current latest one when nextRevision is null. The Field list is then updated separately, so
	 * both collections end up holding the new value. newField.getValue() must not be null.
	 */
	protected void updateExistingFields(Asset newAsset, Asset oldAsset,
			NextRevision nextRevision) {

		List<Field> newFields = newAsset.getFields();

		if (newFields != null)
			for (Field newField : newFields) {
				// Handle FieldRevisions First
				FieldRevision oldFieldRevision = getFieldForXpathAndIndex(
						oldAsset.getFieldRevisionsMap(),
						newField.getTtvXPath(), newField.getIndices());
				if (oldFieldRevision != null) {
					if (!newField.getValue().equals(oldFieldRevision.getValue())) {
						if (nextRevision != null) {
							FieldRevision newFieldRevision = new FieldRevision(
									oldFieldRevision, nextRevision);
							newFieldRevision.setValue(newField.getValue());
							oldAsset.addFieldRevision(newFieldRevision,
									nextRevision);
						}else
							oldFieldRevision.setValue(newField.getValue());
					}
				}
				// A newly added field
				else{
					if (nextRevision == null) {
						NextRevision tempNextRevision = new NextRevision();
						tempNextRevision.setRevisionNumber(oldAsset.getLatestRevisionNumber());
						
						FieldRevision newf = new FieldRevision(newField,
								tempNextRevision);
						newf.setDeleteRevision(0);
						newf.setAddRevision(tempNextRevision.getRevisionNumber());
						newf.setRevisionNumber(tempNextRevision
								.getRevisionNumber());
						oldAsset.addFieldRevision(newf, tempNextRevision);
					} else {
						FieldRevision newf = new FieldRevision(newField,
								nextRevision);
						newf.setDeleteRevision(0);
						newf.setAddRevision(nextRevision.getRevisionNumber());
						newf.setRevisionNumber(nextRevision
								.getRevisionNumber());
						oldAsset.addFieldRevision(newf, nextRevision);
					}
				}

				// Handle Fields then
				Field oldField = getFieldForXpathAndIndex(
						oldAsset.getFieldsMap(), newField.getTtvXPath(),
						newField.getIndices());

				if (oldField != null) {
					oldField.setValue(newField.getValue());
				} else {
					Field newf = new Field(newField);
					oldAsset.addField(newf);
				}
			}
	}

	protected <T extends IField> T getFieldForXpathAndIndex(
			Map<String, T> iFieldsMap, String xpath, List<Integer> indices) {
		// Maps must be keyed the same way: the xpath followed by the List string form of the
		// indices, e.g. "/a/b" with [0, 2] gives "/a/b[0, 2]".
		return iFieldsMap.get(xpath + indices);
	}

	@Override
	public Document get(final IIdentifier id, String revision)
			throws MetadataException, SearchException, TranslationException {
		return get(id, revision, true);
	}

	public Document get(final IIdentifier id, String revision,
			boolean filterRevisions) throws MetadataException, SearchException,
			TranslationException {
		logger.debug("In get(id, revision)");
		// start with the id
		TTVId assetId = id.getAssetTTVId();
		/*
		 * assetId is null ==> asset not found using the id criteria
		 */
		Document assetDoc = getRevision(assetId, revision, true, filterRevisions);
		return assetDoc;
	}

	/**
	 * A null from kludge is passed straight to the translator.
	 */
	protected Document getRevision(TTVId ttvId, String revision,
			boolean isForReadOnly, boolean filterRevisions) throws SearchException,
			TranslationException {
		// get the tree starting with the 'top-level' asset, up to the
		// assets provided in the id list
		Asset asset = getAssetTree(ttvId, revision, isForReadOnly, filterRevisions);
		// prepare the document based on the asset tree
		Document tree = (new Binder()).bind(asset);
		// now dump out the tree in the format that it was saved in,
		// using the inverse translator
		Document assetDoc = getFromTTV().translate(kludge(tree)); // get the
		// transaltion right
		return assetDoc;
	}

	/* Versioning Support: */

	// get the base revision number by splitting user inputed revision string
	// to an integer number.
	protected int parseThenGetInternalRevisionNumber(String revision)
			throws SearchException {
		int internalRevisionNumber = 0;
		int delimiterIndex = revision
				.lastIndexOf(Asset.EXTERNAL_INTERNAL_REVISION_DELIMITER);

		if (delimiterIndex < 0
				|| delimiterIndex == (revision.length() - 1))
			throw new SearchException("Revision: " + revision
					+ " is not in the format of "
					+ RootAssetRevision.REVISION_FORMAT);

		String revisionNum = revision.substring(delimiterIndex + 1);
		try {
			internalRevisionNumber = Integer.parseInt(revisionNum);
		} catch (NumberFormatException e) {
			throw new SearchException("Revision: " + revision
					+ " is not in the format of "
					+ RootAssetRevision.REVISION_FORMAT);
		}

		return internalRevisionNumber;
	}

	/**
	 * Returns everything before the last delimiter; a leading delimiter gives an empty string.
	 */
	protected String parseThenGetExternalRevisionNumber(String revision)
			throws SearchException {
		String externalRevision = null;

		int delimiterIndex = revision
				.lastIndexOf(Asset.EXTERNAL_INTERNAL_REVISION_DELIMITER);

		if (delimiterIndex < 0)
			throw new SearchException("Revision: " + revision
					+ " is not in the format of "
					+ RootAssetRevision.REVISION_FORMAT);

		externalRevision = revision.substring(0, delimiterIndex);

		// if externalRevision is null, replace it with empty string.
		if (externalRevision == null)
			externalRevision = EMPTY_STRING_VALUE;

		return externalRevision;
	}

	/**
	 * Only top-level Group assets have revisions; it is reloaded before its revisions are read.
	 */
	@Override
	public List<RootAssetRevision> getRevisions(IIdentifier id)
			throws MetadataException, SearchException, TranslationException {
		// get the list of versions based on a 'incoming' asset id
		Asset asset = id.getAsset();
		// cast it to 'group' and return the versions if not null
		if (asset instanceof Group) {
			asset = metadataManagerDAO.getAsset(asset.getTTVId(), true, true);
			Group group = (Group) asset;
			return group.getRevisions();
		}
		// else throw exception
		throw new MetadataException("Asset identified by input id: " + id
				+ " is not a top-level asset!");
	}

	protected Asset findAsset(Asset searchCandidate, List<Asset> searchTargets) {
		SearchCriteria crit = prepareSearchPathById(searchCandidate
				.getFields());
		boolean assetFound = false;
		for (final Asset searchTarget : searchTargets) {
			List<Field> fields = searchTarget.getFields();
			assetFound = isSearchCriteriaPresent(crit, fields);
			if (assetFound) {
				return searchTarget;
			}
		}
		return null;
	}

	/**
	 * With no revision, 0 is passed to the DAO. A given revision must parse to at least 1. A
	 * revision the DAO rejects is reported as SearchException.
	 */
	protected Asset getAssetTree(TTVId ttvId, String revision,
			boolean isForReadOnly, boolean filterRevisions) throws SearchException {
		int internalRevisionNumber = 0;

		if (revision != null) {
			internalRevisionNumber = parseThenGetInternalRevisionNumber(revision);

			// make sure that externalRevision number in the human readable form
			// starts with 1
			if (internalRevisionNumber <= 0)
				throw new SearchException("Version: " + revision
						+ " is invalid, please provide a valid version.");
		}

		try {
			Asset asset = metadataManagerDAO.getAsset(ttvId,
					internalRevisionNumber, isForReadOnly, filterRevisions);
			return asset;
		} catch (InvalidRevisionException e) {
			// convert to SearchException when asset with specified revision is
			// not found!
			throw new SearchException("Version: " + revision
					+ " is invalid, please provide a valid version.");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#rollBackToRevision(com
	 * .sysavio.metadatamanager.specimpl.ttv.TTVId, String)
	 */
	@Override
	public Document rollBackToRevision(TTVId ttvId, String revision)
			throws MetadataException, SearchException, TranslationException,
			InvalidRevisionException {
		verifyVersionNumber(ttvId, revision);
		Asset oldAsset = getAssetTree(ttvId, revision, true, true);
		List<Asset> toBeMergedAssets = new ArrayList<Asset>();
		toBeMergedAssets.add(oldAsset);

		// TODO use the right source and comment
		RootAssetRevision rootAssetRevision = new RootAssetRevision("test",
				"Rollback to revision " + revision,
				parseThenGetExternalRevisionNumber(revision));

		// ignore those Asset without detailed change history, and always create
		// new revisions
		mergeSaveAssets(toBeMergedAssets, true, rootAssetRevision, true, false);

		return getRevision(ttvId, null, true, true);
	}

	// rollback to the latest revision is not allowed.
	private void verifyVersionNumber(TTVId ttvId, String revision)
			throws SearchException, InvalidRevisionException {

		Asset oldAsset = getAssetTree(ttvId, null, true, true);

		if (revision.equalsIgnoreCase(oldAsset.getVersion())) {
			// throw InvalidRevisionException when attempt to roll back to latest
			// version!
			throw new InvalidRevisionException(
					"Can't rollback to latest version: " + revision
							+ ", please try a different version.");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.metadatamanager.spec.ISpecHandler#save(org.w3c.dom.Document
	 * , java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public List<Asset> save(Document doc, String revisionSource,
			String revisionComment, String externalRevision)
			throws MetadataException {
		return null;
	}

	/**
	 * Matches on the exact root element name; any other document gives null.
	 */
	@Override
	public Spec getSpecName(Document doc) {
		String name = doc.getDocumentElement().getNodeName();
		if (name.equals(this.rootElementName))
			return this.spec;

		return null;
	}

	/**
	 * Old fields outside this spec's xpaths are kept and only logged.
	 */
	protected <N extends IField, O extends IField> List<O> getToBeDeleted(
			Map<String, N> newFieldsMap, List<O> oldFields, String assetType) {
		List<O> toBeDeletedFields = new ArrayList<O>();

		if (oldFields != null) {
			for (O oldField : oldFields) {
				// check to see if we should even consider this field
				// if this is not a part of the spec's TTV fields,
				// should we remove it...? won't it be confusing to
				// the user if an API on one spec removes ALL the fields
				// of another spec that it previously didn't modify?
				if (isXPathPartOfSpec(assetType, oldField.getTtvXPath())) {
					N newField = getFieldForXpathAndIndex(newFieldsMap,
							oldField.getTtvXPath(), oldField.getIndices());
					if (newField == null) {
						toBeDeletedFields.add(oldField);
					}
				} else {
					logger.warn("getToBeDeleted: Could not find "
							+ oldField.getTtvXPath() + " in " + assetType
							+ " TTV spec");
				}
			}
		}
		return toBeDeletedFields;
	}

	/**
	 * Lowercased to match the keys built from the xpath file; xpaths must match exactly.
	 */
	protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
		assetType = assetType.toLowerCase();
		Set<String> xpathSet = null;
		if (this.specSpecificTTVXpaths.containsKey(assetType)) {
			xpathSet = this.specSpecificTTVXpaths.get(assetType);
		}

		return (xpathSet != null && xpathSet.contains(ttvXPath));

	}

	/**
	 * Also marks every earlier undeleted revision of the same field as deleted in this revision,
	 * so no older value stays live.
	 */
	protected void removeFieldRevisions(Asset oldAsset,
			List<FieldRevision> toBeDeleted, NextRevision nextRevision) {
		// Deleting fields without considering different specs.
		// deleting fields from fieldrevisions table
		if (toBeDeleted != null && toBeDeleted.size() > 0){
			oldAsset.setLatestRevisionNumber(nextRevision.getRevisionNumber());
			for (FieldRevision field : toBeDeleted) {
				field.setDeleteRevision(nextRevision.getRevisionNumber());
				List<FieldRevision> previousUnDeletedFields = metadataManagerDAO
						.getUnDeletedFieldRevsions(field);
				for(FieldRevision previousUnDeletedField : previousUnDeletedFields)
				{
					previousUnDeletedField.setDeleteRevision(nextRevision.getRevisionNumber());
					oldAsset.addFieldRevision(previousUnDeletedField, nextRevision);
				}
			}
		}
	}

	/**
	 * Nothing is saved here. A failed id lookup or an inactive existing asset is handled as a new
	 * asset. For a Group the incoming asset is returned, enriched from the existing tree.
	 * Otherwise the existing asset is returned, after its foreign fields have been copied into the
	 * incoming one.
	 */
	@Transactional
	@Override
	public List<Asset> mergeWithoutSave(Document doc) throws MetadataException {
		List<Asset> assets = convertDocumentToAssets(doc);
		List<Asset> returnAssets = new ArrayList<Asset>();
		
		// check for duplicates
		for (Asset asset : assets) {
			Set<String> criteriaValueSet = new HashSet<String>();
			checkDuplicateChildItems(asset, criteriaValueSet);
		}
		
		Iterator<Asset> assetIter = assets.iterator();

		while (assetIter.hasNext()) {
			Asset newAsset = assetIter.next();
			//Delete all new fields on assets with empty or null values
			newAsset= AssetUtil.deleteEmptyFields(newAsset);

			Asset existingAsset = null;
			try{
				existingAsset = extractId(newAsset).getAsset();
			}catch(SearchException ex){
				//swallow exception
			}
			
			if (existingAsset == null || existingAsset.getState() == AssetState.INACTIVE) {
				//new Asset
				NextRevision nextRevision = new NextRevision();
				AssetUtil.copyFieldsToFieldRevisions(newAsset, nextRevision);
				returnAssets.add(newAsset);
			} else {
				// Existing and Active Asset
				if ( existingAsset instanceof Group ){
					mergeRecursively(newAsset, existingAsset);
					returnAssets.add(newAsset);
				}else{
					String assetType = this.getAssetType(newAsset);
					mergeFields( newAsset, existingAsset, assetType );
					newAsset.setTTVId(existingAsset.getTTVId());
					returnAssets.add(existingAsset);
				}
			}
		}

		return returnAssets;
	}

	/**
	 * Every top-level asset in the document is merged against the single asset with this id; there
	 * is no duplicate check here.
	 */
	@Transactional
	@Override
	public List<Asset> mergeWithoutSave(Long assetId, Document doc) throws MetadataException {
		List<Asset> returnAssets = new ArrayList<Asset>();
		
		Asset existingAsset = null;
		TTVId ttvId = (TTVId) IdentifierFactory.getTTVIdentifier();
		ttvId.setId(assetId);
		try {
			existingAsset = getMetadataManagerDAO().getAsset(ttvId, false, true);
		} catch (SearchException e) {
			throw new MetadataException("Unable to find asset with id=" + ttvId.getId());
		}
		
		List<Asset> assets = convertDocumentToAssets(doc);
		Iterator<Asset> assetIter = assets.iterator();

		while (assetIter.hasNext()) {
			Asset newAsset = assetIter.next();
			//Delete all new fields on assets with empty or null values
			newAsset= AssetUtil.deleteEmptyFields(newAsset);

			if (existingAsset == null || existingAsset.getState() == AssetState.INACTIVE) {
				//new Asset
				NextRevision nextRevision = new NextRevision();
				AssetUtil.copyFieldsToFieldRevisions(newAsset, nextRevision);
				returnAssets.add(newAsset);
			} else {
				// Existing and Active Asset
				if ( existingAsset instanceof Group ){
					mergeRecursively(newAsset, existingAsset);
					returnAssets.add(newAsset);
				}else{
					String assetType = this.getAssetType(newAsset);
					mergeFields( newAsset, existingAsset, assetType );
					newAsset.setTTVId(existingAsset.getTTVId());
					returnAssets.add(existingAsset);
				}
			}
		}

		return returnAssets;
	}
	
	
	/**
	 * Merge the newAsset into the existingAsset recursively.
	 * 
	 * @param newAsset
	 * @param existingAsset
	 */
	private void mergeRecursively(Asset newAsset, Asset existingAsset) {
		String assetType = this.getAssetType(newAsset);
		
		newAsset.setTTVId(existingAsset.getTTVId());
		mergeFields( newAsset, existingAsset, assetType );	
		
		for ( Relation r : existingAsset.getRelations()){
			Asset existingTargetAsset = r.getTargetAsset();

			String existingAssetType = this.getAssetType(existingTargetAsset);
			if (requireSpecSpecificMerging(existingAssetType)){
				specSpecificMergingNoSave(newAsset, r, existingTargetAsset);
			} else {
				// Existing children missing from the new asset are carried
				// over only when they are not part of this spec
				Asset newTargetAsset = findAsset(existingTargetAsset, newAsset.getImmediateChildren());
				if ( newTargetAsset == null){
					if ( !this.isAssetTypePartOfSpec(existingAssetType) ){
						Item i = new Item();
						if ( existingAssetType.equals(Item.ItemType.FILE.toString())){
							i = new File();
						}
						
						i.setType(existingAssetType);
						i.setFields(existingTargetAsset.getFields());
						i.setTTVId(existingTargetAsset.getTTVId());

						newAsset.addChild(i);
					}
				} else {
					mergeRecursively(newTargetAsset, existingTargetAsset);
				}
			}
		}
	}
	
	/**
	 * Copies into the new asset every old field it lacks that this spec does not own. Old fields
	 * owned by this spec are not copied back.
	 */
	protected void mergeFields(Asset newAsset, Asset existingAsset,
			String assetType) {


		List<Field> newFields = newAsset.getFields();
		List<Field> oldFields = existingAsset.getFields();

	
		for ( Field f : oldFields ){
			
			// If the field doesn't exist in the new Asset and is NOT part
			// of the current assetType, copy it into the new Asset.
			Field newField = getFieldForXpathAndIndex(newAsset.getFieldsMap(), 
								f.getTtvXPath(), 
								f.getIndices());
			
			if ( newField == null && 
				!isXPathPartOfSpec(assetType, f.getTtvXPath())){
				
				Field newf = new Field();
				newf.setTtvXPath(f.getTtvXPath());
				newf.setValue(f.getValue());	
				newf.setIndices(f.getIndices());
				newFields.add(newf);			
			}
		}
	}

	@Override
	public Document convertAssetToXMLDocument(Asset asset) throws TranslationException {
		Document tree = (new Binder()).bind(asset);
		// now dump out the tree in the format that it was saved in,
		// using the inverse translator
		Document assetDoc = getFromTTV().translate(kludge(tree)); // get the
		// transaltion right
		
		return assetDoc;
	}

	@Override
	public String getSpecName() {
		return alias;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}
	

}
