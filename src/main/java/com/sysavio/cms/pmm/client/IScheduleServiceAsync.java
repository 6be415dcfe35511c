/*
 * Callback form of the schedule service for adding titles to a schedule without blocking the
 * client.
 */
package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IScheduleServiceAsync {

    /**
     * Asynchronous version of {@code addTitlesToSchedule} method.
     */
    public void addTitlesToSchedule(long scheduleId, List<Long> titleIds, AsyncCallback<Void> async);
    
}
