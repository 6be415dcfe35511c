/*
 * Seeds partners, partner-user links and content classes straight into the database, drives the
 * create-title and title-view RPC services as the admin, and deletes the seeded rows in finally
 * blocks. Each test uses its own fixed ids (7301, 7311 and 7321), so the tests' rows stay apart.
 * Each clean-up removes rows that refer to others before the rows they refer to. The sql helper
 * runs statements in order, and query reads the id and document id of a select's first row. New
 * titles are built by title and field from nested UIField trees.
 */
package com.sysavio.cms.portal.content;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * PC3: the create-title screen through the console's dispatcher: it offers the content classes of
 * the signed-in user's partners (and no other), and the metadata of the chosen content class for
 * that partner, from which the title view builds the new title.
 */
public class ContentCreateRpcIT {

    /**
     * The create screen's service path and interface name; each dispatcher call takes both.
     */
    private static final String PATH = "service/content/create/IContentCreateViewService";
    private static final String SERVICE = "com.sysavio.cms.portal.content.client.create.service.IContentCreateViewService";
    /**
     * The title view service is used both to save titles and to read them back.
     */
    private static final String VIEW = "service/content/title/ITitleViewService";
    private static final String VIEW_SERVICE = "com.sysavio.cms.portal.content.client.title.service.ITitleViewService";

    @Test
    public void theUsersPartnersOfferTheirContentClasses() throws Exception {
        // Admin is linked to PC3 Studio, which is given PC3 Movies; PC3 Other gets no partner, so
        // it must not be offered. The partner is inserted before the rows that name it.
        sql("insert into pmm_partner (id, name, type) values (7301, 'PC3 Studio', 'SOURCE')",
                "insert into pmm_partner_user (id, partner_id, user_name) values (7301, 7301, 'admin')",
                "insert into cms_content_class (id, name) values (7301, 'PC3 Movies')",
                "insert into cms_content_class (id, name) values (7302, 'PC3 Other')",
                "insert into cms_content_class_partner (id, content_class_id, partner_id) values (7301, 7301, 7301)");
        try {
            RpcCall data = RpcCall.admin(PATH, SERVICE, "getContentCreateData");
            // The class name followed directly by the partner name shows that the two are offered
            // as a pair.
            assertTrue(data.body, data.ok() && data.body.contains("\"PC3 Movies\",\"PC3 Studio\"")
                    && !data.body.contains("PC3 Other"));
            // Asks for the metadata of content class 7301 for partner 7301.
            RpcCall metadata = RpcCall.admin(PATH, SERVICE, "getContentClassMetadata", 7301L, 7301L);
            assertTrue(metadata.body, metadata.ok() && metadata.body.contains("UIContentClassMetadata")
                    && metadata.body.contains("\"PC3 Studio\""));
        } finally {
            // Links are deleted first, then the classes, then the user link, and the partner last.
            sql("delete from cms_content_class_partner where id = 7301", "delete from cms_content_class where id in (7301, 7302)",
                    "delete from pmm_partner_user where id = 7301", "delete from pmm_partner where id = 7301");
        }
    }

    /**
     * PC3 save: the screen's title saves as a draft (PMMUIService.createTitleAsDraft) and reads back
     * through the title view, whose metadata marks the assets that have a thumbnail
     * (TitleAssetResourceManager.getThumbnails over pmm_title_asset_resource).
     */
    @Test
    public void savesTheTitleAndReadsItBack() throws Exception {
        // No partner-user row is needed here: the title names partner 7311 directly.
        sql("insert into pmm_partner (id, name, type) values (7311, 'PC3 Save', 'SOURCE')",
                "insert into cms_content_class (id, name) values (7311, 'PC3 Saved')",
                "insert into cms_content_class_partner (id, content_class_id, partner_id) values (7311, 7311, 7311)");
        try {
            // The content class and the partner share id 7311, which title() relies on.
            UITitle title = title(7311L, field("Name", "PC3 saved title"));
            ObjectRpcCall saved = ObjectRpcCall.admin(VIEW, VIEW_SERVICE, "createTitleAsDraft", UITitle.class, title);
            assertTrue(saved.toString(), saved.ok());
            // The partner is new, so its only title is the draft just saved; ids[0] is the title
            // id and ids[1] its document id.
            long[] ids = query("select id, document_id from pmm_title where partner_id = 7311");
            ObjectRpcCall read = ObjectRpcCall.admin(VIEW, VIEW_SERVICE, "getTitle", Long.class, ids[0]);
            assertTrue(read.toString(), read.ok() && read.body.contains("PC3 saved title"));
            // A real temporary file gives the resource path something to point at; deleteOnExit
            // removes it when the test JVM ends.
            File image = File.createTempFile("pc3-thumbnail", ".jpg");
            image.deleteOnExit();
            // The asset id is the title's document id, and the file path is written in as a string
            // literal.
            sql("insert into pmm_title_asset_resource (id, title_id, asset_id, resource_path, resource_type) values (7311, "
                    + ids[0] + ", " + ids[1] + ", '" + image + "', 'THUMBNAIL')");
            // the stored thumbnail (its file is there) turns the root asset's thumbnailAvailable on
            ObjectRpcCall marked = ObjectRpcCall.admin(VIEW, VIEW_SERVICE, "getTitle", Long.class, ids[0]);
            // The second read is compared with the first: any difference in the body is taken as
            // the thumbnail being marked.
            assertTrue(marked.toString(), marked.ok() && !marked.body.equals(read.body));
        } finally {
            // Version-status rows are removed before the titles they belong to, and the partner
            // goes last.
            sql("delete from pmm_title_asset_resource where id = 7311",
                    "delete from pmm_title_version_status where title_id in (select id from pmm_title where partner_id = 7311)",
                    "delete from pmm_title where partner_id = 7311", "delete from cms_content_class_partner where id = 7311",
                    "delete from cms_content_class where id = 7311", "delete from pmm_partner where id = 7311");
        }
    }

    /** The screen's new title: a package of the partner's content class (same id) with the fields. */
    private static UITitle title(long partner, UIField... fields) {
        // The partner id doubles as the content class id, so callers must seed a class with the
        // same id.
        UITitle title = new UITitle();
        title.setContentClassId(partner);
        title.setPartnerId(partner);
        UIGroupAsset root = new UIGroupAsset();
        root.setAssetType("PACKAGE");
        for (UIField field : fields) {
            // Fields are added under the root asset's root field in the order they are given.
            root.getRootField().addField(field);
        }
        title.setMetadata(new UITitleMetadata());
        title.getMetadata().setRootAsset(root);
        return title;
    }

    /**
     * A String value gives a leaf string field. Any other value must be a UIField array, whose
     * entries become children of a complex field; for example, field("Id", "pc3.example") inside
     * field("Identifier", ...) gives Identifier with Id beneath it.
     */
    private static UIField field(String name, Object value) {
        if (value instanceof String) {
            UIStringField field = new UIStringField();
            field.setName(name);
            field.setValue((String) value);
            return field;
        }
        UIComplexField field = new UIComplexField();
        field.setName(name);
        // A value that is neither a String nor a UIField array fails this cast with a
        // ClassCastException.
        for (UIField child : (UIField[]) value) {
            field.addField(child);
        }
        return field;
    }

    /**
     * PC3 create: the form's fields, nested as the TTV specification declares them (Name, and
     * Title, Provider and Provider Id under their elements), save as a title. An empty form (the
     * form itself checks the fields that the content class requires) reaches the server's own
     * checks rather than a NullPointerException in building its document.
     */
    @Test
    public void createsTheTitleOfTheForm() throws Exception {
        // Same seeding as the save test, with its own ids so the two tests' titles do not mix.
        sql("insert into pmm_partner (id, name, type) values (7321, 'PC3 Create', 'SOURCE')",
                "insert into cms_content_class (id, name) values (7321, 'PC3 Created')",
                "insert into cms_content_class_partner (id, content_class_id, partner_id) values (7321, 7321, 7321)");
        try {
            // title(7321L) with no fields is the empty form; "PC3" is passed as createTitle's
            // String argument.
            ObjectRpcCall emptyForm = ObjectRpcCall.admin(VIEW, VIEW_SERVICE, "createTitle", UITitle.class, title(7321L),
                    String.class, "PC3");
            // Either outcome passes, success or a title validation exception, as long as no
            // NullPointerException appears in the body.
            assertTrue(emptyForm.toString(), !emptyForm.body.contains("NullPointerException")
                    && (emptyForm.ok() || emptyForm.body.contains("TitleValidationUIException")));

            // Builds Name, Title > DisplayTitle > Value, and ProviderInfo with Name and Identifier
            // > Id.
            UITitle title = title(7321L, field("Name", "PC3 created title"),
                    field("Title", new UIField[] {field("DisplayTitle", new UIField[] {field("Value", "PC3 shown title")})}),
                    field("ProviderInfo", new UIField[] {field("Name", "PC3 Create"),
                            field("Identifier", new UIField[] {field("Id", "pc3.example")})}));
            ObjectRpcCall saved = ObjectRpcCall.admin(VIEW, VIEW_SERVICE, "createTitle", UITitle.class, title, String.class, "PC3");
            assertTrue(saved.toString(), saved.ok());
            // order by id desc picks the newest title, since the empty form may also have saved
            // one for this partner.
            long[] ids = query("select id, document_id from pmm_title where partner_id = 7321 order by id desc");
            ObjectRpcCall read = ObjectRpcCall.admin(VIEW, VIEW_SERVICE, "getTitle", Long.class, ids[0]);
            // The nested values must come back in the read title, which shows the nesting was
            // stored.
            assertTrue(read.toString(), read.ok() && read.body.contains("PC3 shown title") && read.body.contains("pc3.example"));
        } finally {
            // Progress items and version statuses are removed before the titles, and the titles
            // before the class link, the class and the partner.
            sql("delete from pmm_progress_item where title_id in (select id from pmm_title where partner_id = 7321)",
                    "delete from pmm_title_version_status where title_id in (select id from pmm_title where partner_id = 7321)",
                    "delete from pmm_title where partner_id = 7321", "delete from cms_content_class_partner where id = 7321",
                    "delete from cms_content_class where id = 7321", "delete from pmm_partner where id = 7321");
        }
    }

    /**
     * Reads only the first row and its first two columns as longs; a select with no rows fails the
     * test, with the select as the message.
     */
    private static long[] query(String select) throws Exception {
        // Opens a fresh connection to the same database as the started program: -Dcms.db.name,
        // default cms.
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection c = DriverManager.getConnection(url, "cms", "cms"); Statement st = c.createStatement();
                ResultSet row = st.executeQuery(select)) {
            assertTrue(select, row.next());
            return new long[] { row.getLong(1), row.getLong(2) };
        }
    }

    /**
     * Runs the statements one by one on a single auto-commit connection, so earlier statements
     * stay applied if a later one fails.
     */
    private static void sql(String... statements) throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection c = DriverManager.getConnection(url, "cms", "cms"); Statement st = c.createStatement()) {
            for (String statement : statements) {
                st.executeUpdate(statement);
            }
        }
    }
}
