package com.ericsson.cms.contractmgmt.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.service.ContractManagerValidationException;

/**
 * The copyright holder rules that CM15's bulk ingest and update rest on: required and length
 * checks, then the unique name, against a manager whose stored holders are given by the test.
 */
public class CopyrightHolderValidatorTest {

    /** A manager that "stores" one holder. */
    private static CopyrightHolderManager storing(final CopyrightHolder stored) {
        return new CopyrightHolderManager() {
            @Override
            public CopyrightHolder findByName(String name) {
                // With a null stored holder, every name lookup misses.
                return stored != null && name.equals(stored.getName()) ? stored : null;
            }

            @Override
            public CopyrightHolder findByExternalId(String externalId) {
                return null;
            }
        };
    }

    private static CopyrightHolder holder(Long id, String name, String address, String affiliation) {
        CopyrightHolder holder = new CopyrightHolder();
        holder.setIdCopyrightHolder(id);
        holder.setName(name);
        holder.setAddress(address);
        holder.setAffiliation(affiliation);
        return holder;
    }

    /**
     * Returns null when validate throws nothing, so a null result means the holder passed.
     */
    private static List<String> messages(CopyrightHolder holder, CopyrightHolderManager manager) {
        try {
            new CopyrightHolderValidator().validate(holder, null, null, manager, false);
        } catch (ContractManagerValidationException e) {
            return e.getValidationMessages();
        }
        return null;
    }

    @Test
    public void requiredFieldsAndNameLengthAreAllReported() {
        // A holder whose name, address and affiliation are all null gets one message per field,
        // three in all.
        List<String> missing = messages(holder(null, null, null, null), storing(null));
        assertEquals(String.valueOf(missing), 3, missing.size());

        // Five blocks of ten characters plus x: a 51-character name, reported once.
        String longName = "n123456789n123456789n123456789n123456789n123456789x";
        List<String> tooLong = messages(holder(null, longName, "a", "b"), storing(null));
        assertEquals(String.valueOf(tooLong), 1, tooLong.size());
    }

    @Test
    public void aNameMayBeStoredOnlyOnce() {
        // The stored holder has id 7; a new holder (null id) with the same name clashes, while
        // holder 7 itself does not.
        CopyrightHolder stored = holder(7L, "Studio", "a", "b");
        List<String> clash = messages(holder(null, "Studio", "a", "b"), storing(stored));
        assertEquals(String.valueOf(clash), 1, clash.size());
        assertTrue(clash.get(0), clash.get(0).contains("Studio"));
        // the stored holder itself passes on update
        assertEquals(null, messages(holder(7L, "Studio", "c", "d"), storing(stored)));
    }

    @Test
    public void aMissingHolderIsRefused() {
        try {
            // A null holder is refused with exactly one message.
            new CopyrightHolderValidator().validate(null, null, null, storing(null), false);
            fail();
        } catch (ContractManagerValidationException e) {
            assertEquals(1, e.getValidationMessages().size());
        }
    }
}
