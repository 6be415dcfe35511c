/*
 * Declares the synchronous GWT RPC contract for title search, served at the path below relative to
 * the module base URL. GWT pairs it with TitleSearchServiceAsync, whose methods must mirror these
 * with a trailing AsyncCallback. Each call takes a filter or a title id plus the columns the
 * caller wants, and server failures come back as NeptuneException.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath( "service/content/titleSearchService" )
public interface TitleSearchService extends RemoteService {
	
	/**
	 * Returns the titles matching titleFilter, carrying values for the given searchColumns, in one
	 * UISearchResult.
	 */
	public UISearchResult getTitles( UITitleFilter titleFilter, List<UiColumn> searchColumns ) throws NeptuneException;
	
	public String performExortToExcel( UITitleFilter titleFilter, List<UiColumn> columns ) throws NeptuneException;
	
	public List<UiAsset> getAssetInfo( Long titleId, List<UiColumn> searchColumns ) throws NeptuneException;
	
}
