package com.sysavio.cms.portal.reports;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * RP1: the reports RPC lists the categories of this installation's report-config.xml, the built-in
 * one and the report server's folder tree (the JReport stand-in serving stubs/jreport), then opens
 * a report: its link carries the report and a stored single sign-on session. RP2: the Reports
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
        assertTrue(open.body, open.body.matches("(?s).*cms_session_rec_id\\\\u003D[0-9]+.*"));
    }

    @Test
    public void reportsModuleIsOfferedWithItsViewPermission() throws Exception {
        RestCall modules = RestCall.admin("GET", "/roles/getModules", null);
        assertTrue(modules.toString(), modules.body.matches("(?s).*\"name\":\"Reports\".*\"name\":\"View\".*"));
    }
}
