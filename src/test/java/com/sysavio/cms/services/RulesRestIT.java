package com.sysavio.cms.services;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * CS14: the rules REST (v1/content/rules) through the rules engine beans (RuleManagerImpl,
 * PackageManagerImpl): a validation rule set is created in its package with a new uuid, listed,
 * deleted by its uuid, and a second delete finds nothing. A body naming no known package is
 * refused. The rules utilities (rulesutil, CS14) disable a rule set by id and delete it by uuid.
 * The export of the rules import/export service is covered by RulesServiceClientIT.
 */
public class RulesRestIT {

    private static final String XML = "application/xml";

    @Test
    public void ruleSetCreateListDelete() throws Exception {
        String name = "ItRuleSet" + System.currentTimeMillis();
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML,
                "<ruleSet><ruleName>" + name + "</ruleName><package name=\"VALIDATION\"/><runOnGlobal>true</runOnGlobal>"
                        + "<enabled>true</enabled><events><event eventId=\"2\"/></events><rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        assertTrue(created.body, created.body.contains("<package name=\"VALIDATION\" packageId=\"1\"/>"));
        String uuid = created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");

        ContentRest list = ContentRest.call("GET", "/v1/content/rules", "admin", "admin", XML, null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, list.body.contains("<uuid>" + uuid + "</uuid>"));

        assertEquals(200, ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);
        assertEquals(404, ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);

        ContentRest noPackage = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML,
                "<ruleSet><ruleName>" + name + "x</ruleName><package name=\"NO_SUCH\"/><rules/></ruleSet>");
        assertEquals(noPackage.toString(), 400, noPackage.status);
    }

    @Test
    public void rulesUtilitiesDisableAndDelete() throws Exception {
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML, "<ruleSet><ruleName>ItUtil"
                + System.nanoTime() + "</ruleName><package name=\"VALIDATION\"/><runOnGlobal>true</runOnGlobal><enabled>true</enabled><events><event eventId=\"2\"/>"
                + "</events><rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        String uuid = created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");
        String id = created.body.replaceFirst("(?s).*ruleSetId=\"(\\d+)\".*", "$1");

        ContentRest disabled = ContentRest.call("POST", "/rulesutil/setrulesetenable?enabled=false&ruleSetIds=" + id, "admin", "admin", XML, null);
        assertEquals(disabled.toString(), 200, disabled.status);
        assertEquals(1, sql("select count(*) from tre_ruleset where uuid = ? and not enabled", uuid));

        ContentRest deleted = ContentRest.call("POST", "/rulesutil/deleterulesetbyuuid?username=admin&password=admin&uuid=" + uuid,
                "admin", "admin", XML, null);
        assertEquals(deleted.toString(), 200, deleted.status);
        assertTrue(!ContentRest.call("GET", "/v1/content/rules", "admin", "admin", XML, null).body.contains(uuid));
    }
}
