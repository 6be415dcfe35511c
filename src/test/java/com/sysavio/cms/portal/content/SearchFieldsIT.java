/*
 * Calls the search field services through the console's dispatcher and checks their answers for
 * field paths, column labels and title values. The referenced-titles test makes two titles for a
 * partner linked to the admin user, asks for one by id, then adds an unknown id and expects the
 * same answer. The last test makes an event and its production through the events REST. It then
 * pages the offer's referenced ids and the production's offers, each id encoded as GWT-RPC encodes
 * a long. Partner links and event partners are removed in finally blocks.
 */
package com.sysavio.cms.portal.content;

import static com.sysavio.cms.title.search.TitleSearchIT.partner;
import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static com.sysavio.cms.title.search.TitleSearchIT.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gwt.user.server.Base64Utils;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleBasicSearchFieldProvider;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.cms.services.ContentRest;
import com.sysavio.cms.services.orchestrator.LiveEventIT;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * PC1 and PC10 (offers): the search fields that the field files give, through the console's
 * dispatcher. PC1: the title search's basic search row gets the fields of searchFields.xml
 * (BasicSearchFieldProvider, checked against basicsearch.xsd and the TTV specification).
 * PC10: an offer's referenced-titles table gets the columns of refTitleFields.xml
 * (RefTitleSearchFieldProvider, RefTitleSearch.xsd) and the referenced titles' values through the
 * title search; its search popup gets the in-place fields. An event's offer (made through the events
 * REST, as LiveEventIT makes it) pages its referenced production, whose offers tab finds the event.
 */
public class SearchFieldsIT {

    /**
     * One prefix per test-class load, shared by the tests, so names from this run are distinct
     * from other runs' titles.
     */
    static final String N = "sf" + System.nanoTime();

    @Test
    public void basicSearchRowGetsTheConfiguredFields() throws Exception {
        // The method name is used as the service declares it; the EPISODE criteria mode is passed
        // with its declared type.
        ObjectRpcCall fields = ObjectRpcCall.admin("service/content/titleService/ITitleBasicSearchFieldProvider",
                ITitleBasicSearchFieldProvider.class, "getBasicSearcFields", UiCriteriaMode.class, UiCriteriaMode.EPISODE);
        assertTrue(fields.toString(), fields.ok() && fields.body.contains("\"/Fields/Name\"")
                && fields.body.contains("\"/Fields/Title/DisplayTitle/Value\"") && fields.body.contains("\"Title\""));
    }

    @Test
    public void offersReferencedTitlesAreSearched() throws Exception {
        String path = "service/content/title/IOffersTitleService";
        ObjectRpcCall inPlace = ObjectRpcCall.admin("service/content/titleService/ITitleBasicSearchFieldProvider",
                ITitleBasicSearchFieldProvider.class, "getInPlaceSearchFields");
        assertTrue(inPlace.toString(), inPlace.ok() && inPlace.body.contains("\"/Fields/Name\""));
        // The referenced-titles columns must include the display-title field path and the
        // Distribution Status column.
        ObjectRpcCall columns = ObjectRpcCall.admin(path, IOffersTitleService.class, "getRefTitleSearchColumns");
        assertTrue(columns.toString(), columns.ok() && columns.body.contains("\"/Fields/Title/DisplayTitle/Value\"")
                && columns.body.contains("\"Distribution Status\""));

        long partner = partner("offers");
        // Links the admin user to the new partner, reusing the partner id as the row id; the
        // finally block removes the link by partner.
        sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        try {
            // Only this title's id is asked for; the second title of the same partner must not
            // appear.
            long wanted = title(pkg(N + "-wanted"), partner, "COMMITTED", "NONE", null);
            title(pkg(N + "-other"), partner, "COMMITTED", "NONE", null);
            // Passes false and the list holding the wanted id, each with its declared parameter
            // type.
            ObjectRpcCall titles = ObjectRpcCall.admin(path, IOffersTitleService.class, "getReferenceTitles",
                    boolean.class, false, List.class, new ArrayList<Long>(Arrays.asList(wanted)));
            // The display value from pkg, the name plus " shown", proves the title's values came
            // back; for a name of "sf1-wanted" it is "sf1-wanted shown".
            assertTrue(titles.toString(), titles.ok() && titles.body.contains(N + "-wanted shown")
                    && !titles.body.contains(N + "-other"));
            // an id that the search no longer finds (a deleted title) adds no empty row
            ObjectRpcCall withAGoneId = ObjectRpcCall.admin(path, IOffersTitleService.class, "getReferenceTitles",
                    boolean.class, false, List.class, new ArrayList<Long>(Arrays.asList(wanted, -1L)));
            // Compares the whole bodies, so any extra row or value for the -1 id fails the test.
            assertEquals(titles.body, withAGoneId.body);
        } finally {
            sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    @Test
    public void offerAndReferencedTitleFindEachOther() throws Exception {
        String path = "service/content/title/IOffersTitleService";
        // Makes the partner and content classes that the events REST needs; leaveThePartner in the
        // finally block undoes it.
        LiveEventIT.makeThePartnerAndClasses();
        try {
            String externalId = "sf-ev-" + System.nanoTime();
            // publish=false makes the event without publishing it; the production is then made
            // under the event's externalId with "-p" appended.
            ContentRest event = ContentRest.admin("POST", "/v1/events?publish=false", "{\"externalId\":\"" + externalId
                    + "\",\"name\":\"Offered\",\"eventType\":\"Game\",\"scheduledStart\":\"2019-12-18T23:07:48.02Z\"}");
            ContentRest production = ContentRest.admin("POST", "/v1/events/" + externalId + "/productions?publish=false",
                    "{\"externalId\":\"" + externalId + "-p\",\"name\":\"Feed\"}");
            assertTrue(event + " " + production, event.status == 200 && production.status == 200);
            // Takes the leading id from each body, so {"id":42,"name":...} gives 42; this needs id
            // to be the first key.
            long offer = Long.parseLong(event.body.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));
            long referenced = Long.parseLong(production.body.replaceAll("^\\{\"id\":(\\d+),.*", "$1"));

            ObjectRpcCall page = ObjectRpcCall.admin(path, IOffersTitleService.class, "getReferencedTitleIdList",
                    UiPageInfo.class, new UiPageInfo(0, 10), Long.class, offer);
            // GWT-RPC writes a long as a quoted base64 string, so the expected id is encoded the
            // same way before searching the body.
            assertTrue(page.toString(), page.ok() && page.body.contains("\"" + Base64Utils.toBase64(referenced) + "\""));
            ObjectRpcCall offers = ObjectRpcCall.admin(path, IOffersTitleService.class, "getOfferTitles",
                    boolean.class, false, Long.class, referenced);
            // The reverse direction: the production's offers must include the event's id.
            assertTrue(offers.toString(), offers.ok() && offers.body.contains("\"" + Base64Utils.toBase64(offer) + "\""));
        } finally {
            LiveEventIT.leaveThePartner();
        }
    }

    /**
     * A minimal ECMFSpec package holding the name and a display title of the name plus " shown";
     * pkg("a") gives Name a and display value "a shown".
     */
    static String pkg(String name) {
        return "<ECMFSpec><Package><Fields><Name>" + name + "</Name><Title><DisplayTitle><Value>" + name
                + " shown</Value></DisplayTitle></Title></Fields></Package></ECMFSpec>";
    }
}
