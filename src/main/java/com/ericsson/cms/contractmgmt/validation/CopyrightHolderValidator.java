package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.ICopyrightHolderValidator;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.entitymanager.CopyrightHolderManager;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

public class CopyrightHolderValidator extends ContractManagerValidator implements ICopyrightHolderValidator {
	/**
	 * These limits are passed to the inherited length check for name, address and affiliation.
	 */
	public static final int NAME_MAX_LENGTH = 50;
	public static final int ADDRESS_MAX_LENGTH = 300;
	public static final int AFFILIATION_MAX_LENGTH = 50;

	/**
	 * Validates the CopyrightHolder object.
	 * 
	 * @param copyrighHolder
	 * @throws ContractManagerValidationException if CopyrightHolder is null or a validation error occurs.
	 */
	public void validate(CopyrightHolder copyrighHolder, IFieldManager fieldManager, EntityManager entityManager, 
			CopyrightHolderManager chmgr, boolean isUpdate) throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		
		// A null holder throws at once with just one message, so none of the field checks run.
		if(copyrighHolder == null) {
			validationMessages.add(ValidationMessages.getString("audit.copyright.null"));
			throw new ContractManagerValidationException(validationMessages);
		}
		else {
			validateCopyrightFields(copyrighHolder, validationMessages, fieldManager, entityManager, chmgr, isUpdate);
		}

		// Throws only if some check added a message; otherwise validation passes silently.
		if(!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}
	}

	/**
	 * The required, length and custom-field checks only add messages, so a holder with a missing
	 * name and a too-long address reports both problems. The two uniqueness checks come last
	 * because they can throw and end the run.
	 */
	private void validateCopyrightFields(CopyrightHolder copyright, List<String> validationMessages, IFieldManager fieldManager, EntityManager entityManager,
                CopyrightHolderManager chmgr, boolean isUpdate) throws ContractManagerValidationException {
		super.validateRequired(copyright.getName(), ValidationMessages.getString("contract.manager.name"), "", validationMessages);
		super.validateRequired(copyright.getAddress(), ValidationMessages.getString("contract.manager.address"), "", validationMessages);		
		super.validateRequired(copyright.getAffiliation(), ValidationMessages.getString("contract.manager.affiliation"), "", validationMessages);		
		super.validateLength(copyright.getName(), ValidationMessages.getString("contract.manager.name"), NAME_MAX_LENGTH, "", validationMessages);
		super.validateLength(copyright.getAddress(), ValidationMessages.getString("contract.manager.address"), ADDRESS_MAX_LENGTH, "", validationMessages);
		super.validateLength(copyright.getAffiliation(), ValidationMessages.getString("contract.manager.affiliation"), AFFILIATION_MAX_LENGTH, "", validationMessages);
		super.validateCustomFields(copyright.getCopyHolderCustomLicFieldValues(), ScreenName.COPYRIGHTHOLDER, validationMessages, "", fieldManager, entityManager);
		// Name uniqueness is checked before external id, so a name clash throws before the
		// external id is ever looked up.
		validateUniqueName(copyright, validationMessages,chmgr);
		validateUniqueExternalID(copyright, validationMessages, chmgr);
	}
	
	/**
	 * Searches the database for a copyright holder with the same name and fails if it is a different record.
	 * 
	 * @param copyright
	 * @param validationMessages
	 * @param chmgr
	 * @throws ContractManagerValidationException
	 */
	private void validateUniqueName(CopyrightHolder copyright, List<String> validationMessages,  CopyrightHolderManager chmgr) throws ContractManagerValidationException {
	       // Finding a record with this name is allowed only if it is this same record, as when a
	       // holder is updated. A new holder has a null id, so it never matches, and any stored
	       // record with that name causes a failure.
	       CopyrightHolder sameNameRecord = chmgr.findByName(copyright.getName());
       	       if( sameNameRecord != null && !isSameRecord(copyright, sameNameRecord) ) {
                   validationMessages.add(ValidationMessages.getString("contract.manager.copyrightname.exists", copyright.getName()));
                   throw new ContractManagerValidationException(validationMessages);
       	 }
	}

     private void validateUniqueExternalID(CopyrightHolder copyright, List<String> validationMessages, CopyrightHolderManager chmgr) throws ContractManagerValidationException {
	 // A holder with no external id skips this check entirely.
	 if(copyright.getExternalId()  == null) return;
         CopyrightHolder sameEIDRecord = chmgr.findByExternalId(copyright.getExternalId());
         if( duplicatedEID(copyright, sameEIDRecord)){
		     validationMessages.add(ValidationMessages.getString("contract.manager.copyright.externalid.exists",copyright.getExternalId()));
                     throw new ContractManagerValidationException(validationMessages);
         }
     }

     private boolean duplicatedEID(CopyrightHolder copyright,  CopyrightHolder sameEIDRecord) {
	      if (sameEIDRecord == null)  return false;
	      // Counts as a duplicate only when the stored record is a different record and its
	      // external id equals this holder's.
	      boolean duplicatedEIDButNotSameRecord  =  
								   (!isSameRecord(sameEIDRecord, copyright)      
								   && copyright.getExternalId().equals(sameEIDRecord.getExternalId()) );
	      return duplicatedEIDButNotSameRecord;
     }

     private boolean  isSameRecord(CopyrightHolder detachedRecord, CopyrightHolder recordInDB){
           // Any null id makes the result false, so an unsaved holder is never the same as a
           // stored one. For example, ids 7 and 7 give true, while null and 7 give false.
           if(recordInDB == null || detachedRecord.getIdCopyrightHolder()==null || recordInDB.getIdCopyrightHolder() == null) return  false;
           return (recordInDB.getIdCopyrightHolder().equals(detachedRecord.getIdCopyrightHolder()));
     }
}
