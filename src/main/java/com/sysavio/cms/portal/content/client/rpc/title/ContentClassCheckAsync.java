/*
 * Asynchronous client twin of ContentClassCheck; the ContentClassCheckResponse for the given title
 * ids arrives through the callback.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

public interface ContentClassCheckAsync extends RemoteService {
	public void titlesAreOfTheSameContentClass( List< Long > titleIds, AsyncCallback< ContentClassCheckResponse > callback );
}
