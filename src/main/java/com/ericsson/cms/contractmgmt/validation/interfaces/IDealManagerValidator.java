/*
 * Declares one deal check under the common validator type, with the licence manager, field
 * manager, persistence context and deal manager passed in on each call.
 */
package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Deal;
import com.ericsson.entitymanager.DealManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Validates a deal before it is stored.
 */
public interface IDealManagerValidator extends IContractManagerValidator {

    /**
     * Returns nothing, so a rejected deal surfaces as ContractManagerValidationException.
     */
    void validate(Deal deal, ICMLicenseManager licenseManager, IFieldManager fieldManager, EntityManager entityManager,
            DealManager dmgr) throws ContractManagerValidationException;
}
