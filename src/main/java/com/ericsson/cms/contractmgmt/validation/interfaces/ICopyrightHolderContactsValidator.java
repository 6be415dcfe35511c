package com.ericsson.cms.contractmgmt.validation.interfaces;

import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.service.ContractManagerValidationException;

import java.util.List;
import java.util.Set;

/**
 * Validates the contacts of a copyright holder against each other and the stored ones.
 */
public interface ICopyrightHolderContactsValidator extends IContractManagerValidator {

    void validate(Set<CopyHolderContacts> contacts, List<CopyHolderContacts> existentContacts) throws ContractManagerValidationException;
}
