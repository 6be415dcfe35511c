package com.sysavio.cms.portal.ui.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * The title UI's RPC services through the console's dispatcher. TU1: the package specification of
 * the internal (TTV) specification plug-in, with its assets and file fields. TU2: the content classes
 * offered to the signed-in user are those of the user's partners. TU3: the field tree of the
 * criteria editor. TU4: the regex check that the criteria editor runs, on an invalid pattern, a
 * match and a miss. MM2: the asset-key index of the specification plug-ins.
 */
public class TitleUiRpcIT {

    private static final String REGEX_PATH = "service/rules/uiRegexValidator";
    private static final String REGEX = "com.sysavio.cms.portal.ui.title.client.criteria.regex.UiRegexValidator";

    private static void sql(String... statements) throws Exception {
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection c = DriverManager.getConnection(url, "cms", "cms"); Statement st = c.createStatement()) {
            for (String statement : statements) {
                st.executeUpdate(statement);
            }
        }
    }

    @Test
    public void packageSpecificationAndFieldTreeComeFromTheSpecificationPlugin() throws Exception {
        RpcCall spec = RpcCall.admin("service/title/specification/IUISpecificationManager",
                "com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManager",
                "getUISpecification");
        assertTrue(spec.toString(), spec.ok() && spec.body.contains("\"/Fields/Name\"")
                && spec.body.contains("\"MOVIE\"") && spec.body.contains("\"fileSize\""));

        RpcCall tree = RpcCall.admin("service/title/mdmFieldProvider",
                "com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider", "getFields",
                new RpcCall.NullOf("java.util.Date"));
        assertTrue(tree.toString(), tree.ok());
        for (String node : new String[] {"\"Package.Title\",\"Package.Title.Display Title.Title\",\"/Fields/Title/DisplayTitle/Value\"",
                "\"PACKAGE/MOVIE\"", "\"Series.Name\""}) {
            assertTrue(node + " in " + tree.body, tree.body.contains(node));
        }
    }

    @Test
    public void contentClassesAreThoseOfTheUsersPartners() throws Exception {
        sql("insert into pmm_partner (id, name, type) values (7101, 'TU2 Studio', 'SOURCE')",
                "insert into pmm_partner_user (id, partner_id, user_name) values (7101, 7101, 'admin')",
                "insert into cms_content_class (id, name) values (7101, 'TU2 Movies')",
                "insert into cms_content_class (id, name) values (7102, 'TU2 Other')",
                "insert into cms_content_class_partner (id, content_class_id, partner_id) values (7101, 7101, 7101)");
        try {
            RpcCall info = RpcCall.admin("service/title/contentClassProvider",
                    "com.sysavio.cms.portal.ui.title.client.criteria.contentclass.IContentClassProvider",
                    "getContentClassInfo");
            assertTrue(info.toString(), info.ok() && info.body.contains("\"TU2 Movies\",\"7101\""));
            assertTrue(info.body, !info.body.contains("TU2 Other"));
        } finally {
            sql("delete from cms_content_class_partner where id = 7101", "delete from cms_content_class where id in (7101, 7102)",
                    "delete from pmm_partner_user where id = 7101", "delete from pmm_partner where id = 7101");
        }
    }

    /**
     * MM2: the console's check of the specifications' asset keys makes the missing unique index of
     * the ODG/ORF plug-in's key path (its title's external id) and asks for a resync; a second
     * check finds the index in sync.
     */
    @Test
    public void assetKeyIndexFollowsTheSpecificationPlugins() throws Exception {
        String view = "service/content/title/ITitleViewService";
        String service = "com.sysavio.cms.portal.content.client.title.service.ITitleViewService";
        sql("drop index if exists \"idx_unique_mdm_identifier_OdgOrf\"");
        RpcCall sync = RpcCall.admin(view, service, "syncAllMetadataSpecIdIndexWithPlugins");
        assertTrue(sync.toString(), sync.ok() && sync.body.startsWith("//OK[2,1,"));
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection c = DriverManager.getConnection(url, "cms", "cms"); Statement st = c.createStatement();
                ResultSet index = st.executeQuery("select indexdef from pg_indexes where indexname = 'idx_unique_mdm_identifier_OdgOrf'")) {
            assertTrue(index.next());
            assertTrue(index.getString(1), index.getString(1).contains("UNIQUE") && index.getString(1).contains("'Identifier'"));
        }
        RpcCall again = RpcCall.admin(view, service, "syncAllMetadataSpecIdIndexWithPlugins");
        assertTrue(again.toString(), again.body.startsWith("//OK[2,0,"));
    }

    @Test
    public void regexIsValidatedAndTriedOnASample() throws Exception {
        assertEquals("//OK[0,1,[\"java.lang.Boolean/476441737\"],0,7]",
                RpcCall.admin(REGEX_PATH, REGEX, "validateRegex", "a[b").body);
        assertEquals("//OK[1,1,[\"java.lang.Boolean/476441737\"],0,7]",
                RpcCall.admin(REGEX_PATH, REGEX, "tryRegex", "a.c", "abc").body);
        assertEquals("//OK[0,1,[\"java.lang.Boolean/476441737\"],0,7]",
                RpcCall.admin(REGEX_PATH, REGEX, "tryRegex", "a.c", "abd").body);
    }
}
