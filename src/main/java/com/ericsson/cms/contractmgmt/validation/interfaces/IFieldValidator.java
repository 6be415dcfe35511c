/*
 * Declares a single field check under the common validator type.
 */
package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.Field;
import com.ericsson.service.ContractManagerValidationException;

/**
 * Validates a user-defined field definition.
 */
public interface IFieldValidator extends IContractManagerValidator {

    /**
     * Takes only the field; a failed check throws ContractManagerValidationException.
     */
    void validate(Field customField) throws ContractManagerValidationException;
}
