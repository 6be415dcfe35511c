package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.LicenseType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.ILicenseTypeManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import javax.naming.NamingException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import org.springframework.transaction.annotation.Transactional;

/**
 * Converts between the com.ericsson.ejb entities and the REST resource objects. Resource ids are
 * strings of the form "<kind>/<number>", for example "contract/7" or "document/12".
 */
public class ContractManagerResourceBean implements ContractManagerResource {

    /**
     * Tells the converters which owner a document or contact belongs to. Only the first four
     * values set a target class here.
     */
    private enum Type { COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD }

    // Object Conversion

    private Contract convertContract(ResourceList resources, com.ericsson.ejb.Contract exist) throws DatatypeConfigurationException {
        Contract contract = new Contract();

        contract.setCopyrightHolderId("copyrightHolder/" + exist.getCopyrightHolder().getIdCopyrightHolder());

        // One calendar is reused for all three dates. Each XMLGregorianCalendar is built right
        // after setTime, so each one takes that date. None of the three dates may be null, because
        // setTime(null) throws.
        GregorianCalendar   calendar  = new GregorianCalendar();
        calendar.setTime(exist.getCreationDate());
        XMLGregorianCalendar xmlCalendar   = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        contract.setCreationDate(xmlCalendar);

        calendar.setTime(exist.getEffectiveDate());
        xmlCalendar   = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        contract.setEffectiveDate(xmlCalendar);

        calendar.setTime(exist.getExpiryDate());
        xmlCalendar   = DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
        contract.setExpiryDate(xmlCalendar);

        
        contract.setId("contract/" + exist.getIdContract());
        // A null reminder leaves the expiry reminder unset. Otherwise the value is copied through
        // its text form, so that text must parse as an integer.
        if (exist.getDealExpiryReminder() != null) {
        	contract.setExpiryReminder(new BigInteger(exist.getDealExpiryReminder().toString()));
        }
        contract.setName(exist.getName());
        contract.setType(exist.getContractType().getType());
        contract.setExternalId(exist.getExternalId());

        for (ContractDocuments document : exist.getContractDocuments()) {
            // With a null ResourceList, only the "document/<id>" references are filled in and no
            // Document resources are added. The contact loop below follows the same rule.
            if(resources != null) {
                resources.getResource().add(convertDocument(document, Type.CONTRACT));
            }
            contract.getDocumentId().add("document/" + document.getIdDocument().toString());
        }

        for (ContractContacts contact : exist.getContractContacts()) {
            if(resources != null) {
                resources.getResource().add(convertContact(contact, Type.CONTRACT));
            }
            contract.getContactId().add("contact/" +contact.getIdContact());
        }


        // The custom field values are copied into a plain List before conversion.
        List customFieldValuesList = new ArrayList();
        customFieldValuesList.addAll(exist.getContractCustomLicFieldValues());
        contract.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));

        return contract;
    }

    private CopyrightHolder convertCopyright(ResourceList resources, com.ericsson.ejb.CopyrightHolder exist) {
        CopyrightHolder copy = new CopyrightHolder();

        copy.setAddress(exist.getAddress());
        copy.setAffiliation(exist.getAffiliation());
        copy.setExternalId(exist.getExternalId());
        copy.setId("copyrightHolder/" + exist.getIdCopyrightHolder().toString());
        copy.setName(exist.getName());

        for (CopyHolderDocuments document : exist.getCopyHolderDocuments()) {
            if(resources != null) {
                resources.getResource().add(convertDocument(document, Type.COPYRIGHT_HOLDER));
            }
            copy.getDocumentId().add("document/" + document.getIdDocument().toString());
        }

        for (CopyHolderContacts contact : exist.getCopyHolderContacts()) {
            if(resources != null) {
                resources.getResource().add(convertContact(contact, Type.COPYRIGHT_HOLDER));
            }
            copy.getContactId().add("contact/" + contact.getIdContact());
        }

        List customFieldValuesList = new ArrayList();
        customFieldValuesList.addAll(exist.getCopyHolderCustomLicFieldValues());
        copy.getCustomFieldValue().addAll(convertCustomFieldValues(customFieldValuesList));

        return copy;
    }


    private Document convertDocument(com.ericsson.ejb.Document exist, Type type) {
        Document document = new Document();
        document.setFilePath(exist.getFileName());
        document.setId("document/" + exist.getIdDocument());

        // Any type other than these four leaves the target class unset.
        if (Type.COPYRIGHT_HOLDER.equals(type)) {
            document.setTargetClass("copyrightHolder");
        } else if (Type.CONTRACT.equals(type)) {
            document.setTargetClass("contract");
        } else if (Type.DEAL.equals(type)) {
            document.setTargetClass("deal");
        } else if (Type.LICENSE.equals(type)) {
            document.setTargetClass("license");
        }

        return document;
    }


    private Contact convertContact(Object exist, Type type) {
        Contact contact = new Contact();

        // Object may be one of three contact types that has the same fields
        if (Type.COPYRIGHT_HOLDER.equals(type)) {
            CopyHolderContacts cpContact = (CopyHolderContacts)exist;
            contact.setEmail(cpContact.getEmail());
            contact.setId("contact/" + cpContact.getIdContact());
            contact.setName(cpContact.getName());
            contact.setNotify(cpContact.getNotify());
            contact.setPhoneMobile(cpContact.getMobile());
            contact.setPhoneOffice(cpContact.getOffice());
            contact.setPhoneWork(cpContact.getWork());
            contact.setTargetClass("copyrightHolder");
        } else if (Type.CONTRACT.equals(type)) {
            ContractContacts contractContact = (ContractContacts)exist;
            contact.setEmail(contractContact.getEmail());
            contact.setId("contact/" + contractContact.getIdContact());
            contact.setName(contractContact.getName());
            contact.setNotify(contractContact.getNotify());
            contact.setPhoneMobile(contractContact.getMobile());
            contact.setPhoneOffice(contractContact.getOffice());
            contact.setPhoneWork(contractContact.getWork());
            contact.setTargetClass("contract");
        } else if (Type.DEAL.equals(type)) {
            DealContacts dealContact = (DealContacts)exist;
            contact.setEmail(dealContact.getEmail());
            contact.setId("contact/" + dealContact.getIdContact());
            contact.setName(dealContact.getName());
            contact.setNotify(dealContact.getNotify());
            contact.setPhoneMobile(dealContact.getMobile());
            contact.setPhoneOffice(dealContact.getOffice());
            contact.setPhoneWork(dealContact.getWork());
            contact.setTargetClass("deal");
        }

        return contact;
    }


    // License

  

    @Transactional
    private List<com.ericsson.ejb.License> saveLicense(List<License> ingestLicenseList, List<Document> documentList, List<CustomField> customFieldList) throws ContractManagerValidationException, NamingException, IOException {

        IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
        ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
        ILicenseTypeManager cmLicenseTypeManager = InjectionUtil.injectInstance("cms/LicenseTypeManager/local", ILicenseTypeManager.class);

        com.ericsson.ejb.Deal fullDeal = null;
        com.ericsson.ejb.License fullLicense = null;
        Long id = null;
        // Licenses are added in input order, so the returned list lines up with ingestLicenseList.
        List licenseEJBList = new ArrayList(0);

        for (License ingest : ingestLicenseList) {
            fullLicense = new com.ericsson.ejb.License();
            fullLicense.setActive(ingest.isActive());
            fullLicense.setContentProvider(ingest.getContentProvider());

            fullLicense.setCreationDate(getDateTime(ingest.getCreationDate()));
            // The deal id must have the form "<prefix>/<number>", so "deal/42" gives 42. An id
            // with no "/" throws an ArrayIndexOutOfBoundsException. A non-numeric second part
            // throws a NumberFormatException. Neither is wrapped as a validation error.
            id = new Long(ingest.getDealId().split("/")[1]);

            // Find deal associated with license.
            fullDeal = cmDealManager.findById(id);
            if(fullDeal == null)
                throw new ContractManagerValidationException("Deal is not found.");

            fullLicense.setDeal(fullDeal);
            fullLicense.setEffectiveDate(getDateTime(ingest.getEffectiveDate()));
            fullLicense.setExpiryDate(getDateTime(ingest.getExpiryDate()));
            fullLicense.setExternalId(ingest.getExternalId());
            fullLicense.setName(ingest.getName());
            fullLicense.setNotes(ingest.getNotes());

            LicenseType type = null;
            // The checks run in this order: null, then blank after trimming, then length. The
            // length is measured on the untrimmed value.
            if (ingest.getType() == null || ingest.getType().trim().isEmpty() || ingest.getType().length() > 50) {
                throw new ContractManagerValidationException("License Type is mandatory and must not be empty and must have 50 characters or less.");
            }
            else {
                // The lookup and any newly created type use the name as given, untrimmed.
                type = cmLicenseTypeManager.findByName(ingest.getType());
                // If the license type does not exist, need to create it.
                if (type == null) {
                    type = new LicenseType();
                    type.setType(ingest.getType());

                    cmLicenseTypeManager.persist(type);
                }
            }
            fullLicense.setLicenseType(type);

            if (customFieldList != null && customFieldList.size() > 0) {
                // Custom field values are only attached when customFieldList is non-empty. The
                // license takes the fourth element of the array returned by saveCustomField.
                fullLicense.getLicenseCustomLicFieldValues().addAll(saveCustomField(Type.LICENSE, ingest.getCustomFieldValue(), customFieldList, fullLicense)[3]);
            }

            if(documentList != null && documentList.size() > 0) {
                saveDocument(Type.LICENSE, ingest.getDocumentId(), documentList, fullLicense);
            }

            if(ingest.getLicenseDetail() != null && ingest.getLicenseDetail().size() > 0) {
                saveLicenseDetails(ingest.getLicenseDetail(), customFieldList, fullLicense);
            }

            // The license is persisted before any title association, because associateTitle is
            // passed fullLicense.getIdLicense().
            cmLicenseManager.persist(fullLicense);

            //Now associate each title with this license.
            List titleIds = new ArrayList();
            Long titleId = null;
            String[] contentProviderTitleId = null;

            // Every asset id is parsed before any title is associated. A non-numeric id therefore
            // stops the work before any association is made for this license. An id with no "/"
            // throws an ArrayIndexOutOfBoundsException, which is not caught here.
            for(String asset : ingest.getAssetId()){
                contentProviderTitleId = asset.split("/");
                try{
                    titleId = new Long(contentProviderTitleId[1]);
                    titleIds.add(titleId);
                }catch(NumberFormatException e){
                    throw new ContractManagerValidationException("AssetId is not valid. Asset was not associated with license.");
                }
            }
            for (Long tId : (List<Long>)titleIds) {
                cmLicenseManager.associateTitle(fullLicense.getIdLicense(), tId );
            }

            //Add newly created license to List
            licenseEJBList.add(fullLicense);
        }

        return licenseEJBList;
    }

    //Every license gets at least one default licenseDetail, even if it is not set by the user.
    private void saveLicenseDetails(List<LicenseDetail> ingestLicenseDetailList, List<CustomField> customFieldList, com.ericsson.ejb.License fullLicense)
    		throws ContractManagerValidationException, NamingException {

        // The list must not be empty, because get(0) below would throw. saveLicense only calls
        // this method when the list has entries.
        boolean existingDefaultLicenseDetail = existsDefaultLicenseDetail(ingestLicenseDetailList);

        /* If there is no default license detail, create the first licenseDetail as so. */
        if (!existingDefaultLicenseDetail){
            // When no detail qualifies as the default, the first entry is saved once with the
            // default flag. It is then saved again in the loop below without the flag.
            saveSingleLicenseDetail((LicenseDetail)ingestLicenseDetailList.get(0), fullLicense, customFieldList, true);
        }

        for (Object obj : ingestLicenseDetailList) {
        	saveSingleLicenseDetail((LicenseDetail)obj, fullLicense, customFieldList, false);
        }
    }

    private boolean existsDefaultLicenseDetail(List<LicenseDetail> ingestLicenseDetailList) {
        LicenseDetail luds = null;

        for (Object obj : ingestLicenseDetailList) {
            luds = (LicenseDetail)obj;
            // A detail is the default when site, platform and device are all null. The first such
            // detail decides the result.
            if(luds.getSite() == null && luds.getPlatform() == null && luds.getDevice() == null) {
                return true;
            }
        }
        return false;
    }

}
