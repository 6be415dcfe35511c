package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Validates a copyright holder before it is stored.
 */
public interface ICopyrightHolderValidator extends IContractManagerValidator {

    /**
     * Returns nothing, so a failed check surfaces as ContractManagerValidationException.
     */
    void validate(CopyrightHolder copyrighHolder, IFieldManager fieldManager, EntityManager entityManager,
            CopyrightHolderManager chmgr, boolean isUpdate) throws ContractManagerValidationException;
}
