package com.ericsson.cms.me.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * ME1: the metadata enhancement RPC service/me/meManagerService (MEManagerServiceImpl over the
 * MEManager EJB) answers its UI settings; its profile calls need MetadataEnhancement_View, which
 * no module of this build grants, so they are refused.
 */
public class MEManagerServiceIT {

    private static final String PATH = "service/me/meManagerService";
    private static final String SERVICE = "com.ericsson.cms.me.client.rpc.IMEManagerService";

    @Test
    public void answersItsSettingsAndRefusesProfilesWithoutThePermission() throws Exception {
        RpcCall settings = RpcCall.admin(PATH, SERVICE, "getUIPropertiesMap");
        assertTrue(settings.toString(), settings.ok());
        assertFalse(RpcCall.admin(PATH, SERVICE, "getPluginsList").ok());
    }
}
