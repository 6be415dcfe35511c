/*
 * Synchronous GWT RPC contract for content classes and their per-partner settings. It covers
 * create, load, save, list and delete. The client never calls it directly but goes through
 * IContentClassViewServiceAsync, whose methods must mirror these one for one. Each method can
 * throw NeptuneException, which GWT carries back to the caller's onFailure.
 */
package com.sysavio.cms.portal.content.client.contentclass.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.contentclass.model.SaveStatus;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Collection;
import java.util.List;

/**
 * GWT resolves this path against the module base URL, so the server servlet mapping must match it.
 */
@RemoteServiceRelativePath(IContentClassViewService.RELATIVE_PATH)
public interface IContentClassViewService extends RemoteService {
	/**
	 * Changing this breaks every client call unless the servlet mapping changes with it.
	 */
	static final String RELATIVE_PATH = "service/content/contentclass/IContentClassViewService";
	
  UIContentClass getNewContentClass() throws NeptuneException;
  UIContentClass getContentClassById(long contentClassId) throws NeptuneException;
  long saveContentClass(UIContentClass uiContentClass) throws NeptuneException;
  /**
   * Unlike saveContentClass, which returns only the id, this returns a SaveStatus holding the id
   * and any CCPValidationError entries.
   */
  SaveStatus saveAndValidateContentClass(UIContentClass uiContentClass) throws NeptuneException;

	List<UIContentClass> getContentClassListWithoutMetadata() throws NeptuneException;
	List<UIContentClass> deleteContentClassesById(Collection<Long> contentClassIds) throws NeptuneException;
	
	UIContentClassPartner getContentClassPartner(long contentClassId, long partnerId) throws NeptuneException;
	void saveContentClassPartner(UIContentClassPartner contentClassPartner) throws NeptuneException;

	// Convenience method to retrieve appropriate title specification for this content class partner
	UIAssetSpecification getContentClassSpec(long contentClassId, long partnerId) throws NeptuneException;
	/**
	 * Overload without a partner id, for when the spec is needed for the class alone.
	 */
	UIAssetSpecification getContentClassSpec(long contentClassId) throws NeptuneException;
}
