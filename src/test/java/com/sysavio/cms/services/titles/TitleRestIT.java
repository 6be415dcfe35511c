package com.sysavio.cms.services.titles;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.codehaus.jettison.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.cms.services.ContentRest;
import com.sysavio.cms.services.orchestrator.LiveEventIT;

/**
 * Title REST jobs as far as they go without a title (titles are made only behind the refused
 * licence, see TitleCreateIT), through the title manager of the PMM platform:
 * CS7, the workflow callbacks (PUT v1/content/titles/{id}/status/{status} and
 * .../workorderid/{wo}/eventtype/{t}) answer 200 with the reason they did nothing: a title that is
 * not active, an id that is not positive; CS5, the thumbnail of a title that does not exist is 404.
 * CS1 and CS4 on a title made through the events REST (partner TTV.COM, class Offer, as
 * LiveEventIT makes them, the admin its user): read, updated from what GET answered (the ECMF
 * document TitleServiceNG.update reads), deleted, targeted to a distribution site.
 */
public class TitleRestIT {

    private static final long NO_TITLE = 987654321L;
    private static final String XML = "application/xml";

    @BeforeClass
    public static void makeThePartnerAndClass() throws Exception {
        LiveEventIT.makeThePartnerAndClasses();
    }

    @AfterClass
    public static void leaveThePartner() throws Exception {
        LiveEventIT.leaveThePartner();
    }

    private static long event() throws Exception {
        ContentRest made = ContentRest.admin("POST", "/v1/events?publish=false", "{\"externalId\":\"t-it-" + System.nanoTime()
                + "\",\"name\":\"Final\",\"eventType\":\"Game\",\"scheduledStart\":\"2019-12-18T23:07:48.02Z\"}");
        assertEquals(made.toString(), 200, made.status);
        return new JSONObject(made.body).getLong("id");
    }

    /** The path under the services mount of an href an answer gave. */
    private static String path(String body, String href) {
        return body.replaceFirst("(?s).*?href=\"[^\"]*/services(/" + href + "/\\d+)\".*", "$1");
    }

    /** CS1: the new title reads back (with its modification time) and a delete leaves it DELETED and unread. */
    @Test
    public void titleReadAndDeleted() throws Exception {
        long id = event();
        ContentRest read = ContentRest.call("GET", "/v1/content/titles/" + id, "admin", "admin", XML, null);
        assertEquals(read.toString(), 200, read.status);
        assertTrue(read.body, read.body.contains("<LiveEvent>") && path(read.body, "v1/content/titles").equals("/v1/content/titles/" + id));

        assertEquals(204, ContentRest.call("DELETE", "/v1/content/titles/" + id, "admin", "admin", "text/plain", null).status);
        assertEquals(404, ContentRest.call("GET", "/v1/content/titles/" + id, "admin", "admin", XML, null).status);
        assertEquals(1, sql("select count(*) from pmm_title where id = ? and status = 'DELETED' and last_modified_time > create_date", id));
    }

    /** CS1 update: what GET answered, a name changed, is saved with the ETag GET gave and read back. */
    @Test
    public void titleUpdatedFromItsEcmfDocument() throws Exception {
        long id = event();
        HttpClient client = HttpClient.newHttpClient();
        String auth = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
        URI uri = URI.create(ContentRest.BASE + "/v1/content/titles/" + id);
        HttpResponse<String> read = client.send(HttpRequest.newBuilder(uri).header("Authorization", auth)
                .header("Accept", XML).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(read.body(), 200, read.statusCode());
        HttpResponse<String> updated = client.send(HttpRequest.newBuilder(uri).header("Authorization", auth)
                .header("Content-Type", XML).header("Accept", XML).header("ETag", read.headers().firstValue("ETag").get())
                .PUT(HttpRequest.BodyPublishers.ofString(read.body().replace("<Value>Final</Value>", "<Value>Renamed</Value>")))
                .build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(updated.body(), 200, updated.statusCode());
        ContentRest reread = ContentRest.call("GET", "/v1/content/titles/" + id, "admin", "admin", XML, null);
        assertTrue(reread.toString(), reread.body.contains("<Value>Renamed</Value>") && !reread.body.contains("<Value>Final</Value>"));
    }

    /** CS4: targeting makes the site title; it (with its site) and the site answer at the hrefs given. */
    @Test
    public void targetAndSiteTitles() throws Exception {
        long id = event();
        long site = sql("select nextval('hibernate_sequence')");
        sql("insert into sites_site (id, site_type, name, active, distribution_option, export_plugin_name) "
                + "values (?, 'DISTRIBUTION', ?, true, 'MANUAL', 'CSV')", site, "it-target-" + site);
        ContentRest target = ContentRest.call("PUT", "/v1/content/titles/" + id + "/target?siteId=" + site, "admin", "admin", XML, null);
        assertEquals(target.toString(), 202, target.status);
        assertEquals(target.body, "/v1/content/sites/" + site, path(target.body, "v1/content/sites"));

        ContentRest copies = ContentRest.call("GET", "/v1/content/titles/" + id + "/siteTitles", "admin", "admin", XML, null);
        assertTrue(copies.toString(), copies.status == 200 && copies.body.contains("<distributionStatus>TARGETED</distributionStatus>"));
        ContentRest siteRead = ContentRest.call("GET", path(copies.body, "v1/content/sites"), "admin", "admin", XML, null);
        assertTrue(siteRead.toString(), siteRead.status == 200 && siteRead.body.contains("<name>it-target-" + site + "</name>"));
        ContentRest copy = ContentRest.call("GET", path(copies.body, "v1/content/titles"), "admin", "admin", XML, null);
        assertTrue(copy.toString(), copy.status == 200 && copy.body.contains("<siteName>it-target-" + site + "</siteName>"));
    }

    @Test
    public void workflowCallbacksOnTitlesThatAreNotActive() throws Exception {
        JSONObject status = new JSONObject(ContentRest.admin("PUT", "/v1/content/titles/" + NO_TITLE + "/status/2", null).body);
        assertEquals("Title Id [" + NO_TITLE + "] is not active.", status.getString("msg"));
        assertEquals("Title id is 0 or negative.",
                new JSONObject(ContentRest.admin("PUT", "/v1/content/titles/0/status/2", null).body).getString("msg"));

        ContentRest retry = ContentRest.admin("PUT", "/v1/content/titles/" + NO_TITLE + "/workorderid/5/eventtype/DISTRIBUTE", null);
        assertEquals(retry.toString(), 200, retry.status);
        assertEquals("Title Id [" + NO_TITLE + "] is not active.", new JSONObject(retry.body).getString("msg"));
    }

    @Test
    public void thumbnailOfAMissingTitle() throws Exception {
        assertEquals(404, ContentRest.call("GET", "/v1/content/titles/" + NO_TITLE + "/thumbnail", "admin", "admin",
                "image/jpeg", null).status);
    }
}
