/*
 * Async form of IWOStatus that delivers the state map through a callback.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Map;

public interface IWOStatusAsync {
    
    public void getStatus(AsyncCallback<Map<WOState, Integer>> callback);
    
}
