/*
 * Drives one full contract tree through the contract REST with the shared call helper, then
 * follows ids out of the XML answers to read each part back. Ids are taken as the digits after a
 * prefix and a slash; the run-unique suffix n appears in every name, type and email, which lets
 * the RPC deal type list and the audit count match only this run's rows. The second test reuses
 * the tree builder with one extra licence element and expects the whole bulk to be refused with
 * 400.
 */
package com.ericsson.contractManagerRest;

import static com.ericsson.contractManagerRest.ContractManagerRestIT.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * CM1 and CM3-CM7 through the contract managers as the contract REST (CM15) reaches them (the
 * console's RPC is refused with the licence, see ContractRpcIT): a copyright holder, contract,
 * deal and licence ingested in one bulk with a contract contact and a user-defined contract field
 * (CM3, CM4, CM5), each read back, the deal renamed, the new deal type offered in the deal type list (CM6, RPC
 * getDealTypeKeyNameList checks no permission), the audit rows written (CM7, read from the
 * database that scripts/start.sh loads: -Dcms.db.name, default cms), and the licence deleted (CM1).
 */
public class ContractLifecycleIT {

    /**
     * Port and credentials are fixed; only the database name comes from the cms.db.name system
     * property, defaulting to cms.
     */
    static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");

    @Test
    public void aContractTreeIsIngestedReadAuditedAndDeleted() throws Exception {
        // n makes each created name unique, so the LIKE '%n%' audit query counts only the rows of
        // this run.
        String n = "LC" + System.nanoTime();
        String[] bulk = call("POST", "/bulk", "application/xml", tree(n, ""));
        assertEquals(bulk[1], "200", bulk[0]);

        // The contract is found by its external id, which tree sets to K followed by n.
        String[] contract = call("GET", "/contract/external/K" + n, null, null);
        assertEquals(contract[1], "200", contract[0]);
        assertTrue(contract[1], contract[1].contains("<value>Baltic</value>"));
        // The contract answer refers to its contact as contactId>contact/<digits>, so id extracts
        // the digits after that prefix.
        String[] contact = call("GET", "/contract/contact/" + id(contract[1], "contactId>contact"), null, null);
        assertTrue(contact[1], contact[1].contains("<email>" + n + "@cms.local</email>"));
        // The bulk answer echoes each resource with an id attribute of the form license/<digits>
        // or deal/<digits>, from which the stored ids are taken.
        String licenseId = id(bulk[1], "license id=\"license");
        String[] license = call("GET", "/license/" + licenseId, null, null);
        // The licence must hold its deal link as a deal/ path, not the bulk-local reference d1.
        assertTrue(license[1], license[1].contains("<name>L" + n + "</name>") && license[1].contains("<dealId>deal/"));

        String contractId = id(contract[1], "contract id=\"contract");
        // Matching the value Baltic together with its field id shows the value was stored against
        // the new field rather than falling back to the default Nordic.
        Matcher fieldId = Pattern.compile("customField/(\\d+)</customFieldId><value>Baltic").matcher(contract[1]);
        assertTrue(contract[1], fieldId.find());
        String[] field = call("GET", "/contract/customfield/" + fieldId.group(1), null, null);
        assertTrue(field[1], field[1].contains("<name>Region" + n + "</name>") && field[1].contains("<defaultValue>Nordic"));
        String dealId = id(bulk[1], "deal id=\"deal");
        // The PUT body repeats the type, the contract link in contract/<id> form and the creation
        // date alongside the new name.
        String[] renamed = call("PUT", "/deal/" + dealId, "application/xml", "<deal><name>R" + n + "</name><type>Flat</type>"
                + "<contractId>contract/" + contractId + "</contractId><creationDate>2025-12-01T00:00:00Z</creationDate></deal>");
        assertEquals(renamed[1], "200", renamed[0]);
        assertTrue(call("GET", "/deal/" + dealId, null, null)[1].contains("<name>R" + n + "</name>"));

        // The RPC list must offer Deal followed by n, a deal type that only this run's deal
        // introduced.
        RpcCall dealTypes = RpcCall.admin("service/contract/contractManagerDropDownService",
                "com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService", "getDealTypeKeyNameList");
        assertTrue(dealTypes.body, dealTypes.body.contains("Deal" + n));

        try (Connection db = DriverManager.getConnection(DB, "cms", "cms");
                PreparedStatement audits = db.prepareStatement(
                        "SELECT COUNT(*) FROM CM_AUDIT WHERE AUDIT_MESSAGE LIKE ? AND USER_NAME IS NOT NULL")) {
            audits.setString(1, "%" + n + "%");
            try (ResultSet count = audits.executeQuery()) {
                count.next();
                // Five rows: four creations from the bulk and one modification from the PUT; rows
                // without a user name are not counted.
                assertEquals("holder, contract, deal and licence created, deal modified", 5, count.getInt(1));
            }
        }

        // The delete is confirmed by a 404 on the next read of the same licence.
        assertEquals("200", call("DELETE", "/license/" + licenseId, null, null)[0]);
        assertEquals("404", call("GET", "/license/" + licenseId, null, null)[0]);
    }

    @Test
    public void aLicenceOfAnUnknownContentProviderIsRefused() throws Exception {
        // The extra element names a content provider that is not expected to exist.
        String[] bulk = call("POST", "/bulk", "application/xml",
                tree("UP" + System.nanoTime(), "<contentProvider>no-such-provider</contentProvider>"));
        // The refusal is a 400 whose body names the unknown provider.
        assertEquals(bulk[1], "400", bulk[0]);
        assertTrue(bulk[1], bulk[1].contains("no-such-provider"));
    }

    /** A holder with a contract (contact, user-defined field), a deal and a licence. */
    private static String tree(String n, String licenceExtra) {
        // Contract, deal and licence share these dates, with creation before effective, which the
        // contract date check requires.
        String dates = "<creationDate>2025-12-01T00:00:00Z</creationDate><effectiveDate>2026-01-01T00:00:00Z</effectiveDate>"
                + "<expiryDate>2027-01-31T00:00:00Z</expiryDate>";
        // Elements refer to each other by the local ids f1, c1, h1, k1 and d1, each defined before
        // it is referenced; the answers show them replaced by path ids such as deal/<digits>.
        return "<resources>"
                + "<customField id=\"f1\"><targetClass>contract</targetClass><name>Region" + n + "</name>"
                + "<dataType>Text</dataType><defaultValue>Nordic</defaultValue><maximumLength>20</maximumLength></customField>"
                + "<contact id=\"c1\"><targetClass>contract</targetClass><name>Bob</name><email>" + n + "@cms.local</email>"
                + "<notify>false</notify></contact>"
                + "<copyrightHolder id=\"h1\"><name>H" + n + "</name><address>a</address><affiliation>b</affiliation></copyrightHolder>"
                + "<contract id=\"k1\"><name>K" + n + "</name><externalId>K" + n + "</externalId><type>Output</type>"
                + "<copyrightHolderId>h1</copyrightHolderId>" + dates + "<contactId>c1</contactId>"
                + "<customFieldValue><customFieldId>f1</customFieldId><value>Baltic</value></customFieldValue></contract>"
                + "<deal id=\"d1\"><name>D" + n + "</name><type>Deal" + n + "</type><contractId>k1</contractId>" + dates + "</deal>"
                + "<license id=\"l1\"><name>L" + n + "</name><type>Exclusive</type><dealId>d1</dealId><active>true</active>"
                + licenceExtra + dates + "</license></resources>";
    }

    /**
     * Quoting the prefix makes its quote and > characters literal, and a missing id fails the test
     * with the whole XML as the message.
     */
    private static String id(String xml, String prefix) {
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "/(\\d+)").matcher(xml);
        assertTrue(xml, m.find());
        return m.group(1);
    }
}
