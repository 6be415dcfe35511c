/*
 * Declares one licence-detail check under the common validator type, given a field manager and
 * persistence context on each call.
 */
package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import javax.persistence.EntityManager;

/**
 * Validates the terms of a licence detail.
 */
public interface ILicenseDetailValidator extends IContractManagerValidator {

    /**
     * Returns nothing, so a failed check surfaces as ContractManagerValidationException.
     */
    void validate(LicenseDetails licenseDetail, IFieldManager fieldManager, EntityManager entityManager)
            throws ContractManagerValidationException;
}
