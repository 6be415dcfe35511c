package com.sysavio.cms.services.orchestrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.cms.services.ContentRest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CS20: live events through the content services REST (v1/events): an event is stored as a
 * title of content class Offer owned by the partner TTV.COM, its data (teams, location, labels)
 * under /Fields/LiveEvent; a second event of the same external id is found by the title search
 * and refused (409); an event without a name is refused (400). A production is a title of class
 * Production that the event's offer references: it reads back by its external id under its event
 * only, and within the event. Updates save an event and a production as Processing; an event
 * update by a production's id is refused (404) and leaves the production as it was; a status
 * change sets the production's status (an unknown one is refused). With publish=true the event's
 * "Trigger Content Processing" work order starts in the workflow engine stand-in (app:7070). The
 * partner and the content classes Offer and Production are written to the database
 * (cms.db.name) first, and the admin is a user of the partner while the tests run.
 */
public class LiveEventIT {

    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    private static final String ENGINE = System.getProperty("workflow.engine.url", "http://127.0.0.1:7070/workflow");
    private static final String PROCESSING = "Trigger Content Processing";

    @BeforeClass
    public static void makeThePartnerAndClasses() throws Exception {
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms"); Statement st = db.createStatement()) {
            st.executeUpdate("insert into pmm_partner (id, name, type, provider_id, is_active) "
                    + "values (93001, 'TTV.COM', 'SELF', 'TTV.COM', 1) on conflict do nothing");
            st.executeUpdate("insert into pmm_partner_user (id, partner_id, user_name) values (93001, 93001, 'admin') "
                    + "on conflict do nothing");
            st.executeUpdate("insert into cms_content_class (id, name, type) values (93001, 'Offer', 'Offer'), "
                    + "(93002, 'Production', 'Package') on conflict do nothing");
        }
    }

    /** The admin leaves the partner, which has no context, so that the partner lists of the other tests stay whole. */
    @AfterClass
    public static void leaveThePartner() throws Exception {
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms"); Statement st = db.createStatement()) {
            st.executeUpdate("delete from pmm_partner_user where id = 93001");
        }
    }

    private static String event(String externalId, String name) {
        return "{\"externalId\":\"" + externalId + "\"," + name + "\"eventType\":\"Game\","
                + "\"scheduledStart\":\"2019-12-18T23:07:48.02Z\",\"scheduledEnd\":\"2019-12-18T23:37:48.02Z\","
                + "\"location\":{\"name\":\"Spectrum Center\",\"city\":\"Charlotte\"},"
                + "\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}],"
                + "\"teams\":[{\"name\":\"Rocket\",\"role\":\"home\"},{\"name\":\"Thunder\",\"role\":\"away\"}]}";
    }

    /** An event of a new external id with a production (external id + "-p") under it. */
    private static String eventWithAProduction() throws Exception {
        String externalId = "ev-it-" + System.nanoTime();
        assertEquals(200, ContentRest.admin("POST", "/v1/events?publish=false", event(externalId, "\"name\":\"Final\",")).status);
        ContentRest made = ContentRest.admin("POST", "/v1/events/" + externalId + "/productions?publish=false",
                "{\"externalId\":\"" + externalId + "-p\",\"name\":\"Main feed\",\"geoPolicyIds\":[\"g1\"],"
                        + "\"multiView\":{\"templateName\":\"quad\",\"windows\":[{\"windowName\":\"w1\",\"audioLabels\":[\"en\",\"fr\"]}]}}");
        assertTrue(made.toString(), made.status == 200 && made.body.contains("\"status\":\"New\""));
        return externalId;
    }

    private static String engine(String method, String path, String body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(ENGINE + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void createsAnEventOnceByExternalId() throws Exception {
        String externalId = "ev-it-" + System.currentTimeMillis();
        ContentRest created = ContentRest.admin("POST", "/v1/events?publish=false",
                event(externalId, "\"name\":\"All-Star Night\","));
        assertEquals(created.toString(), 200, created.status);
        assertTrue(created.body, created.body.matches("\\{\"id\":\\d+,.*") && created.body.contains("\"status\":\"New\"")
                && created.body.contains("\"teams\":[{\"name\":\"Rocket\",\"externalId\":\"Rocket\",\"role\":\"home\"}"));

        ContentRest twice = ContentRest.admin("POST", "/v1/events?publish=false", event(externalId, "\"name\":\"Again\","));
        assertEquals(twice.toString(), 409, twice.status);

        ContentRest noName = ContentRest.admin("POST", "/v1/events?publish=false", event(externalId + "-x", ""));
        assertEquals(noName.toString(), 400, noName.status);
        assertTrue(noName.body, noName.body.contains("The field of event name is required."));
    }

    @Test
    public void readsAnEventBackWithItsProduction() throws Exception {
        String externalId = eventWithAProduction();
        ContentRest production = ContentRest.admin("GET", "/v1/events/" + externalId + "/productions/" + externalId + "-p", null);
        assertTrue(production.toString(), production.status == 200 && production.body.contains("\"name\":\"Main feed\"")
                && production.body.contains("\"windowName\":\"w1\",\"audioLabels\":[\"en\",\"fr\"]"));

        ContentRest event = ContentRest.admin("GET", "/v1/events/" + externalId, null);
        assertTrue(event.toString(), event.status == 200 && event.body.contains("\"city\":\"Charlotte\"")
                && event.body.contains("\"labels\":[{\"name\":\"sportName\",\"values\":[\"basketball\"]}]")
                && event.body.contains("\"productions\":[" + production.body + "]"));
        String eventId = event.body.replaceAll("^\\{\"id\":(\\d+),.*", "$1");
        assertEquals(404, ContentRest.admin("GET", "/v1/events/" + externalId + "/productions/" + eventId, null).status);
    }

    @Test
    public void updatesAnEventAndItsProduction() throws Exception {
        String externalId = eventWithAProduction();
        String production = "/v1/events/" + externalId + "/productions/" + externalId + "-p";
        ContentRest event = ContentRest.admin("PUT", "/v1/events/" + externalId + "?publish=false",
                event(externalId, "\"name\":\"Renamed\","));
        assertTrue(event.toString(), event.status == 200 && event.body.contains("\"name\":\"Renamed\",\"status\":\"Processing\""));

        ContentRest started = ContentRest.admin("PUT", production + "/status", "{\"status\":\"Started\"}");
        assertEquals(started.toString(), 200, started.status);
        assertTrue(ContentRest.admin("GET", production, null).body.contains("\"status\":\"Started\""));
        assertEquals(400, ContentRest.admin("PUT", production + "/status", "{\"status\":\"Paused\"}").status);

        String productionId = ContentRest.admin("GET", production, null).body.replaceAll("^\\{\"id\":(\\d+),.*", "$1");
        assertEquals(404, ContentRest.admin("PUT", "/v1/events/" + productionId + "?publish=false",
                event(externalId, "\"name\":\"Not a production\",")).status);
        assertTrue(ContentRest.admin("GET", production, null).body.contains("\"name\":\"Main feed\""));

        ContentRest renamed = ContentRest.admin("PUT", production + "?publish=false", "{\"externalId\":\"other\",\"name\":\"Backup feed\"}");
        assertTrue(renamed.toString(), renamed.status == 200 && renamed.body.contains(
                "\"externalId\":\"" + externalId + "-p\",\"status\":\"Processing\",\"name\":\"Backup feed\""));
    }

    @Test
    public void publishingStartsContentProcessing() throws Exception {
        if (!engine("GET", "/templates", null).contains("\"" + PROCESSING + "\"")) {
            engine("POST", "/templates", "{\"name\":\"" + PROCESSING + "\",\"variables\":[{\"name\":\"titleId\",\"required\":true}]}");
        }
        ContentRest created = ContentRest.admin("POST", "/v1/events?publish=true",
                event("ev-it-" + System.nanoTime(), "\"name\":\"Live\","));
        assertEquals(created.toString(), 200, created.status);
        String id = created.body.replaceAll("^\\{\"id\":(\\d+),.*", "$1");
        String processes = engine("GET", "/processes?detail=full&titleId=" + id, null);
        assertTrue(processes, processes.contains("\"template\":\"" + PROCESSING + "\",\"status\":\"RUNNING\",\"titleId\":\"" + id + "\""));
    }
}
