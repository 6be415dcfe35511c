package com.ericsson.contractManagerRest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;

/**
 * CM15: the contract REST application (ContractManagerApplication, /cms/contractmanager) of the
 * started server, as the seeded administrator: bulk ingest, read by external id and by id, update,
 * delete, and the XML check against the schema named by setting
 * com.ericsson.cms.contractmgmt/contract_xsd_file.
 */
public class ContractManagerRestIT {

    /**
     * Replaces a trailing /services segment of the shared REST base with /contractmanager; a base
     * without that ending is left unchanged.
     */
    static final String BASE = RestCall.BASE.replaceFirst("/services$", "/contractmanager");

    @Test
    public void copyrightHolderIngestReadUpdateDelete() throws Exception {
        String externalId = "IT-" + System.nanoTime();
        String[] bulk = call("POST", "/bulk", "application/xml", "<resources><copyrightHolder id=\"h1\">"
                + "<name>" + externalId + "</name><externalId>" + externalId + "</externalId><address>Street 1</address>"
                + "<affiliation>IT</affiliation>"
                + "</copyrightHolder></resources>");
        assertEquals(bulk[1], "200", bulk[0]);

        String[] byExternal = call("GET", "/copyrightholder/external/" + externalId, null, null);
        assertEquals(byExternal[1], "200", byExternal[0]);
        assertTrue(byExternal[1], byExternal[1].contains("Street 1"));
        Matcher id = Pattern.compile("id=\"(?:copyrightHolder/)?(\\d+)\"").matcher(byExternal[1]);
        assertTrue(byExternal[1], id.find());
        String path = "/copyrightholder/" + id.group(1);

        // The update sends only a new name and the affiliation, without the address.
        String[] update = call("PUT", path, "application/xml", "<copyrightHolder id=\"" + id.group(1)
                + "\"><name>" + externalId + "-r</name><affiliation>IT</affiliation></copyrightHolder>");
        assertEquals(update[1], "200", update[0]);
        String[] read = call("GET", path, null, null);
        assertEquals(read[1], "200", read[0]);
        assertTrue(read[1], read[1].contains(externalId + "-r"));

        String[] delete = call("DELETE", path, null, null);
        assertEquals(delete[1], "200", delete[0]);
        // After the delete the same path answers 404.
        assertEquals("404", call("GET", path, null, null)[0]);
    }

    @Test
    public void validateChecksTheConfiguredSchema() throws Exception {
        String[] valid = call("POST", "/validate", "application/xml",
                "<resources><copyrightHolder id=\"1\"><name>n</name></copyrightHolder></resources>");
        // The body is compared as a whole string, since validate answers plain text.
        assertEquals(valid[1], "XML is valid.", valid[1]);
    }

    /** One call as admin/admin; answers { status, body }. */
    public static String[] call(String method, String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod(method);
        // Connecting may take up to 10 s and each read may wait up to 60 s before the call fails.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/xml, text/plain");
        // Credentials go in the header of the first request, so no authentication challenge round
        // trip is needed.
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        // GET and DELETE pass a null body, so no output stream is opened and no Content-Type is
        // sent.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // getInputStream throws for error statuses, so 400 and above read the error stream
        // instead, which may be null and then leaves the text empty.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = "";
        if (in != null) {
            try (InputStream stream = in) {
                text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        // The status comes first as text so that tests compare it with strings such as "200".
        return new String[] { String.valueOf(status), text };
    }
}
