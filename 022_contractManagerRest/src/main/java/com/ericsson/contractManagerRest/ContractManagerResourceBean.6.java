package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IFieldDropdownManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.naming.NamingException;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;

public class ContractManagerResourceBean implements ContractManagerResource
{
    private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class.getName());
    /**
     * Holds the fields verifyCustomFields found unreferenced; bulk reads it to decide whether to
     * save them on their own.
     */
    private List<CustomField> noParentCustomFieldList;

    /**
     * Selects the branch taken in getContact and buildResponse; only some constants have a branch
     * there.
     */
    private enum Type
    {
        COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD;
    }

    private Object getContact(Long id, Type type) throws NamingException
    {
        ICopyHolderContactsManager cmCopyHolderContactManager = (ICopyHolderContactsManager) InjectionUtil
                .injectInstance("cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class);
        IContractContactsManager cmContractContactManager = (IContractContactsManager) InjectionUtil
                .injectInstance("cms/ContractContactsManager/local", IContractContactsManager.class);
        IDealContactsManager cmDealContactManager = (IDealContactsManager) InjectionUtil.injectInstance(
                "cms/DealContactsManager/local", IDealContactsManager.class);

        if (type.equals(Type.COPYRIGHT_HOLDER))
        {
            CopyHolderContacts fullcontact = cmCopyHolderContactManager.findById(id);
            if (fullcontact != null)
            {
                return fullcontact;
            }
        }
        else if (type.equals(Type.CONTRACT))
        {
            ContractContacts fullcontact = cmContractContactManager.findById(id);

            if (fullcontact != null)
            {
                return fullcontact;
            }
        }
        else if (type.equals(Type.DEAL))
        {
            DealContacts fullcontact = cmDealContactManager.findById(id);
            if (fullcontact != null)
            {
                return fullcontact;
            }
        }

        return null;
    }

    @SuppressWarnings(
    {
        "rawtypes", "unchecked"
    })
    @Override
    @Transactional
    public Response bulk(Request request, SecurityContext sec, ResourceList resources)
    {
        // Set only by an error branch or by the final success path.
        Response.ResponseBuilder builder = null;
        ResourceList response = new ResourceList();
        List<CopyrightHolder> copyrightHolderList = new ArrayList<CopyrightHolder>(0);
        List<Contact> contactList = new ArrayList<Contact>(0);
        List<Document> documentList = new ArrayList<Document>(0);
        List<CustomField> customFieldList = new ArrayList<CustomField>(0);
        List<Contract> contractList = new ArrayList<Contract>(0);
        List<Deal> dealList = new ArrayList<Deal>(0);
        List<License> licenseList = new ArrayList<License>(0);
        // Starts empty and is replaced only when unreferenced custom fields were saved.
        List<com.ericsson.ejb.Field> fieldList = new ArrayList<Field>();
        // Stay null unless the matching save step runs and succeeds.
        List<com.ericsson.ejb.CopyrightHolder> copyrightEJBList = null;
        List<com.ericsson.ejb.Contract> contractEJBList = null;
        List<com.ericsson.ejb.Deal> dealEJBList = null;
        List<com.ericsson.ejb.License> licenseEJBList = null;

        Errors eResponse = new Errors();
        String errorMsg = null;

        Session session = getCurrentSession();
        // Sorts the request by resource kind; a resource matching none of the checks is left out
        // without an error.
        for (AbstractResource asset : resources.getResource())
        {
            try
            {
                if (asset instanceof Contact)
                {
                    Contact contact = (Contact) asset;
                    contactList.add(contact);
                }
                else if (asset instanceof Document)
                {
                    Document document = (Document) asset;
                    documentList.add(document);
                }
                else if (asset instanceof CustomField)
                {
                    CustomField customField = (CustomField) asset;
                    customFieldList.add(customField);
                }
                else if (asset instanceof CopyrightHolder)
                {
                    CopyrightHolder copy = (CopyrightHolder) asset;
                    copyrightHolderList.add(copy);
                }
                else if (asset instanceof Contract)
                {
                    Contract contract = (Contract) asset;
                    contractList.add(contract);
                }
                else if (asset instanceof Deal)
                {
                    Deal deal = (Deal) asset;
                    dealList.add(deal);
                }
                else if (asset instanceof License)
                {
                    License license = (License) asset;
                    licenseList.add(license);
                }
            }
            catch (Exception e)
            {
                log.error(e);
                eResponse.getError().add(e.toString());
            }
        }
        // Duplicate names mark the request BAD_REQUEST and, because an error is now recorded, keep
        // verifyCustomFields from running.
        if (verifyDuplicatedNames(customFieldList))
        {
            eResponse.getError().add("Existing custom fields with duplicated names.");
            builder = Response.status(Response.Status.BAD_REQUEST);
        }
        try
        {
            if (eResponse.getError().size() == 0)
            {
                // Assigned only when no error is recorded; it also removes the unreferenced fields
                // from customFieldList, so the savers below get only fields some entity refers to.
                noParentCustomFieldList = verifyCustomFields(copyrightHolderList, contractList, dealList, licenseList,
                        customFieldList);
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage());
            eResponse.getError().add(e.toString());
            builder = Response.status(Response.Status.BAD_REQUEST);
        }
        try
        {
            // A failure to begin is only logged; the steps below still run against this session.
            session.beginTransaction();
        }
        catch (HibernateException e)
        {
            log.error(e.getMessage());
        }
        // Fields no entity refers to are saved first, and only while no error is recorded. Every
        // later step also checks the error list, so the first failure skips all steps after it.
        if (noParentCustomFieldList != null && !noParentCustomFieldList.isEmpty() && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during update custom Field.";
            try
            {
                fieldList = saveNotAttachedCustomFields();

            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }

        // Each saver also receives the list of the next level down: holders get contracts,
        // contracts get deals, deals get licenses.
        if (copyrightHolderList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save copyright Holder.";
            try
            {
                copyrightEJBList = saveCopyrightHolders(copyrightHolderList, contractList, contactList, documentList,
                        customFieldList);
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }
        if (contractList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save Contract.";
            try
            {
                contractEJBList = saveContract(contractList, dealList, contactList, documentList, customFieldList);
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }
        if (dealList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save Deal.";
            try
            {
                dealEJBList = saveDeal(dealList, licenseList, contactList, documentList, customFieldList);
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }
        if (licenseList.size() > 0 && eResponse.getError().size() == 0)
        {
            errorMsg = "Bad request during save License.";
            try
            {
                licenseEJBList = saveLicense(licenseList, documentList, customFieldList);
            }
            catch (NamingException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (ContractManagerValidationException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
            catch (IOException e)
            {
                log.error(errorMsg, e);
                eResponse.getError().add(e.toString());
                builder = Response.status(Response.Status.BAD_REQUEST);
                session.getTransaction().rollback();
                session.close();
            }
        }

        // A failed step rolls back and closes the session, so this commit is reached only when
        // every step succeeded. wasCommitted keeps a transaction from being committed twice.
        if (session.isOpen() && !session.getTransaction().wasCommitted())
        {
            session.getTransaction().commit();
        }

        if (eResponse.getError().size() > 0)
        {
            log.error(new StringBuilder("Bulk POST Failed ").append(eResponse.getError().size()).toString());
            for (String err : eResponse.getError())
            {
                log.error(err.toString());
            }
            builder.entity(eResponse);
        }
        else
        {
            // Converted entities are appended to one response list in the order holders,
            // contracts, deals, licenses, fields.
            if (copyrightEJBList != null && copyrightEJBList.size() > 0)
            {
                try
                {
                    buildResponse(response, copyrightEJBList, Type.COPYRIGHT_HOLDER);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }
            if (contractEJBList != null && contractEJBList.size() > 0)
            {
                try
                {
                    buildResponse(response, contractEJBList, Type.CONTRACT);
                    builder = Response.ok(response);

                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }
            if (dealEJBList != null && dealEJBList.size() > 0)
            {
                try
                {
                    buildResponse(response, dealEJBList, Type.DEAL);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }

            if (licenseList != null && licenseList.size() > 0)
            {
                try
                {
                    buildResponse(response, licenseEJBList, Type.LICENSE);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }
            if (fieldList != null && fieldList.size() > 0)
            {
                try
                {
                    buildResponse(response, fieldList, Type.CUSTOM_FIELD);
                    builder = Response.ok(response);
                }
                catch (DatatypeConfigurationException e)
                {
                    eResponse.getError().add(e.toString());
                    builder = Response.status(Response.Status.BAD_REQUEST);
                }
            }

            builder = Response.ok(response);
        }

        return builder.build();
    }

    // Returns the custom fields no entity refers to and removes them from customFieldList.
    private List<CustomField> verifyCustomFields(List<CopyrightHolder> copyrightHolderList,
            List<Contract> contractList, List<Deal> dealList, List<License> licenseList,
            List<CustomField> customFieldList) throws ContractManagerValidationException
    {

        List<CustomField> notAttachedCustomFieldList = new ArrayList<CustomField>();
        List<CustomField> attachedCustomFieldList = new ArrayList<CustomField>();

        for (int i = 0; i < copyrightHolderList.size(); i++)
        {
            List<CustomFieldValue> entityCustomFieldList = copyrightHolderList.get(i).getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
        }

        for (int i = 0; i < contractList.size(); i++)
        {
            List<CustomFieldValue> entityCustomFieldList = contractList.get(i).getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
        }

        for (int i = 0; i < dealList.size(); i++)
        {
            List<CustomFieldValue> entityCustomFieldList = dealList.get(i).getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
        }
        for (int i = 0; i < licenseList.size(); i++)
        {
            License license = licenseList.get(i);

            List<CustomFieldValue> entityCustomFieldList = license.getCustomFieldValue();
            addToAttachedCustomFieldList(entityCustomFieldList, customFieldList, attachedCustomFieldList);
            // Besides the license's own values, values on asset enhancement, each distribution
            // entry and storage metadata of every detail also count as references.
            for (LicenseDetail detail : license.getLicenseDetail())
            {
                if (detail.getAssetEnhancement() != null)
                {
                    if (detail.getAssetEnhancement().getCustomFieldValue() != null)
                    {
                        List<CustomFieldValue> assetCustomFieldList = detail.getAssetEnhancement()
                                .getCustomFieldValue();
                        addToAttachedCustomFieldList(assetCustomFieldList, customFieldList, attachedCustomFieldList);
                    }
                }
                if (detail.getDistributionManagement() != null)
                {
                    for (DistributionManagement dist : detail.getDistributionManagement())
                    {
                        List<CustomFieldValue> distributionCustomFieldList = dist.getCustomFieldValue();
                        addToAttachedCustomFieldList(distributionCustomFieldList, customFieldList,
                                attachedCustomFieldList);
                    }
                }

                if (detail.getStorageMetadata() != null)
                {
                    if (detail.getStorageMetadata().getCustomFieldValue() != null)
                    {
                        List<CustomFieldValue> storageCustomFieldList = detail.getStorageMetadata()
                                .getCustomFieldValue();
                        addToAttachedCustomFieldList(storageCustomFieldList, customFieldList, attachedCustomFieldList);
                    }
                }
            }
        }
        // Iterates over a copy because customFieldList is shrunk inside the loop; removing from
        // the list being iterated would throw ConcurrentModificationException.
        List<CustomField> copyCustomField = new ArrayList<CustomField>();
        copyCustomField.addAll(customFieldList);

        for (CustomField customField : copyCustomField)
        {
            // Membership depends on CustomField equality; remove() below drops only the first
            // equal element.
            if (!attachedCustomFieldList.contains(customField))
            {
                notAttachedCustomFieldList.add(customField);
                customFieldList.remove(customField);
            }
        }
        // Runs after the removals, so customFieldList has already been reduced when this throws.
        // Only fields no entity refers to are checked.
        for (CustomField custom : notAttachedCustomFieldList)
        {
            if (custom.getTargetClass() != null)
            {
                // Whole-string match on the upper-cased name, so any casing of pricingManagement
                // is rejected.
                if (custom.getTargetClass().toUpperCase().matches("PRICINGMANAGEMENT"))
                    throw new ContractManagerValidationException("Pricing Management does not have custom fields.");
            }
        }
        return notAttachedCustomFieldList;
    }

    private void addToAttachedCustomFieldList(List<CustomFieldValue> entityCustomFieldList,
            List<CustomField> customFieldList, List<CustomField> attachedCustomFieldList)
    {
        // A field is added once for every value that names it, so the attached list may hold
        // duplicates; callers only test membership. A null entity list throws only when
        // customFieldList is non-empty.
        for (CustomField customField : customFieldList)
        {
            for (CustomFieldValue entityCustomFieldValue : entityCustomFieldList)
            {
                // The value's customFieldId is used as a regular expression that must match the
                // whole field id, so ids without regex metacharacters behave as plain equality.
                if (customField.getId().matches(entityCustomFieldValue.getCustomFieldId()))
                {
                    attachedCustomFieldList.add(customField);
                }
            }
        }
    }

    @SuppressWarnings(
    {
        "rawtypes", "unchecked"
    })
    private void buildResponse(ResourceList response, List list, Type type) throws DatatypeConfigurationException
    {
        if (Type.COPYRIGHT_HOLDER.equals(type))
        {
            List<com.ericsson.ejb.CopyrightHolder> copyrightList = new ArrayList<com.ericsson.ejb.CopyrightHolder>();
            copyrightList.addAll(list);
            for (com.ericsson.ejb.CopyrightHolder cp : copyrightList)
            {
                CopyrightHolder copyright = convertCopyright(response, cp);
                response.getResource().add(copyright);
            }
        }
        else if (Type.CONTRACT.equals(type))
        {
            List<com.ericsson.ejb.Contract> contractList = new ArrayList<com.ericsson.ejb.Contract>();
            contractList.addAll(list);
            for (com.ericsson.ejb.Contract cp : contractList)
            {
                Contract contract = convertContract(response, cp);
                response.getResource().add(contract);
            }
        }
        else if (Type.DEAL.equals(type))
        {
            List<com.ericsson.ejb.Deal> dealList = new ArrayList<com.ericsson.ejb.Deal>();
            dealList.addAll(list);
            for (com.ericsson.ejb.Deal cp : dealList)
            {
                Deal deal = convertDeal(response, cp);
                response.getResource().add(deal);
            }
        }
        else if (Type.LICENSE.equals(type))
        {
            List<com.ericsson.ejb.License> licenseList = new ArrayList<com.ericsson.ejb.License>();
            licenseList.addAll(list);
            for (com.ericsson.ejb.License cp : licenseList)
            {
                License license = convertLicense(response, cp);
                response.getResource().add(license);
            }

        }
        else if (Type.CUSTOM_FIELD.equals(type))
        {
            // Each branch copies the raw list into a typed list; an element of another class
            // throws ClassCastException in the loop.
            List<com.ericsson.ejb.Field> fieldList = new ArrayList<com.ericsson.ejb.Field>();
            fieldList.addAll(list);
            for (com.ericsson.ejb.Field field : fieldList)
            {
                CustomField customField = convertCustomField(field);
                response.getResource().add(customField);
            }

        }
    }

    private CustomField convertCustomField(com.ericsson.ejb.Field field)
    {
        CustomField customField = new CustomField();

        // Type must be non-null here and in the switch below; switching on a null enum throws
        // NullPointerException.
        customField.setDataType(field.getType().name());
        if (field.getDropdown())
        {
            IFieldDropdownManager dropDownManager = (IFieldDropdownManager) InjectionUtil.injectInstance(
                    "cms/FieldDropdownManager/local", IFieldDropdownManager.class);

            // For a dropdown field the default value holds a FieldDropdown id; it must parse as a
            // long, or new Long throws NumberFormatException. The dropdown's display value
            // replaces the id.
            FieldDropdown down = dropDownManager.findById(new Long(field.getDefaultValue()));
            customField.setDefaultValue(down.getValue());

        }
        else
        {
            customField.setDefaultValue(field.getDefaultValue());
        }
        customField.setMaximumLength(field.getMaxChars());
        customField.setMinimumLength(field.getMinChars());
        customField.setName(field.getName());
        customField.setRequired(field.getRequired());
        // Any other type leaves the display type unset, while dataType always carries the enum
        // name.
        switch (field.getType())
        {
        case TEXT:
            customField.setType("Text");
            break;
        case ALPHANUMERIC:
            customField.setType("Alphanumeric");
            break;
        case DATE:
            customField.setType("Date");
            break;
        case NUMBER:
            customField.setType("Number");
            break;
        case PERCENTAGE:
            customField.setType("Percentage");
            break;
        default:
            break;
        }

        customField.setOrder(field.getFieldOrder());
        // For example, idField 42 gives "customField/42".
        customField.setId("customField/" + field.getIdField());
        // Screen names without a case leave the target class unset; a null screen name throws
        // NullPointerException.
        switch (field.getScreenName())
        {
        case ASSET_ENHANCEMENT:
            customField.setTargetClass("assetEnhancement");
            break;
        case CONTRACT:
            customField.setTargetClass("contract");
            break;
        case COPYRIGHT_HOLDER:
            customField.setTargetClass("copyrightHolder");
            break;
        case DEAL:
            customField.setTargetClass("deal");
            break;
        case DISTRIBUTION:
            customField.setTargetClass("distributionManagement");
            break;
        case LICENSE:
            customField.setTargetClass("license");
            break;
        case STORAGE_METADATA:
            customField.setTargetClass("storageMetadata");
            break;
        default:
            break;
        }
        return customField;
    }
}
