package com.sysavio.cms.portal.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * RP1: the reports RPC lists the categories of this installation's report-config.xml, the built-in
 * one and the report server's folder tree (the JReport stand-in serving stubs/jreport), then opens
 * a report: its link carries the report and a stored single sign-on session of the signed-in user;
 * an unknown report is refused. RP2: the Reports
 * permission module is offered among the role modules.
 */
public class ReportsIT {

    private static final String PATH = "service/reports/IUIReportConfigViewService";
    private static final String SERVICE = "com.sysavio.cms.portal.reports.client.config.IUIReportConfigViewService";

    @Test
    public void listsTheCategoriesOfEverySourceAndOpensAReport() throws Exception {
        RpcCall list = RpcCall.admin(PATH, SERVICE, "getReportCategories");
        assertTrue(list.toString(), list.ok());
        // the built-in categories that the file lacks go first, the server's new folders last
        int internal = list.body.indexOf("\"Trending Reports\"");
        int external = list.body.indexOf("\"Operations\"");
        int server = list.body.indexOf("\"Sales\"");
        assertTrue(list.body, 0 <= internal && internal < external && external < server);

        // reports are numbered in that order: the second is the file's Work Orders
        RpcCall open = RpcCall.admin(PATH, SERVICE, "getReportLink", new RpcCall.BoxedLong(2));
        assertTrue(open.toString(), open.ok());
        assertTrue(open.body, open.body.contains("reportName\\u003D/Operations/WorkOrders.cls"));
        Matcher session = Pattern.compile("cms_session_rec_id\\\\u003D([0-9]+)").matcher(open.body);
        assertTrue(open.body, session.find());
        // the stored session is the signed-in user's
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/"
                + System.getProperty("cms.db.name", "cms"), "cms", "cms");
                PreparedStatement st = db.prepareStatement("select user_name from cms_user_session where id = ?")) {
            st.setLong(1, Long.parseLong(session.group(1)));
            ResultSet row = st.executeQuery();
            assertTrue(row.next());
            assertEquals("admin", row.getString(1));
        }

        // an unknown report is refused with the service's own message
        RpcCall unknown = RpcCall.admin(PATH, SERVICE, "getReportLink", new RpcCall.BoxedLong(-1));
        assertTrue(unknown.toString(), unknown.body.startsWith("//EX") && unknown.body.contains("does not exist"));
    }

    @Test
    public void theServerReportsLinkWithoutAPassword() throws Exception {
        RpcCall list = RpcCall.admin(PATH, SERVICE, "getReportCategories");
        assertTrue(list.toString(), list.ok() && list.body.contains("\"Sales\"") && !list.body.contains("jrs.auth_pwd"));
    }

    @Test
    public void reportsModuleIsOfferedWithItsViewPermission() throws Exception {
        RestCall modules = RestCall.admin("GET", "/roles/getModules", null);
        assertTrue(modules.toString(), modules.body.matches("(?s).*\"name\":\"Reports\".*\"name\":\"View\".*"));
    }
}
