/*
 * Synchronous GWT RPC contract supplying basic search fields for title searches, either per
 * criteria mode or for the in-place search. It is paired with ITitleBasicSearchFieldProviderAsync.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiBasicSearchField;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath( "service/content/titleService/ITitleBasicSearchFieldProvider" )
public interface ITitleBasicSearchFieldProvider extends RemoteService {
	/**
	 * The criteria mode is sent to the server, which chooses the returned field list from it.
	 */
	public List< UiBasicSearchField > getBasicSearcFields( UiCriteriaMode criteriaMode ) throws NeptuneException;

	/**
	 * The fields offered by the in-place search of titles (referenced titles of an offer).
	 */
	public List< UiBasicSearchField > getInPlaceSearchFields() throws NeptuneException;
}
