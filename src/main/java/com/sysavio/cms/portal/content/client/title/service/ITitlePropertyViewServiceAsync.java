/*
 * Callback form of ITitlePropertyViewService, paired with it by matching method name and argument
 * order.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import java.util.List;

/**
 * Asynchronous twin of {@link ITitlePropertyViewService}.
 */
public interface ITitlePropertyViewServiceAsync {

	/**
	 * The list arrives in onSuccess.
	 */
	void getTitlePropertiesByTitleId(long titleId, AsyncCallback<List<KeyValuePair>> callback);
}
