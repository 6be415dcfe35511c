/*
 * Checks a deal's contacts. It copies the new DealContacts set and the existing DealContacts list
 * into plain Contact collections, then hands both to the inherited contact check with the DEAL
 * screen.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IDealContactsValidator;
import com.ericsson.ejb.Contact;
import com.ericsson.ejb.DealContacts;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DealContactsValidator extends ContactsValidator implements
		IDealContactsValidator {

	@Override
	public void validate(Set<DealContacts> contacts,
			List<DealContacts> existentContacts) throws ContractManagerValidationException {
		// The copies are needed because Java generics make a Set<DealContacts> unusable as a
		// Set<Contact>, even though each element is a Contact.
		super.validateContact(convertSet(contacts), convertList(existentContacts),ScreenName.DEAL);
	}
	
	private Set<Contact> convertSet(Set<DealContacts> hSet) {
		Set<Contact> contacts = new HashSet<Contact>(0);
		for (Iterator<DealContacts> itr = hSet.iterator(); itr.hasNext();) {
			Contact contact = itr.next();
			contacts.add(contact);
		}
		return contacts;
	}
	
	private List<Contact> convertList(List<DealContacts> hList) {
		// The copy keeps the order of the existing contacts list.
		List<Contact> contacts = new ArrayList<Contact>(0);
		for (Iterator<DealContacts> itr = hList.iterator(); itr.hasNext();) {
			Contact contact = itr.next();
			contacts.add(contact);
		}
		return contacts;
	}

}
