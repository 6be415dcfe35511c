package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.ejb.Contact;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

/**
 * <p>
 * Class with all the contact related validators of Contract Manager
 * objects.
 */
public class ContactsValidator extends ContractManagerValidator {

	/** contact name max length. */
	protected static final int CONTACT_NAME_MAX_LENGTH = 50;

	/** contact email max length. */
	protected static final int CONTACT_EMAIL_MAX_LENGTH = 150;

	/** contact phone max length. */
	protected static final int CONTACT_PHONE_MAX_LENGHT = 18;

	/** contact phone min length. */
	protected static final int CONTACT_PHONE_MIN_LENGHT = 7;

	/**
	 * Validate the valid formate of the email address.
	 * 
	 * @param value Email address
	 * @param validationMessages List of validation error messages
	 */
	protected void validateEmail(final String value, List<String> validationMessages, ScreenName currentScreen) {
		// Null or blank addresses are skipped here; whether an address is required is checked
		// separately by validateRequired.
		if (value != null) {
			String valueTrim = value.trim();
			if (!valueTrim.isEmpty()) {
				if (valueTrim.length() > CONTACT_EMAIL_MAX_LENGTH) {
					Object[] values = new Object[] { valueTrim, CONTACT_EMAIL_MAX_LENGTH };
					validationMessages.add(
							ValidationMessages.getString("contract.manager.email.length", values));
				}
				// Runs even after a length error, so one long malformed address can add both
				// messages. Strict parsing rejects some input that a lenient parse would accept.
				try {
					//throws AddressException if invalid
					new InternetAddress(valueTrim, true);
				} catch (Exception ex) {
					Object[] values = new Object[] { valueTrim, currentScreen.getDisplayName() };
					validationMessages.add(
							ValidationMessages.getString("contract.manager.email.invalid", values));
				}
			}
		}
	}

	/**
	 * Searches for case-insensitive duplicates of the trimmed elements of
	 * the passed array, ignoring null elements, using a Set.
	 * 
	 * @param a
	 *            - String array to search for duplicates.
	 */
	protected static boolean findDuplicates(String[] a) {
		Set<String> hashSet = new HashSet<String>();
		if (a == null)
			return false;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != null) {
				if (hashSet.contains(a[i].trim().toLowerCase())) {
					return true;
				}
				hashSet.add(a[i].trim().toLowerCase());
			}
		}
		return false;
	}

	/**
	 * Validates if a set of contacts is valid
	 * 
	 * @param contactsSet
	 *            - contacts to be validated
	 * @param contactsList
	 *            - existing contacts to check for the same e-mail
	 */
	protected void validateContact(
			Set<Contact> contactsSet, List<Contact> contactsList, ScreenName currentScreen)
			throws ContractManagerValidationException {
		List<String> validationMessages = new ArrayList<String>();
		
		// All emails in the set are compared together; any duplicate among them adds one message
		// for the whole set, not one per address.
		Contact[] contactArray = contactsSet.toArray(new Contact[contactsSet.size()]);
		String[] arr = new String[contactsSet.size()];
		for (int i = 0; i < contactArray.length; i++) {
			arr[i] = contactArray[i].getEmail();
		}
		if (findDuplicates(arr)) {
			Object[] values = new Object[] { currentScreen };
			validationMessages.add(
					ValidationMessages.getString("contract.manager.duplicate.email", values));
		}
		 
		// Every contact is checked and messages accumulate; the single exception at the end
		// carries all of them.
		for (Contact contact : contactsSet) {

			super.validateRequired(contact.getName(),
					ValidationMessages.getString("contract.manager.name"), "",
					validationMessages);
			super.validateRequired(contact.getEmail(),
					ValidationMessages.getString("contract.manager.email"), "",
					validationMessages);
			super.validateNumeric(contact.getWork(),
					ValidationMessages.getString("contract.manager.phonework"),
					"", validationMessages);
			super.validateNumeric(contact.getOffice(),
					ValidationMessages.getString("contract.manager.phoneoffice"),
					"", validationMessages);
			super.validateNumeric(contact.getMobile(),
					ValidationMessages.getString("contract.manager.phonemobile"),
					"", validationMessages);
			validateEmail(contact.getEmail(), validationMessages, currentScreen);
			
			// Skipped when no existing contacts are supplied.
			if (contactsList != null
					&& validateSameEmail(contact.getEmail(),
							contact.getIdContact(), contactsList)) {
				Object[] values = new Object[] { contact.getEmail(),
						currentScreen }; 
				validationMessages.add(ValidationMessages.getString(
						"contract.manager.email.existent", values));
			}
		}
		if (!validationMessages.isEmpty())
			throw new ContractManagerValidationException(validationMessages);
	}
	
	/*
	 * Check if already exists an existent contact with same E-mail
	 */
	private boolean validateSameEmail(String email, Long idContact, List<Contact> contactsList) {
		// True only when a listed contact with a non-null id has the same trimmed email and a
		// different id. Listed contacts without an id are ignored, and a contact with a null id
		// clashes with any listed match that has an id. The first match carrying ids decides the
		// result. Unlike findDuplicates, the comparison is case-sensitive. Example: id 7 against
		// listed id 7 gives false; a null id against listed id 3 gives true.
		if (email != null && !contactsList.isEmpty()) {
			for (Contact repositoryContact : contactsList) {
				if (repositoryContact.getEmail().trim().equals(email.trim())) {
					if (idContact != null & repositoryContact.getIdContact() != null) {
						if (idContact.longValue() == repositoryContact.getIdContact().longValue()){
							//Is same contact.
							return false;
						} else {
							return true;
						}
					} else {
						if (repositoryContact.getIdContact() != null) {
							return true;
						} else {
							continue;
						}
					}					
				} else {
					continue;
				}
			}
		} else {
			return false;
		}
		return false;
	}

}
