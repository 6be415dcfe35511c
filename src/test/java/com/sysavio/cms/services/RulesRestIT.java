package com.sysavio.cms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * CS14: the rules REST (v1/content/rules) through the rules engine beans (RuleManagerImpl,
 * PackageManagerImpl): a validation rule set is created in its package with a new uuid, listed,
 * deleted by its uuid, and a second delete finds nothing. A body naming no known package is
 * refused. The export of the rules import/export service is covered by RulesServiceClientIT.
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
}
