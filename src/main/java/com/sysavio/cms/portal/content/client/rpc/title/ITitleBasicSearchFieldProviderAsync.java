/*
 * Asynchronous client twin of ITitleBasicSearchFieldProvider. Method names must match the
 * synchronous interface character for character, or GWT cannot pair them.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiBasicSearchField;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;

import java.util.List;

public interface ITitleBasicSearchFieldProviderAsync {
	public void getBasicSearcFields( UiCriteriaMode criteriaMode, AsyncCallback<List< UiBasicSearchField >> callback );

	public void getInPlaceSearchFields( AsyncCallback<List< UiBasicSearchField >> callback );
}
