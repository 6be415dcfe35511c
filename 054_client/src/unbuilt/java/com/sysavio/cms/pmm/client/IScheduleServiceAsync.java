package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * The asynchronous (client-side) interface for the schedule service.
 */
public interface IScheduleServiceAsync {

    /**
     * The result or failure is delivered only through the callback. The method itself returns
     * nothing.
     */
    void addTitlesToSchedule(long scheduleId, List<Long> titles, AsyncCallback<?> async);
}
