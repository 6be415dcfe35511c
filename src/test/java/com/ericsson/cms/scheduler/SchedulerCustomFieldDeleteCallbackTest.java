/*
 * Tests SchedulerCustomFieldDeleteCallback.beforeCustomFieldDelete with JNDI redirected. Before
 * each test the initial context factory property is set to Beans, whose context answers every
 * lookup with one proxy implementing IScheduler and IWOScheduler. That proxy records each query in
 * asked and answers from the static ruleJobs and mappingJobs, or throws when ruleJobs is null.
 * Tests set those lists before calling the callback, then check the veto message and which queries
 * ran; restore puts the earlier property back.
 */
package com.ericsson.cms.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

/**
 * SC6: the scheduler's veto of a custom-field delete (SchedulerCustomFieldDeleteCallback). The
 * field's reference "$Title Metadata.<asset path with dots>.<field path>" is looked up in the
 * schedule rules, then in the work-order mappings; a use vetoes the delete naming the jobs, and a
 * failed lookup vetoes it too. The scheduler beans come from a stand-in naming context.
 */
public class SchedulerCustomFieldDeleteCallbackTest {

    /**
     * Read by the proxy at call time; null makes the rule query throw.
     */
    static List<String> ruleJobs;
    static List<String> mappingJobs;
    /**
     * Shared by all tests and cleared before each, so it lists only one test's queries in call
     * order.
     */
    static final List<String> asked = new ArrayList<String>();

    /** Naming context whose every lookup gives one object that is both scheduler beans. */
    public static class Beans implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // Any method other than the rule-usage query is handled as the mapping query, logging
            // its first argument and returning mappingJobs.
            Object beans = Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { IScheduler.class, IWOScheduler.class }, (proxy, method, args) -> {
                        if (method.getName().equals("getJobsSchRuleParamValueUsage")) {
                            asked.add("rule " + args[0]);
                            if (ruleJobs == null) {
                                throw new IllegalStateException("database down");
                            }
                            return ruleJobs;
                        }
                        asked.add("mapping " + args[0]);
                        return mappingJobs;
                    });
            // The context gives the bean proxy for every lookup and null for every other Context
            // method.
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
                    (proxy, method, args) -> method.getName().equals("lookup") ? beans : null);
        }
    }

    private String former;

    @Before
    public void useTheStandInBeans() {
        // setProperty returns the earlier value, which restore needs.
        former = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Beans.class.getName());
        asked.clear();
    }

    @After
    public void restore() {
        // No property was set before, so it is cleared; setProperty rejects a null value.
        if (former == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, former);
        }
    }

    private static CustomField field() {
        CustomFieldGroup group = new CustomFieldGroup();
        group.setDisplayName("Extras");
        // The reference writes this path with dots, as Title.Video.
        group.setAssetPath("Title/Video");
        CustomField field = new CustomField();
        field.setName("rating");
        field.setGroup(group);
        return field;
    }

    @Test
    public void allowsTheDeleteOfAnUnusedField() throws Exception {
        ruleJobs = Collections.emptyList();
        mappingJobs = Collections.emptyList();
        CustomField field = field();
        new SchedulerCustomFieldDeleteCallback().beforeCustomFieldDelete(field);
        // The expected reference is built the same way; the rule query must come before the
        // mapping query.
        String reference = "$Title Metadata.Title.Video." + field.getFieldPath();
        assertEquals(List.of("rule " + reference, "mapping " + reference), asked);
    }

    @Test
    public void vetoesTheDeleteOfAFieldThatSchedulesUse() {
        ruleJobs = List.of("Nightly", "Weekly");
        assertVeto("It is used in the following Job(s): Nightly, Weekly");
        // Only the rule query ran, because rule use vetoes before the mappings are asked.
        assertEquals(1, asked.size());
        ruleJobs = Collections.emptyList();
        mappingJobs = List.of("Ingest job");
        assertVeto("cannot be deleted. It is used in the following Job(s): Ingest job");
    }

    @Test
    public void vetoesTheDeleteWhenTheLookupFails() {
        // The exception text, database down, must appear in the veto message.
        ruleJobs = null;
        assertVeto("database down");
    }

    private static void assertVeto(String message) {
        try {
            new SchedulerCustomFieldDeleteCallback().beforeCustomFieldDelete(field());
            fail("the delete was allowed");
        } catch (CustomFieldDeleteCallbackException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
