/*
 * Probes the contract REST's refusals through the shared call helper: reads and updates of ids
 * that do not exist, the id zero, bulk holders that are missing fields, too long or repeated, a
 * schema-breaking document, and a contract with bad dates and an over-long field value. Each case
 * checks the status and, where the message matters, a phrase of the body. Names carry a nanosecond
 * suffix so the uniqueness check meets only this run's holder.
 */
package com.ericsson.contractManagerRest;

import static com.ericsson.contractManagerRest.ContractManagerRestIT.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules and error paths under CM15 (ContractManagerResourceBean with CopyrightHolderValidator):
 * unknown ids, malformed paths, the holder's required, length and uniqueness checks on bulk
 * ingest, and documents that break the schema.
 */
public class ContractManagerRestRulesIT {

    /**
     * Each null argument drops its element entirely, so one builder can produce holders missing
     * any combination of fields.
     */
    private static String holder(String name, String address, String affiliation) {
        return "<resources><copyrightHolder id=\"h1\">" + (name == null ? "" : "<name>" + name + "</name>")
                + (address == null ? "" : "<address>" + address + "</address>")
                + (affiliation == null ? "" : "<affiliation>" + affiliation + "</affiliation>")
                + "</copyrightHolder></resources>";
    }

    @Test
    public void unknownIdsAreNotFoundAndIdZeroIsABadPath() throws Exception {
        // A large id that is not expected to exist answers 404.
        assertEquals("404", call("GET", "/copyrightholder/999999999", null, null)[0]);
        // Zero is not looked up; it is refused as a path whose id cannot be read, giving 400.
        String[] zero = call("GET", "/copyrightholder/0", null, null);
        assertEquals(zero[1], "400", zero[0]);
        assertTrue(zero[1], zero[1].contains("Can not get the request id"));
        // Updating a holder that does not exist answers 404, as reading it does.
        assertEquals("404", call("PUT", "/copyrightholder/999999999", "application/xml",
                "<copyrightHolder><name>x</name></copyrightHolder>")[0]);
    }

    @Test
    public void holderNeedsAddressAndAffiliationAndAShortUniqueName() throws Exception {
        String name = "R" + System.nanoTime();
        // A holder with a name but neither address nor affiliation.
        String[] missing = call("POST", "/bulk", "application/xml", holder(name, null, null));
        assertEquals(missing[1], "400", missing[0]);

        // Appends 52 characters to the name so that it fails the length check.
        String[] tooLong = call("POST", "/bulk", "application/xml",
                holder(name + "-123456789012345678901234567890123456789012345678901", "a", "b"));
        assertEquals(tooLong[1], "400", tooLong[0]);

        // The same name with both fields present is accepted the first time.
        assertEquals("200", call("POST", "/bulk", "application/xml", holder(name, "a", "b"))[0]);
        String[] again = call("POST", "/bulk", "application/xml", holder(name, "a", "b"));
        // Ingesting that name a second time is refused, and the body names the duplicate.
        assertEquals(again[1], "400", again[0]);
        assertTrue(again[1], again[1].contains(name));
    }

    @Test
    public void validateNamesWhatBreaksTheSchema() throws Exception {
        // The unknown child element breaks the schema; the answer starts with a fixed phrase and
        // names the offending element.
        String[] invalid = call("POST", "/validate", "application/xml",
                "<resources><copyrightHolder><unknown/></copyrightHolder></resources>");
        assertTrue(invalid[1], invalid[1].startsWith("XML is not valid because"));
        assertTrue(invalid[1], invalid[1].contains("unknown"));
    }

    /** A contract's own checks (dates, user-defined field length) answer in words, not message keys. */
    @Test
    public void contractErrorsReadAsText() throws Exception {
        String n = "V" + System.nanoTime();
        // Two faults in one contract: a creation date after the effective date, and a value of ten
        // characters for a field with a maximum of five.
        String[] bulk = call("POST", "/bulk", "application/xml", "<resources>"
                + "<customField id=\"f1\"><targetClass>contract</targetClass><name>Region" + n + "</name>"
                + "<dataType>Text</dataType><defaultValue>No</defaultValue><maximumLength>5</maximumLength></customField>"
                + "<copyrightHolder id=\"h1\"><name>H" + n + "</name><address>a</address><affiliation>b</affiliation></copyrightHolder>"
                + "<contract id=\"k1\"><name>K" + n + "</name><externalId>K" + n + "</externalId><type>Output</type>"
                + "<copyrightHolderId>h1</copyrightHolderId><creationDate>2026-02-01T00:00:00Z</creationDate>"
                + "<effectiveDate>2026-01-01T00:00:00Z</effectiveDate><expiryDate>2027-01-31T00:00:00Z</expiryDate>"
                + "<customFieldValue><customFieldId>f1</customFieldId><value>Baltic Sea</value></customFieldValue>"
                + "</contract></resources>");
        assertEquals(bulk[1], "400", bulk[0]);
        // Both messages appear, so checking continues after the first fault and reports each as a
        // plain sentence.
        assertTrue(bulk[1], bulk[1].contains("Region" + n + " must be at most 5 characters long")
                && bulk[1].contains("The creation date must not be after the effective date"));
    }
}
