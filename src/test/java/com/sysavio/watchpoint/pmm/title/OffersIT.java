package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gwt.user.server.Base64Utils;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.services.ContentRest;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CS6: offers through the content services REST (PUT, GET and DELETE
 * v1/content/titles/{offerId}/referenced[/{titleId}], TitleServiceNG over TitleManagerProxy to the
 * PMM TitleManager). An offer is a title of a content class of type Offer; the titles it
 * references are kept in its metadata document (ReferencedTitleId); the
 * listing names the referenced titles through the Elasticsearch title index (not checked here: the
 * index is filled by its timer), an offer without references lists none. A title of another class
 * is refused as an offer. The endpoints serve a user of a partner: admin is
 * made a user of a SELF partner for the test. The titles picked in the console to add to an offer
 * (RPC IOffersTitleService) are kept per session.
 */
public class OffersIT {

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        TitleManagerIT.startTheMetadataStore();
    }

    static long partner;

    @Before
    public void makeAdminAPartnerUser() throws Exception {
        try (Connection c = TitleManagerIT.connect()) {
            partner = TitleManagerIT.next(c);
            try (PreparedStatement insert = c.prepareStatement(
                    "INSERT INTO pmm_partner (id, name, type) VALUES (?, ?, 'SELF')")) {
                insert.setLong(1, partner);
                insert.setString(2, TitleManagerIT.NAME);
                insert.executeUpdate();
            }
            sql(c, "INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')");
        }
    }

    @After
    public void removeThePartner() throws Exception {
        try (Connection c = TitleManagerIT.connect()) {
            sql(c, "DELETE FROM pmm_partner_user WHERE id = ?");
            sql(c, "DELETE FROM pmm_partner WHERE id = ?");
        }
    }

    static void sql(Connection c, String sql) throws Exception {
        try (PreparedStatement statement = c.prepareStatement(sql)) {
            for (int i = 1; i <= statement.getParameterMetaData().getParameterCount(); i++) {
                statement.setLong(i, partner);
            }
            statement.executeUpdate();
        }
    }

    static long offer(String name) throws Exception {
        long title = TitleManagerIT.title(name);
        try (Connection c = TitleManagerIT.connect()) {
            long contentClass = TitleManagerIT.next(c);
            try (PreparedStatement insert = c.prepareStatement(
                    "INSERT INTO cms_content_class (id, name, type) VALUES (?, ?, 'Offer')")) {
                insert.setLong(1, contentClass);
                insert.setString(2, name);
                insert.executeUpdate();
            }
            try (PreparedStatement update = c.prepareStatement("UPDATE pmm_title SET content_class_id = ? WHERE id = ?")) {
                update.setLong(1, contentClass);
                update.setLong(2, title);
                update.executeUpdate();
            }
        }
        return title;
    }

    static String document(long title) throws Exception {
        return ContentArrivalIT.query("SELECT document::text FROM mdm_metadata WHERE document_id = ?",
                Long.parseLong(TitleManagerIT.column(title, "document_id")));
    }

    @Test
    public void addsListsAndRemovesReferencedTitles() throws Exception {
        long offer = offer(TitleManagerIT.NAME + "-offer");
        long referenced = TitleManagerIT.title(TitleManagerIT.NAME + "-referenced");
        String path = "/v1/content/titles/" + offer + "/referenced";

        ContentRest added = ContentRest.admin("PUT", path + "/" + referenced, null);
        assertEquals(added.toString(), 200, added.status);
        assertTrue(document(offer), document(offer).contains("<ReferencedTitleId>" + referenced + "</ReferencedTitleId>"));
        ContentRest notAnOffer = ContentRest.admin("PUT", "/v1/content/titles/" + referenced + "/referenced/" + offer, null);
        assertTrue(notAnOffer.toString(), notAnOffer.status == 400 && notAnOffer.body.contains("is not an offer"));

        assertEquals(204, ContentRest.admin("DELETE", path + "/" + referenced, null).status);
        assertTrue(document(offer), !document(offer).contains("<ReferencedTitleId>" + referenced + "<"));
        ContentRest listed = ContentRest.admin("GET", path, null);
        assertEquals(listed.toString(), "{\"resourceList\":{\"cmsTitle\":[]}}", listed.body);
    }

    /** Titles picked for an offer in one console session are not those of another. */
    @Test
    public void eachSessionKeepsItsOwnTitlesToAdd() throws Exception {
        long mine = TitleManagerIT.title(TitleManagerIT.NAME + "-mine");
        long theirs = TitleManagerIT.title(TitleManagerIT.NAME + "-theirs");
        CookieManager me = new CookieManager();
        CookieManager other = new CookieManager();
        CookieHandler former = CookieHandler.getDefault();
        try {
            assertTrue(inSession(me, "parseSelectedTitlesToOfferMetadata", List.class, ids(mine)).ok());
            assertTrue(inSession(other, "parseSelectedTitlesToOfferMetadata", List.class, ids(theirs)).ok());
            ObjectRpcCall selected = inSession(me, "getSelectedAddingTitles");
            assertTrue(selected.toString(), selected.ok() && selected.body.contains("\"" + Base64Utils.toBase64(mine) + "\"")
                    && !selected.body.contains("\"" + Base64Utils.toBase64(theirs) + "\""));
        } finally {
            CookieHandler.setDefault(former);
        }
    }

    static ObjectRpcCall inSession(CookieManager session, String method, Object... typesAndValues) throws Exception {
        CookieHandler.setDefault(session);
        return ObjectRpcCall.admin("service/content/title/IOffersTitleService", IOffersTitleService.class, method,
                typesAndValues);
    }

    static List<Long> ids(Long... ids) {
        return new ArrayList<Long>(Arrays.asList(ids));
    }
}
