package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.naming.NamingException;
import javax.xml.datatype.XMLGregorianCalendar;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class ContractManagerResourceBean.
 */
public class ContractManagerResourceBean implements ContractManagerResource {
    private enum Type {
        /** The copyright holder. */
        COPYRIGHT_HOLDER,
        /** The contract. */
        CONTRACT,
        /** The deal. */
        DEAL,
        /** The license. */
        LICENSE,
        /** The asset enhancement. */
        ASSET_ENHANCEMENT,
        /** The distribution. */
        DISTRIBUTION,
        /** The pricing. */
        PRICING,
        /** The storage metadata. */
        STORAGE_METADATA,
        /** The custom field. */
        CUSTOM_FIELD
    }


    /**
     * Save Deal. It also validates some fields during construction and save
     * of the object tree at application level.
     * 
     * @param dealList
     *            List of objects received by REST
     * @param licenseList
     *            of objects received by REST
     * @param contactList
     *            of objects received by REST
     * @param documentList
     *            of objects received by REST
     * @param customFieldList
     *            List of objects received by REST
     * @return List
     * @throws NamingException
     *             the naming exception
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Transactional
    private List<com.ericsson.ejb.Deal> saveDeal(List<ContractManagerResource.Deal> dealList, List<ContractManagerResource.License> licenseList, List<ContractManagerResource.Contact> contactList,
            List<ContractManagerResource.Document> documentList, List<ContractManagerResource.CustomField> customFieldList) throws NamingException, ContractManagerValidationException, IOException {

        // Each call looks the managers up again by name. A failed lookup surfaces as
        // NamingException before anything is saved.
        IDealManager cmDealManager = (IDealManager) InjectionUtil.injectInstance("cms/DealManager/local",
                IDealManager.class);
        IContractManager cmContractrManager = (IContractManager) InjectionUtil.injectInstance("cms/ContractManager/local",
                IContractManager.class);
        IDealTypeManager cmDealTypeManager = (IDealTypeManager) InjectionUtil.injectInstance("cms/DealTypeManager/local",
                IDealTypeManager.class);

        com.ericsson.ejb.Deal fullDeal = null;
        // The result holds the deals in request order, one per input deal.
        List<com.ericsson.ejb.Deal> fullDealList = new ArrayList<com.ericsson.ejb.Deal>(0);

        // Get Contract from contractId and build the deal
        for (int i = 0; i < dealList.size(); i++) {
            ContractManagerResource.Deal deal = dealList.get(i);
            // Every deal created here starts active.
            fullDeal = new com.ericsson.ejb.Deal();
            fullDeal.setActive(true);
            // The contract reference must look like "contract/<n>", the form saveContract writes
            // back into each deal. Only the part after the first slash is parsed, so "contract/17"
            // looks up contract 17. A reference with no slash throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            Long copyrightId = new Long(deal.getContractId().split("/")[1]);
            com.ericsson.ejb.Contract fullContract = cmContractrManager.findById(copyrightId.intValue());
            if (fullContract == null) {
                throw new ContractManagerValidationException("Contract is not found.");
            }
            fullDeal.setContract(fullContract);

            // Get or create DealType
            DealType type = null;
            // The type is required and may be at most 50 characters. Whitespace-only names are
            // rejected, but the length limit and the lookup use the untrimmed text, so " A" and
            // "A" are different types.
            if (deal.getType() == null || deal.getType().trim().isEmpty() || deal.getType().length() > 50) {
                throw new ContractManagerValidationException("Deal Type is mandatory and must not be empty and must have 50 characters or less.");
            }

            // Get-or-create: an unknown type name is persisted as a new DealType before the deal
            // that uses it.
            type = cmDealTypeManager.findByName(deal.getType());
            if (type == null) {
                type = new DealType();
                type.setType(deal.getType());
                cmDealTypeManager.persist(type);
            }
            fullDeal.setDealType(type);

            fullDeal.setName(deal.getName());
            fullDeal.setCreationDate(getDateTime(deal.getCreationDate()));
            // A reminder is optional. When given, it must be between 1 and 2147483647 (the largest
            // int), so 0, negatives and anything larger are rejected. A null reminder leaves the
            // field unset.
            if (deal.getExpiryReminder() != null && deal.getExpiryReminder().longValue() <= 2147483647L && deal.getExpiryReminder().longValue() > 0L) {
                fullDeal.setLicenseExpiryReminder(deal.getExpiryReminder().longValue());
            } else if (deal.getExpiryReminder() != null) {
                throw new ContractManagerValidationException("Invalid value for Expiry Reminder.");
            }
            fullDeal.setEffectiveDate(getDateTime(deal.getEffectiveDate()));
            fullDeal.setExpiryDate(getDateTime(deal.getExpiryDate()));
            fullDeal.setExternalId(deal.getExternalId());

            // getting all Contact Information for Deal:
            if (contactList != null && contactList.size() > 0) {
                // saveContact returns one collection per owner kind. Index 2 is the deal
                // collection, the same position DEAL has in Type.
                fullDeal.getDealContacts().addAll(saveContact(Type.DEAL, deal.getContactId(), contactList, fullDeal)[2]);
            }

            // getting all Custom Field information for Deal:
            if (customFieldList != null && customFieldList.size() > 0) {
                fullDeal.getDealCustomLicFieldValues().addAll(saveCustomField(Type.DEAL, deal.getCustomFieldValue(), customFieldList, fullDeal)[2]);
            }

            // getting all Document Information for Deal:
            if (documentList != null && documentList.size() > 0) {
                // Documents are linked to the deal inside saveDocument, so nothing is added here.
                saveDocument(Type.DEAL, deal.getDocumentId(), documentList, fullDeal);
            }

            // Persist must come before the license rewrite below, because that rewrite reads the
            // id assigned to this deal.
            cmDealManager.persist(fullDeal);

            // Set License.dealId
            if (licenseList != null && licenseList.size() > 0) {
                for (ContractManagerResource.License license : licenseList) {
                    // Licenses still refer to the deal by the id the client sent. Each match is
                    // rewritten to "deal/<id>" so the license step can find the stored deal. A
                    // null deal id throws NullPointerException here.
                    if (deal.getId().equals(license.getDealId())) {
                        license.setDealId("deal/" + fullDeal.getIdDeal());
                    }
                }
            }
            fullDealList.add(fullDeal);
        }
        return fullDealList;
    }

    /**
     * Validate custom field.
     * 
     * @param customLicFieldValue
     *            the custom lic field value
     * @return true, if successful
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     */
    private boolean validateCustomField(CustomLicFieldValue customLicFieldValue) throws ContractManagerValidationException {
        List<String> validationMessages = new ArrayList<String>();
        String value = customLicFieldValue.getValue();
        Field field = customLicFieldValue.getField();
        if (field != null) {
            FieldType type = field.getType();
            if (type != null) {
                String defaultValue = field.getDefaultValue();
                Integer maxChars = field.getMaxChars();
                Integer minChars = field.getMinChars();
                String name = field.getName();
                // A null or blank value falls back to the field's default, and only that chosen
                // text is checked. If both are null, nothing is checked and the value passes. The
                // messages still show the raw value next to the default.
                String val = value != null && value.trim().length() >= 1 ? value : defaultValue;
                if (val != null) {
                    // Length limits are only checked for alphanumeric and date fields
                    switch (type) {
                    case ALPHA:
                        // Only ASCII letters, digits and spaces are allowed. Accented letters and
                        // punctuation fail.
                        if (!val.matches("[0-9a-zA-Z ]*")) {
                            validationMessages.add("Value is not alphanumeric: " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        // falls through to the length checks
                    case DATE:
                        if (maxChars != null && val.length() > maxChars) {
                            validationMessages.add("Value has more characters than allowed (" + maxChars + "): " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        if (minChars != null && val.length() < minChars) {
                            validationMessages.add("Value has less characters than minimum allowed (" + minChars + "): " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        break;
                    case INTEGER:
                        // The value is parsed as a long, not an int, so "3000000000" passes. The
                        // text is not trimmed, so " 12" and "12.5" both fail.
                        try {
                            Long.parseLong(val);
                        } catch (Exception e) {
                            validationMessages.add("Invalid integer value: " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        break;
                    case PERCENTAGE:
                        // Any float is accepted with no range check, so "150" and "-3" pass.
                        // Leading and trailing spaces are ignored here.
                        try {
                            Float.parseFloat(val);
                        } catch (Exception e) {
                            validationMessages.add("Invalid percentage value: " + name + "=" + value + " [default=" + defaultValue + "]");
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }
        // All problems with one value are collected first and thrown together, as a bracketed list
        // like "[msg1, msg2]".
        if (validationMessages.size() > 0) {
            throw new ContractManagerValidationException(validationMessages.toString());
        }
        return true;
    }

    /**
     * Verify duplicated names.
     * 
     * @param customFieldList
     *            the custom field list
     * @return true, if successful
     */
    private boolean verifyDuplicatedNames(List<ContractManagerResource.CustomField> customFieldList) {
        for (CustomField custom1 : customFieldList) {
            for (CustomField custom2 : customFieldList) {
                // Two entries count as duplicates only when they have different ids but the same
                // name. The id check stops an entry from matching itself, and two entries sharing
                // both id and name are not reported. The name comparison is exact and
                // case-sensitive. A null id or name throws NullPointerException.
                if (!custom1.getId().equals(custom2.getId()) && custom1.getName().equals(custom2.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Save contract. It also validates some fields during construction and
     * save of the object tree at application level.
     * 
     * @param contractList
     *            of objects received by REST
     * @param dealList
     *            of objects received by REST
     * @param contactList
     *            of objects received by REST
     * @param documentList
     *            of objects received by REST
     * @param customFieldList
     *            List of objects received by REST
     * @return List
     * @throws NamingException
     *             the naming exception
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Transactional
    private List<com.ericsson.ejb.Contract> saveContract(List<Contract> contractList, List<Deal> dealList, List<Contact> contactList, List<Document> documentList,
            List<CustomField> customFieldList) throws NamingException, ContractManagerValidationException, IOException {
        IContractManager cmContractManager = (IContractManager) InjectionUtil.injectInstance("cms/ContractManager/local",
                IContractManager.class);

        ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",
                ICopyrightHolderManager.class);

        IContractTypeManager cmContractTypeManager = (IContractTypeManager) InjectionUtil.injectInstance("cms/ContractTypeManager/local",
                IContractTypeManager.class);

        com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
        com.ericsson.ejb.Contract fullContract = null;
        List<com.ericsson.ejb.Contract> fullContractList = new ArrayList<com.ericsson.ejb.Contract>(0);

        // Get CopyrightHolder from copyrightHolderId and build the contract
        for (int i = 0; i < contractList.size(); i++) {
            ContractManagerResource.Contract contract = contractList.get(i);
            // Every contract created here starts active.
            fullContract = new com.ericsson.ejb.Contract();
            fullContract.setActive(true);
            Long copyrightId = new Long(contract.getCopyrightHolderId().split("/")[1]);
            fullCopyrightHolder = cmCopyHolderManager.findById(copyrightId.intValue());
            if (fullCopyrightHolder == null) {
                throw new ContractManagerValidationException("Copyright Holder not found.");
            }
            fullContract.setCopyrightHolder(fullCopyrightHolder);

            // Get or create ContractType
            ContractType type = null;
            if (contract.getType() == null || contract.getType().trim().isEmpty() || contract.getType().length() > 50) {
                throw new ContractManagerValidationException("Contract Type is mandatory and must not be empty and must have 50 characters or less.");
            }

            // Get-or-create: an unknown name becomes a new ContractType, persisted before the
            // contract.
            type = cmContractTypeManager.findByName(contract.getType());
            if (type == null) {
                type = new ContractType();
                type.setType(contract.getType());
                cmContractTypeManager.persist(type);
            }
            fullContract.setContractType(type);

            fullContract.setName(contract.getName());
            fullContract.setCreationDate(getDateTime(contract.getCreationDate()));
            if (contract.getExpiryReminder() != null && contract.getExpiryReminder().longValue() <= 2147483647L && contract.getExpiryReminder().longValue() > 0L) {
                fullContract.setDealExpiryReminder(contract.getExpiryReminder().longValue());
            } else if (contract.getExpiryReminder() != null) {
                throw new ContractManagerValidationException("Invalid value for Expiry Reminder.");
            }
            fullContract.setEffectiveDate(getDateTime(contract.getEffectiveDate()));
            fullContract.setExpiryDate(getDateTime(contract.getExpiryDate()));
            fullContract.setExternalId(contract.getExternalId());

            // getting all Contact Information for Contract:
            if (contactList != null && contactList.size() > 0) {
                // Index 1 is the contract collection, matching CONTRACT's position in Type.
                fullContract.getContractContacts().addAll(saveContact(Type.CONTRACT, contract.getContactId(), contactList, fullContract)[1]);
            }

            // getting all Custom Field information for contract:
            if (customFieldList != null && customFieldList.size() > 0) {
                fullContract.getContractCustomLicFieldValues().addAll(saveCustomField(Type.CONTRACT, contract.getCustomFieldValue(), customFieldList, fullContract)[1]);
            }

            // getting all Document Information for Contract:
            if (documentList != null && documentList.size() > 0) {
                saveDocument(Type.CONTRACT, contract.getDocumentId(), documentList, fullContract);
            }

            cmContractManager.persist(fullContract);

            // Set Deal.contractId
            if (dealList != null && dealList.size() > 0) {
                for (ContractManagerResource.Deal deal : dealList) {
                    if (contract.getId().equals(deal.getContractId())) {
                        // Every deal that referred to this contract by its client id now gets
                        // "contract/<id>", which the deal step splits on the slash.
                        deal.setContractId("contract/" + fullContract.getIdContract());
                    }
                }
            }
            fullContractList.add(fullContract);
        }
        return fullContractList;
    }

    /**
     * Gets the date time.
     * 
     * @param cal
     *            the cal
     * @return the date time
     */
    private Date getDateTime(XMLGregorianCalendar cal) {
        // A null calendar maps to null, so the optional dates stay unset. Otherwise the result is
        // the same instant as a java.util.Date.
        if (cal != null) {
            return cal.toGregorianCalendar().getTime();
        }
        return null;
    }

    /**
     * Save copyright holders. It also validates some fields during
     * construction and save of the object tree at application level.
     * 
     * @param copyrightHolderList
     *            of objects received by REST
     * @param contractList
     *            of objects received by REST
     * @param contactList
     *            of objects received by REST
     * @param documentList
     *            of objects received by REST
     * @param customFieldList
     *            List of objects received by REST
     * @return List
     * @throws ContractManagerValidationException
     *             the contract manager validation exception
     * @throws NamingException
     *             the naming exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Transactional
    private List<com.ericsson.ejb.CopyrightHolder> saveCopyrightHolders(List<CopyrightHolder> copyrightHolderList, List<Contract> contractList, List<Contact> contactList,
            List<Document> documentList, List<CustomField> customFieldList) throws ContractManagerValidationException, NamingException, IOException {
        ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager) InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",
                ICopyrightHolderManager.class);

        com.ericsson.ejb.CopyrightHolder fullCopyrightHolder = null;
        List<com.ericsson.ejb.CopyrightHolder> fullCopyrightHolderList = new ArrayList<com.ericsson.ejb.CopyrightHolder>(0);

        // For each copyrightHolder:
        for (int i = 0; i < copyrightHolderList.size(); i++) {
            ContractManagerResource.CopyrightHolder copyright = copyrightHolderList.get(i);
            // Holders are built only from request data. Their contacts, custom fields and
            // documents are attached before persist.
            fullCopyrightHolder = new com.ericsson.ejb.CopyrightHolder();
            fullCopyrightHolder.setAddress(copyright.getAddress());
            fullCopyrightHolder.setAffiliation(copyright.getAffiliation());
            fullCopyrightHolder.setName(copyright.getName());
            fullCopyrightHolder.setExternalId(copyright.getExternalId());

            // getting all Contact Information for CopyrightHolder:
            if (contactList != null && contactList.size() > 0) {
                fullCopyrightHolder.getCopyHolderContacts().addAll(saveContact(Type.COPYRIGHT_HOLDER, copyright.getContactId(), contactList, fullCopyrightHolder)[0]);
            }

            // getting all Custom Field information for CopyrightHolder:
            if (customFieldList != null && customFieldList.size() > 0) {
                fullCopyrightHolder.getCopyHolderCustomLicFieldValues().addAll(saveCustomField(Type.COPYRIGHT_HOLDER, copyright.getCustomFieldValue(), customFieldList, fullCopyrightHolder)[0]);
            }

            // getting all Document Information for CopyrightHolder:
            if (documentList != null && documentList.size() > 0) {
                saveDocument(Type.COPYRIGHT_HOLDER, copyright.getDocumentId(), documentList, fullCopyrightHolder);
            }
            // The holder must be persisted before the contract rewrite below, because that rewrite
            // reads the id assigned here.
            cmCopyHolderManager.persist(fullCopyrightHolder);

            // Set copyRightHolderId
            if (contractList != null && contractList.size() > 0) {
                for (Contract contract : contractList) {
                    if (copyright.getId().equals(contract.getCopyrightHolderId())) {
                        contract.setCopyrightHolderId("copyrightHolder/" + fullCopyrightHolder.getIdCopyrightHolder());
                    }
                }
            }
            fullCopyrightHolderList.add(fullCopyrightHolder);
        }
        return fullCopyrightHolderList;
    }
}
