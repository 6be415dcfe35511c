/*
 * Validates a deal in two stages. The first stage checks required fields, name length, the numeric
 * expiry reminder and that the referenced contract exists in the database; any message at this
 * point throws before the date checks, which rely on those dates and on the contract. The second
 * stage compares the deal's dates with each other, with its saved licenses and with its contract,
 * then checks custom fields, that the deal type exists, and that the external id is unique through
 * the deal manager. validate throws once at the end if any messages remain.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IDealManagerValidator;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.License;
import com.ericsson.entitymanager.DealManager;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DealValidator extends ContractManagerValidator implements
		IDealManagerValidator {

	private static final Log log = LogFactory.getLog(ContractValidator.class);
	
	/**
	 * Upper limit passed to the inherited length check for the deal name.
	 */
	private static int NAME_MAX_LENGTH = 50;

	@Override
	public void validate(Deal deal, ICMLicenseManager licenseManager, IFieldManager fieldManager, EntityManager entityManager, DealManager dmgr)
			throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		

		// A null deal throws at once with a single message.
		if(deal==null) {
			validationMessages.add(ValidationMessages.getString("audit.deal.null"));
			throw new ContractManagerValidationException(validationMessages);
		}
		else {
			validateDealFields(deal, validationMessages, fieldManager, licenseManager, entityManager, dmgr);
		}

		if(!validationMessages.isEmpty())
			throw new ContractManagerValidationException(validationMessages);
	}

	/**
	 * Validates all deal fields
	 * 
	 * @param deal
	 * @param validationMessages
	 * @param entityManager
	 */
	private void validateDealFields(Deal deal, List<String> validationMessages, IFieldManager fieldManager, ICMLicenseManager licenseManager, EntityManager entityManager, DealManager dmgr) throws ContractManagerValidationException {
		super.validateRequired(deal.getName(), ValidationMessages.getString("contract.manager.name"), "", validationMessages);
		super.validateRequired(deal.getDealType(), ValidationMessages.getString("contract.manager.dealtype"), "", validationMessages);
		super.validateRequired(deal.getCreationDate(), ValidationMessages.getString("contract.manager.creationdate"), "", validationMessages);
		super.validateRequired(deal.getEffectiveDate(), ValidationMessages.getString("contract.manager.effectivedate"), "", validationMessages);
		super.validateRequired(deal.getExpiryDate(), ValidationMessages.getString("contract.manager.expirydate"), "", validationMessages);
		super.validateLength(deal.getName(), ValidationMessages.getString("contract.manager.name"), NAME_MAX_LENGTH, "", validationMessages);
		
		// The reminder is checked as a number only when it is set, by converting it to a string
		// for the inherited numeric check.
		if(deal.getLicenseExpiryReminder() != null) {
			super.validateNumeric(deal.getLicenseExpiryReminder().toString(), ValidationMessages.getString("contract.manager.licensereminder"), "", validationMessages);
		}
		
		//Check if Contract exists
		if(deal.getContract() == null) {
			validationMessages.add(ValidationMessages.getString("deal.CRHValidation"));
		} else {
			Contract contract = null;
			// If the lookup itself fails, the error is logged at debug level and the contract
			// stays null, so the result is the same non-existent message as a missing contract.
			try {
				contract = entityManager.find(Contract.class, deal.getContract().getIdContract());
			} catch (Exception e) {
				log.debug("Error on checking Contract for Deal [" + deal.getContract().getName() + "] - " + e.getMessage());
			}
			if(contract == null) {
				Object[] values = {deal.getContract().getName(), ""};
				validationMessages.add(ValidationMessages.getString("deal.contract.non.existent",values));
			}
		}

		// Stops here if any earlier check added a message, so the date comparisons below only run
		// after the required checks and the contract lookup have passed.
		if(!validationMessages.isEmpty())
			throw new ContractManagerValidationException(validationMessages);

		// Dates validation
		validateDates(deal, validationMessages);
	
		// Licenses (from the same Deal) dates validation
		validateAgainstLicenseDates(deal, validationMessages, licenseManager);
		
		// Contract dates validation
		validateAgainstContractDates(deal, validationMessages, entityManager);

		// Deal custom fields validation
		super.validateCustomFields(deal.getDealCustomLicFieldValues(),ScreenName.DEAL, validationMessages, "", fieldManager, entityManager);

		// Deal Type validation
		validateDealType(deal.getDealType(), entityManager, validationMessages);
		// A new deal (null id) fails if any deal already has this external id; a saved deal fails
		// only if a different deal has it. A message added here stays in the list, so validate's
		// final check still throws it.
		try{
                	Deal d = dmgr.getFullDealByExternalId(deal.getExternalId());
			if(deal.getIdDeal() == null && d != null){
				validationMessages.add(ValidationMessages.getString("contract.manager.externalid.exists", deal.getExternalId()));
				throw new ContractManagerValidationException(validationMessages);
			}
			if(!deal.getIdDeal().equals(d.getIdDeal())){
				if(deal.getExternalId().equals(d.getExternalId())){
					validationMessages.add(ValidationMessages.getString("contract.manager.externalid.exists", deal.getExternalId()));
					throw new ContractManagerValidationException(validationMessages);
				}
			} 
		} catch(Exception e) {}
	}

	/**
	 * If there is an already saved database record all license records from the
	 * same deal need to be checked on validation.
	 * 
	 * @param deal
	 * @param validationMessages
	 * @param licenseManager
	 */
	private void validateAgainstLicenseDates(Deal deal, List<String> validationMessages, ICMLicenseManager licenseManager) {

		// Only a deal that is already saved can have stored licenses, so a new deal skips this
		// check.
		if(deal.getIdDeal() != null) {
			List<License> licenses = licenseManager.findByDealId(deal.getIdDeal());

			for (License license : licenses) {
				// Because of the else-if chain, each license reports at most one problem, checked
				// in the order creation, effective, expiry. For example, a license created on Jan
				// 1 under a deal created on Feb 1 gets only the creation message, even if its
				// expiry date is also too late.
				if(license.getCreationDate().before(deal.getCreationDate())) {
					Object[] values = {deal.getCreationDate(), ""};
					validationMessages.add(ValidationMessages.getString("deal.licenseDate",values));
				}
				else if(license.getEffectiveDate().before(deal.getEffectiveDate())) {
					Object[] values = {deal.getEffectiveDate(), ""};
					validationMessages.add(ValidationMessages.getString("deal.effectiveDate",values));
				}
				else if(license.getExpiryDate().after(deal.getExpiryDate())) {
					Object[] values = {deal.getExpiryDate(), ""};
					validationMessages.add(ValidationMessages.getString("deal.expiryDate",values));
				}
			}
		}
	}

	private void validateAgainstContractDates(Deal deal, List<String> validationMessages, EntityManager entityManager) {
		// This uses the contract object attached to the deal, not the copy found in the database
		// earlier.
		Contract contract = deal.getContract();

		if(deal.getCreationDate().before(contract.getCreationDate())) {
			validationMessages.add(ValidationMessages.getString("deal.contract.creationDateValidation"));
		}
		
		// The deal's effective date must fall from the contract's effective date up to, but not
		// including, its expiry date. A date equal to the contract's effective date passes; a date
		// equal to its expiry date fails.
		if(deal.getEffectiveDate().before(contract.getEffectiveDate()) ||
				deal.getEffectiveDate().after(contract.getExpiryDate()) ||
				deal.getEffectiveDate().equals(contract.getExpiryDate())) {
			validationMessages.add(ValidationMessages.getString("deal.contract.effectiveDateValidation"));
		}
		
		if(deal.getExpiryDate().after(contract.getExpiryDate())) {
			validationMessages.add(ValidationMessages.getString("deal.contract.expiryDateValidation"));
		}
	}

	private void validateDates(Deal deal, List<String> validationMessages) {
		// Equal dates pass; only a date strictly after the other fails.
		if(deal.getCreationDate().after(deal.getEffectiveDate())) {
			validationMessages.add(ValidationMessages.getString("deal.CreationDateValidation"));
		}
		if(deal.getEffectiveDate().after(deal.getExpiryDate())) {
			validationMessages.add(ValidationMessages.getString("deal.effectiveDateValidation"));
		}
	}

	private void validateDealType(DealType type, EntityManager entityManager, List<String> validationMessages) {
		DealType dealType = null;try {
			// If the lookup fails, the error is logged and the type is reported as non-existent,
			// using its type text in the message.
			dealType = entityManager.find(DealType.class, type.getIdType());
		} catch (Exception e) {
			log.error("DealType reference error: " + e.getMessage());
		}
		if(dealType==null) {
			Object[] values = {type.getType()};
			validationMessages.add(ValidationMessages.getString("deal.type.non.existent",values));
		}
	}
}
