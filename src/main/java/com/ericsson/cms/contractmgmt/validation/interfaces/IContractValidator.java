/*
 * Declares one contract check under the common validator type; the deal and field managers,
 * persistence context and contract manager it may use arrive as arguments on each call.
 */
package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Contract;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Validates a contract before it is stored.
 */
public interface IContractValidator extends IContractManagerValidator {

    /**
     * Returns nothing, so a contract passes when the call completes and a failed check surfaces as
     * ContractManagerValidationException.
     */
    void validate(Contract contract, IDealManager dealManager, IFieldManager fieldMgr, EntityManager em, ContractManager cmgr)
            throws ContractManagerValidationException;
}
