/*
 * Asynchronous client twin of UiTitleCriteriaService, with each method taking the same arguments
 * plus a trailing callback. The int from saveTitleSearch arrives boxed through AsyncCallback of
 * Integer. The void methods use AsyncCallback of Void, whose onSuccess receives null.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearchBase;

import java.util.List;

public interface UiTitleCriteriaServiceAsync {
	public void saveTitleSearch( UITitleSearch uiTitleSearch, AsyncCallback<Integer> asyncCallback );
	
	public void getTitleSearch( int titleSearchId, AsyncCallback<UITitleSearch> asyncCallback );
	
	/**
	 * page, pageSize, orderBy and the criteria mode go to the server unchanged; nothing on this
	 * side checks their ranges.
	 */
	public void getTitleSearches( int page, int pageSize, String orderBy, UiCriteriaMode criteriaMode, AsyncCallback<List<UITitleSearchBase>> asyncCallback );
	
	public void deleteTitleSearch( int titleSearchId, AsyncCallback<Void> asyncCallback );
	
	public void saveSearchColumnsAsPreference( SearchColumnPreference preference, UiCriteriaMode mode, AsyncCallback<Void> callback );
	
	public void getSearchColumnPreferences( UiCriteriaMode mode, AsyncCallback<SearchColumnPreference> callback );
}
