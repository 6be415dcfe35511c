package com.ericsson.cms.contractmgmt.validation.interfaces;


/**
 * Common type of the contract-manager validators.
 */
public interface IContractManagerValidator {
}
