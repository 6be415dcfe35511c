package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IContractValidator;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Deal;
import com.ericsson.entitymanager.ContractManager;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Class with all the contract related validators of Contract Manager
 * objects.
 */
public class ContractValidator extends ContractManagerValidator implements IContractValidator {

	private static final Log log = LogFactory.getLog(ContractValidator.class);

	/** Contract name max length. */
	private static int NAME_MAX_LENGTH = 50;

	/**
	 * Validates a contract.
	 * 
	 * @param contract
	 *            Contract to be validated
	 * @param dealManager
	 *            DealManager used to obtain the deals of the contract
	 * @param fieldMgr
	 *            FieldManager needed to obtain the new Custom fields.
	 * @param em
	 *            EntityManager used to look up referenced entities
	 * @param cmgr
	 *            ContractManager needed to validate the contract
	 * @throws ContractManagerValidationException
	 *             Exception encapsulating the error messages in the contract
	 */
	public void validate(Contract contract, IDealManager dealManager,
			IFieldManager fieldMgr, EntityManager em, ContractManager cmgr)
			throws ContractManagerValidationException {
		// One list is passed to every check, so each check appends its messages and the user
		// receives all the problems found together.
		List<String> validationMessages = new ArrayList<String>();

		// A null contract stops validation here, because every later check dereferences it.
		if (contract == null) {
			validationMessages.add(ValidationMessages.getString("audit.contract.null"));
			throw new ContractManagerValidationException(validationMessages);
		}
		
		validateContractFields(contract, validationMessages, fieldMgr, dealManager, em, cmgr);
		// Messages added inside the swallowed uniqueness block stay in this list, so they are
		// still thrown from here.
		if (!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}
	}


	private void validateContractFields(Contract contract,
			List<String> validationMessages, IFieldManager fieldMgr, IDealManager dealManager, EntityManager em, ContractManager cmgr) throws ContractManagerValidationException {
		
		// Every contract-level check passes an empty location, so the location placeholder in each
		// message is blank.
		super.validateRequired(contract.getName(),
				ValidationMessages.getString("contract.manager.name"), "",
				validationMessages);
		super.validateRequired(contract.getContractType(),
				ValidationMessages.getString("contract.manager.contracttype"),
				"", validationMessages);
		super.validateRequired(contract.getCreationDate(),
				ValidationMessages.getString("contract.manager.creationdate"),
				"", validationMessages);
		super.validateRequired(contract.getEffectiveDate(),
				ValidationMessages.getString("contract.manager.effectivedate"),
				"", validationMessages);
		super.validateRequired(contract.getExpiryDate(),
				ValidationMessages.getString("contract.manager.expirydate"),
				"", validationMessages);


		// validateLength skips a null name, so a missing name yields only the required message.
		super.validateLength(contract.getName(),
				ValidationMessages.getString("contract.manager.name"),
				NAME_MAX_LENGTH, "", validationMessages);
		
		
		if (contract.getDealExpiryReminder() != null) {
			// The reminder's text form must consist of digits only, so a value such as "-5" fails
			// the numeric check.
			super.validateNumeric(contract.getDealExpiryReminder().toString(),
					ValidationMessages.getString("contract.manager.dealreminder"), "",
					validationMessages);
		}
		if (contract.getCopyrightHolder() == null){
			validationMessages.add(ValidationMessages
					.getString("contract.CRHValidation"));
		} else {
			CopyrightHolder copright = null;
			try {		
				// If the id is null or the lookup throws, copright stays null and the contract is
				// reported as pointing at a missing holder.
				copright = em.find(CopyrightHolder.class, contract.getCopyrightHolder().getIdCopyrightHolder());
			} catch (Exception e) {
				log.debug("Error on checking CopyrightHolder for Contract ["+contract.getName()+"] - "+e.getMessage());
			}			
			if (copright == null) {
				Object[] values = new Object[] { contract.getCopyrightHolder().getName()
						, contract.getCopyrightHolder().getIdCopyrightHolder() };
				validationMessages.add(ValidationMessages.getString(
						"contract.copyright.non.existent", values));
			}

		}

		// This early throw means the later checks can call before, after and getIdType on the
		// dates, the type and the holder without null checks.
		if (!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}

		// Deal dates are compared only for a contract that already has an id, since an unsaved
		// contract has no deals to look up.
		validateAgainstDealDates(contract, validationMessages, dealManager);
		validateDates(contract, validationMessages);
		validateContractType(contract.getContractType(), em, validationMessages);

		super.validateCustomFields(
				contract.getContractCustomLicFieldValues(),
				ScreenName.CONTRACT, validationMessages, "",
				fieldMgr, em);

		// Exceptions thrown here are swallowed; the caller throws on the collected messages
		try {
			// A new contract (null id) is a duplicate if any contract has its external id. A
			// stored contract is a duplicate if the match has a different id, for example id 7
			// matching a contract with id 9.
			Contract c = cmgr.getFullContractByExternalId(contract.getExternalId());
			if (contract.getIdContract() == null && c != null) {
				validationMessages.add(ValidationMessages
						.getString("contract.manager.contract.externalid.exists",
								contract.getExternalId()));
				// This throw only leaves the block; the catch below absorbs it, while the message
				// already added stays in the list.
				throw new ContractManagerValidationException(validationMessages);
			}
			if( c != null && contract.getExternalId().equals(c.getExternalId()) ){
				if ( ! contract.getIdContract().equals(c.getIdContract())){
					validationMessages.add(ValidationMessages
							.getString("contract.manager.contract.externalid.exists",
									contract.getExternalId()));
					throw new ContractManagerValidationException(validationMessages);
				}
				// The name check runs only when the stored contract with this external id is the
				// contract itself. Any result from the name lookup counts as a clash.
				Contract cn = cmgr.getContractByName(contract.getName(), contract.getExternalId());
				if ( cn != null ){
					validationMessages.add(ValidationMessages
							.getString("contract.manager.contractname.exists",
									contract.getName()));
					throw new ContractManagerValidationException(validationMessages);
				}		
			}
		} catch (Exception e){
			
		}	
	}

	private void validateAgainstDealDates(Contract contract,
			List<String> validationMessages, IDealManager dealManager) {
		if (contract.getIdContract() != null) {
			for (Deal deal : dealManager.findByContract(contract.getIdContract())) {
				// Each continue reports only the first failing rule per deal. For example, a deal
				// created too early that also expires too late adds only the contract.dealDate
				// message.
				if (deal.getCreationDate().before(contract.getCreationDate())) {
					Object[] values = new Object[] { contract.getCreationDate(), "" };
					validationMessages
							.add(ValidationMessages.getString("contract.dealDate", values));
					continue;
				}
				if (deal.getEffectiveDate().before(contract.getEffectiveDate())) {
					Object[] values = new Object[] { contract.getEffectiveDate(), "" };
					validationMessages
							.add(ValidationMessages.getString("contract.effectiveDate", values));
					continue;
				}
				if (deal.getExpiryDate().after(contract.getExpiryDate())) {
					Object[] values = new Object[] { contract.getExpiryDate(), "" };
					validationMessages
							.add(ValidationMessages.getString("contract.expiryDate", values));
				}
			}
		}
	}

	private void validateDates(Contract contract, List<String> validationMessages) {
		// The comparisons are strict, so equal creation and effective dates, or equal effective
		// and expiry dates, are accepted.
		if (contract.getCreationDate().after(contract.getEffectiveDate())) {
			validationMessages.add(ValidationMessages
					.getString("contract.CreationDateValidation"));
		}
		if (contract.getEffectiveDate().after(contract.getExpiryDate())) {
			validationMessages.add(ValidationMessages
					.getString("contract.effectiveDateValidation"));	
		}
	}
	private void validateContractType(ContractType type, EntityManager em, List<String> validationMessages) {
		ContractType ct = null;		
		try {
			// A lookup that throws is logged and then treated the same as a type that does not
			// exist.
			ct = em.find(ContractType.class, type.getIdType());
		} catch (Exception e) {
			log.error("ContractType reference error: "+e.getMessage());
		}		
		if (ct == null) {
			Object[] values = new Object[] { type.getType() };
			validationMessages.add(ValidationMessages.getString(
					"contract.type.non.existent", values));
		}
	}

}
