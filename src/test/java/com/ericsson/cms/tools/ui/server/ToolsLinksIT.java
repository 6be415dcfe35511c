package com.ericsson.cms.tools.ui.server;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * TL1: the tools portlet's RPC service/tools/uiToolsLinkFetcher answers the links of
 * product/conf/tools/links.xml (checked against ToolLinks.xsd), labelled from LinkName.properties.
 */
public class ToolsLinksIT {

    @Test
    public void answersTheConfiguredLinks() throws Exception {
        RpcCall links = RpcCall.admin("service/tools/uiToolsLinkFetcher",
                "com.ericsson.cms.tools.ui.client.UiToolsLinkFetcher", "getLinks");
        assertTrue(links.toString(), links.ok() && links.body.contains("\"/cms/pmm/partnerList.do\"")
                && links.body.contains("\"Partner management\""));
    }
}
