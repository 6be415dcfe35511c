/*
 * Callback twin of IContentClassViewService, which GWT's RPC generator needs to build the client
 * proxy. Each method matches one service method by name and parameters. It returns void and drops
 * the throws clause. It takes an AsyncCallback typed with the boxed result. Calls return at once,
 * and the callback fires later.
 */
package com.sysavio.cms.portal.content.client.contentclass.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.contentclass.model.SaveStatus;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;

import java.util.Collection;
import java.util.List;

public interface IContentClassViewServiceAsync {
  void getNewContentClass(AsyncCallback<UIContentClass> callback);
  void getContentClassById(long contentClassId, AsyncCallback<UIContentClass> callback);

	/**
	 * The service's long result arrives boxed as Long.
	 */
	void saveContentClass(UIContentClass uiContentClass, AsyncCallback<Long> callback);
	void saveAndValidateContentClass(UIContentClass uiContentClass, AsyncCallback<SaveStatus> callback);

	void getContentClassListWithoutMetadata(AsyncCallback<List<UIContentClass>> callback);
	
  void deleteContentClassesById(Collection<Long> contentClassIds, AsyncCallback<List<UIContentClass>> callback);
	
	void getContentClassPartner(long contentClassId, long partnerId, AsyncCallback<UIContentClassPartner> callback);
	/**
	 * Void because the service method returns nothing, so onSuccess gets null.
	 */
	void saveContentClassPartner(UIContentClassPartner contentClassPartner, AsyncCallback<Void> callback);

	void getContentClassSpec(long contentClassId, long partnerId, AsyncCallback<UIAssetSpecification> callback);
	void getContentClassSpec(long contentClassId, AsyncCallback<UIAssetSpecification> callback);
}
