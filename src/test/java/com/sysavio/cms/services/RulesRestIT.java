/*
 * Tests the rules REST end to end. Each test posts rule sets as XML with admin credentials, takes
 * the generated uuid or ruleSetId out of the reply with regular expressions, and checks the effect
 * through later calls or directly in tre_ruleset through TitleSearchIT.sql. Rule set names carry a
 * clock value so that runs don't collide, and each test deletes what it made by uuid. The move
 * test builds its request with java.net.http.HttpClient, because HttpURLConnection, which
 * ContentRest uses, does not accept the PATCH method.
 */
package com.sysavio.cms.services;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.Test;

/**
 * CS14: the rules REST (v1/content/rules) through the rules engine beans (RuleManagerImpl,
 * PackageManagerImpl): a validation rule set (without a title filter) is created in its package
 * with a new uuid, listed, read from the rule cache by its uuid also after rulesservice/reloadCache,
 * deleted by its uuid, and a second delete finds nothing; one without runOnGlobal is not run on
 * global. A rule set in the XML form the API
 * documents (a filter of nodes/node on a content class) is saved and read back in that form. A body naming no known package is
 * refused. Moving a normalization rule set (runBefore) reorders its package only. The rules utilities
 * (rulesutil, CS14) disable a rule set by id (a call without the flag is a bad request) and delete it
 * by uuid.
 * The export of the rules import/export service is covered by RulesServiceClientIT.
 */
public class RulesRestIT {

    /**
     * Passed to ContentRest as both Accept and Content-Type, so rule sets go in and come out as
     * XML.
     */
    private static final String XML = "application/xml";

    @Test
    public void ruleSetCreateListDelete() throws Exception {
        // The millisecond suffix keeps the name unique across runs; the same base is reused with g
        // and x appended for the later rule sets.
        String name = "ItRuleSet" + System.currentTimeMillis();
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML,
                "<ruleSet><ruleName>" + name + "</ruleName><package name=\"VALIDATION\"/><runOnGlobal>true</runOnGlobal>"
                        + "<enabled>true</enabled><events><event eventId=\"2\"/></events><rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        // The reply echoes the package with its resolved packageId, which shows that the name
        // VALIDATION was matched to the package with id 1.
        assertTrue(created.body, created.body.contains("<package name=\"VALIDATION\" packageId=\"1\"/>"));
        // (?s) lets .* cross line breaks, so the whole body is replaced by the 36-character uuid
        // group; if no uuid is found, replaceFirst returns the body unchanged.
        String uuid = created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");

        ContentRest list = ContentRest.call("GET", "/v1/content/rules", "admin", "admin", XML, null);
        assertEquals(list.toString(), 200, list.status);
        assertTrue(list.body, list.body.contains("<uuid>" + uuid + "</uuid>"));
        // The rule set is read before and after reloadCache, so it must still be found by uuid
        // once the cache is rebuilt.
        assertEquals(200, ContentRest.call("GET", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);
        assertEquals(200, ContentRest.call("POST", "/rulesservice/reloadCache", "admin", "admin", "text/plain", null).status);
        assertEquals(200, ContentRest.call("GET", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);

        assertEquals(200, ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);
        // The rule set is already gone, so a second delete of the same uuid is answered 404.
        assertEquals(404, ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);

        // This body has no runOnGlobal element, and the stored rule set must report false for it.
        ContentRest notGlobal = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML, "<ruleSet><ruleName>" + name
                + "g</ruleName><package name=\"VALIDATION\"/><enabled>true</enabled><events><event eventId=\"2\"/></events><rules/></ruleSet>");
        assertTrue(notGlobal.toString(), notGlobal.status == 200 && notGlobal.body.contains("<runOnGlobal>false</runOnGlobal>"));
        assertEquals(200, ContentRest.call("DELETE", "/v1/content/rules/" + notGlobal.body.replaceFirst(
                "(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1"), "admin", "admin", XML, null).status);

        // NO_SUCH matches no package, so the create is refused with 400 and nothing needs
        // deleting.
        ContentRest noPackage = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML,
                "<ruleSet><ruleName>" + name + "x</ruleName><package name=\"NO_SUCH\"/><rules/></ruleSet>");
        assertEquals(noPackage.toString(), 400, noPackage.status);
    }

    @Test
    public void documentedFilterForm() throws Exception {
        // xsi:type selects the node and predicate kinds, which is why the ruleSet root below
        // declares the xsi namespace.
        String filter = "<titleFilter><criteriaMode>MASTER</criteriaMode><rootNode xsi:type=\"expList\"><nodes>"
                + "<node xsi:type=\"expValue\"><predicate xsi:type=\"predicateRightValue\"><fieldLeft>contentClassName</fieldLeft>"
                + "<fieldLeftSectionType>PMM_TITLE</fieldLeftSectionType><fieldTypeLhs>PMM_TITLE</fieldTypeLhs><ignoreCase>true"
                + "</ignoreCase><not>false</not><operator>EQUAL</operator><value>Default</value></predicate></node></nodes>"
                + "<operator>AND</operator></rootNode></titleFilter>";
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML, "<ruleSet xmlns:xsi="
                + "\"http://www.w3.org/2001/XMLSchema-instance\"><ruleName>ItDoc" + System.nanoTime() + "</ruleName><package name="
                + "\"VALIDATION\"/><runOnGlobal>true</runOnGlobal><enabled>true</enabled><events><event eventId=\"2\"/></events>"
                + filter + "<rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        String uuid = created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");
        ContentRest read = ContentRest.call("GET", "/v1/content/rules/" + uuid, "admin", "admin", XML, null);
        // String.matches must match the whole body, hence the leading and trailing .*; the node
        // list must come back in the same nodes/node form.
        assertTrue(read.toString(), read.status == 200 && read.body.matches("(?s).*<nodes><node xsi:type=\"expValue\">.*"
                + "<fieldLeft>contentClassName</fieldLeft>.*<value>Default</value></predicate></node></nodes>.*"));
        assertEquals(200, ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);
    }

    @Test
    public void rulesUtilitiesDisableAndDelete() throws Exception {
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML, "<ruleSet><ruleName>ItUtil"
                + System.nanoTime() + "</ruleName><package name=\"VALIDATION\"/><runOnGlobal>true</runOnGlobal><enabled>true</enabled><events><event eventId=\"2\"/>"
                + "</events><rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        String uuid = created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");
        // The numeric ruleSetId attribute, which rulesutil takes as ruleSetIds, unlike the REST
        // calls that use the uuid.
        String id = created.body.replaceFirst("(?s).*ruleSetId=\"(\\d+)\".*", "$1");

        // The enabled flag is left out, and the call must be refused with 400.
        ContentRest noFlag = ContentRest.call("POST", "/rulesutil/setenable?username=admin&password=admin&ruleSetIds=" + id,
                "admin", "admin", XML, null);
        assertEquals(noFlag.toString(), 400, noFlag.status);
        ContentRest disabled = ContentRest.call("POST", "/rulesutil/setrulesetenable?enabled=false&ruleSetIds=" + id, "admin", "admin", XML, null);
        assertEquals(disabled.toString(), 200, disabled.status);
        // Checked in the table rather than over REST: exactly one row with this uuid now has
        // enabled false.
        assertEquals(1, sql("select count(*) from tre_ruleset where uuid = ? and not enabled", uuid));

        ContentRest deleted = ContentRest.call("POST", "/rulesutil/deleterulesetbyuuid?username=admin&password=admin&uuid=" + uuid,
                "admin", "admin", XML, null);
        assertEquals(deleted.toString(), 200, deleted.status);
        // After the delete by uuid, the listing no longer names the uuid anywhere.
        assertTrue(!ContentRest.call("GET", "/v1/content/rules", "admin", "admin", XML, null).body.contains(uuid));
    }

    @Test
    public void aMoveReordersItsOwnPackageOnly() throws Exception {
        // Two NORMALIZATION rule sets and one VALIDATION rule set, each returned as its uuid.
        String first = create("NORMALIZATION"), moved = create("NORMALIZATION"), validation = create("VALIDATION");
        long firstOrder = sql("select order_ from tre_ruleset where uuid = ?", first);
        // Gives the VALIDATION rule set the same order_ as first, so a move that spilled into
        // other packages would change its order and fail the last check.
        sql("update tre_ruleset set order_ = ? where uuid = ?", (int) firstOrder, validation);
        // A PATCH with no body asks to place moved just before first; the Basic header is built by
        // hand because ContentRest is not used here.
        HttpResponse<String> move = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ContentRest.BASE
                + "/v1/content/rules/" + moved + "?runBefore=" + first))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
                .method("PATCH", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(move.body(), 200, move.statusCode());
        // For example, if firstOrder is 5, then moved takes 5, first moves to 6, and validation
        // stays at 5.
        assertEquals(firstOrder, sql("select order_ from tre_ruleset where uuid = ?", moved));
        assertEquals(firstOrder + 1, sql("select order_ from tre_ruleset where uuid = ?", first));
        assertEquals(firstOrder, sql("select order_ from tre_ruleset where uuid = ?", validation));
        // Cleanup: each of the three rule sets must delete with 200.
        for (String uuid : new String[] { first, moved, validation }) {
            assertEquals(200, ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", XML, null).status);
        }
    }

    /**
     * Creates an enabled, global rule set in the named package and returns its uuid; the nanoTime
     * name keeps repeated calls distinct.
     */
    private static String create(String pkg) throws Exception {
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", XML, "<ruleSet><ruleName>ItMove"
                + System.nanoTime() + "</ruleName><package name=\"" + pkg + "\"/><runOnGlobal>true</runOnGlobal><enabled>true"
                + "</enabled><events><event eventId=\"2\"/></events><rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        return created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");
    }
}
