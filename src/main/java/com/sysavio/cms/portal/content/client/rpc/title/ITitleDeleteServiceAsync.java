/*
 * Asynchronous call asking the server to delete the given ids, with deleteMetadata passed through.
 * The Void callback only signals completion or failure.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface ITitleDeleteServiceAsync {

	public void delete( List<Long> ids, boolean deleteMetadata, AsyncCallback<Void> callback );

}
