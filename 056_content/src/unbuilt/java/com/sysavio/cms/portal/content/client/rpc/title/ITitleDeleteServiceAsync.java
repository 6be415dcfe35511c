package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Client side interface for the Title delete service. 
 */
public interface ITitleDeleteServiceAsync {
    /**
     * Mirrors ITitleDeleteService.delete. On success the callback receives no value.
     */
    void delete(List<Long> titleIds, boolean force, AsyncCallback<?> callback);
}
