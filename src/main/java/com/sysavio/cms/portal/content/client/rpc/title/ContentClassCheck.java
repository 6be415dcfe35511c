/*
 * Synchronous GWT RPC contract that takes a list of title ids and answers in a
 * ContentClassCheckResponse, which carries a success flag and a content class id.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath( "service/content/titleService/ContentClassCheck" )
public interface ContentClassCheck extends RemoteService {
	public ContentClassCheckResponse titlesAreOfTheSameContentClass( List< Long > titleIds ) 
			throws NeptuneException;
}
