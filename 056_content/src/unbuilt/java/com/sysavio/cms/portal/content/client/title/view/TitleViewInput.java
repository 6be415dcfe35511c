package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.history.UITitleHistory;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleStatus;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManagerAsync;
import com.sysavio.cms.portal.ui.title.client.service.specification.UISpecificationClientManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

import java.util.List;

/**
 * This class is used to hold bulky input data for title views, like metadata specifications, 
 * Title ID, Title Metadata, Title History, etc ...
 * 
 */
public class TitleViewInput {

    /**
     * The async service and spec manager are set once in the three-argument constructor, and every
     * remote fetch below goes through them.
     */
    private ITitleViewServiceAsync viewService;
    private IUISpecificationManagerAsync specService;
    private NeptuneSecurity security;
    private String specificationName;
    private UIAssetSpecification specification;
    /**
     * Never null after construction. It doubles as the cache for metadata and history, and a null
     * ID marks a title not yet created.
     */
    private UITitle title;
    private List<UIAssetFilePath> filePaths;
    /**
     * These four fields are set only by the seven-argument constructor. Otherwise they stay null,
     * or false for selectButtonVisible.
     */
    private Long requestKey;
    private boolean selectButtonVisible;
    private String action;
    private String listOfAssetIds;

    /**
     * Create a blank title view input for creating a new title.
     * 
     * @param security Security information.
     * @param specificationName Specification to use.
     *            
     */
    public TitleViewInput (NeptuneSecurity security, String specificationName) { 
        this (security, specificationName, null);
    }
    
    /**
     * Create a title view input.
     * 
     * @param security Security information.
     * @param specificationName Specification to use.
     * @param titleId Title ID.
     *            
     */
    public TitleViewInput (NeptuneSecurity security, String specificationName, Long titleId) {
        viewService = GWT.create(ITitleViewService.class);
        specService = UISpecificationClientManager.getInstance();
        this.specification = null;
        this.title = null;
        this.security = security;
        // A fresh UITitle is always created here, so every getter below can dereference title
        // without a null check.
        title = new UITitle();
        this.specificationName = specificationName;
        title.setId(titleId);
    }

    /**
     * Delegates first so the services and the empty title exist before the extra request fields
     * are stored.
     */
    public TitleViewInput (NeptuneSecurity security, String specificationName, Long titleId, Long requestKey, String action, String listOfAssetIds, boolean selectButtonVisible) {
        this (security, specificationName, titleId);
        this.requestKey = requestKey;
        this.selectButtonVisible = selectButtonVisible;
        this.action = action;
        this.listOfAssetIds = listOfAssetIds;
    }

    /**
     * Get the security context.
     * 
     * @return the {@link NeptuneSecurity} 
     */
    public NeptuneSecurity getSecurity() {
        return security;
    }

    /**
     * Check whether the user has permission to view the title.
     * 
     * @return <code>true</code> if user has title view permission; <code>false</code> otherwise.
     */
    public boolean hasTitleReadPermission() {
        return security.isUserInRole("AssetManagement_View");
    }

    /**
     * Check whether the user has permission to update the title.
     * 
     * @return <code>true</code> if user has title update permission; <code>false</code> otherwise.
     */
    public boolean hasTitleModifyPermission() {
        return security.isUserInRole("AssetManagement_Modify");
    }

    /**
     * Check whether the user has permission to create the title.
     * 
     * @return <code>true</code> if user has title creation permission; <code>false</code> otherwise.
     */
    public boolean hasTitleCreatePermission() {
        return security.isUserInRole("AssetManagement_Create");
    }

    /**
     * Get the specification name.
     * 
     * @return the specification name, or <code>null</code> if the default specification is to be used.
     */
    public String getSpecificationName() {
        return specificationName;
    }

    /**
     * This method is used to tell title view input about the change of
     * specification name. It removes cached specification if the new value is different
     * from the old one. The cached specification is automatically refreshed next time
     * getSpecification() is called. 
     * 
     * @param specificationName the specification name.
     */
    void setSpecificationName(String specificationName) {
        // Null-safe comparison, so setting the same name again, or null over null, keeps the
        // cached specification.
        if (!isEqual(specificationName, this.specificationName)) {
            this.specificationName = specificationName;
            invalidateSpecification();
        }
    }

    /**
     * Obtain cached specification. This method should be called together with setSpecificationName
     * to verify that the right specification is cached.  
     * 
     * @return cached {@link UIAssetSpecification}.
     */
    public UIAssetSpecification getSpecification() {
        return specification;
    }

    /**
     * Return specification to use in this view input. The specification is cached and used in next calls. If
     * setSpecificationName() is used to change specification name, cache is automatically invalidated.
     * This method talks to remote server if necessary.
     * 
     * @param callback Asynchronous call backs.
     */
    public void getSpecification(final AsyncCallback<UIAssetSpecification> callback) {
        // On a cache hit the callback runs synchronously, before this method returns. Callers must
        // cope with either timing.
        if (specification != null) {
            callback.onSuccess(specification);
        } else {
            AsyncCallback<UIAssetSpecification> innerCallback = new NeptuneAsyncCallback<UIAssetSpecification>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    handleGetSpecificationFailure(caught, callback);
                }

                @Override
                public void onNeptuneSuccess(UIAssetSpecification result) {
                    handleGetSpecificationSuccess(result, callback);
                }
            };
            // A null name means the server's default specification is fetched.
            if (specificationName != null) {
                specService.get(specificationName, innerCallback);
            } else {
                specService.getDefault(innerCallback);
            }
        }
    }

    private void handleGetSpecificationFailure(Throwable caught, AsyncCallback<UIAssetSpecification> callback) {
        callback.onFailure(caught);
    }

    private void handleGetSpecificationSuccess(UIAssetSpecification result, AsyncCallback<UIAssetSpecification> callback) {
        // Cached before notifying, so the callback can already read getSpecification(). A null
        // result leaves the cache empty, and the next call fetches again.
        specification = result;
        callback.onSuccess(result);
    }

    /**
     * Invalidate cached specification. 
     */
    public void invalidateSpecification() {
        specification = null;
    }
    
    /**
     * Get the title ID. This method does not talk to remote server.
     * 
     * @return the title ID, or <code>null</code> if title ID has not been set.
     * 
     */
    public Long getTitleId() {
        return title.getId();
    }

    /**
     * Update the existing data with data from the specified UITitle. The title object
     * can have incomplete data (only contains metadata, for example). The output will contain
     * merged result.
     * 
     * @param title the {@link UITitle} to update the existing title data.
     */
    void updateTitle(UITitle title) {
        // The incoming ID is adopted only when this input has none, as after creating a new title.
        // An existing ID is never overwritten.
        if (getTitleId() == null) {
            this.title.setId(title.getId());
        }
        // Clears metadata, history and file paths, then restores metadata and history from the
        // argument. File paths stay cleared. A null part in the argument stays uncached, so the
        // next getter fetches or rebuilds it.
        invalidateTitle();
        this.title.setMetadata(title.getMetadata());
        this.title.setHistory(title.getHistory());
    }
    
    /**
     * Invalidate all cached title data.
     */
    public void invalidateTitle() {
        // Leaves the title ID and the cached specification untouched.
        invalidateMetadata();
        invalidateHistory();
        invalidateFilePaths();
    }
    
    /**
     * Get the metadata. This method return metadata that is currently cached.
     *     
     * @return the {@link UITitleMetadata}. This method returns <code>null</code> if metadata is not 
     *         cached.
     */
    public UITitleMetadata getMetadata() {
        return title.getMetadata();
    }

    /**
     * Get the metadata for the title. This method returns the metadata that has already been
     * cached. Getting metadata from the server is done using the specified asynchronous callback.
     * 
     * @param callback asynchronous callback through which metadata is obtained.
     */
    public void getMetadata(final AsyncCallback<UITitleMetadata> callback) {
        Long titleId = title.getId();
        UITitleMetadata cachedMetadata = title.getMetadata();
        // Order: the cache first, then the server for an existing title, then a locally built
        // blank for a new title with no ID.
        if (cachedMetadata != null) {
            callback.onSuccess(cachedMetadata);
        } else if (titleId != null) {
            viewService.getTitleMetadata(titleId, new NeptuneAsyncCallback<UITitleMetadata>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UITitleMetadata result) {
                    title.setMetadata(result);
                    callback.onSuccess(result);
                }
            });
        } else {
            // We need specification to create metadata, so defer metadata creat until
            // specification is obtained.
            getSpecification(new NeptuneAsyncCallback<UIAssetSpecification>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UIAssetSpecification result) {
                    // A new title gets metadata whose root asset is built from the specification.
                    // It is cached, so later calls return this same object.
                    UITitleMetadata metadata = new UITitleMetadata();
                    UIAssetFactory assetFactory = new UIAssetFactory();
                    UIAsset rootAsset = assetFactory.createAsset(result);
                    metadata.setRootAsset(rootAsset);
                    // It is guaranteed that when we creating the title, title status will 
                    // always be DRAFT.
                    metadata.setTitleStatus(UITitleStatus.DRAFT);
                    title.setMetadata(metadata);
                    callback.onSuccess(metadata);
                }
            });
        }
    }

    /**
     * Invalidate title metadata.
     */
    public void invalidateMetadata() {
        title.setMetadata(null);
    }

    /**
     * Get the history that is currently cached.
     * 
     * @return the {@link UITitleHistory}, or <code>null</code> if history is not cached.
     */
    public UITitleHistory getHistory() {
        return title.getHistory();
    }
    
    /**
     * Get the history for the title. This method returns the history that has already been
     * cached. Getting history from the server is done using the specified asynchronous 
     * callback.
     * 
     * @param callback asynchronous callback through which history is obtained.
     */
    public void getHistory(final AsyncCallback<UITitleHistory> callback) {
        Long titleId = title.getId();
        UITitleHistory history = title.getHistory();
        if (history != null) {
            callback.onSuccess(history);
        } else if (titleId != null) {
            viewService.getTitleHistory(titleId, new NeptuneAsyncCallback<UITitleHistory>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UITitleHistory result) {
                    title.setHistory(result);
                    callback.onSuccess(result);
                }
            });
        } else {
            // A title without an ID has no server history, so an empty history is cached and
            // returned without a remote call.
            history = new UITitleHistory();
            title.setHistory(history);
            callback.onSuccess(history);
        }
    }
    
    /**
     * Invalidate the history.
     */
    public void invalidateHistory() {
        title.setHistory(null);
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public String getAction() {
        return action;
    }
    
    public String getListOfAssetIds() {
        return listOfAssetIds;
    }

    public boolean isSelectButtonVisible() {
        return selectButtonVisible;
    }

    /**
     * Get file paths.
     * 
     * @return the {@link List} of {@link UIAssetFilePath}.
     */
    public List<UIAssetFilePath> getFilePaths() {
        return filePaths;
    }

    /**
     * Get file paths from the server.
     * 
     * @param callback asynchronous callback through which file paths are obtained.
     */
    public void getFilePaths(final AsyncCallback<List<UIAssetFilePath>> callback) {
        // File paths are fetched without a title ID. A null server result leaves the cache empty,
        // so the next call fetches again.
        if (filePaths != null) {
            callback.onSuccess(filePaths);
        } else {
            viewService.getAvailableFilePaths(new NeptuneAsyncCallback<List<UIAssetFilePath>>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(List<UIAssetFilePath> result) {
                    filePaths = result;
                    callback.onSuccess(result);
                }
            });
        }
    }

    /**
     * Invalidate the file paths.
     */
    public void invalidateFilePaths() {
        filePaths = null;
    }
    
    /**
     * Check whether two objects are equal. Note that object comparison is null-safe.
     * 
     * @param value1 Value to compare.
     * @param value2 Value to compare.
     * 
     * @return <code>true</code> if equal; <code>false</code> otherwise.
     */
    private boolean isEqual(Object value1, Object value2) {
        // Example: null and null gives true, null and "a" gives false, and "a" and "a" gives true
        // through equals().
        return (value1 == value2) || ((value1 != null) && value1.equals(value2));
    }
}
