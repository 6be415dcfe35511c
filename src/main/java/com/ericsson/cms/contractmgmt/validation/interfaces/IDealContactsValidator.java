package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.DealContacts;
import com.ericsson.service.ContractManagerValidationException;

import java.util.List;
import java.util.Set;

/**
 * Validates the contacts of a deal against each other and the stored ones.
 */
public interface IDealContactsValidator extends IContractManagerValidator {

    void validate(Set<DealContacts> contacts, List<DealContacts> existentContacts) throws ContractManagerValidationException;
}
