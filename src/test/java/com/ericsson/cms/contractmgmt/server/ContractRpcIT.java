package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ericsson.contractManagerRest.ContractManagerRestIT;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * CM10 (service/contract/contractManagerService), CM11 (service/contract/contractManagerDropDownService)
 * and the reminder schedule of CM9, through the dispatcher as the administrator.
 * ContractManagerModuleProvider offers the module ContractManager only when the licence allows
 * "ContractMgrLicense"; the licence manager refuses, so the ContractManager_* permissions that
 * the services check are nobody's. The lookups that check no permission reach the managers.
 */
public class ContractRpcIT {

    static final String CONTRACTS = "service/contract/contractManagerService";
    static final String CONTRACTS_SERVICE = "com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService";
    static final String DROPDOWNS = "service/contract/contractManagerDropDownService";
    static final String DROPDOWNS_SERVICE = "com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService";

    private static void assertRefused(RpcCall call) {
        assertTrue(call.toString(), call.body.startsWith("//EX"));
        assertTrue(call.body, call.body.contains("InsufficientRolesException"));
    }

    @Test
    public void theRefusedLicenceKeepsTheGuardedCallsFromTheAdministrator() throws Exception {
        assertRefused(RpcCall.admin(CONTRACTS, CONTRACTS_SERVICE, "getSchedule"));
        assertRefused(RpcCall.admin(DROPDOWNS, DROPDOWNS_SERVICE, "getCopyrightHolderKeyNameList"));
    }

    @Test
    public void theUnguardedLookupsReachTheManagers() throws Exception {
        RpcCall dealTypes = RpcCall.admin(DROPDOWNS, DROPDOWNS_SERVICE, "getDealTypeKeyNameList");
        assertTrue(dealTypes.toString(), dealTypes.ok());
        assertTrue(dealTypes.body, dealTypes.body.contains("java.util.ArrayList"));

        String name = "RPC-" + System.nanoTime();
        String[] bulk = ContractManagerRestIT.call("POST", "/bulk", "application/xml", "<resources><copyrightHolder id=\"h1\">"
                + "<name>" + name + "</name><address>a</address><affiliation>b</affiliation></copyrightHolder></resources>");
        assertEquals(bulk[1], "200", bulk[0]);
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("copyrightHolder/(\\d+)").matcher(bulk[1]);
        assertTrue(bulk[1], id.find());
        RpcCall holder = RpcCall.admin(CONTRACTS, CONTRACTS_SERVICE, "getCopyrightHolder", Long.valueOf(id.group(1)));
        assertTrue(holder.toString(), holder.ok());
        assertTrue(holder.body, holder.body.contains(name));
    }
}
