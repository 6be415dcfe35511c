/*
 * Creates a rule set through the rules REST, exports it by its numeric id with the rules CLI into
 * a temporary file, re-imports that file, and counts the rows for its uuid in tre_ruleset. The
 * rule set is deleted before any assertion, so it is removed even when an assertion fails. A
 * second test posts forms directly through HttpUtil with real and with blank credentials and
 * compares the statuses.
 */
package com.sysavio.cms.services.client;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sysavio.cms.services.ContentRest;

/**
 * CL3 (and the export of CS14): the rules CLI (RulesServiceClient main, "csc") exports the asked
 * rule sets through rulesservice/getRuleSets into the file: a rule set made through the rules REST
 * comes out by its id, and its re-import (rulesservice/saveRuleSet) finds it by its uuid rather
 * than adding a second; an export without rule set ids is refused with the usage and writes
 * nothing.
 */
public class RulesServiceClientIT {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportWritesTheListing() throws Exception {
        String name = "ItCliRuleSet" + System.currentTimeMillis();
        ContentRest created = ContentRest.call("POST", "/v1/content/rules", "admin", "admin", "application/xml",
                "<ruleSet><ruleName>" + name + "</ruleName><package name=\"VALIDATION\"/><runOnGlobal>true</runOnGlobal>"
                        + "<enabled>true</enabled><events><event eventId=\"2\"/></events><rules/></ruleSet>");
        assertEquals(created.toString(), 200, created.status);
        // The export takes the numeric id; the uuid serves for the row count and the delete.
        String id = created.body.replaceFirst("(?s).*ruleSetId=\"(\\d+)\".*", "$1");
        String uuid = created.body.replaceFirst("(?s).*<uuid>([0-9a-f-]{36})</uuid>.*", "$1");

        File file = new File(folder.getRoot(), "rulesets.xml");
        Cli export = Cli.run(RulesServiceClient.class, "-action", "export", "-serverURL", Cli.SERVER_URL, "-username",
                "admin", "-password", "admin", "-ruleSetIds", id, "-file", file.getPath());
        Cli reimport = Cli.run(RulesServiceClient.class, "-action", "import", "-serverURL", Cli.SERVER_URL, "-username",
                "admin", "-password", "admin", "-file", file.getPath());
        // Counted after the re-import: 1 means the import matched the existing rule set by uuid
        // instead of adding a second row.
        long stored = sql("select count(*) from tre_ruleset where uuid = ?", uuid);
        // Cleanup runs before the assertions, so a failing check still leaves no rule set behind.
        ContentRest.call("DELETE", "/v1/content/rules/" + uuid, "admin", "admin", "application/xml", null);
        assertEquals(export.toString(), 0, export.exitCode);
        assertEquals(reimport.toString(), 1, stored);
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The pattern starts at the XML declaration and must match the whole file, with this rule
        // set first in ruleSets under its id and name.
        assertTrue(xml, xml.matches("(?s)<\\?xml.*<ruleSetsListing><ruleSets><ruleSet ruleSetId=\"" + id + "\"><ruleName>"
                + name + "</ruleName>.*"));

        File none = new File(folder.getRoot(), "none.xml");
        Cli noIds = Cli.run(RulesServiceClient.class, "-action", "export", "-serverURL", Cli.SERVER_URL, "-username",
                "admin", "-password", "admin", "-file", none.getPath());
        // Without -ruleSetIds the tool prints its usage, and the output file must not have been
        // created.
        assertTrue(noIds.output, noIds.output.contains("usage: csc"));
        assertTrue(!none.exists());
    }

    @Test
    public void aPostWithBlankCredentialsSendsNone() {
        String path = ":" + (8080 + Integer.getInteger("cms.port.offset", 0))
                + "/cms/content/services/rulesservice/getRuleSetsByUuid";
        // With admin/admin, even a uuid that matches nothing is answered 200.
        assertEquals(200, HttpUtil.postForm("admin", "admin", "http://127.0.0.1" + path,
                Collections.singletonMap("uuid", "none")).getStatusCode());
        // With blank user and password the request is refused with 401.
        assertEquals(401, HttpUtil.postForm("", "", "http://localhost" + path,
                Collections.singletonMap("uuid", "none")).getStatusCode());
    }
}
