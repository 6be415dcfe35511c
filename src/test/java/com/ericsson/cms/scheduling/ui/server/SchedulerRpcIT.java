package com.ericsson.cms.scheduling.ui.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.google.gwt.user.server.Base64Utils;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * SC1-SC5: the work-order schedules of the console's RPC service/scheduler/IUISchedulerService
 * (UISchedulerService, WOScheduler, Scheduler, QuartzScheduler). A schedule is saved, found, run
 * and deleted; the editor's lookups answer; the executions are listed. The licence manager refuses
 * (no SchedulerLicense), so Quartz never runs: a run-now leaves no past execution (SC4, SC5 begin
 * behind that check).
 */
public class SchedulerRpcIT {

    private static final String PATH = "service/scheduler/IUISchedulerService";
    private static final String SERVICE = IUISchedulerService.class.getName();

    @Test
    public void savesFindsRunsAndDeletesASchedule() throws Exception {
        String name = "it-schedule-" + System.nanoTime();
        UIWOJob job = new UIWOJob();
        job.setName(name);
        job.setAssociatedEntityType("Sites");
        job.setTemplateName("Ingest");
        job.setPriority("5");
        ScheduleInfo info = new ScheduleInfo();
        info.setScheduleType(ScheduleType.EVERY_N_DAYS);
        info.setnDays(1);
        info.setSpecificTime("9:30 am");
        job.setScheduleInfo(info);

        ObjectRpcCall saved = ObjectRpcCall.admin(PATH, IUISchedulerService.class, "save", UIWOJob.class, job);
        assertTrue(saved.toString(), saved.ok() && saved.body.contains(name));
        assertTrue(RpcCall.admin(PATH, SERVICE, "isJobNameAlreadyUsed", name).body.startsWith("//OK[1,"));
        RpcCall all = RpcCall.admin(PATH, SERVICE, "getAllJobs");
        assertTrue(all.toString(), all.ok() && all.body.contains(name));

        // run-now takes the scheduler job's id (jobId), delete the schedule's (id)
        ObjectRpcCall run = ObjectRpcCall.admin(PATH, IUISchedulerService.class, "runNow", Set.class,
                new HashSet<Long>(Collections.singleton(savedLong(saved.body, 2))));
        assertTrue(run.toString(), run.ok());
        RpcCall past = RpcCall.admin(PATH, SERVICE, "getPastExecutions");
        assertTrue(past.toString(), past.ok() && !past.body.contains(name));

        ObjectRpcCall deleted = ObjectRpcCall.admin(PATH, IUISchedulerService.class, "delete", Set.class,
                new HashSet<Long>(Collections.singleton(savedLong(saved.body, 1))));
        assertTrue(deleted.toString(), deleted.ok());
        assertFalse(RpcCall.admin(PATH, SERVICE, "getAllJobs").body.contains(name));
    }

    @Test
    public void answersTheEditorsLookups() throws Exception {
        RpcCall types = RpcCall.admin(PATH, SERVICE, "getAllEntityTypes");
        assertTrue(types.toString(), types.ok() && types.body.contains("\"Sites\""));
        RpcCall templates = RpcCall.admin(PATH, SERVICE, "getTemplates", false);
        assertTrue(templates.toString(), templates.ok() && templates.body.contains("\"Ingest\""));
    }

    @Test
    public void listsThePastAndFutureExecutions() throws Exception {
        assertTrue(RpcCall.admin(PATH, SERVICE, "getPastExecutions").ok());
        RpcCall future = RpcCall.admin(PATH, SERVICE, "getFutureExecutions");
        assertTrue(future.toString(), future.ok());
    }

    /**
     * A long of the UIWOJob that save answers, its fields read backwards before the string table:
     * 1 its id, 2 its jobId.
     */
    private static long savedLong(String body, int fromEnd) {
        Matcher m = Pattern.compile("\"([A-Za-z0-9$_]+)\"").matcher(body.substring(0, body.indexOf(",[\"")));
        List<String> longs = new ArrayList<String>();
        while (m.find()) {
            longs.add(m.group(1));
        }
        return Base64Utils.longFromBase64(longs.get(longs.size() - fromEnd));
    }
}
