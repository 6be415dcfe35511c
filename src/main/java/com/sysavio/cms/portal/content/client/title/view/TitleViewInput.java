/*
 * Holds the state a title view works on: the title being viewed, created or bulk-edited, plus
 * navigation values such as request key, action, asset ids, tab and selected asset. It is built in
 * one of four ways: from a URL anchor (parsed into fields, recording the first malformed number
 * instead of throwing), from a partner and content class for a new title, from explicit values, or
 * from a set of ids for bulk edit. getHistory and getFilePaths return cached values when present,
 * and otherwise call the async view service and store the results on the shared UITitle and
 * fields. getMetadata always calls the service, and the invalidate methods clear the caches so the
 * next call goes back to the server. buildAnchor writes the fields back into an anchor in a fixed
 * key order.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.metadata.UITitleInfo;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;

import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Input object for the title view.
 */
public class TitleViewInput {

    /**
     * Navigation values taken from the anchor or the explicit-value constructor; any of them may
     * be null when absent.
     */
    private Long requestKey;
    private String action;
    private String listOfAssetIds;
    private String tabName;
    private boolean siteTitle;
    private boolean offer;

    /**
     * Set by parseLong the first time an anchor number fails to parse, so a bad anchor yields a
     * flagged object rather than an exception.
     */
    private boolean invalidAnchor;

    /**
     * Anchor key of the first value that failed to parse; later failures do not overwrite it.
     */
    private String invalidAnchorField;

    /**
     * Null except after the bulk constructor, which fills it with at least one id; isBulkEdit
     * tests only for non-null.
     */
    private Set<Long> bulkEditTitleIds = null;

    private Long selectedAssetId;

    /**
     * GWT.create builds the async RPC proxy for the view service; each instance gets its own
     * proxy.
     */
    private ITitleViewServiceAsync viewService = ((ITitleViewServiceAsync) GWT.create(ITitleViewService.class));
    /**
     * Filled by onGetMetadataSuccess and null until the first metadata load succeeds, which is why
     * the content class accessors at the end test for null.
     */
    private UIAssetSpecification specification = null;
    /**
     * Every constructor assigns this, so the methods read it without null checks; an id of null
     * marks a new or bulk title.
     */
    private UITitle title = null;
    private UIContentClassMetadata contentClassMetadata;
    /**
     * Cache filled by a metadata load or by getFilePaths and cleared by invalidateTitle; null
     * means not yet fetched.
     */
    private List<UIAssetFilePath> filePaths;

    /**
     * Keys shared by buildAnchor and parseAnchor; changing one breaks round-tripping of existing
     * anchors.
     */
    public static final String TITLE_ID_ANCHOR_KEY = "Id";
    public static final String REQUESTKEY_ANCHOR_KEY = "RequestKey";
    public static final String ACTION_ANCHOR_KEY = "Action";
    public static final String ASSET_IDS_ANCHOR_KEY = "AssetIDs";
    public static final String SELECTED_ASSET_ID_ANCHOR_KEY = "SelectedAsset.Id";
    public static final String TAB_ANCHOR_KEY = "Tab";
    /**
     * Values of the Action anchor key; this class compares only against ACTION_SELECT.
     */
    public static final String ACTION_SELECT = "SELECT";
    public static final String ACTION_MAP = "MAP_ASSET";
    public static final String ACTION_CORRECT = "CORRECT";

    public static final String METADATA_TAB_NAME = "Metadata";
    public static final String HISTORY_TAB_NAME = "History";
    public static final String ACTIVITY_TAB_NAME = "Activity";
    public static final String SITES_TAB_NAME = "Sites";

    /**
     * Constructs a TitleViewInput with an anchor of the format:
     *  Id=111&RequestKey=222&Action=SELECT&AssetIDs=1,2,3,4
     */
    public TitleViewInput (String anchor) {
        // A malformed number does not throw; callers must check isInvalidAnchor and
        // getInvalidAnchorField afterwards.
        parseAnchor (anchor);
    }

    /**
     * The title id stays null, so isExistingTitle is false and getMetadata asks the service for a
     * new-title template for this partner and class.
     */
    public TitleViewInput (long partnerId, long contentClassId) {
        title = new UITitle();
        title.setPartnerId(partnerId);
        title.setContentClassId(contentClassId);
    }

    /**
     * A new title of the partner and content class, with the class's metadata for that partner
     * (field defaults and restrictions).
     */
    public TitleViewInput (long partnerId, long contentClassId, UIContentClassMetadata contentClassMetadata) {
        this(partnerId, contentClassId);
        this.contentClassMetadata = contentClassMetadata;
    }

    /**
     * @return the content class metadata of a title being created, or null
     */
    public UIContentClassMetadata getContentClassMetadata() {
        return contentClassMetadata;
    }

    /**
     * Values are stored as given with no parsing, so invalidAnchor stays false.
     */
    public TitleViewInput (Long titleId, Long requestKey, String action, String listOfAssetIds) {
        title = new UITitle();
        title.setId(titleId);
        this.requestKey = requestKey;
        this.action = action;
        this.listOfAssetIds = listOfAssetIds;
    }

    /**
     * Throws on a null or empty collection; the ids are copied into a HashSet, so duplicates
     * collapse, e.g. [5, 3, 5] becomes {3, 5}. The title gets no id, so the metadata load takes
     * the new-title branch.
     */
    public TitleViewInput (Collection<Long> titleIds, long contentClassId) {
        title = new UITitle();
        title.setContentClassId(contentClassId);
        if (titleIds == null || titleIds.size() == 0)
            throw new IllegalArgumentException("Cannot perform bulk edit of 0 titles.");
        bulkEditTitleIds = new HashSet<Long>();
        bulkEditTitleIds.addAll(titleIds);
    }

    /**
     * @return  true if allowed to view title, otherwise, false
     */
    public boolean hasTitleReadPermission() {
        // Each permission check asks the authorization manager about one permission name on every
        // call; nothing is cached here.
        return ClientAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" });
    }

    /**
     * @return  true if allowed to modify title, otherwise, false
     */
    public boolean hasTitleModifyPermission() {
        return ClientAuthorizationManager.isAuthorized(new String[] { "AssetManagement_Modify" });
    }

    /**
     * @return  true if allowed to create title, otherwise, false
     */
    public boolean hasTitleCreatePermission() {
        return ClientAuthorizationManager.isAuthorized(new String[] { "AssetManagement_Create" });
    }

    /**
     * @return  the specificationName
     */
    public String getSpecificationName() {
        // Ignores the title and returns the application-wide default specification name.
        return getDefaultSpecificationName();
    }

    /**
     * @return  the titleId
     */
    public Long getTitleId() {
        return title.getId();
    }

    /**
     * @return  true when an existing title has been set, otherwise, false
     */
    public boolean isExistingTitle () {
        return title.getId() != null;
    }
    
    /**
     * @return  true when the title is a site title (a copy of a master title for a site), as the
     *          view info of the title says
     */
    public boolean isSiteTitle () {
        return siteTitle;
    }

    public void setSiteTitle (boolean siteTitle) {
        this.siteTitle = siteTitle;
    }

    /**
     * @return  true when the title is an offer (a title of the offer content class), as the view
     *          info of the title says
     */
    public boolean isOffer () {
        return offer;
    }

    public void setOffer (boolean offer) {
        this.offer = offer;
    }

    /**
     * @return  true when bulk edit, otherwise, false
     */
    public boolean isBulkEdit () {
        return bulkEditTitleIds != null;
    }
    
    /**
     * Adopts the given id only when none is set yet, e.g. a new title that has just been saved.
     * The clear must come before the copies, because invalidateTitle nulls metadata and history
     * and would wipe them if run afterwards; file paths stay null so the next getFilePaths
     * refetches.
     */
    void updateTitle(UITitle title) {
        if (getTitleId() == null) {
            this.title.setId(title.getId());
        }
        invalidateTitle();
        this.title.setMetadata(title.getMetadata());
        this.title.setHistory(title.getHistory());
    }
    
    public void invalidateTitle() {
        invalidateMetadata();
        invalidateHistory();
        filePaths = null;
    }
    
    /**
     * Returns null before a metadata load or after invalidation.
     */
    public UITitleMetadata getMetadata () {
        return title.getMetadata();
    }
    
    /**
     * Shared success handler for both metadata requests: it caches the specification and file
     * paths, then fills this.title in a way that depends on whether the title already has an id.
     */
    private void onGetMetadataSuccess (final AsyncCallback<UITitleInfo> callback, UITitleInfo result) {
        specification = result.getSpecification();
        filePaths = result.getFilePaths();
        // Existing title: copy overview, metadata and content class id from the server result and
        // pass the result through unchanged.
        if (title.getId() != null) {
            // existing title
            UITitle resTitle = result.getTitle();
            UITitleOverview overview = resTitle.getOverview();
            // The server may return no overview; a blank one is created so the content class name
            // can still be set.
            if (overview == null) {
                overview = new UITitleOverview();
            }
            // The content class name always comes from the specification, replacing any name in
            // the server's overview.
            overview.setContentClassName(specification.getContentClassName());
            title.setOverview(overview);
            title.setMetadata(resTitle.getMetadata());
            title.setContentClassId(resTitle.getContentClassId());
            callback.onSuccess(result);
        } else {
            // new title
            UITitleOverview overview = new UITitleOverview();
            overview.setStatus(UITitleStatus.DRAFT);
            overview.setContentClassName(specification.getContentClassName());
            title.setOverview(overview);
            
            UITitleMetadata metadata = new UITitleMetadata();
            UIAssetFactory assetFactory = new UIAssetFactory();
            UIAsset rootAsset = assetFactory.createAsset(specification, isBulkEdit());
            metadata.setRootAsset(rootAsset);
            metadata.setTitleStatus(UITitleStatus.DRAFT);
            title.setMetadata(metadata);
            // Bulk edit: fetches the first id in HashSet iteration order, which is not necessarily
            // the smallest, to take its content class id. The caller receives a fresh UITitleInfo
            // carrying that fetched title, while this.title keeps the locally built draft
            // metadata.
            if (bulkEditTitleIds != null && bulkEditTitleIds.size() >= 1) {
                Long bulkTitleId = bulkEditTitleIds.iterator().next();
                viewService.getTitle(bulkTitleId, new NeptuneAsyncCallback<UITitle>() {

                    public void onNeptuneFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(UITitle result) {
                        title.setContentClassId(result.getContentClassId());
                        UITitleInfo info = new UITitleInfo();
                        info.setTitle(result);
                        info.setSpecification(specification);
                        info.setFilePaths(filePaths);
                        callback.onSuccess(info);
                    }
                });
            } else {
                // Plain new title: the server's title is replaced by the local draft so the caller
                // sees the metadata built above.
                result.setTitle(title);
                callback.onSuccess(result);
            }
        }
    }
    
    /**
     * Gets/delegates the retrieval of metadata.  When an existing title has
     * been set, the TitleInfo object returned will represent the title 
     * metadata corresponding to the title id.  If a title has not been set
     * then the TitleInfo object will represent a new title metadata instance
     * for the content class id and partner id.  When in bulk-edit mode, the
     * TitleInfo object will represent a new title metadata instance for the
     * content class id.
     */
    public void getMetadata (final AsyncCallback<UITitleInfo> callback) {
        // Bulk mode sends only the content class id; otherwise id, class and partner are sent,
        // with a null id for a new title. Cached metadata is not consulted, so every call is a
        // round trip, and failures are forwarded unchanged.
        if (bulkEditTitleIds != null) {
            viewService.getTitleMetadataInfoForBatch(title.getContentClassId(), new NeptuneAsyncCallback<UITitleInfo>() {

                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UITitleInfo result) {
                    onGetMetadataSuccess(callback, result);
                } });
        } else {
            viewService.getTitleMetadataInfo(title.getId(), title.getContentClassId(), title.getPartnerId(), new NeptuneAsyncCallback<UITitleInfo>() {

                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UITitleInfo result) {
                    onGetMetadataSuccess(callback, result);
                } });
        }
    }
    
    /** 
     * Invalidates the title metadata property.
     */
    public void invalidateMetadata () {
        title.setMetadata(null);
    }
    
    public Set<Long> getBulkEditTitleIds () {
        return bulkEditTitleIds;
    }
    
    /**
     * Returns a sorted copy, e.g. {9, 2, 5} gives [2, 5, 9], leaving the set untouched; null when
     * not in bulk edit.
     */
    public List<Long> getOrderedBulkEditTitleIds () {
        if (bulkEditTitleIds == null)
            return null;
        List<Long> titleIds = new ArrayList<Long>(bulkEditTitleIds);
        Collections.sort(titleIds);
        return titleIds;
    }
    
    public UITitleHistory getHistory () {
        return title.getHistory();
    }
    
    /**
     * Three cases: cached history returns this.title at once; an existing title fetches from the
     * server and stores overview and history; a new title gets an empty history and a draft
     * overview with no server call. Only the server case hands the callback the server's UITitle
     * rather than this.title.
     */
    public void getHistory (final AsyncCallback<UITitle> callback) {
        Long titleId = title.getId();
        UITitleHistory history = title.getHistory();
        if (history != null) {
            // calling invalidateHistory will result in a roundtrip
            callback.onSuccess(title);
        } else {
            if (titleId != null) {
                viewService.getTitleHistory(titleId, new NeptuneAsyncCallback<UITitle>() {

                    public void onNeptuneFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(UITitle result) {
                        title.setOverview(result.getOverview());
                        title.setHistory(result.getHistory());
                        callback.onSuccess(result);
                    } });
            } else {
                UITitleOverview overview = new UITitleOverview();
                overview.setStatus(UITitleStatus.DRAFT);
                title.setOverview(overview);
                history = new UITitleHistory();
                title.setHistory(history);
                callback.onSuccess(title);
            }
        }
        
    }
    
    public void invalidateHistory () {
        title.setHistory(null);
    }
    
    public Long getRequestKey () {
        return requestKey;
    }
    
    public String getAction () {
        return action;
    }
    
    public String getListOfAssetIds () {
        return listOfAssetIds;
    }
    
    /**
     * Exact, case-sensitive match against SELECT; a null action gives false.
     */
    public boolean isSelectButtonVisible() {
        return ACTION_SELECT.equals(getAction());
    }
    
    public String getTabName () {
        return tabName;
    }
    
    public void setTabName (String tabName) {
        this.tabName = tabName;
    }
    
    public boolean isInvalidAnchor () {
        return invalidAnchor;
    }

    public String getInvalidAnchorField () {
        return invalidAnchorField;
    }

    /**
     * @return the selectedAssetId
     */
    public Long getSelectedAssetId() {
        return selectedAssetId;
    }

    /**
     * @param selectedAssetId the selectedAssetId to set
     */
    public void setSelectedAssetId(Long selectedAssetId) {
        this.selectedAssetId = selectedAssetId;
    }

    public List<UIAssetFilePath> getFilePaths() {
        return filePaths;
    }
    
    /**
     * Returns the cache when present; a fetched list is cached, while a failure leaves the cache
     * null so the next call retries.
     */
    public void getFilePaths(final AsyncCallback<List<UIAssetFilePath>> callback) {
        if (filePaths != null) {
            callback.onSuccess(filePaths);
        } else {
            viewService.getAvailableFilePaths(new NeptuneAsyncCallback<List<UIAssetFilePath>>() {
    
                public void onNeptuneFailure(
                        Throwable caught) {
                    callback.onFailure(caught);
                }
    
                @Override
                public void onNeptuneSuccess(
                        List<UIAssetFilePath> result) {
                    filePaths = result;
                    callback.onSuccess(result);
                }
                
            });
        }
    }


    /**
     * Builds the anchor string of the format:
     *  Id=111&RequestKey=222&Action=SELECT&AssetIDs=1,2,3,4.
     * 
     * If the object does not contain any of these parameters, 
     * the parameter will be missing from the anchor.
     */
    public String buildAnchor () {
        AnchorTokenizer tokenizer = new AnchorTokenizer ();
        // LinkedHashMap keeps insertion order, so keys come out as Id, RequestKey, Action,
        // AssetIDs, Tab, SelectedAsset.Id, skipping null values.
        Map<String, String> anchorTokens = new LinkedHashMap<String, String> ();
        if (getTitleId() != null) {
            anchorTokens.put(TITLE_ID_ANCHOR_KEY, getTitleId().toString());
        }
        if (getRequestKey() != null) {
            anchorTokens.put(REQUESTKEY_ANCHOR_KEY, getRequestKey().toString());
        }
        if (getAction() != null) {
            anchorTokens.put(ACTION_ANCHOR_KEY, getAction());
        }
        if (getListOfAssetIds() != null) {
            anchorTokens.put(ASSET_IDS_ANCHOR_KEY, getListOfAssetIds());
        }
        if (getTabName() != null) {
            anchorTokens.put(TAB_ANCHOR_KEY, tabName);
        }
        if (getSelectedAssetId() != null) {
            anchorTokens.put(SELECTED_ASSET_ID_ANCHOR_KEY, selectedAssetId.toString());
        }

        return tokenizer.buildAnchor(anchorTokens);
    }

    /**
     * Parses the anchor string of the format:
     * Id=111&RequestKey=222&Action=SELECT&AssetIDs=1,2,3,4.
     * 
     * If any of the parameters are missing from the anchor, null
     * values will be assigned to the parameters of this object.
     */
    private void parseAnchor (String anchor) {
        AnchorTokenizer tokenizer = new AnchorTokenizer ();
        Map<String, String> anchorTokens = tokenizer.parseAnchor(anchor);
        // Replaces the title with a fresh one; missing keys leave the matching fields null.
        title = new UITitle();
        // Numeric keys go through parseLong, e.g. Id=abc gives a null id, sets invalidAnchor, and
        // records Id as the failing field.
        title.setId(parseLong(anchorTokens.get(TITLE_ID_ANCHOR_KEY), TITLE_ID_ANCHOR_KEY));
        requestKey = parseLong(anchorTokens.get(REQUESTKEY_ANCHOR_KEY), REQUESTKEY_ANCHOR_KEY);
        action = anchorTokens.get(ACTION_ANCHOR_KEY);
        listOfAssetIds = anchorTokens.get(ASSET_IDS_ANCHOR_KEY);
        tabName = anchorTokens.get(TAB_ANCHOR_KEY);
        selectedAssetId = parseLong(anchorTokens.get(SELECTED_ASSET_ID_ANCHOR_KEY), SELECTED_ASSET_ID_ANCHOR_KEY);
    }


    /**
     * Looks up the content component of the running application and reads its configured
     * specification name.
     */
    private String getDefaultSpecificationName() {
        NeptuneApplication application = NeptuneApplication.getApplication();
        ContentComponent component = application.getComponent(ContentComponent.class);
        return component.getSpecificationName();
    }

    /**
     * Null input returns null without flagging; otherwise the value is trimmed before parsing.
     */
    private Long parseLong(String value, String fieldName) {
        if (value == null) {
            return null;
        }

        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            // Only the first failure is recorded: with Id=x and RequestKey=y the field stays Id,
            // because the Id key is parsed first.
            if (invalidAnchor == false) {
                invalidAnchor = true;
                invalidAnchorField = fieldName;
            }
            return null;
        }
    }

    public String getContentClassName () {
        // Empty string rather than null while the specification is not yet loaded.
        return (specification == null ? "" : specification.getContentClassName());
    }
    
    public boolean isSeriesTitle() {
        // True only when the loaded specification's content class type id is 1; false before a
        // metadata load.
        return (specification == null) ? false : (specification.getContentClassTypeId() == 1);
    }

    public boolean isCategoryTitle() {
        // Same test as isSeriesTitle, but for type id 2.
        return (specification == null) ? false : (specification.getContentClassTypeId() == 2);
    }
}
