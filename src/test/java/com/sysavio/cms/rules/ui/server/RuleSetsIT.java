/*
 * Drives the rules console's RPC services end to end against a running server and its PostgreSQL
 * database. Most tests create NORMALIZATION rule sets through the create helper, exercise one
 * feature, and then delete what they made. Helpers wrap the dispatcher calls as a "status body"
 * string. A job row is written straight to the database with JDBC, and the rule cache is read over
 * the REST form endpoint. Names get a millisecond suffix, so repeated runs do not collide in name
 * searches.
 */
package com.sysavio.cms.rules.ui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.neptune.rest.RestCall;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.google.gwt.user.server.Base64Utils;
import com.mediakind.neptune.common.http.ResponseEntity;
import com.sysavio.cms.services.client.HttpUtil;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIEventType;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.watchpoint.pmm.title.RulesOnTitlesIT;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * RU2 (create a rule set), RU1 (list and search a package's rule sets, PostgreSQL full text),
 * RU5 (disable, delete), RU8 (the revision saved with each save, "service/rules/uiRuleSetRevisionService")
 * through the rules console's RPC service "service/rules/uiRulesService"
 * (UiRulesServiceImpl, RuleManagerImpl, the rulesds unit and the rule full-text migration started
 * with the application); RU3 editor lookups: the actions of a package (EN10, the @Action methods
 * of NormalizationActions through "service/rules/uiActionService") and the custom rules of a
 * package (EN11, the 084-086 rules loaded as plug-ins) and the MSOs (to rules viewers only); RU4 reorder (saveRuleSetOrder with the
 * rule order version read first; a save with a stale version is refused and changes nothing); EN2 the title screen's
 * "apply normalization rule" (TitleNormalizationRuleService: the enabled rule sets listed, the run
 * request sent to queue/EventQueue for EventHandlerMDBean, a request without titles refused); EN5
 * the rule cache (RuleManagerCache) that takes a saved rule set in and a deleted one out, read
 * through the rules REST "rulesservice/getRuleSetsByUuid" as the rules CLI reads it; RU9 and EN4
 * the scheduler link: a rule set saved with a schedule gets a scheduler job (RuleManagerImpl with
 * RuleSetSchedulerCallback) whose rule is read back with the rule set (the scheduler licence
 * refuses, so Quartz never fires it), and deleted with its schedule (the Scheduler module's
 * permissions); PM24 a rule set that a PMM job names (job parameter "ruleset") is not deleted
 * (JobRulesetManager, an IRuleService of META-INF/services, asked by RuleManagerImpl); RU6 save and
 * run normalization (saveAndRunRuleSet: the rule set saved and its id answered; the run request then
 * goes to the workflow engine as a control message, whose refusal is only logged; the engine's run
 * comes back as RunNormalizationRule, RulesOnTitlesIT).
 */
public class RuleSetsIT {

    private static final String PATH = "service/rules/uiRulesService";
    private static final String SERVICE = "com.sysavio.cms.rules.ui.client.UiRulesService";
    private static final String REVISIONS = "service/rules/uiRuleSetRevisionService";
    private static final String REVISIONS_IFACE = "com.sysavio.cms.rules.ui.client.UiRuleSetRevisionService";
    /**
     * The database name comes from the cms.db.name system property and defaults to cms; the tests
     * log in as user cms with password cms.
     */
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    /**
     * Returns the call's text, which the assertions read as HTTP status, a space, then the GWT
     * body. "200 //OK..." is a normal answer and "200 //EX..." is a thrown exception.
     */
    private static String call(String path, String service, String method, Object... typesAndValues) throws Exception {
        return ObjectRpcCall.admin(path, service, method, typesAndValues).toString();
    }

    @Test
    public void createListSearchDisableDelete() throws Exception {
        String name = "itrules" + System.currentTimeMillis();
        int id = create(name);
        RpcCall revisions = RpcCall.admin("service/rules/uiRuleSetRevisionService",
                "com.sysavio.cms.rules.ui.client.UiRuleSetRevisionService", "fetchRuleSetRevisions", id);
        assertTrue(revisions.body, revisions.ok() && revisions.body.contains("\"admin\""));

        SearchCriteria byName = new SearchCriteria(Packages.NORMALIZATION.name());
        byName.setSearchValue(name);
        String found = call(PATH, SERVICE, "getRuleSets", SearchCriteria.class, byName);
        assertTrue(found, found.startsWith("200 //OK") && found.contains(name));
        SearchCriteria otherName = new SearchCriteria(Packages.NORMALIZATION.name());
        // Prefixing the name gives a search value that the new rule set cannot match, so its name
        // must be missing from the result.
        otherName.setSearchValue("nosuchname" + name);
        String notFound = call(PATH, SERVICE, "getRuleSets", SearchCriteria.class, otherName);
        assertTrue(notFound, notFound.startsWith("200 //OK") && !notFound.contains(name));

        List<Integer> ids = new ArrayList<Integer>(Arrays.asList(id));
        String disabled = call(PATH, SERVICE, "disableRuleSets", List.class, ids);
        assertTrue(disabled, disabled.startsWith("200 //OK"));
        // A disabled rule set can still be read; only deletion makes getRuleSet stop answering OK.
        String got = call(PATH, SERVICE, "getRuleSet", int.class, id);
        assertTrue(got, got.startsWith("200 //OK") && got.contains(name));

        String deleted = call(PATH, SERVICE, "deleteRuleSet", List.class, ids);
        assertTrue(deleted, deleted.startsWith("200 //OK"));
        assertFalse(call(PATH, SERVICE, "getRuleSet", int.class, id).startsWith("200 //OK"));
    }

    /**
     * RU8: a rule set with a rule and an event stores a revision at each save; an old revision reads
     * back as it was saved, and two revisions compare.
     */
    @Test
    public void revisionsReadAndCompare() throws Exception {
        String name = "itrevision" + System.currentTimeMillis();
        // The second save keeps the id and changes the name, so revision 2 differs from revision
        // 1. Reading revision 1 must show the old name, and the comparison must show the new one.
        UIRuleSet ruleSet = RulesOnTitlesIT.appendRuleSet(name);
        ruleSet.setEvents(new ArrayList<UIEvent>(Arrays.asList(new UIEvent(UIEventType.UIUPDATED, true))));
        int id = RulesOnTitlesIT.save(ruleSet);
        // Setting the returned id makes the next save an update of the same rule set instead of a
        // new one.
        ruleSet.setId(id);
        ruleSet.setName(name + "-2");
        RulesOnTitlesIT.save(ruleSet);
        String revisions = call(REVISIONS, REVISIONS_IFACE, "fetchRuleSetRevisions", int.class, id);
        assertTrue(revisions, revisions.startsWith("200 //OK") && revisions.contains("UIRuleSetRevisionRecord"));
        String first = call(REVISIONS, REVISIONS_IFACE, "getRuleSetByRevision", int.class, id, int.class, 1);
        assertTrue(first, first.startsWith("200 //OK") && first.contains("\"" + name + "\"") && first.contains("UIEvent/"));
        String compared = call(REVISIONS, REVISIONS_IFACE, "compareTwoRevisions", int.class, id, int.class, 1, int.class, 2);
        assertTrue(compared, compared.startsWith("200 //OK") && compared.contains("\"" + name + "-2\""));
        call(PATH, SERVICE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
    }

    @Test
    public void editorLookups() throws Exception {
        String actions = call("service/rules/uiActionService",
                "com.sysavio.cms.rules.ui.client.UiActionService", "getActions", Packages.class, Packages.NORMALIZATION);
        assertTrue(actions, actions.startsWith("200 //OK") && actions.contains("replaceRegex"));
        String licensing = call("service/rules/uiActionService",
                "com.sysavio.cms.rules.ui.client.UiActionService", "getActions", Packages.class, Packages.LICENSING);
        // The licensing package's action list must include this exact method signature and its
        // parameter name licenseId.
        assertTrue(licensing, licensing.startsWith("200 //OK[") && licensing.contains("LicensingActions.assignLicense(long, RuleResults)")
                && licensing.contains("\"licenseId\""));
        String custom = call(PATH, SERVICE, "getCustomRules", String.class, "VALIDATION");
        assertTrue(custom, custom.startsWith("200 //OK") && custom.contains("DirectorNameValidation"));
        String fetcher = "com.sysavio.cms.rules.ui.client.UiRulesSiteFetcher";
        assertTrue(RpcCall.admin("service/rules/uiRulesSiteFetcher", fetcher, "getMsos").ok());
        // A user made through REST with only the Services role set, named with nanoTime to keep it
        // unique. getMsos must refuse this user with the "not authorized to view rules" exception.
        // The finally block deletes the user even when the assertion fails.
        String user = "ru3-" + System.nanoTime();
        assertEquals(200, RestCall.admin("POST", "/users", "{\"userName\":\"" + user
                + "\",\"password\":\"pw-1\",\"firstName\":\"Ru\",\"active\":true,\"roleSets\":[\"Services\"]}").status);
        try {
            RpcCall msos = RpcCall.as(user, "pw-1", "service/rules/uiRulesSiteFetcher", fetcher, "getMsos");
            assertTrue(msos.toString(), msos.body.startsWith("//EX") && msos.body.contains("You are not authorized to view rules."));
        } finally {
            RestCall.admin("DELETE", "/users/" + user, null);
        }
    }

    @Test
    public void reorderRefusesStaleVersion() throws Exception {
        String first = "itorderA" + System.currentTimeMillis();
        String second = "itorderB" + System.currentTimeMillis();
        int firstId = create(first);
        int secondId = create(second);
        RpcCall read = RpcCall.admin(PATH, SERVICE, "getRuleOrderVersion");
        // The version may come back as a quoted string, which Base64Utils decodes, or as a bare
        // number. For example, "//OK[42,..." gives group 2 "42" and version 42.
        Matcher v = Pattern.compile("^//OK\\[(?:[\"']([^\"']*)[\"']|(\\d+))").matcher(read.body);
        assertTrue(read.body, read.ok() && v.find());
        long version = v.group(1) != null ? Base64Utils.longFromBase64(v.group(1)) : Long.parseLong(v.group(2));
        List<UIRuleListItem> order = new ArrayList<UIRuleListItem>();
        // Sends the second rule set before the first, so the listing afterwards must show the
        // second name at a lower index.
        for (int id : new int[] { secondId, firstId }) {
            UIRuleListItem item = new UIRuleListItem();
            item.setId(id);
            order.add(item);
        }
        String saved = call(PATH, SERVICE, "saveRuleSetOrder", String.class, Packages.NORMALIZATION.name(),
                List.class, order, long.class, version);
        assertTrue(saved, saved.startsWith("200 //OK"));
        String listed = call(PATH, SERVICE, "getRuleSets", SearchCriteria.class,
                new SearchCriteria(Packages.NORMALIZATION.name()));
        assertTrue(listed, listed.startsWith("200 //OK") && listed.indexOf(second) >= 0
                && listed.indexOf(second) < listed.indexOf(first));
        // Resends the reversed order with the version already used. The save must be refused, and
        // the listing must keep the order saved before.
        Collections.reverse(order);
        String stale = call(PATH, SERVICE, "saveRuleSetOrder", String.class, Packages.NORMALIZATION.name(),
                List.class, order, long.class, version);
        assertFalse(stale, stale.startsWith("200 //OK"));
        listed = call(PATH, SERVICE, "getRuleSets", SearchCriteria.class,
                new SearchCriteria(Packages.NORMALIZATION.name()));
        assertTrue(listed, listed.indexOf(second) >= 0 && listed.indexOf(second) < listed.indexOf(first));
        call(PATH, SERVICE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(firstId, secondId)));
    }

    @Test
    public void scheduleSavedWithRuleSet() throws Exception {
        ScheduleInfo info = new ScheduleInfo();
        // Every 3 days at 9:37 am. The time text must come back with the rule set, and the
        // scheduler must hold a job for it.
        info.setScheduleType(ScheduleType.EVERY_N_DAYS);
        info.setnDays(3);
        info.setSpecificTime("9:37 am");
        String name = "itschedule" + System.currentTimeMillis();
        int id = create(name, info);
        String got = call(PATH, SERVICE, "getRuleSet", int.class, id);
        assertTrue(got, got.startsWith("200 //OK") && got.contains("\"9:37 am\""));
        RpcCall jobs = RpcCall.admin("service/scheduler/IUISchedulerService",
                "com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService", "getAllJobs");
        assertTrue(jobs.body, jobs.ok() && jobs.body.contains("\"Rules.NORMALIZATION?id\\u003D" + id + "\"")
                && jobs.body.contains("\"Rule Set " + name) && !jobs.body.contains("scheduleNamePrefix"));
        String deleted = call(PATH, SERVICE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
        assertTrue(deleted, deleted.startsWith("200 //OK"));
        assertFalse(call(PATH, SERVICE, "getRuleSet", int.class, id).startsWith("200 //OK"));
    }

    @Test
    public void deleteRefusedWhileAJobUsesTheRuleSet() throws Exception {
        int id = create("itjob" + System.currentTimeMillis());
        List<Integer> ids = new ArrayList<Integer>(Arrays.asList(id));
        long job;
        try (Connection c = DriverManager.getConnection(DB, "cms", "cms"); Statement st = c.createStatement()) {
            // Takes the next value of hibernate_sequence and uses it for both the job id and its
            // parameter id. The job parameter named ruleset then holds the new rule set's id as
            // text.
            ResultSet next = st.executeQuery("SELECT nextval('hibernate_sequence')");
            next.next();
            job = next.getLong(1);
            update(c, "INSERT INTO pmm_job (id, name, owner_id) VALUES (?, ?, 0)", job, "it-job-" + job);
            update(c, "INSERT INTO pmm_job_parameter (id, job_id, name, value) VALUES (?, ?, 'ruleset', ?)", job, job,
                    String.valueOf(id));
        }
        // While the job names the rule set, deletion must end in an exception carrying
        // errJobIsSecheduledCantDelete, and the rule set must still be readable.
        String refused = call(PATH, SERVICE, "deleteRuleSet", List.class, ids);
        assertTrue(refused, refused.startsWith("200 //EX") && refused.contains("errJobIsSecheduledCantDelete"));
        assertTrue(call(PATH, SERVICE, "getRuleSet", int.class, id).startsWith("200 //OK"));
        try (Connection c = DriverManager.getConnection(DB, "cms", "cms")) {
            // The parameter rows are removed before their job; after that, the same deletion must
            // succeed.
            update(c, "DELETE FROM pmm_job_parameter WHERE job_id = ?", job);
            update(c, "DELETE FROM pmm_job WHERE id = ?", job);
        }
        String deleted = call(PATH, SERVICE, "deleteRuleSet", List.class, ids);
        assertTrue(deleted, deleted.startsWith("200 //OK"));
    }

    @Test
    public void saveAndRunSavesTheRuleSet() throws Exception {
        String name = "itrun" + System.currentTimeMillis();
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName(name);
        ruleSet.setPackageId(Packages.NORMALIZATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        String saved = call(PATH, SERVICE, "saveAndRunRuleSet", UIRuleSet.class, ruleSet);
        // The id comes back quoted in the answer's string table. For example, "200 //OK[1,["123"]"
        // gives 123.
        Matcher m = Pattern.compile("^200 //OK\\[1,\\[\"(\\d+)\"\\]").matcher(saved);
        assertTrue(saved, m.find());
        int id = Integer.parseInt(m.group(1));
        String got = call(PATH, SERVICE, "getRuleSet", int.class, id);
        assertTrue(got, got.startsWith("200 //OK") && got.contains(name));
        call(PATH, SERVICE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
    }

    /**
     * Binds the values to the placeholders in order, 1-based as JDBC requires, and runs the
     * statement as an update.
     */
    private static void update(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                s.setObject(i + 1, values[i]);
            }
            s.executeUpdate();
        }
    }

    private static int create(String name) throws Exception {
        return create(name, null);
    }

    /**
     * A null schedule saves a rule set without a scheduler job. Each rule set made here is
     * enabled, global and in the NORMALIZATION package.
     */
    private static int create(String name, ScheduleInfo schedule) throws Exception {
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setScheduleInfo(schedule);
        ruleSet.setName(name);
        ruleSet.setPackageId(Packages.NORMALIZATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        String saved = call(PATH, SERVICE, "saveRuleSet", UIRuleSet.class, ruleSet);
        // The new id is the first number of the OK payload. For example, "200 //OK[57,..." returns
        // 57.
        Matcher m = Pattern.compile("^200 //OK\\[(\\d+),").matcher(saved);
        assertTrue(saved, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void titleScreenSendsRuleRunToQueue() throws Exception {
        String path = "service/content/TitleNormalizationRuleService";
        String service = "com.sysavio.cms.portal.content.client.rpc.title.ITitleNormalizationRuleService";
        String name = "itqueue" + System.currentTimeMillis();
        int id = create(name);
        RpcCall rules = RpcCall.admin(path, service, "getNormalizationRules");
        assertTrue(rules.body, rules.ok() && rules.body.contains(name));
        // A list holding one title id, Long.MAX_VALUE, must be accepted for sending. The same
        // request with an empty list must not answer OK.
        String sent = call(path, service, "sendRuleExecutionMessage", List.class,
                new ArrayList<Long>(Arrays.asList(Long.MAX_VALUE)), Integer.class, id);
        assertTrue(sent, sent.startsWith("200 //OK"));
        String refused = call(path, service, "sendRuleExecutionMessage", List.class,
                new ArrayList<Long>(), Integer.class, id);
        assertFalse(refused, refused.startsWith("200 //OK"));
        call(PATH, SERVICE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
    }

    @Test
    public void cacheFollowsSaveAndDelete() throws Exception {
        String name = "itcache" + System.currentTimeMillis();
        int id = create(name);
        SearchCriteria byName = new SearchCriteria(Packages.NORMALIZATION.name());
        byName.setSearchValue(name);
        String listed = call(PATH, SERVICE, "getRuleSets", SearchCriteria.class, byName);
        // Takes the first quoted lowercase UUID in the name search's answer. The search is by this
        // run's unique name, so that UUID belongs to the rule set just created.
        Matcher uuid = Pattern.compile("\"([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})\"").matcher(listed);
        assertTrue(listed, uuid.find());
        String cached = cachedByUuid(uuid.group(1));
        assertTrue(cached, cached.startsWith("200 ") && cached.contains(name));
        call(PATH, SERVICE, "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
        String gone = cachedByUuid(uuid.group(1));
        // After deletion the REST endpoint still answers 200 but no longer names the rule set, so
        // the cache dropped it.
        assertTrue(gone, gone.startsWith("200 ") && !gone.contains(name));
    }

    private static String cachedByUuid(String uuid) {
        // The server port is 8080 plus the cms.port.offset property, which defaults to 0. The
        // answer is returned as status, a space and the body, the same shape that call returns.
        ResponseEntity response = HttpUtil.postForm("admin", "admin", "http://127.0.0.1:"
                + (8080 + Integer.getInteger("cms.port.offset", 0)) + "/cms/content/services/rulesservice/getRuleSetsByUuid",
                Collections.singletonMap("uuid", uuid));
        return response.getStatusCode() + " " + response.getBody();
    }
}
