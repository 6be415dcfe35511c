/*
 * Runs the content screens' GWT-RPC services through the console's dispatcher, as the admin user
 * or as a freshly made user, and checks each JSON-like answer body for expected strings. Two tests
 * call servlets and resources beside the module over plain HTTP with basic authentication and
 * check only the status code. The content class test saves through the service and reads the
 * stored id from PostgreSQL, because the delete call takes ids. The lookup-key permission test
 * makes a REST user and removes it in a finally block. Each test stands alone and shares only the
 * constants.
 */
package com.sysavio.cms.portal.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * The content screens' RPC services through the console's dispatcher, and the Excel export
 * servlet. PC4: a new content class starts from the package specification's fields, saves and
 * deletes; PC5: the
 * asset types that the lookup-key admin lists; PC8: the CMS usage portlet's four rows, the
 * last-modified-titles and activity portlets; PC9: the export of search results refuses an
 * unknown export; PC10: the series tab's episode columns; PC1/PC2: the result columns of the
 * title search and the series search.
 */
public class ContentScreensRpcIT {

    private static final String CONTENT = "com.sysavio.cms.portal.content.client.";

    private static final String CLASSES = IContentClassViewService.RELATIVE_PATH;

    /**
     * The database name comes from the cms.db.name system property and falls back to cms; the host
     * and port are fixed.
     */
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    @Test
    public void aNewContentClassHoldsThePackageFields() throws Exception {
        RpcCall call = RpcCall.admin("service/content/contentclass/IContentClassViewService",
                CONTENT + "contentclass.service.IContentClassViewService", "getNewContentClass");
        // Passes only when the call succeeded and the new class already carries the display-title
        // field path and the PACKAGE/MOVIE type.
        assertTrue(call.body, call.ok() && call.body.contains("\"/Fields/Title/DisplayTitle/Value\"")
                && call.body.contains("\"PACKAGE/MOVIE\""));
    }

    /** PC4: a new content class (id 0, as the console's edit view keeps it) saves, lists and deletes. */
    @Test
    public void aNewContentClassSavesAndDeletes() throws Exception {
        // The nanoTime suffix gives each run its own class name, so the list check and the select
        // by name find only this run's row.
        String name = "pc4-" + System.nanoTime();
        UIContentClass contentClass = new UIContentClass();
        contentClass.setName(name);
        contentClass.setRootAsset(new UIContentClassAsset("PACKAGE"));
        // ObjectRpcCall is given the declared parameter type beside the value, which the
        // dispatcher needs to pick the method overload.
        ObjectRpcCall saved = ObjectRpcCall.admin(CLASSES, IContentClassViewService.class, "saveAndValidateContentClass",
                UIContentClass.class, contentClass);
        assertTrue(saved.toString(), saved.ok());
        RpcCall list = RpcCall.admin(CLASSES, IContentClassViewService.class.getName(), "getContentClassListWithoutMetadata");
        assertTrue(list.body, list.ok() && list.body.contains("\"" + name + "\""));
        long stored;
        // The id is read from cms_content_class because the save answer is not parsed here; the
        // try-with-resources closes the statement and connection before the delete runs.
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms");
                PreparedStatement st = db.prepareStatement("select id from cms_content_class where name = ?")) {
            st.setString(1, name);
            ResultSet row = st.executeQuery();
            // Fails with the class name as its message when the save did not store a row, before
            // getLong would read an empty result.
            assertTrue(name, row.next());
            stored = row.getLong(1);
        }
        // Deletes by the stored id, passed as an ArrayList under the declared Collection parameter
        // type.
        ObjectRpcCall deleted = ObjectRpcCall.admin(CLASSES, IContentClassViewService.class, "deleteContentClassesById",
                Collection.class, new ArrayList<Long>(Arrays.asList(stored)));
        // Checks that the delete succeeded and that its answer no longer names the class.
        assertTrue(deleted.toString(), deleted.ok() && !deleted.body.contains("\"" + name + "\""));
    }

    @Test
    public void lookupKeysOfferTheAssetTypes() throws Exception {
        RpcCall call = RpcCall.admin("service/content/lookupKeyService", CONTENT + "rpc.lookupkey.ILookupKeyService",
                "getAllAssetTypes");
        assertTrue(call.body, call.ok() && call.body.contains("\"PACKAGE\"") && call.body.contains("\"SERIES\""));
    }

    /** PC5: the lookup keys of an asset type need LookupKeyManagement_View (a user of the role Services lacks it). */
    @Test
    public void lookupKeysOfAnAssetTypeNeedTheViewPermission() throws Exception {
        // A unique user name per run, so a user left behind by an earlier failed run does not
        // clash.
        String name = "pc5" + System.nanoTime();
        // The user gets only the Services role set.
        RestCall created = RestCall.admin("POST", "/users", "{\"userName\":\"" + name
                + "\",\"password\":\"pw-1\",\"firstName\":\"No\",\"active\":true,\"roleSets\":[\"Services\"]}");
        assertEquals(created.toString(), 200, created.status);
        try {
            RpcCall refused = RpcCall.as(name, "pw-1", "service/content/lookupKeyService",
                    CONTENT + "rpc.lookupkey.ILookupKeyService", "getLookupKeysByAssetType", "PACKAGE");
            // Checks only the answer body for the exception name, not ok(), because the refusal
            // comes back as the call's answer.
            assertTrue(refused.toString(), refused.body.contains("InsufficientRolesException"));
        } finally {
            // Runs even when the assertion fails, so the test user does not outlive the test.
            RestCall.admin("DELETE", "/users/" + name, null);
        }
    }

    @Test
    public void portletsAnswer() throws Exception {
        RpcCall usage = RpcCall.admin("service/portlet/CMSUsagePortletService",
                CONTENT + "portlet.cmsusage.ICMSUsagePortletService", "getData");
        assertTrue(usage.body, usage.ok());
        // The CMS usage answer must hold each of the four row labels; the loop reports the first
        // missing label.
        for (String label : new String[] {"Master Titles in Library", "Site Titles in Library",
                "Titles Distributed Calendar Month", "Titles Ingested Calendar Month"}) {
            assertTrue(label, usage.body.contains(label));
        }
        RpcCall modified = RpcCall.admin("service/content/portlet/IModifiedTitlesListPortletService",
                CONTENT + "portlet.modified.IModifiedTitlesListPortletService", "getData");
        assertTrue(modified.body, modified.ok() && modified.body.contains("ModifiedTitlesData"));
        // The activity portlet's getData takes one argument, given here as 5.
        RpcCall activity = RpcCall.admin("service/portlet/ActivityPortletService",
                CONTENT + "portlet.activity.IActivityPortletService", "getData", 5);
        assertTrue(activity.body, activity.ok() && activity.body.contains("ActivityPortletData"));
    }

    @Test
    public void anUnknownExportIsRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RpcCall.MODULE_BASE.replace("CmsApplication/", "ExportSearchToExcel?GUID=unknown")).openConnection();
        // Basic authentication as the admin user, since the servlet sits behind the console's
        // login.
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        // A 500 status is the expected refusal of the unknown export.
        assertEquals(500, connection.getResponseCode());
    }

    /** The content screens' images, which they ask beside the console's page. */
    @Test
    public void imagesAreServedBesideTheConsole() throws Exception {
        // Same replacement trick, pointing at a GIF under the content UI module's resources.
        HttpURLConnection connection = (HttpURLConnection) new URL(RpcCall.MODULE_BASE.replace("CmsApplication/",
                "cms_contentmgmt_ui/resources/images/title_metadata_delete.gif")).openConnection();
        connection.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void episodeListStartsWithTheStatusColumn() throws Exception {
        RpcCall call = RpcCall.admin("service/content/title/ISeriesTitleService", CONTENT + "title.service.ISeriesTitleService",
                "getEpisodeSearchColumns");
        assertTrue(call.body, call.ok() && call.body.contains("\"Status\""));
    }

    @Test
    public void searchPanelsGetTheirResultColumns() throws Exception {
        // Each pair is a specification table name and the asset type its columns must mention: the
        // title search's columns for PACKAGE, the series search's for SERIES.
        for (String[] table : new String[][] {{"SearchResultsColumns", "\"PACKAGE\""},
                {"SeriesSearchResultsColumns", "\"SERIES\""}}) {
            RpcCall call = RpcCall.admin("service/content/specService", CONTENT + "rpc.SpecificationService",
                    "getTable", table[0]);
            // Both tables must also carry the lastModifiedTime column and the display-title field
            // path.
            assertTrue(call.body, call.ok() && call.body.contains(table[1]) && call.body.contains("\"lastModifiedTime\"")
                    && call.body.contains("\"/Fields/Title/DisplayTitle/Value\""));
        }
    }
}
