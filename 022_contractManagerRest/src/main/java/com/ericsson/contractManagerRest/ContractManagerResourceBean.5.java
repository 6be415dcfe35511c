package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ContractManagerEntityNotFoundException;
import com.ericsson.service.ContractManagerException;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.ICustomLicFieldValueManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.util.ArrayList;
import java.util.List;
import javax.naming.NamingException;
import javax.xml.datatype.DatatypeConfigurationException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Maps REST resource updates onto the persisted entities, copying contacts and documents into the
 * association type owned by the parent.
 */
public class ContractManagerResourceBean implements ContractManagerResource {

	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
	};

	/**
	 * Applies a REST Deal onto an existing deal entity and merges it. A missing or unknown
	 * contract, contact or document aborts with ContractManagerEntityNotFoundException.
	 */
	@Transactional
	private Deal updateDeal(Deal update, com.ericsson.ejb.Deal fullDeal)
			throws NamingException, ContractManagerException,
			DatatypeConfigurationException {
		IDealTypeManager cmDealTypeManager = (IDealTypeManager) InjectionUtil
				.injectInstance("cms/DealTypeManager/local",
						IDealTypeManager.class);
		IDealManager cmDealManager = (IDealManager) InjectionUtil
				.injectInstance("cms/DealManager/local", IDealManager.class);
		IContractManager cmContractManager = (IContractManager) InjectionUtil
				.injectInstance("cms/ContractManager/local",
						IContractManager.class);
		IDealDocumentsManager cmDealDocumentsManager = (IDealDocumentsManager) InjectionUtil
				.injectInstance("cms/DealDocumentsManager/local",
						IDealDocumentsManager.class);
		IDealContactsManager cmDealContactManager = (IDealContactsManager) InjectionUtil
				.injectInstance("cms/DealContactsManager/local",
						IDealContactsManager.class);

		Long contractId = null;
		DealType type = null;
		// Set on the entity before validation, so a later throw still leaves fullDeal marked
		// active in memory.
		fullDeal.setActive(true);

		// An unknown type name is not rejected. A new DealType is persisted under that name before
		// the deal refers to it.
		type = cmDealTypeManager.findByName(update.getType());
		if (type == null) {
			type = new DealType();
			type.setType(update.getType());
			cmDealTypeManager.persist(type);
		}
		fullDeal.setDealType(type);
		if (update.getContractId() == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			// The id is the second "/"-separated segment, e.g. "contract/12" gives 12. Input
			// without a "/" throws ArrayIndexOutOfBoundsException, and a non-numeric segment
			// throws NumberFormatException.
			contractId = new Long(update.getContractId().split("/")[1]);
		}
		com.ericsson.ejb.Contract fullContract = cmContractManager
				.findById(contractId);
		if (fullContract == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			fullDeal.setContract(fullContract);
			// Dates are replaced only when supplied and are converted via toGregorianCalendar, so
			// absent values keep the stored ones.
			if (update.getCreationDate() != null) {
				fullDeal.setCreationDate(update.getCreationDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryReminder() != null) {
				fullDeal.setLicenseExpiryReminder(update.getExpiryReminder()
						.longValue());
			}
			if (update.getEffectiveDate() != null) {
				fullDeal.setEffectiveDate(update.getEffectiveDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryDate() != null) {
				fullDeal.setExpiryDate(update.getExpiryDate()
						.toGregorianCalendar().getTime());
			}
			// Unlike the dates, externalId and name are always overwritten, so a null in the
			// request clears them.
			fullDeal.setExternalId(update.getExternalId());
			fullDeal.setName(update.getName());

			if (update.getContactId() != null && update.getContactId().size() > 0) {
				Long contactId = null;
				// Each listed id persists a new copied association, even if the id repeats. The
				// collection add below is guarded, so a repeated id adds only one list entry.
				for (String id : update.getContactId()) {
					contactId = new Long(id.split("/")[1]);
					DealContacts contact = (DealContacts) getContact(contactId,
							Type.DEAL);
					if (contact == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						DealContacts newContactAssociation = (DealContacts) copyContact(
								contact, Type.DEAL);
						newContactAssociation.setDeal(fullDeal);
						cmDealContactManager.persist(newContactAssociation);
						// contactExists compares getIdContact against the requested id. The
						// looked-up contact carries that id, so the guard matches it on a repeat.
						if (!contactExists(new ArrayList<com.ericsson.ejb.Contact>(
								fullDeal.getDealContacts()), contactId)) {
							fullDeal.getDealContacts().add(contact);
						}
					}
				}
			}

			if (update.getDocumentId() != null && update.getDocumentId().size() > 0) {
				Long documentId = null;
				// Same scheme as contacts: every id yields a persisted copy, and the list entry is
				// added once per document id.
				for (String id : update.getDocumentId()) {
					documentId = new Long(id.split("/")[1]);
					DealDocuments document = (DealDocuments) getDocument(documentId,
							Type.DEAL);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						DealDocuments newDocument = (DealDocuments) copyDocuments(
								document, Type.DEAL);
						newDocument.setDeal(fullDeal);
						cmDealDocumentsManager.persist(newDocument);
						if (!documentExists(new ArrayList<com.ericsson.ejb.Document>(
								fullDeal.getDealDocuments()), documentId)) {
							fullDeal.getDealDocuments().add(document);
						}
					}
				}
			}

			// Custom fields are handled before merge so their changes go out with the deal.
			updateCustomField(fullDeal, update.getCustomFieldValue(), Type.DEAL);
			cmDealManager.merge(fullDeal);
			return convertDeal(null, fullDeal);
		}
	}
	
	@Transactional
	private Contract updateContract(Contract update, com.ericsson.ejb.Contract fullContract)
			throws NamingException, ContractManagerException, DatatypeConfigurationException {
		IContractTypeManager cmContractTypeManager = (IContractTypeManager) InjectionUtil
				.injectInstance("cms/ContractTypeManager/local",
						IContractTypeManager.class);
		IContractManager cmContractManager = (IContractManager) InjectionUtil
				.injectInstance("cms/ContractManager/local",
						IContractManager.class);
		IContractContactsManager cmContractContactManager = (IContractContactsManager) InjectionUtil
				.injectInstance("cms/ContractContactsManager/local",
						IContractContactsManager.class);
		ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) InjectionUtil
				.injectInstance("cms/CopyrightHolderManager/local",
						ICopyrightHolderManager.class);
		IContractDocumentsManager cmContractDocumentsManager = (IContractDocumentsManager) InjectionUtil
				.injectInstance("cms/ContractDocumentsManager/local",
						IContractDocumentsManager.class);

		Long copyrightId = null;
		ContractType type = null;
		// Set before any check, so a failed update still leaves the in-memory contract active.
		fullContract.setActive(true); 

		type = cmContractTypeManager.findByName(update.getType());
		if (type == null) {
			type = new ContractType();
			type.setType(update.getType());
			cmContractTypeManager.persist(type);
		}
		fullContract.setContractType(type);
		
		if (update.getCopyrightHolderId() == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			// Parsed the same way as the other ids, e.g. "holder/7" gives 7.
			copyrightId = new Long(update.getCopyrightHolderId().split("/")[1]);
		}
		
		com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = cmCopyHolderManager
				.findById(copyrightId);
		if (fullCopyrightHolder == null) {
			throw new ContractManagerEntityNotFoundException("Bad Request");
		} else {
			fullContract.setCopyrightHolder(fullCopyrightHolder);
			if (update.getCreationDate() != null) {
				fullContract.setCreationDate(update.getCreationDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryReminder() != null) {
				fullContract.setDealExpiryReminder(update.getExpiryReminder()
						.longValue());
			}
			if (update.getEffectiveDate() != null) {
				fullContract.setEffectiveDate(update.getEffectiveDate()
						.toGregorianCalendar().getTime());
			}
			if (update.getExpiryDate() != null) {
				fullContract.setExpiryDate(update.getExpiryDate()
						.toGregorianCalendar().getTime());
			}
			// Always overwritten, so a null externalId or name clears the stored value.
			fullContract.setExternalId(update.getExternalId());
			fullContract.setName(update.getName());

			if (update.getContactId() != null && update.getContactId().size() > 0) {
				Long contactId = null;
				for (String id : update.getContactId()) {
					contactId = new Long(id.split("/")[1]);
					com.ericsson.ejb.ContractContacts contact = (ContractContacts) getContact(
							contactId, Type.CONTRACT);
					if (contact == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						com.ericsson.ejb.ContractContacts newContactAssociation = (ContractContacts) copyContact(
								contact, Type.CONTRACT);
						newContactAssociation.setContract(fullContract);
						cmContractContactManager.persist(newContactAssociation);
						if (!contactExists(new ArrayList<com.ericsson.ejb.Contact>(
								fullContract.getContractContacts()), contactId)) {
							fullContract.getContractContacts().add(contact);
						}
					}
				}
			}

			if (update.getDocumentId() != null && update.getDocumentId().size() > 0) {
				Long documentId = null;
				for (String id : update.getDocumentId()) {
					documentId = new Long(id.split("/")[1]);
					com.ericsson.ejb.ContractDocuments document = (ContractDocuments) getDocument(
							documentId, Type.CONTRACT);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						com.ericsson.ejb.ContractDocuments newDocument = (ContractDocuments) copyDocuments(
								document, Type.CONTRACT);
						newDocument.setContract(fullContract);
						cmContractDocumentsManager.persist(newDocument);
						if (!documentExists(new ArrayList<com.ericsson.ejb.Document>(
								fullContract.getContractDocuments()), documentId)) {
							fullContract.getContractDocuments().add(document);
						}
					}
				}
			}

			updateCustomField(fullContract, update.getCustomFieldValue(),
					Type.CONTRACT);
			cmContractManager.merge(fullContract);
			return convertContract(null, fullContract);
		}
	}
	
	@Transactional
	private CopyrightHolder updateCopyrightHolder(CopyrightHolder update, com.ericsson.ejb.CopyrightHolder fullCopyright)
			throws ContractManagerException, NamingException {
		ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) InjectionUtil
				.injectInstance("cms/CopyrightHolderManager/local",
						ICopyrightHolderManager.class);
		ICopyHolderContactsManager cmCopyHolderContactManager = (ICopyHolderContactsManager) InjectionUtil
				.injectInstance("cms/CopyHolderContactsManager/local",
						ICopyHolderContactsManager.class);
		ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = (ICopyHolderDocumentsManager) InjectionUtil
				.injectInstance("cms/CopyHolderDocumentsManager/local",
						ICopyHolderDocumentsManager.class);

			if (update.getAddress() != null) {
				fullCopyright.setAddress(update.getAddress());
			}
			fullCopyright.setAffiliation(update.getAffiliation());
			if (update.getName() != null) {
				fullCopyright.setName(update.getName());
			}
			if (update.getExternalId() != null) {
				fullCopyright.setExternalId(update.getExternalId());
			}
			
			if (update.getContactId() != null && update.getContactId().size() > 0) {
				Long contactId = null;
				for (String id : update.getContactId()) {
					contactId = new Long(id.split("/")[1]);
					com.ericsson.ejb.CopyHolderContacts contact = (CopyHolderContacts) getContact(
							contactId, Type.COPYRIGHT_HOLDER);
					if (contact == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						com.ericsson.ejb.CopyHolderContacts newContactAssociation = (CopyHolderContacts) copyContact(
								contact, Type.COPYRIGHT_HOLDER);
						newContactAssociation.setCopyrightHolder(fullCopyright);
						cmCopyHolderContactManager.persist(newContactAssociation);
						// Here the newly persisted association is added, not the looked-up
						// contact. The guard therefore compares the requested id against whatever
						// ids the existing entries carry.
						if (!contactExists(new ArrayList<com.ericsson.ejb.Contact>(
								fullCopyright.getCopyHolderContacts()), contactId)) {
							fullCopyright.getCopyHolderContacts().add(
									newContactAssociation);
						}
					}
				}
			}
			if (update.getDocumentId() != null && update.getDocumentId().size() > 0) {
				Long documentId = null;
				for (String id : update.getDocumentId()) {
					documentId = new Long(id.split("/")[1]);
					CopyHolderDocuments document = (CopyHolderDocuments) getDocument(
							documentId, Type.COPYRIGHT_HOLDER);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(
								"Bad Request");
					} else {
						CopyHolderDocuments newDocument = (CopyHolderDocuments) copyDocuments(
								document, Type.COPYRIGHT_HOLDER);
						newDocument.setCopyrightHolder(fullCopyright);
						cmCopyHolderDocumentsManager.persist(newDocument);
						// Same as for contacts: the persisted copy is added to the holder's list.
						if (!documentExists(new ArrayList<com.ericsson.ejb.Document>(
								fullCopyright.getCopyHolderDocuments()), documentId)) {
							fullCopyright.getCopyHolderDocuments().add(
									newDocument);
						}
					}
				}
			}
			updateCustomField(fullCopyright, update.getCustomFieldValue(),
					Type.COPYRIGHT_HOLDER);
			cmCopyHolderManager.merge(fullCopyright);
			return convertCopyright(null, fullCopyright);
	}
	
	/**
	 * Builds an unpersisted association of the type's class with the contact details copied over.
	 * The caller sets the owner and persists it. Returns null for types other than the three
	 * handled.
	 */
	private Object copyContact(com.ericsson.ejb.Contact contact, Type type) {
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			com.ericsson.ejb.CopyHolderContacts newContact = new CopyHolderContacts();
			newContact.setEmail(contact.getEmail());
			newContact.setMobile(contact.getMobile());
			newContact.setName(contact.getName());
			newContact.setNotify(contact.getNotify());
			newContact.setOffice(contact.getOffice());
			newContact.setWork(contact.getWork());
			return newContact;
		} else if (Type.CONTRACT.equals(type)) {
			com.ericsson.ejb.ContractContacts newContact = new ContractContacts();
			newContact.setEmail(contact.getEmail());
			newContact.setMobile(contact.getMobile());
			newContact.setName(contact.getName());
			newContact.setNotify(contact.getNotify());
			newContact.setOffice(contact.getOffice());
			newContact.setWork(contact.getWork());
			return newContact;
		} else if (Type.DEAL.equals(type)) {
			com.ericsson.ejb.DealContacts newContact = new DealContacts();
			newContact.setEmail(contact.getEmail());
			newContact.setMobile(contact.getMobile());
			newContact.setName(contact.getName());
			newContact.setNotify(contact.getNotify());
			newContact.setOffice(contact.getOffice());
			newContact.setWork(contact.getWork());
			return newContact;
		}
		return null;
	}

	/**
	 * Shares the file bytes and name of the source document in a new document of the type's class.
	 * LICENSE is supported here but not in copyContact. Returns null for other types.
	 */
	private Object copyDocuments(com.ericsson.ejb.Document document, Type type) {
		if (Type.COPYRIGHT_HOLDER.equals(type)) {
			com.ericsson.ejb.CopyHolderDocuments newDocument = new CopyHolderDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		} else if (Type.CONTRACT.equals(type)) {
			com.ericsson.ejb.ContractDocuments newDocument = new ContractDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		} else if (Type.DEAL.equals(type)) {
			com.ericsson.ejb.DealDocuments newDocument = new DealDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		} else if (Type.LICENSE.equals(type)) {
			com.ericsson.ejb.LicenseDocuments newDocument = new LicenseDocuments();
			newDocument.setFileBytes(document.getFileBytes());
			newDocument.setFileName(document.getFileName());
			return newDocument;
		}
		return null;
	}

	/**
	 * Returns the existing value for this field and entity with its value replaced, or a new value
	 * bound to the field. The new value is not persisted here. Returns null when the field id is
	 * unknown, so callers must handle null.
	 */
	private CustomLicFieldValue getCustomLicFieldValue(Long customFieldId,
			String value, Object object) throws NamingException {
		ICustomLicFieldValueManager cmCustomLicFieldValueManager = (ICustomLicFieldValueManager) InjectionUtil
				.injectInstance("cms/CustomLicFieldValueManager/local",
						ICustomLicFieldValueManager.class);
		IFieldManager cmCustomFieldManager = (IFieldManager) InjectionUtil
				.injectInstance("cms/FieldManager/local", IFieldManager.class);
		com.ericsson.ejb.Field field = cmCustomFieldManager
				.findById(customFieldId);
		if (field != null) {
			com.ericsson.ejb.CustomLicFieldValue customLicFieldValue = cmCustomLicFieldValueManager
					.findByFieldIdEntityId(field.getIdField(), object);
			if (customLicFieldValue != null) {
				customLicFieldValue.setField(customLicFieldValue.getField());
				customLicFieldValue.setValue(value);
				return customLicFieldValue;
			} else {
				com.ericsson.ejb.CustomLicFieldValue newCustomLicFieldValue = new CustomLicFieldValue();
				newCustomLicFieldValue.setField(field);
				newCustomLicFieldValue.setValue(value);
				return newCustomLicFieldValue;
			}
		}
		return null;
	}

	/**
	 * Entries must have a non-null id, or the unboxing throws NullPointerException.
	 */
	private boolean documentExists(ArrayList<com.ericsson.ejb.Document> documentList,
			Long documentId) {
		for (com.ericsson.ejb.Document document : documentList) {
			// longValue() compares numerically. == on two Long objects compares identity and is
			// only reliable inside the boxed cache range of -128 to 127.
			if (document.getIdDocument().longValue() == documentId.longValue())
				return true;
		}
		return false;
	}

	/**
	 * Matches against the id of each value's Field, not the value's own id.
	 */
	private boolean customFieldExists(
			ArrayList<com.ericsson.ejb.CustomLicFieldValue> customLicFieldValueList,
			Long customLicFieldValueId) {
		for (com.ericsson.ejb.CustomLicFieldValue customLicFieldValue : customLicFieldValueList) {
			if (customLicFieldValue.getField().getIdField().longValue() == customLicFieldValueId
					.longValue())
				return true;
		}
		return false;
	}

	/**
	 * Returns the document of the given owner type, or null when it is not found or the type has
	 * no document manager. All four managers are looked up on every call, whatever the type.
	 */
	private Object getDocument(Long id, Type type) throws NamingException {
		ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = (ICopyHolderDocumentsManager) InjectionUtil
				.injectInstance("cms/CopyHolderDocumentsManager/local",
						ICopyHolderDocumentsManager.class);
		IContractDocumentsManager cmContractDocumentsManager = (IContractDocumentsManager) InjectionUtil
				.injectInstance("cms/ContractDocumentsManager/local",
						IContractDocumentsManager.class);
		IDealDocumentsManager cmDealDocumentsManager = (IDealDocumentsManager) InjectionUtil
				.injectInstance("cms/DealDocumentsManager/local",
						IDealDocumentsManager.class);
		ILicenseDocumentsManager cmLicenseDocumentsManager = (ILicenseDocumentsManager) InjectionUtil
				.injectInstance("cms/LicenseDocumentsManager/local",
						ILicenseDocumentsManager.class);
		if (type.equals(Type.COPYRIGHT_HOLDER)) {
			com.ericsson.ejb.CopyHolderDocuments fullDocument = cmCopyHolderDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		} else if (type.equals(Type.CONTRACT)) {
			com.ericsson.ejb.ContractDocuments fullDocument = cmContractDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		} else if (type.equals(Type.DEAL)) {
			com.ericsson.ejb.DealDocuments fullDocument = cmDealDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		} else if (type.equals(Type.LICENSE)) {
			com.ericsson.ejb.LicenseDocuments fullDocument = cmLicenseDocumentsManager
					.findById(id);
			if (fullDocument != null) {
				return fullDocument;
			}
		}
		return null;
	}

	/**
	 * Entries must have a non-null contact id. longValue() avoids identity comparison of boxed
	 * Longs.
	 */
	private boolean contactExists(List<com.ericsson.ejb.Contact> contactList, Long id) {
		for (com.ericsson.ejb.Contact contact : contactList) {
			if (contact.getIdContact().longValue() == id.longValue())
				return true;
		}
		return false;
	}
}
