package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * GWT RPC service for schedule changes. IScheduleServiceAsync must declare matching methods with a
 * trailing callback.
 */
@RemoteServiceRelativePath("service/pmm/scheduleService")
public interface IScheduleService extends RemoteService {

    /**
     * Inserts Titles into Schedule.
     * @param scheduleId Schedule ID
     * @param titleIds Title IDs
     * @throws NeptuneException if error occurred
     */
    public void addTitlesToSchedule(long scheduleId, List<Long> titleIds) throws NeptuneException;
}
