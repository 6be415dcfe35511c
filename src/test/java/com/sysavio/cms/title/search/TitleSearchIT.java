/*
 * Tests the console's title search RPC against titles written straight into the started program's
 * PostgreSQL database, checking which titles come back. The static helpers (sql, next, partner,
 * pkg, series, title) are shared: the other title tests import them to set up their data the same
 * way. Each stored title is three rows: a metadata document, its first revision, and a pmm_title
 * row pointing at the document. Class setup makes two source partners and links the admin user to
 * the first one only, so searches run as admin should see that partner's titles and none of the
 * other's.
 */
package com.sysavio.cms.title.search;

import static org.junit.Assert.assertTrue;

import com.sysavio.cms.portal.content.client.rpc.title.TitleSearchService;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PC1 and PC2: the console's title and series search (service/content/titleSearchService,
 * TitleSearchServiceImpl) through the EJB facade TitleSearchServiceProxy to the title search
 * (TitleSearchService) over the stored titles: pmm_title rows with their metadata documents, on
 * the started program's database (-Dcms.db.name). The administrator is made a user of a partner
 * of its own; titles of another partner, deleted titles and the other mode's titles are not found.
 */
public class TitleSearchIT {

    /**
     * The host and port are fixed; only the database name can be changed, through -Dcms.db.name,
     * and it defaults to cms.
     */
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    /**
     * Every name and provider id is built from this per-run prefix, so a contains check on an
     * answer matches only rows written by this run and never those left by earlier runs.
     */
    static final String N = "ts" + System.nanoTime();
    static long partner;
    static long otherPartner;

    @BeforeClass
    public static void makeThePartners() throws Exception {
        partner = partner("own");
        otherPartner = partner("other");
        // The link row reuses the partner's id as its own id; that id is fresh from the sequence.
        sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
    }

    @AfterClass
    public static void unlinkTheAdministrator() throws Exception {
        // Only the admin's link is removed, and partners, titles, documents and sites stay in the
        // database, so later runs depend on the prefix N to tell their rows apart.
        sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
    }

    /**
     * Each call opens and closes its own connection as user cms and binds the arguments by
     * position, so a null argument is written as SQL NULL. A query returns the first column of its
     * first row as a long, for example a count or a nextval; any statement without a result set
     * returns 0.
     */
    public static long sql(String sql, Object... args) throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "cms", "cms"); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                s.setObject(i + 1, args[i]);
            }
            if (s.execute()) {
                ResultSet row = s.getResultSet();
                row.next();
                return row.getLong(1);
            }
            return 0;
        }
    }

    /**
     * Supplies the ids of partners, titles, sites and saved searches.
     */
    static long next() throws Exception {
        return sql("SELECT nextval('hibernate_sequence')");
    }

    /**
     * The name and the provider id are the same string, for example N plus "own", which lets
     * callers build the provider id from N and the suffix.
     */
    public static long partner(String name) throws Exception {
        long id = next();
        sql("INSERT INTO pmm_partner (id, name, type, provider_id) VALUES (?, ?, 'SOURCE', ?)", id, N + name, N + name);
        return id;
    }

    /** A package document: name, display title and provider id. */
    static String pkg(String name, String provider) {
        // The display title is the name followed by " shown", which is the text the workflow test
        // looks for. The provider id goes under the Title section's ProviderInfo.
        return "<ECMFSpec><Package><Fields><Name>" + name + "</Name><Title><DisplayTitle><Value>" + name
                + " shown</Value></DisplayTitle></Title></Fields><Title><Fields><ProviderInfo><Identifier><Id>" + provider
                + "</Id></Identifier></ProviderInfo></Fields></Title></Package></ECMFSpec>";
    }

    /**
     * A series document carries only a name, which is enough for the series search to match it.
     */
    static String series(String name) {
        return "<ECMFSpec><Series><Fields><Name>" + name + "</Name></Fields></Series></ECMFSpec>";
    }

    /**
     * A title as the program stores it: its document (in mdm_metadata, or mdm_metadata_copy for a
     * copy of originalId, under an id of the metadata manager's asset sequence, with its first
     * revision) and its row in pmm_title.
     */
    public static long title(String document, long partnerId, String status, String distributionStatus, Long originalId)
            throws Exception {
        long documentId = sql("SELECT nextval('mdm_asset_seq')");
        // A copy, meaning a call with a non-null originalId, keeps its document in the copy table.
        // XMLPARSE(DOCUMENT ?) makes the insert fail unless the text is a well-formed XML
        // document.
        sql("INSERT INTO " + (originalId == null ? "mdm_metadata" : "mdm_metadata_copy")
                + " (document_id, document) VALUES (?, XMLPARSE(DOCUMENT ?))", documentId, document);
        sql("INSERT INTO mdm_rootassetrevision (id, asset_id, revisionnumber, revision_time)"
                + " VALUES (nextval('mdm_rootassetrevision_seq'), ?, 1, now())", documentId);
        long id = next();
        // processing_status always starts as NULL; callers that need a value update it afterwards.
        // Both times are now(), so any later change leaves last_modified_time after create_date.
        sql("INSERT INTO pmm_title (id, partner_id, status, distribution_status, processing_status, document_id, original_id,"
                + " last_modified_time, create_date) VALUES (?, ?, ?, ?, NULL, ?, ?, now(), now())", id, partnerId, status,
                distributionStatus, documentId, originalId);
        return id;
    }

    static UiColumn name(String section) {
        UiColumn column = new UiColumn("/Fields/Name", "Name", true, section, UIFieldType.ASSET, true,
                UiColumn.DataType.STRING, true, false);
        return column;
    }

    /**
     * Asks for the first page of up to 50 titles, with the name column of the given section as the
     * only column.
     */
    static ObjectRpcCall search(IUITitleFilterNode root, UiCriteriaMode mode, String section) throws Exception {
        UITitleFilter filter = new UITitleFilter();
        filter.rootNode = root;
        filter.setCriteriaMode(mode);
        filter.setPageInfo(new UiPageInfo(0, 50));
        return ObjectRpcCall.admin("service/content/titleSearchService", TitleSearchService.class, "getTitles",
                UITitleFilter.class, filter, List.class, new ArrayList<UiColumn>(Arrays.asList(name(section))));
    }

    /**
     * PC1: the quick search finds the user's partner's titles whose name holds the text (any
     * case); a criteria search finds the title whose name equals the value; an empty quick search
     * is refused.
     */
    @Test
    public void titleSearchFindsThePartnersTitles() throws Exception {
        title(pkg(N + "-Alpha", "p"), partner, "COMMITTED", "NONE", null);
        title(pkg(N + "-beta", "p"), partner, "COMMITTED", "NONE", null);
        title(pkg(N + "-gamma", "p"), otherPartner, "COMMITTED", "NONE", null);
        title(pkg(N + "-deleted", "p"), partner, "DELETED", "NONE", null);
        title(series(N + "-series"), partner, "COMMITTED", "NONE", null);

        // The upper-cased prefix still finds "-Alpha" and "-beta", which shows the quick search
        // ignores case. "-gamma" belongs to the other partner, "-deleted" has the status DELETED,
        // and "-series" is a series title, while this search runs in episode mode.
        ObjectRpcCall quick = search(new UITitleFilterQuickSearch(N.toUpperCase()), UiCriteriaMode.EPISODE, "PACKAGE");
        assertTrue(quick.toString(), quick.ok() && quick.body.contains(N + "-Alpha") && quick.body.contains(N + "-beta"));
        for (String absent : new String[] { "-gamma", "-deleted", "-series" }) {
            assertTrue(absent + " in " + quick, !quick.body.contains(N + absent));
        }

        UITitleFilterValueNode equal = new UITitleFilterValueNode();
        equal.setField("/Fields/Name");
        equal.setSectionType("PACKAGE");
        equal.setFieldType(UIFieldType.ASSET);
        equal.setSearchOperator(BaseOperator.EQUAL);
        equal.setParamType(UIParamType.VALUE);
        equal.getValues().add(N + "-beta");
        // A list node combining its children with AND, holding just the one equality on the name,
        // so "-beta" must match exactly and "-Alpha" must not be found.
        UITitleFilterListNode criteria = new UITitleFilterListNode(TitleFilterOperator.AND);
        criteria.getList().add(equal);
        ObjectRpcCall found = search(criteria, UiCriteriaMode.EPISODE, "PACKAGE");
        assertTrue(found.toString(), found.ok() && found.body.contains(N + "-beta") && !found.body.contains(N + "-Alpha"));

        // A quick search of a single space is answered with an exception reply, whose body starts
        // with //EX, instead of a result page.
        ObjectRpcCall empty = search(new UITitleFilterQuickSearch(" "), UiCriteriaMode.EPISODE, "PACKAGE");
        assertTrue(empty.toString(), empty.body.startsWith("//EX") && empty.body.contains("UiInvalidQwikSrchException"));
    }

    /** PC2: the series search finds series titles only. */
    @Test
    public void seriesSearchFindsSeriesOnly() throws Exception {
        title(series(N + "-show"), partner, "COMMITTED", "NONE", null);
        title(pkg(N + "-episode", "p"), partner, "COMMITTED", "NONE", null);
        // The series mode is paired with the SERIES section, so the name column is read from the
        // series document.
        ObjectRpcCall series = search(new UITitleFilterQuickSearch(N), UiCriteriaMode.SERIES, "SERIES");
        assertTrue(series.toString(), series.ok() && series.body.contains(N + "-show") && !series.body.contains(N + "-episode"));
    }

    /** PC1 on site copies: a copy's status column is its own status on its site, not its master's. */
    @Test
    public void siteSearchShowsTheCopysOwnStatus() throws Exception {
        long master = title(pkg(N + "-sitemaster", "p"), partner, "COMMITTED", "NONE", null);
        long site = next();
        // The site id is passed as an int, as every site insert in these tests does.
        sql("INSERT INTO sites_site (id, site_type, name, active) VALUES (?, 'DISTRIBUTION', ?, true)", (int) site, N + "-copysite");
        long copy = title(pkg(N + "-sitecopy", "p"), partner, "COMMITTED", "NONE", master);
        // Both the master and the copy are stored with distribution status NONE, so a FAILED in
        // the answer can only come from this site row of the copy.
        sql("INSERT INTO sites_distsitetitle (titleid, site_id, status, status_updated_time) VALUES (?, ?, 4, now())", copy,
                (int) site);
        UITitleFilter filter = new UITitleFilter();
        filter.rootNode = new UITitleFilterQuickSearch(N + "-sitecopy");
        filter.setCriteriaMode(UiCriteriaMode.SITE);
        filter.setPageInfo(new UiPageInfo(0, 50));
        // A column read from the pmm_title side rather than from a document field, so it has no
        // section.
        UiColumn status = new UiColumn("distributionStatus", "Status", true, null, UIFieldType.PMM_TITLE, true,
                UiColumn.DataType.STRING, true, false);
        ObjectRpcCall found = ObjectRpcCall.admin("service/content/titleSearchService", TitleSearchService.class, "getTitles",
                UITitleFilter.class, filter, List.class, new ArrayList<UiColumn>(Arrays.asList(name("PACKAGE"), status)));
        assertTrue(found.toString(), found.ok() && found.body.contains(N + "-sitecopy") && found.body.contains("\"FAILED\""));
    }
}
