/*
 * Synchronous GWT RPC contract for stored title searches and per-mode search column preferences,
 * paired with UiTitleCriteriaServiceAsync. Saving a search with saveTitleSearch yields an int id,
 * which getTitleSearch and deleteTitleSearch take back. getTitleSearches pages through lighter
 * UITitleSearchBase entries.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearchBase;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath( "service/title/uiTitleCriteriaService" )
public interface UiTitleCriteriaService extends RemoteService {
	
	public int saveTitleSearch(UITitleSearch uiTitleSearch ) throws NeptuneException;
	
	public UITitleSearch getTitleSearch( int titleSearchId ) throws NeptuneException;
	
	public List<UITitleSearchBase> getTitleSearches( int page, int pageSize, String orderBy, UiCriteriaMode criteriaMode ) throws NeptuneException;
	
	public void deleteTitleSearch( int titleSearchId ) throws NeptuneException;
	
	/**
	 * Unlike the search methods, the two preference methods declare no NeptuneException.
	 */
	public void saveSearchColumnsAsPreference( SearchColumnPreference preference, UiCriteriaMode mode );
	
	public SearchColumnPreference getSearchColumnPreferences( UiCriteriaMode mode );
}
