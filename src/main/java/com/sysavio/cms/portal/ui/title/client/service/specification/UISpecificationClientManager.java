/*
 * Serves asset specifications to the client through one shared instance that routes each lookup to
 * a cache entry: one entry for the default specification, and one per requested name, created on
 * first use and never removed. Each entry merges concurrent requests, so the first caller starts a
 * single server call and later callers wait in a list until its result is handed to all of them. A
 * failed load is not stored, so the next request for that entry calls the server again.
 */
package com.sysavio.cms.portal.ui.title.client.service.specification;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side singleton that caches the default specification and one specification per name.
 * After a successful load, later requests are answered from the cache. getAll, getPreviewSpecs,
 * getDefaultListItem and getAllUISpecifications are not cached and go to the server every time.
 */
public class UISpecificationClientManager implements IUISpecificationManagerAsync {

    /**
     * Created when the class is loaded; the constructor builds the GWT RPC proxy through
     * GWT.create.
     */
    private static final UISpecificationClientManager manager = new UISpecificationClientManager();
    
    private final IUISpecificationManagerAsync service;
    
    private final Map<String, UISpecificationCacheService> specifications = new HashMap<String, UISpecificationCacheService>();
    
    private final UISpecificationCacheService defaultCacheService;
    
    private UISpecificationClientManager() {
        service = (IUISpecificationManagerAsync)GWT.create(IUISpecificationManager.class);
        // The one-argument constructor marks this entry as the default, so its loads call
        // getUISpecification instead of a by-name lookup.
        defaultCacheService = new UISpecificationCacheService(service);
    }
    
    public static UISpecificationClientManager getInstance() {
        return manager;
    }
    
    @Override
    public synchronized void getUIAssetSpecification(String name, AsyncCallback<UIAssetSpecification> callback) {
        // The synchronized lookup-then-insert makes all callers for one name share a single entry,
        // and so at most one server call at a time.
        UISpecificationCacheService cacheService = specifications.get(name);
        if (cacheService == null) {
            cacheService = new UISpecificationCacheService(service, name);
            specifications.put(name, cacheService);
        }
        cacheService.getSpecification(callback);
    }

    @Override
    public void getUISpecification(AsyncCallback<UIAssetSpecification> callback) {
        defaultCacheService.getSpecification(callback);
    }

    @Override
    public void getAll(AsyncCallback<List<UIAssetSpecificationListItem>> callback) {
        service.getAll(callback);
    }

    @Override
    public void getPreviewSpecs(AsyncCallback<List<UIAssetSpecificationListItem>> callback) {
        service.getPreviewSpecs(callback);
    }

    @Override
    public void getDefaultListItem(AsyncCallback<UIAssetSpecificationListItem> callback) {
        service.getDefaultListItem(callback);
    }

    @Override
    public void getAllUISpecifications(AsyncCallback<Collection<UIAssetDefinition>> callback) {
        service.getAllUISpecifications(callback);
    }
    
    private static final class UISpecificationCacheService {
        
        private final IUISpecificationManagerAsync service;
        private final String name;
        /**
         * Callbacks waiting for the in-flight load. It is emptied each time a load finishes,
         * whether it succeeds or fails.
         */
        private final List<AsyncCallback<UIAssetSpecification>> callbacks = new ArrayList<AsyncCallback<UIAssetSpecification>>();
        
        /**
         * True from starting a server call until its response is handled; while true, new callers
         * are only queued.
         */
        private boolean loading = false;
        private UIAssetSpecification specification = null;
        private boolean isDefault = false;
        
        public UISpecificationCacheService(IUISpecificationManagerAsync service, String name) {
            this.service = service;
            this.name = name;
            isDefault = false;
        }
        
        public UISpecificationCacheService(IUISpecificationManagerAsync service) {
            this.service = service;
            this.name = null;
            isDefault = true;
        }
        
        public synchronized void getSpecification(AsyncCallback<UIAssetSpecification> callback) {
            // Three cases: a load is in progress, so queue; a result is cached, so answer now;
            // otherwise start a load. A cached answer runs inside this call, while the first
            // answer only arrives after the server responds.
            if (loading) {
                callbacks.add(callback);
            } else if (specification != null) {
                callback.onSuccess(specification);
            } else {
                loading = true;
                callbacks.add(callback);
                if (isDefault) {
                    service.getUISpecification(new NeptuneAsyncCallback<UIAssetSpecification>() {

                        @Override
                        public void onNeptuneSuccess(UIAssetSpecification result) {
                            handleGetSpecificationSuccess(result);
                        }

                        public void onNeptuneFailure(Throwable caught) {
                            handleGetSpecificationFailure(caught);
                        }
                        
                    });
                } else {
                    service.getUIAssetSpecification(name, new NeptuneAsyncCallback<UIAssetSpecification>() {

                        @Override
                        public void onNeptuneSuccess(UIAssetSpecification result) {
                            handleGetSpecificationSuccess(result);
                        }

                        public void onNeptuneFailure(Throwable caught) {
                            handleGetSpecificationFailure(caught);
                        }
                        
                    });
                }
            }
        }

        private synchronized void handleGetSpecificationSuccess(UIAssetSpecification result) {
            loading = false;
            specification = result;
            // Exceptions from each callback are swallowed, so one failing consumer does not keep
            // the rest from their result. A null result leaves the cache empty, and the next
            // request reloads.
            for (AsyncCallback<UIAssetSpecification> callback : callbacks) {
                try {
                    callback.onSuccess(result);
                } catch (Exception e) {
                    // Do nothing.
                }
            }
            callbacks.clear();
        }

        private synchronized void handleGetSpecificationFailure(Throwable error) {
            loading = false;
            // The list is copied and cleared before notifying. A callback that asks again starts a
            // fresh load with a new list, and is not sent this failure a second time.
            List<AsyncCallback<UIAssetSpecification>> pending = new ArrayList<AsyncCallback<UIAssetSpecification>>(callbacks);
            callbacks.clear();
            for (AsyncCallback<UIAssetSpecification> callback : pending) {
                try {
                    callback.onFailure(error);
                } catch (Exception e) {
                    // Do nothing.
                }
            }
        }
        
    }

}
