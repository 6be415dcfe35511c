package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.ContractContacts;
import com.ericsson.service.ContractManagerValidationException;

import java.util.List;
import java.util.Set;

/**
 * Validates the contacts of a contract against each other and the stored ones.
 */
public interface IContractContactsValidator extends IContractManagerValidator {

    void validate(Set<ContractContacts> contacts, List<ContractContacts> existentContacts) throws ContractManagerValidationException;
}
