/*
 * Manages the lifecycle of catalogue titles. It loads titles through a persistence service and
 * finds them by root asset id through a search service. It validates titles with pluggable
 * ITitleValidationService providers, three structural file checks and the rules engine. It saves
 * titles with status recomputation and asynchronous events, and sends progress statuses on create,
 * update and rollback. start() must run before most methods, because it fills the persistence,
 * search and status fields that they dereference; getInstance() alone does not. Rollback evicts
 * the title's asset from the current Hibernate session and reloads it through the TTV handler, so
 * the title is rebuilt from the chosen revision.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.TreLogicalOperator;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.ITitleValidationService;
import com.sysavio.watchpoint.pmm.core.MultipleTitlesForAnAssetException;
import com.sysavio.watchpoint.pmm.core.NoTitleForAnAssetException;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.MenuOption;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.search.EntityName;
import com.sysavio.watchpoint.pmm.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.title.search.ParamType;
import com.sysavio.watchpoint.pmm.title.search.SearchField;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchCriteriaBuilder;
import com.sysavio.watchpoint.pmm.title.search.TitleSearchKey;
import com.sysavio.watchpoint.pmm.title.validation.TitleValidationCode;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.watchpoint.pmm.util.RequiredFileFieldsConfig;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.w3c.dom.Document;

/**
 * Singleton service whose three collaborator fields stay null until start() is called; getMetadata
 * and getCompleteTitles look their services up in the registry themselves instead of using those
 * fields.
 */
public class TitleService implements ITitleService {

    private static final String SERVICE_NAME = "Title Service";
    private static final Logger logger = Logger.getLogger(TitleService.class);
    /**
     * XPath handed to File.getFirstField to read each file's LookupKey custom field in
     * checkForUniqueLookupKeys.
     */
    private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
    /**
     * Lazily created shared instance, only assigned inside the synchronized getInstance().
     */
    private static TitleService _instance;
    /**
     * Set by start(); approve, disapprove, delete, rollback and the getTitle lookups dereference
     * it.
     */
    private ITitlePersistenceService titlePersistenceService;
    private ITitleSearchService titleSearchService;
    /**
     * Built directly in start() rather than taken from the registry; used to recompute title
     * status in save() and to send progress statuses.
     */
    private ITitleStatusService statusService;

    /**
     * Codes attached to the TitleValidationMessage objects produced by the file checks and by
     * rules-engine conversion, letting callers tell the message sources apart.
     */
    private static final String MISSING_REQUIRED_FILE_FIELDS = "MISSING_REQUIRED_FILE_FIELDS";
    private static String MULTIPLE_ORIGINAL_FILES = "MULTIPLE_ORIGINAL_FILES";
    private static String RULES_VIOLATION = "RULES_VIOLATION";
    private static String LOOKUP_KEY_VIOLATION = "LOOKUP_KEY_VIOLATION";

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     * Callers must still invoke start() on it before using the title operations.
     */
    public static synchronized TitleService getInstance() {
        if (_instance == null) {
            _instance = new TitleService();
        }
        return _instance;
    }
    
    @Override
    public String getServiceName() {
    	return SERVICE_NAME;
    }
    
    @Override
    public void start() {
        // Both lookups go to the default ServiceRegistry through the unchecked getService helper.
        this.titlePersistenceService = getService(ITitlePersistenceService.class);
        this.titleSearchService = getService(ITitleSearchService.class);
        this.statusService = new TitleStatusService();
    }

    @Override
    public void stop() {
    }

    /**
     * Only a READY title can be approved. Any other status throws PMMException before anything is
     * changed or saved.
     */
    public Title approve(long titleID) throws PMMException {
        logger.debug("Approving title: [" + titleID + "]");
        Title title = this.titlePersistenceService.getTitleForUpdate(titleID);
        if (title.getStatus() != TitleStatus.READY) {
            throw new PMMException("Title status is " + title.getStatus() + " | Has to be " + TitleStatus.READY + " to be approved");
        }
        // save() captures the old status after this line, so it compares APPROVED with whatever
        // updateTitleStatus produces. A TitleStatusUpdatedEvent is sent only if that recomputation
        // changes the status again; the TitleUpdatedEvent is always sent.
        title.setStatus(TitleStatus.APPROVED);
        save(title);
        return title;
    }

    /**
     * Reverse of approve: only an APPROVED title can go back to READY, and any other status throws
     * PMMException before saving.
     */
    public Title disapprove(long titleID) throws PMMException {
        logger.debug("Disapproving title: [" + titleID + "]");
        Title title = this.titlePersistenceService.getTitleForUpdate(titleID);
        if (title.getStatus() != TitleStatus.APPROVED) {
            throw new PMMException("Title status is " + title.getStatus() + " | Has to be " + TitleStatus.APPROVED + " to be unapproved");
        }
        title.setStatus(TitleStatus.READY);
        save(title);
        return title;
    }

    @Override
    public Collection<Asset> findAssetsWithFileName(String fileName, String filterXpath, String filterValue) {
        AssetSearchService service = ApplicationContextHelper.getInstance().getAssetSearchService();
        // The file URL, and the extra filter when both its XPath and value are non-blank.
        com.sysavio.metadatamanager.model.SearchCriteria criteria = new com.sysavio.metadatamanager.model.SearchCriteria();
        criteria.put(FieldName.URL.toString(), fileName);
        if (filterValue != null && filterValue.trim().length() > 0
                && filterXpath != null && filterXpath.trim().length() > 0) {
            criteria.put(filterXpath, filterValue);
        }
        List<Asset> assets = new ArrayList<>();
        // Each search result is a DOM document, and Binder may produce several assets from one
        // document, so the results are flattened with addAll.
        for (org.w3c.dom.Document document : service.search(criteria)) {
            assets.addAll(new com.sysavio.metadatamanager.util.Binder().bind(document));
        }
        return assets;
    }

    /**
     * Find all the assets in this title with the same file name
     *
     * @param fileName The file
     * @return The list of matching assets
     */
    @Override
    public List<Asset> findAssetsWithFileName(String fileName, Asset asset) {
        List<Asset> result = new ArrayList<>();
        // Only descendants are scanned here. A descendant without a URL field, or whose URL value
        // is null, is skipped.
        for (Asset descAsset : asset.getAllDescendantItems(false)) {
            Field field = descAsset.getFirstField(FieldName.URL.toString());
            if (field == null || field.getValue() == null) {
                continue;
            }
            // Exact, case-sensitive comparison with no trimming. A null fileName never matches,
            // because equals(null) returns false.
            if (field.getValue().equals(fileName)) {
                result.add(descAsset);
            }
        }

        return result;
    }

    @Deprecated
    public Title getExternalTitle(String specification, String externalLocationId, Map<String, String> keys) {

        // The criteria ask for a records count of 2, which is enough to tell one match apart from
        // several.
        SearchCriteria criteria = buildSearchCriteria(specification, externalLocationId, keys);
        Collection titles = titleSearchService.search(criteria);

        // A null or empty result falls through to the EXTERNAL_TITLE_MISSING error. More than one
        // result raises EXTERNAL_TITLE_DUPLICATE with the count as a message property. Exactly one
        // result is returned.
        if (titles != null && titles.size() != 0) {
            if (titles.size() > 1) {
                String msg = "Failed to find a unique Title from external source[" + externalLocationId + "] for specification: " + specification + " using keys: " + keys + ", found " + titles.size() + " titles.";
                ValidationMessage message = new ValidationMessage(TitleValidationCode.EXTERNAL_TITLE_DUPLICATE.getCode());
                message.getProperties().add(Integer.toString(titles.size()));
                throw new TitleServiceException(message, msg);
            }
            return (Title) titles.iterator().next();
        }

        String msg = "Failed to find any Title from external source[" + externalLocationId + "] for specification: " + specification + " using keys: " + keys;
        ValidationMessage message = new ValidationMessage(TitleValidationCode.EXTERNAL_TITLE_MISSING.getCode());
        throw new TitleServiceException(message, msg);
    }

    /**
     * Save the title and send the metadata and asset received statuses for it.
     *
     * @param title The Title
     * @return The title that was imported
     */
    @Deprecated
    public Title importTitle(Title title) {
        this.save(title);
        // Statuses are sent after save(), so they describe the title as persisted, including any
        // status change made by updateTitleStatus.
        updateProgressItems(title);
        return title;
    }

    @Deprecated
    public Title syncTitle(Title title) {
        return null;
    }

    @Deprecated
    private void syncTitle(Title source, Title target) {
    }

    /**
     * Update the status for each asset of a given Asset Group/Title.
     *
     * @param title The title to send status for
     */
    @Deprecated
    private void updateProgressItems(Title title) {

        //[1] Send metadata received status for the title
        statusService.sendMetadataReceivedStatus(title, null, null, null);

        //[2] Send asset received status for each item with a file URL
        for (Asset sectionAsset : title.getAsset().getAllDescendantItems(false)) {
            // The cast assumes every descendant returned here is an Item. Any other Asset subtype
            // would raise ClassCastException.
            Item sectionItem = (Item) sectionAsset;
            Field fileMetadataField = sectionItem.getFirstField(FieldName.URL.toString());

            if (fileMetadataField == null || fileMetadataField.getValue() == null) {
                //There is no metadata URL so there are no Assets to Produce Status for.
                continue;
            }
            // Whitespace-only URLs are treated as absent. One asset-received status is sent per
            // qualifying item, keyed by its type, so two items of the same type produce two
            // statuses.
            if (fileMetadataField.getValue() != null && fileMetadataField.getValue().trim().length() > 0) {
                statusService.sendAssetReceivedStatus(title, sectionItem.getType(),
                        null, null, null);
            }
        }
    }

    @Deprecated
    private String evaluate(Title rootTitle, MenuOption menuOption) {
        return null;
    }

    /**
     * Returns whatever the default registry holds for the requested interface. The generic cast is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private <T> T getService(Class<T> clazz) {
        return ServiceRegistry.getDefault().lookup(clazz);
    }

    /**
     * Builds a query rooted at the TITLE entity (alias "t"), filtered by specification name and
     * external location, with the provider id added at criteria level rather than on the entity.
     * Each metadata key becomes a nested entity (alias "m") requiring that name/value pair. For
     * example, keys {isan: X} add one nested entity, and a null map adds none.
     */
    private SearchCriteria buildSearchCriteria(String specName, String externalSourceId, Map<String, String> metadataKeys) {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setRecordsCount(2);
        Entity entity = new Entity(EntityName.TITLE.toString(), Title.class, "t");
        criteria.addParameter(entity);
        entity.addParameter(new ValueParameter(TitleSearchKey.TITLE_SPEC.toString(), SearchType.STRING, specName));
        // The provider id is the text before the first dash of the external source id. For
        // example, "ABC-123-7" gives "ABC".
        String titleProviderId = getTitleProviderId(externalSourceId);
        criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), SearchType.STRING, titleProviderId));
        entity.addParameter(new ValueParameter(TitleSearchKey.TITLE_EXTERNAL_LOCATION.toString(), SearchType.STRING, externalSourceId));

        if (metadataKeys != null) {
            for (String key : metadataKeys.keySet()) {
                String value = metadataKeys.get(key);
                Entity metadata = new Entity(key, TitleSearchKey.COMPLETE_METADATA.toString(), "m");
                metadata.addParameter(new ValueParameter(TitleSearchKey.METADATA_NAME.toString(), SearchType.STRING, key));
                metadata.addParameter(new ValueParameter(TitleSearchKey.METADATA_VALUE.toString(), SearchType.STRING, value));
                entity.addParameter(metadata);
            }
        }
        return criteria;
    }

    /**
     * Returns null for a null id. A string with no dash is returned whole, and "" splits to [""],
     * so it gives "". A string of only dashes such as "-" splits to an empty array, which the
     * length check turns into "".
     */
    private String getTitleProviderId(String externalSourceId) {
        String providerId = null;
        if (externalSourceId != null) {
            String[] values = externalSourceId.split("-");
            providerId = values.length > 0 ? values[0] : "";
        }
        return providerId;
    }

    @Override
    public Title getTitle(Long titleId) {
        return this.titlePersistenceService.get(titleId);
    }

    @Override
    public Title getTitleForUpdate(Long titleId) {
        return this.titlePersistenceService.getTitleForUpdate(titleId);
    }

    @Override
    public Title getTitleByAssetId(Long rootAssetId) {
        // Matches titles whose documentId equals the root asset id, compared numerically. A null
        // rootAssetId becomes the text "null" through String.valueOf.
        SearchField field = new SearchField();
        field.setName("documentId");
        List<String> values = new ArrayList<>();
        values.add(String.valueOf(rootAssetId));
        field.setValues(values);
        field.setParamType(ParamType.VALUE);
        field.setTreLogicalOperator(TreLogicalOperator.EQUAL);
        field.setSearchType(SearchType.NUMERIC);

        // The 0 to Integer.MAX_VALUE range fetches every match, so duplicate titles are detected
        // rather than truncated.
        SearchCriteria criteria = TitleSearchCriteriaBuilder.getCriteria(true, "", "", field, 0, Integer.MAX_VALUE, null, null, null);
        Collection matchingTitles = this.titleSearchService.search(criteria);

        // Zero matches raise NoTitleForAnAssetException and more than one raise
        // MultipleTitlesForAnAssetException, so callers get a title only when it is unique.
        if (matchingTitles.size() == 0) {
            throw new NoTitleForAnAssetException("No title found with asset id: " + rootAssetId);
        }
        if (matchingTitles.size() > 1) {
            throw new MultipleTitlesForAnAssetException("Multiple titles found with asset id: " + rootAssetId);
        }
        return (Title) matchingTitles.iterator().next();
    }

    @Override
    public Title getTitleForUpdateByAssetId(Long rootAssetId) {
        Title title = getTitleByAssetId(rootAssetId);
        // reload the title for update
        title = this.titlePersistenceService.getTitleForUpdate(title.getId());
        return title;
    }

    @Override
    public Collection<Title> getTitle(Document metadata) {

        // The spec handler is chosen from the metadata document itself. Each identifier it
        // extracts points at one stored asset.
        ISpecHandler specHandler = SpecHandlerFactory.getInstance(metadata);
        List<Asset> matchingAssets = new ArrayList<Asset>();
        try {
            List<IIdentifier> identifiers = specHandler.getIdentifiers(metadata);
            if (identifiers != null) {
                for (IIdentifier identifier : identifiers) {
                    matchingAssets.add(identifier.getAsset());
                }
            }
        } catch (Exception e) {
            // Only failures while extracting identifiers are wrapped here. The exceptions that
            // getTitleByAssetId raises below for a missing or ambiguous title pass through
            // unwrapped and abort the whole call.
            throw new RuntimeException("Failed to get matching Asset for the metadata document.", e);
        }
        Collection<Title> titles = new ArrayList<Title>();
        // Titles come back in identifier order. Two identifiers for the same asset yield the same
        // title twice.
        for (Asset a : matchingAssets) {
            titles.add(getTitleByAssetId(a.getId()));
        }
        return titles;
    }

    @Override
    @com.sysavio.cms.portal.util.transaction.Transactional
    public Document getMetadata(Long titleId, String spec) throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException {
        Document result = null;

        ITitlePersistenceService persistenceService = ServiceRegistry.getDefault().lookup(ITitlePersistenceService.class);
        Title t = persistenceService.get(titleId);
        Asset groupAsset = t.getAsset();
        // The method returns null when the title has no asset or when the specification has no
        // handler.
        if (groupAsset != null) {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
            Specification specification = specManager.getSpecificationByName(spec);
            ISpecHandler specHandler = specification.getSpecHandler();
            if (specHandler != null) {
                IIdentifier id = specHandler.extractId(groupAsset);
                Map<String, String> ids = id.getSpecIdentifiers();
                // Every spec identifier must be non-null and non-empty. For example, {a: "1", b:
                // ""} throws TitleWithPartialSpecKeysException carrying the whole map, so a
                // partial key is never used for the lookup.
                Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    if (entry.getValue() == null || entry.getValue().isEmpty()) {
                        throw new TitleWithPartialSpecKeysException(titleId, ids);
                    }
                }
                result = specHandler.get(id);
            }
        }

        return result;
    }

    @Override
    @com.sysavio.cms.portal.util.transaction.Transactional
    public void saveAsDraft(Title title) {
        title.setStatus(TitleStatus.DRAFT);
        titlePersistenceService.save(title);
    }

    @Override
    @com.sysavio.cms.portal.util.transaction.Transactional
    public void save(Title title) {
        // The old status is read before recomputation. The recomputed status is what gets
        // persisted, and the two are compared afterwards.
        TitleStatus oldStatus = title.getStatus();
        statusService.updateTitleStatus(title);
        titlePersistenceService.save(title);
        TitleStatus newStatus = title.getStatus();
        // The status event fires only when recomputation actually changed the status.
        // TitleUpdatedEvent below is sent on every save. Both events are sent asynchronously, so
        // listeners may run after this transaction method returns.
        if (newStatus != oldStatus) {
            TitleStatusUpdatedEvent event = new TitleStatusUpdatedEvent(TitleService.this, title, oldStatus, newStatus);
            DefaultMediator.getInstance().sendAsync(event);
        }
        TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(TitleService.this, title);
        DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
    }

    @Override
    @com.sysavio.cms.portal.util.transaction.Transactional
    public List<TitleValidationMessage> validate(final Title title, boolean isDraft) throws TitleValidationException {
        // Rules engine validation is skipped for drafts.
        List<TitleValidationMessage> messages = this.validateWithServices(title, false);

        messages.addAll(this.checkForRequiredFileFields(title));
        messages.addAll(this.checkForDuplicateOriginalFiles(title));
        messages.addAll(this.checkForUniqueLookupKeys(title));

        // For drafts, the method throws only if some message is an Error. Warnings are returned to
        // the caller, and the rules engine is not consulted.
        if (isDraft) {
            if (this.hasErrors(messages)) {
                throw new TitleValidationException(messages);
            }
            return messages;
        }

        List<com.sysavio.marvin.udt.ValidationMessage> validationMessages = null;
        // Rules-engine messages are mapped to local types by name and tagged RULES_VIOLATION
        // before the final error check.
        validationMessages = RulesEngineFacade.validate(title);

        messages.addAll(convertToLocalMessages(validationMessages));

        // Any Error from any source throws, and the exception carries every message, warnings
        // included.
        if (this.hasErrors(messages)) {
            throw new TitleValidationException(messages);
        }

        return messages;
    }

    /**
     * Covers the root asset plus all its descendant items. Each direct file of each asset is
     * checked against every configured required XPath. For example, 2 files and 3 required XPaths,
     * where one file lacks one field, yield exactly 1 error.
     */
    private Collection<? extends TitleValidationMessage> checkForRequiredFileFields(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        List<Asset> assets = new ArrayList<Asset>();
        assets.add(title.getAsset());
        List<Asset> descendantAssets = title.getAsset().getAllDescendantItems(false);
        if (descendantAssets != null) {
            assets.addAll(descendantAssets);
        }

        try {
            List<String> requiredFieldXPaths = RequiredFileFieldsConfig.getInstance().getRequiredFields();
            for (Asset asset : assets) {
                logger.debug("Asset: " + asset);
                List<File> descendantFiles = asset.getDirectDescendantFiles();
                if (descendantFiles != null) {
                    for (File descendantFile : descendantFiles) {
                        logger.debug("File: " + descendantFile);
                        for (String requiredFieldXPath : requiredFieldXPaths) {
                            Field requiredField = descendantFile.getFirstField(requiredFieldXPath);
                            // A missing field, a null value or a whitespace-only value all count
                            // as missing.
                            if (requiredField == null || requiredField.getValue() == null || requiredField.getValue().trim().length() == 0) {
                                String errorMessage = "XPath = " + requiredFieldXPath
                                        + ", Asset = " + asset.getAssetType()
                                        + ", File Id = " + descendantFile.getId() + ".";
                                validationMessages.add(TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error,
                                        MISSING_REQUIRED_FILE_FIELDS,
                                        errorMessage));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A failure to load the required-fields configuration aborts validation as an
            // unchecked exception rather than a validation message.
            throw new RuntimeException(e);
        }

        return validationMessages;
    }

    /**
     * Each asset may have at most one file flagged original among its direct files. The first
     * original is accepted and every further one adds an error. For example, 3 originals on one
     * asset produce 2 messages.
     */
    private Collection<? extends TitleValidationMessage> checkForDuplicateOriginalFiles(Title title) {

        List<Asset> assets = new ArrayList<Asset>();
        assets.add(title.getAsset());

        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        List<Asset> descendantAssets = title.getAsset().getAllDescendantItems(false);
        if (descendantAssets != null) {
            assets.addAll(descendantAssets);
        }

        for (Asset asset : assets) {
            logger.debug("Asset: " + asset);
            // The flag is reset per asset, so originals attached to different assets never
            // conflict.
            boolean originalFileAlreadyExist = false;
            List<File> descendantFiles = asset.getDirectDescendantFiles();
            if (descendantFiles != null) {
                for (File descendantFile : descendantFiles) {
                    logger.debug("File: " + descendantFile + " | Is Original?: " + descendantFile.isOriginal());
                    if (descendantFile.isOriginal() == true) {
                        if (originalFileAlreadyExist == true) {
                            TitleValidationMessage validationMessage = TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error, MULTIPLE_ORIGINAL_FILES, "More than one file of type ORIGINAL found mapped to asset [" + asset.getAssetType() + "]");
                            validationMessages.add(validationMessage);
                        } else {
                            originalFileAlreadyExist = true;
                        }
                    }
                }
            }
        }

        return validationMessages;
    }

    /**
     * Only Error-type messages count. A list of warnings alone passes.
     */
    private boolean hasErrors(List<TitleValidationMessage> messages) {
        for (TitleValidationMessage message : messages) {
            if (message.getType() == TitleValidationMessage.Type.Error) {
                return true;
            }
        }
        return false;
    }

    private List<TitleValidationMessage> validateWithServices(Title title, boolean isDraft) {
        // A new ServiceLoader is created on every call, so provider implementations are discovered
        // and instantiated again each time. With no registered providers, the result is an empty
        // list.
        ServiceLoader<ITitleValidationService> services = ServiceLoader.load(ITitleValidationService.class);
        List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
        for (ITitleValidationService s : services) {
            messages.addAll(s.validate(title, isDraft));
        }
        return messages;
    }

    /**
     * Lookup keys must be unique among the direct files of each asset. Null or blank keys are
     * ignored. For example, keys A, B, A, A on one asset give 2 errors. Keys are compared exactly,
     * so "A" and "A " count as different.
     */
    private List<TitleValidationMessage> checkForUniqueLookupKeys(Title title) {
        List<TitleValidationMessage> validationMessages = new ArrayList<TitleValidationMessage>();
        List<Asset> assets = new ArrayList<Asset>();
        assets.add(title.getAsset());
        List<Asset> descendantAssets = title.getAsset().getAllDescendantItems(false);
        if (descendantAssets != null) {
            assets.addAll(descendantAssets);
        }
        for (Asset asset : assets) {
            List<File> descendantFiles = asset.getDirectDescendantFiles();
            if (descendantFiles != null) {
                // The set is created per asset, so the same key on files of different assets is
                // allowed.
                Set<String> lookupKeySet = new HashSet<String>();
                for (File descendantFile : descendantFiles) {
                    Field lookupKeyField = descendantFile.getFirstField(LOOKUP_KEY_XPATH);
                    if (lookupKeyField != null) {
                        String lookupKey = (String) lookupKeyField.getTypedValue();
                        if (lookupKey != null && !lookupKey.trim().isEmpty()) {
                            if (lookupKeySet.contains(lookupKey)) {
                                TitleValidationMessage validationMessage = TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error, LOOKUP_KEY_VIOLATION, "File lookup keys are not unique for asset [" + asset.getAssetType() + "]");
                                validationMessages.add(validationMessage);
                            } else {
                                lookupKeySet.add(lookupKey);
                            }
                        }
                    }
                }
            }
        }
        return validationMessages;
    }

    private List<TitleValidationMessage> validateAndSave(final Title title,
            String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException {

        // validate and save
        List<TitleValidationMessage> validationMessages = validate(title, false);
        save(title);
        // send VALIDATION_SUCCESS
        this.statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_SUCCESS, null,
                true,
                sourceComponentName, sourceEntityName, sourceId);

        return validationMessages;
    }

    /**
     * A null collection yields an empty list.
     */
    private List<TitleValidationMessage> convertToLocalMessages(Collection<com.sysavio.marvin.udt.ValidationMessage> messages) {
        List<TitleValidationMessage> localValidationMessages = new ArrayList<TitleValidationMessage>();
        if (messages != null) {
            for (com.sysavio.marvin.udt.ValidationMessage message : messages) {
                localValidationMessages.add(TitleValidationMessage.createMessage(
                        TitleValidationMessage.Type.valueOf(message.getMessageType().name()),
                        RULES_VIOLATION, message.getMessage()));
            }
        }
        return localValidationMessages;
    }

    @Override
    @com.sysavio.cms.portal.util.transaction.Transactional
    public SaveResult create(final Title title, String sourceComponentName, String sourceEntityName, String sourceId)
            throws TitleValidationException {

        // The sequence is validate, then save, then send VALIDATION_SUCCESS, then send CREATED. A
        // validation failure throws before any of the last three steps.
        List<TitleValidationMessage> validationMessages = validateAndSave(title, sourceComponentName, sourceEntityName, sourceId);

        // send CREATED status
        this.statusService.sendStatus(title, ProgressStatusHelper.CREATED, null,
                true,
                sourceComponentName, sourceEntityName, sourceId);

        return new SaveResult(title, validationMessages);
    }

    @Override
    @com.sysavio.cms.portal.util.transaction.Transactional
    public SaveResult update(final Title title, String sourceComponentName, String sourceEntityName, String sourceId)
            throws TitleValidationException {

        // Same sequence as create, ending with an UPDATED status instead of CREATED.
        List<TitleValidationMessage> validationMessages = validateAndSave(title, sourceComponentName, sourceEntityName, sourceId);

        // send UPDATED status
        this.statusService.sendStatus(title, ProgressStatusHelper.UPDATED, null,
                true,
                sourceComponentName, sourceEntityName, sourceId);

        return new SaveResult(title, validationMessages);
    }

    @com.sysavio.cms.portal.util.transaction.Transactional
    public boolean delete(Long titleId, boolean disassociateFromTitleLists) throws AssociatedToTitleListException {
        Title t = this.titlePersistenceService.getTitleForUpdate(titleId);
        // When the title belongs to any title list and disassociation was not requested, deletion
        // is refused. The exception lists every associated list id. With the flag set, this method
        // only skips the check and leaves the delete itself to the persistence service.
        if (!disassociateFromTitleLists && t.getTitlelists() != null && !t.getTitlelists().isEmpty()) {

            AssociatedToTitleListException exception = new AssociatedToTitleListException();
            for (IAssetList assetList : t.getTitlelists()) {
                exception.addTitleListId(assetList.getId());
            }
            throw exception;
        }
        return this.titlePersistenceService.delete(titleId);
    }

    @com.sysavio.cms.portal.util.transaction.Transactional
    public Title rollback(Long titleId, String version, String sourceComponentName, String sourceEntityName, String sourceId)
            throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException {

        // Get persistent form of Title
        Title title = this.titlePersistenceService.getTitleForUpdate(titleId);

        // check current title's status and see if the version being rolled back to is a DRAFT.
        // if DRAFT, throw exception. we cannot rollback to a DRAFT version.
        TitleStatus currrentVersionStatus = title.getStatus(version);
        if (currrentVersionStatus == TitleStatus.DRAFT) {
            throw new RuntimeException("Cannot rollback to a DRAFT version.");
        }

        // The stored version is validated as a full, non-draft title before the current title is
        // touched, so an invalid old version blocks the rollback.
        Title oldTitle = this.titlePersistenceService.get(titleId, version);

        List<TitleValidationMessage> titleValidationMessages = validate(oldTitle, false);
        if (hasErrors(titleValidationMessages)) {
            throw new TitleValidationException(titleValidationMessages);
        }

        // rollback
        title = doRollback(title, version);

        // fetch latest and persist in PMM
        save(title);

        // send VALIDATION_SUCESS status
        this.statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_SUCCESS, null,
                true,
                sourceComponentName, sourceEntityName, sourceId);

        // send ROLLED_BACK status
        this.statusService.sendStatus(title, ProgressStatusHelper.ROLLED_BACK, null,
                true,
                sourceComponentName, sourceEntityName, sourceId);

        return title;
    }

    private Title doRollback(Title title, String version)
            throws MetadataException, SearchException, TranslationException, InvalidRevisionException {

        // The TTV id is read before eviction, because both the rollback and the reload below need
        // it.
        TTVId ttvId = title.getAsset().getTTVId();
        Session session = ApplicationContextHelper.getInstance().getSessionFactory().getCurrentSession();
        // Evicting the id and the asset detaches them from the session's first-level cache, so the
        // reload after the revision rollback is not answered with the stale cached instances.
        session.evict(ttvId);
        session.evict(title.getAsset());

        ISpecHandler ttvHandler = SpecHandlerFactory.getInstance("TTV");
        // The handler is obtained by the "TTV" name and reverts the stored asset to the given
        // revision.
        ttvHandler.rollBackToRevision(ttvId, version);

        // The TTV handler is also the data model handler that loads the rolled back asset.
        ITTVDataModelHandler ttvDataModelHandler = (ITTVDataModelHandler) ttvHandler;
        Asset rolledbackAsset = ttvDataModelHandler.getAsset(ttvId);

        // The title keeps its identity and only its asset is swapped for the reloaded one; the
        // caller is responsible for saving it.
        title.setAsset(rolledbackAsset);

        return title;
    }

    /**
     * Converts the title's current asset into the given specification's XML without loading or
     * saving anything.
     */
    public Document previewTitle(Title title, String spec) throws TranslationException {
        ISpecHandler handler = SpecHandlerFactory.getInstance(spec);
        Document doc = handler.convertAssetToXMLDocument(title.getAsset());
        return doc;
    }

    @com.sysavio.cms.portal.util.transaction.Transactional
    public Title rollbackAndSaveAsDraft(Long titleId, String version, String sourceComponentName, String sourceEntityName, String sourceId)
            throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException {

        // Get persistence Object
        Title title = this.titlePersistenceService.getTitleForUpdate(titleId);

        List<TitleValidationMessage> titleValidationMessages = validate(title, true);
        if (hasErrors(titleValidationMessages)) {
            throw new TitleValidationException(titleValidationMessages);
        }

        // rollback
        title = doRollback(title, version);

        // persist as draft
        saveAsDraft(title);

        // send ROLLED_BACK status
        this.statusService.sendStatus(title, ProgressStatusHelper.ROLLED_BACK, null,
                true,
                sourceComponentName, sourceEntityName, sourceId);

        return title;
    }

    @com.sysavio.cms.portal.util.transaction.Transactional
    public Collection<Title> getCompleteTitles(List<Long> titleIds) {

        List<String> ids = new ArrayList<String>();
        // Unboxing to long means a null element in titleIds throws NullPointerException.
        for (long id : titleIds) {
            ids.add(String.valueOf(id));
        }

        SearchField titleIdsField = new SearchField();
        titleIdsField.setName("id");
        titleIdsField.setParamType(ParamType.LIST);
        titleIdsField.setValues(ids);
        titleIdsField.setSearchType(SearchType.NUMERIC);
        // An IN match on numeric ids fetches all requested titles in a single search. The 0 to
        // Integer.MAX_VALUE range does not cap the results.
        titleIdsField.setTreLogicalOperator(TreLogicalOperator.IN);

        SearchCriteria criteria = TitleSearchCriteriaBuilder.getCriteria(true, "", "", titleIdsField, 0, Integer.MAX_VALUE, null, null, null);

        ITitleSearchService titleSearchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        Collection<Title> titles = titleSearchService.search(criteria);

        for (Title t : titles) {
            initTitleAsset(t);
        }

        return titles;
    }

    private void initTitleAsset(Title t) {
        logger.debug("Title[ " + t.getId() + "] = " + t);
        // Loads the whole asset tree eagerly. Then every field's parent asset is replaced by the
        // result of AssetUtil.unWrap on it.
        t.getAsset().loadCompleteTree();
        for (Field f : t.getAsset().getAllDescendantAssetFields()) {
            f.setParentAsset(new AssetUtil().unWrap(f.getParentAsset()));
        }
    }

    public SaveResult updateAndNotify(Title title, List<TitleActions> actions, boolean saveAsDraftIfValidationFails,
            String sourceComponentName, String sourceEntityName, String sourceId)
            throws TitleValidationException {
        SaveResult saveResult = null;
        // The first attempt is a full update. Its validation failure is the only exception handled
        // here.
        try {
            saveResult = update(title, sourceComponentName, sourceEntityName, sourceId);
        } catch (TitleValidationException e) {
            // Without the fallback flag, the original validation exception is rethrown unchanged,
            // and no status or nationalization step runs.
            if (!saveAsDraftIfValidationFails) {
                throw e;
            }
            // fetch all violations
            List<TitleValidationMessage> validationMessages = validate(title, true);

            // save as draft
            saveAsDraft(title);

            // send VALIDATION_FAILURE status
            this.statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_FAILURE, e.getMessage(),
                    false,
                    sourceComponentName, sourceEntityName, sourceId);

            saveResult = new SaveResult(title, validationMessages);
        }

        // send NATIONALIZED status
        if (actions.contains(TitleActions.TITLE_NATIONALIZED_ACTION)) {
            this.statusService.sendStatus(title, ProgressStatusHelper.NATIONALIZED, null,
                    true,
                    sourceComponentName, sourceEntityName, sourceId);
            RulesEngineFacade.sendNationalizedEvent(title.getId());
        }

        return saveResult;

    }
}
