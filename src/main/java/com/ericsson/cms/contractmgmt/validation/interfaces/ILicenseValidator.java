/*
 * Declares one licence check under the common validator type, given the field manager, persistence
 * context and licence manager on each call.
 */
package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.License;
import com.ericsson.entitymanager.CMLicenseManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Validates a licence before it is stored.
 */
public interface ILicenseValidator extends IContractManagerValidator {

    /**
     * Returns nothing, so a failed check throws ContractManagerValidationException.
     */
    void validate(License license, IFieldManager fieldManager, EntityManager entityManager, CMLicenseManager lmgr)
            throws ContractManagerValidationException;
}
