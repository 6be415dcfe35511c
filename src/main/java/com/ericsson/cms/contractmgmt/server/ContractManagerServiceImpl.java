/*
 * Serves the contract manager console's remote calls by turning console model objects into
 * persistence entities and back. A typical call checks a permission, fetches the needed manager
 * through lookup, converts the rows with the toUi helpers and returns them, or copies the console
 * object onto a new or loaded entity and persists or merges it. The class keeps no instance state,
 * so managers are fetched again on every call. A null key on a console object always means create;
 * any other key loads the stored row and changes it. Validation failures from the managers go
 * through failure to become console validation errors, and a failed licence save also leaves its
 * messages in the HTTP session for getLicenseErrorsFromHttpSession to read back.
 */
package com.ericsson.cms.contractmgmt.server;

import com.ericsson.audit.AuditMessages;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.model.AuditReportResult;
import com.ericsson.cms.contractmgmt.client.model.ContactSearchResult;
import com.ericsson.cms.contractmgmt.client.model.ContractSearchResult;
import com.ericsson.cms.contractmgmt.client.model.CopyrightHolderSearchResult;
import com.ericsson.cms.contractmgmt.client.model.DealSearchResult;
import com.ericsson.cms.contractmgmt.client.model.LicenseSearchResult;
import com.ericsson.cms.contractmgmt.client.model.UiAsset;
import com.ericsson.cms.contractmgmt.client.model.UiAudit;
import com.ericsson.cms.contractmgmt.client.model.UiContact;
import com.ericsson.cms.contractmgmt.client.model.UiContactType;
import com.ericsson.cms.contractmgmt.client.model.UiContract;
import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.ericsson.cms.contractmgmt.client.model.UiDeal;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.tab.license.UiLicenseRecord;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.ejb.Audit;
import com.ericsson.ejb.Contact;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.License;
import com.ericsson.ejb.SmAssets;
import com.ericsson.ejb.SmAssetsId;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IAuditManager;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractManagerExpiryTimer;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILicenseTypeManager;
import com.ericsson.service.ISmAssetsManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Server side of the contract manager console (service/contract/contractManagerService): copyright
 * holders, contracts, deals, licences, their contacts and user-defined fields, titles bound to
 * licences, the audit trail and the expiry reminder schedule. Each call runs in one transaction.
 */
public class ContractManagerServiceImpl implements IContractManagerService, NeptuneRemoteService {

    /**
     * Used only by failure, which logs each validation failure at warn level before it is sent
     * back to the console.
     */
    private static final Logger logger = Logger.getLogger(ContractManagerServiceImpl.class);

    /**
     * Permission names passed to the authorization manager: VIEW for reads, CREATE for saves with
     * a null key, MODIFY for saves with a key and for title binding and the schedule, DELETE for
     * removals.
     */
    private static final String VIEW = "ContractManager_View";
    private static final String CREATE = "ContractManager_Create";
    private static final String MODIFY = "ContractManager_Modify";
    private static final String DELETE = "ContractManager_Delete";

    /** Session attribute prefix of the errors of the last failed save of a licence. */
    private static final String LICENSE_ERRORS_ATTRIBUTE = "contractManager.licenseErrors.";

    /** Screens whose user-defined fields belong to a licence. */
    private static final ScreenName[] LICENSE_SCREENS = { ScreenName.LICENSE, ScreenName.ASSET_ENHANCEMENT,
            ScreenName.PRICING, ScreenName.STORAGE_METADATA, ScreenName.DISTRIBUTION };

    /**
     * The remote dispatcher registers this service under the path returned here.
     */
    @Override
    public String getRelativePath() {
        return "service/contract/contractManagerService";
    }

    /**
     * Returns the runtime class rather than a fixed literal, so a subclass would be registered as
     * itself.
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Builds the injection name from the short manager name, so lookup("FieldManager",
     * IFieldManager.class) asks for "cms/FieldManager/local"; nothing is cached, so each call
     * resolves the manager again.
     */
    private static <T> T lookup(String name, Class<T> type) {
        return InjectionUtil.injectInstance("cms/" + name + "/local", type);
    }

    // ---------------------------------------------------------------- user-defined fields

    @Override
    @Transactional
    public List<UiUserDefinedField> getUserDefinedFields(String entityType) throws NeptuneException {
        // The permission is checked before any manager is fetched or any row is read.
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiUserDefinedField> result = new ArrayList<UiUserDefinedField>();
        // ScreenName.valueOf throws IllegalArgumentException for a name that is not a constant and
        // NullPointerException for null; the rows are requested by their fieldOrder property.
        for (Field field : lookup("FieldManager", IFieldManager.class).findByScreenName(ScreenName.valueOf(entityType),
                "fieldOrder", true)) {
            result.add(toUi(field));
        }
        return result;
    }

    /**
     * @return the fields of the screen whose dropdown flag is isDropDown and, when keyName is
     *         given, whose data type is named keyName
     */
    @Override
    @Transactional
    public List<UiUserDefinedField> getUserDefinedFields(String entityType, boolean isDropDown, String keyName)
            throws NeptuneException {
        // Has no permission check of its own; it relies on the VIEW check made by the one-argument
        // overload it calls.
        List<UiUserDefinedField> result = new ArrayList<UiUserDefinedField>();
        for (UiUserDefinedField field : getUserDefinedFields(entityType)) {
            // With keyName null only the dropdown flag filters; with a keyName, a field whose type
            // is null never matches, and a typed field matches only when its enum constant's name
            // equals keyName exactly.
            if (field.isDropDown() == isDropDown
                    && (keyName == null || (field.getType() != null && keyName.equals(field.getType().name())))) {
                result.add(field);
            }
        }
        return result;
    }

    @Override
    @Transactional
    public List<UiUserDefinedField> getLicenseUserDefinedFields() throws NeptuneException {
        List<UiUserDefinedField> result = new ArrayList<UiUserDefinedField>();
        // Results are appended screen by screen in LICENSE_SCREENS order, each screen already
        // sorted by field order, and VIEW is checked once per screen.
        for (ScreenName screen : LICENSE_SCREENS) {
            result.addAll(getUserDefinedFields(screen.name()));
        }
        return result;
    }

    @Override
    @Transactional
    public void saveUserDefinedField(UiUserDefinedField uiField) throws NeptuneException {
        // The same null-key test picks both the permission and, below, whether a new Field is
        // built or the stored one is loaded.
        NeptuneAuthorizationManager.isAuthorized(uiField.getKey() == null ? CREATE : MODIFY);
        IFieldManager fieldManager = lookup("FieldManager", IFieldManager.class);
        Field field = uiField.getKey() == null ? new Field() : fieldManager.findById(uiField.getKey());
        field.setName(uiField.getName());
        // Every property is overwritten from the console object, so a property the console leaves
        // null clears the stored value on an edit.
        field.setScreenName(ScreenName.valueOf(uiField.getScreenName()));
        field.setType(uiField.getType());
        field.setDropdown(uiField.isDropDown());
        field.setRequired(uiField.isRequired());
        field.setMinChars(uiField.getMinChars());
        field.setMaxChars(uiField.getMaxChars());
        field.setFieldOrder(uiField.getOrder());
        field.setDefaultValue(uiField.getDefaultValue());
        // persist inserts the new field and merge writes back the loaded one; a validation refusal
        // from the manager becomes a console validation error through failure.
        try {
            if (uiField.getKey() == null) {
                fieldManager.persist(field);
            } else {
                fieldManager.merge(field);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
    }

    @Override
    @Transactional
    public void deleteUserDefinedFields(List<UiUserDefinedField> userDefinedFieldList) throws NeptuneException {
        // DELETE is checked once for the whole list, before any row is touched.
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        IFieldManager fieldManager = lookup("FieldManager", IFieldManager.class);
        for (UiUserDefinedField uiField : userDefinedFieldList) {
            Field field = fieldManager.findById(uiField.getKey());
            // Keys with no stored field are skipped silently, so a list that names rows already
            // deleted still succeeds.
            if (field != null) {
                fieldManager.remove(field);
            }
        }
    }

    // ---------------------------------------------------------------- copyright holders

    @Override
    @Transactional
    public CopyrightHolderSearchResult getCopyrightHolderList(int startIndex, int pageSize, String sort,
            boolean isAscending) throws NeptuneException {
        // The page is read first and the count second, both inside the same transaction.
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        ICopyrightHolderManager manager = lookup("CopyrightHolderManager", ICopyrightHolderManager.class);
        CopyrightHolderSearchResult result = new CopyrightHolderSearchResult();
        for (CopyrightHolder holder : manager.getCopyrightHolders(startIndex, pageSize, sort, isAscending)) {
            result.getList().add(toUi(holder));
        }
        // The total is the count of all holders, not the page length, so the console can work out
        // how many pages exist; with 45 holders and a page of 20 starting at index 40, the list
        // holds 5 rows and the total is 45.
        result.setTotalCount(manager.count());
        return result;
    }

    @Override
    @Transactional
    public UiCopyrightHolder getCopyrightHolder(long id) {
        // Returns null rather than throwing when the id matches no holder.
        CopyrightHolder holder = lookup("CopyrightHolderManager", ICopyrightHolderManager.class).findById(id);
        return holder == null ? null : toUi(holder);
    }

    @Override
    @Transactional
    public Boolean saveCopyrightHolder(UiCopyrightHolder uiHolder) throws NeptuneException {
        // isNew decides the permission, whether a fresh entity is built or the stored one is
        // loaded, and whether persist or merge is called.
        boolean isNew = uiHolder.getKey() == null;
        NeptuneAuthorizationManager.isAuthorized(isNew ? CREATE : MODIFY);
        ICopyrightHolderManager manager = lookup("CopyrightHolderManager", ICopyrightHolderManager.class);
        CopyrightHolder holder = isNew ? new CopyrightHolder() : manager.findById(uiHolder.getKey());
        holder.setName(uiHolder.getName());
        holder.setExternalId(uiHolder.getExternalId());
        holder.setAddress(uiHolder.getAddress());
        holder.setAffiliation(uiHolder.getAffiliation());
        // Field values are merged into the holder's own value set before persist or merge, so they
        // are written in that same call; entries the console omits keep their stored values.
        setCustomFieldValues(holder.getCopyHolderCustomLicFieldValues(), uiHolder.getCustomFieldValues(), holder);
        try {
            if (isNew) {
                manager.persist(holder);
            } else {
                manager.merge(holder);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
        // Only TRUE is ever returned; every failure reaches the console as an exception instead.
        return Boolean.TRUE;
    }

    @Override
    @Transactional
    public Boolean deleteCopyrightHolders(List<UiCopyrightHolder> holderToDeleteList) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        ICopyrightHolderManager manager = lookup("CopyrightHolderManager", ICopyrightHolderManager.class);
        for (UiCopyrightHolder uiHolder : holderToDeleteList) {
            CopyrightHolder holder = manager.findById(uiHolder.getKey());
            // Keys with no stored holder are skipped rather than failing the batch.
            if (holder != null) {
                manager.remove(holder);
            }
        }
        return Boolean.TRUE;
    }

    // ---------------------------------------------------------------- contracts

    @Override
    @Transactional
    public ContractSearchResult getContractList(int startIndex, int pageSize, String sort, boolean isAscending)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IContractManager manager = lookup("ContractManager", IContractManager.class);
        ContractSearchResult result = new ContractSearchResult();
        for (Contract contract : manager.getContracts(startIndex, pageSize, sort, isAscending)) {
            result.getList().add(toUi(contract));
        }
        // As with holders, the total counts every contract, independent of the requested page.
        result.setTotalCount(manager.count());
        return result;
    }

    @Override
    @Transactional
    public List<UiContract> getCopyrightHolderContractList(Long copyrightHolderId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiContract> result = new ArrayList<UiContract>();
        // Not paged: every contract of the holder is converted and returned.
        for (Contract contract : lookup("ContractManager", IContractManager.class).findByCopyrightHolder(copyrightHolderId)) {
            result.add(toUi(contract));
        }
        return result;
    }

    @Override
    @Transactional
    public UiContract getContract(Long contractId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        Contract contract = lookup("ContractManager", IContractManager.class).findById(contractId);
        // A missing contract yields null, which the console must handle.
        return contract == null ? null : toUi(contract);
    }

    @Override
    @Transactional
    public Boolean saveContract(UiContract uiContract) throws NeptuneException {
        boolean isNew = uiContract.getKey() == null;
        NeptuneAuthorizationManager.isAuthorized(isNew ? CREATE : MODIFY);
        IContractManager manager = lookup("ContractManager", IContractManager.class);
        Contract contract = isNew ? new Contract() : manager.findById(uiContract.getKey());
        // Only a new contract gets a creation date and is set active; an edit keeps both stored
        // values whatever the console sends.
        if (isNew) {
            contract.setCreationDate(new Date());
            contract.setActive(true);
        }
        contract.setName(uiContract.getName());
        contract.setExternalId(uiContract.getExternalId());
        contract.setEffectiveDate(uiContract.getEffectiveDate());
        contract.setExpiryDate(uiContract.getExpiryDate());
        contract.setDealExpiryReminder(uiContract.getDealExpiryReminder());
        contract.setCopyrightHolder(uiContract.getCopyrightHolderId() == null ? null
                : lookup("CopyrightHolderManager", ICopyrightHolderManager.class).findById(uiContract.getCopyrightHolderId()));
        contract.setContractType(uiContract.getContractTypeId() == null ? null
                : lookup("ContractTypeManager", IContractTypeManager.class).findById(uiContract.getContractTypeId()));
        // Custom values are applied after the links are set and before the write, with the
        // contract as the back-reference for any new value.
        setCustomFieldValues(contract.getContractCustomLicFieldValues(), uiContract.getCustomFieldValues(), contract);
        try {
            if (isNew) {
                manager.persist(contract);
            } else {
                manager.merge(contract);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
        return Boolean.TRUE;
    }

    @Override
    @Transactional
    public Boolean deleteContracts(List<UiContract> contractsToDeleteList) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        IContractManager manager = lookup("ContractManager", IContractManager.class);
        for (UiContract uiContract : contractsToDeleteList) {
            // Missing keys are skipped, as for holders.
            Contract contract = manager.findById(uiContract.getKey());
            if (contract != null) {
                manager.remove(contract);
            }
        }
        return Boolean.TRUE;
    }

    // ---------------------------------------------------------------- deals

    @Override
    @Transactional
    public DealSearchResult getDealsList(int startIndex, int pageSize, String sort, boolean isAscending)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IDealManager manager = lookup("DealManager", IDealManager.class);
        DealSearchResult result = new DealSearchResult();
        for (Deal deal : manager.getDeals(startIndex, pageSize, sort, isAscending)) {
            result.getList().add(toUi(deal));
        }
        // The total counts every deal, not the page.
        result.setTotalCount(manager.count());
        return result;
    }

    @Override
    @Transactional
    public List<UiDeal> getContractDealsList(Long contractId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiDeal> result = new ArrayList<UiDeal>();
        // Not paged: every deal of the contract is converted.
        for (Deal deal : lookup("DealManager", IDealManager.class).findByContract(contractId)) {
            result.add(toUi(deal));
        }
        return result;
    }

    @Override
    @Transactional
    public UiDeal getDeal(Long dealId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        Deal deal = lookup("DealManager", IDealManager.class).findById(dealId);
        return deal == null ? null : toUi(deal);
    }

    @Override
    @Transactional
    public Boolean saveDeal(UiDeal uiDeal) throws NeptuneException {
        boolean isNew = uiDeal.getKey() == null;
        NeptuneAuthorizationManager.isAuthorized(isNew ? CREATE : MODIFY);
        IDealManager manager = lookup("DealManager", IDealManager.class);
        Deal deal = isNew ? new Deal() : manager.findById(uiDeal.getKey());
        // As with contracts, only a new deal is stamped with a creation date and set active.
        if (isNew) {
            deal.setCreationDate(new Date());
            deal.setActive(true);
        }
        deal.setName(uiDeal.getName());
        deal.setExternalId(uiDeal.getExternalId());
        deal.setEffectiveDate(uiDeal.getEffectiveDate());
        deal.setExpiryDate(uiDeal.getExpiryDate());
        deal.setLicenseExpiryReminder(uiDeal.getLicenseExpiryReminder());
        // A null contract id detaches the deal; otherwise the contract is looked up by id, and the
        // deal type link follows the same rule.
        deal.setContract(uiDeal.getContractId() == null ? null
                : lookup("ContractManager", IContractManager.class).findById(uiDeal.getContractId()));
        deal.setDealType(uiDeal.getDealTypeId() == null ? null
                : lookup("DealTypeManager", IDealTypeManager.class).findById(uiDeal.getDealTypeId()));
        setCustomFieldValues(deal.getDealCustomLicFieldValues(), uiDeal.getCustomFieldValues(), deal);
        try {
            if (isNew) {
                manager.persist(deal);
            } else {
                manager.merge(deal);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
        return Boolean.TRUE;
    }

    @Override
    @Transactional
    public Boolean deleteDeals(List<UiDeal> dealsToDeleteList) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        IDealManager manager = lookup("DealManager", IDealManager.class);
        for (UiDeal uiDeal : dealsToDeleteList) {
            Deal deal = manager.findById(uiDeal.getKey());
            if (deal != null) {
                manager.remove(deal);
            }
        }
        return Boolean.TRUE;
    }

    // ---------------------------------------------------------------- licences

    @Override
    @Transactional
    public LicenseSearchResult getLicenseList(int startIndex, int pageSize, String sort, boolean isAscending)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        ICMLicenseManager manager = lookup("CMLicenseManager", ICMLicenseManager.class);
        LicenseSearchResult result = new LicenseSearchResult();
        for (License license : manager.getLicenses(startIndex, pageSize, sort, isAscending)) {
            result.getList().add(toUi(license));
        }
        // The total counts every licence, not the page.
        result.setTotalCount(manager.count());
        return result;
    }

    @Override
    @Transactional
    public List<UiLicense> getDealsLicenseList(Long dealId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiLicense> result = new ArrayList<UiLicense>();
        // Not paged: every licence of the deal is converted, without its title ids.
        for (License license : lookup("CMLicenseManager", ICMLicenseManager.class).findByDealId(dealId)) {
            result.add(toUi(license));
        }
        return result;
    }

    @Override
    @Transactional
    public UiLicense getLicense(Long licenseId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        License license = lookup("CMLicenseManager", ICMLicenseManager.class).findById(licenseId);
        return license == null ? null : toUi(license);
    }

    /**
     * @return the licence with its titles and user-defined field values
     */
    @Override
    @Transactional
    public UiLicense getFullLicense(Long licenseId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        // The manager's getFullLicense is used here, unlike getLicense, so the licence arrives
        // with its bound titles.
        License license = lookup("CMLicenseManager", ICMLicenseManager.class).getFullLicense(licenseId);
        if (license == null) {
            return null;
        }
        UiLicense uiLicense = toUi(license);
        // A bound title's id is stored as text in SmAssetsId and is turned back into a Long for
        // the console; a title stored as "42" comes back as 42L.
        for (SmAssets asset : license.getSmAssets()) {
            uiLicense.getAssetIds().add(Long.valueOf(asset.getId().getIdAsset()));
        }
        return uiLicense;
    }

    /**
     * Saves the licence; when it fails validation, the messages are kept in the session for
     * getLicenseErrorsFromHttpSession and the call fails.
     */
    @Override
    @Transactional
    public void saveLicense(UiLicenseRecord record) throws NeptuneException {
        UiLicense uiLicense = record.getLicense();
        boolean isNew = uiLicense.getKey() == null;
        NeptuneAuthorizationManager.isAuthorized(isNew ? CREATE : MODIFY);
        ICMLicenseManager manager = lookup("CMLicenseManager", ICMLicenseManager.class);
        // An edit loads the full licence so the custom value set searched by setCustomFieldValues
        // holds every stored value.
        License license = isNew ? new License() : manager.getFullLicense(uiLicense.getKey());
        if (isNew) {
            // Unlike contracts and deals, only the creation date is forced on a new licence; the
            // active flag always comes from the console.
            license.setCreationDate(new Date());
        }
        license.setName(uiLicense.getName());
        license.setExternalId(uiLicense.getExternalId());
        license.setContentProvider(uiLicense.getContentProvider());
        license.setNotes(uiLicense.getNotes());
        license.setActive(uiLicense.isActive());
        license.setEffectiveDate(uiLicense.getEffectiveDate());
        license.setExpiryDate(uiLicense.getExpiryDate());
        license.setDeal(uiLicense.getDealId() == null ? null
                : lookup("DealManager", IDealManager.class).findById(uiLicense.getDealId()));
        license.setLicenseType(uiLicense.getLicenseTypeId() == null ? null
                : lookup("LicenseTypeManager", ILicenseTypeManager.class).findById(uiLicense.getLicenseTypeId()));
        // Custom values are merged into the licence's set before persist or merge, with the
        // licence as the back-reference for new values.
        setCustomFieldValues(license.getLicenseCustomLicFieldValues(), uiLicense.getCustomFieldValues(), license);
        // The session is fetched once, before the write, so the success and failure branches use
        // the same one; it is null when no request is bound to the thread.
        HttpSession session = getSession();
        try {
            if (isNew) {
                manager.persist(license);
            } else {
                manager.merge(license);
            }
            // After a successful save, errors kept from an earlier failed save of this licence are
            // dropped; after saving licence 17, the entry "contractManager.licenseErrors.17" is
            // removed.
            if (session != null && license.getIdLicense() != null) {
                session.removeAttribute(LICENSE_ERRORS_ATTRIBUTE + license.getIdLicense());
            }
        } catch (ContractManagerValidationException e) {
            // The messages are copied into a new list inside a map under the key "errors", the
            // shape getLicenseErrorsFromHttpSession hands back to the console.
            if (session != null) {
                Map<String, Object> errors = new HashMap<String, Object>();
                errors.put("errors", new ArrayList<String>(e.getValidationMessages()));
                // A failed edit of licence 17 is stored under "contractManager.licenseErrors.17";
                // a failed new licence, having no id yet, is stored under
                // "contractManager.licenseErrors.0".
                session.setAttribute(LICENSE_ERRORS_ATTRIBUTE + (isNew ? 0L : uiLicense.getKey()), errors);
            }
            // The call still fails after the messages are stored, so the console sees the error
            // and can also read the list from the session.
            throw failure(e);
        }
    }

    /**
     * @return the errors of the last failed save of the licence in this session (key "errors", a
     *         list of messages; licence id 0 for a new licence), or an empty map
     */
    @Override
    public Map<String, Object> getLicenseErrorsFromHttpSession(long licenseId) throws NeptuneException {
        // This read runs with neither a permission check nor a transaction.
        HttpSession session = getSession();
        @SuppressWarnings("unchecked")
        Map<String, Object> errors = session == null ? null
                : (Map<String, Object>) session.getAttribute(LICENSE_ERRORS_ATTRIBUTE + licenseId);
        // Returns the stored map itself, not a copy, or a new empty map when there is no request
        // or no entry for this id.
        return errors == null ? new HashMap<String, Object>() : errors;
    }

    @Override
    @Transactional
    public void deleteLicense(Long licenseId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        ICMLicenseManager manager = lookup("CMLicenseManager", ICMLicenseManager.class);
        // An id with no stored licence is ignored.
        License license = manager.findById(licenseId);
        if (license != null) {
            try {
                // The manager can refuse the removal with a validation exception, which reaches
                // the console as a validation error.
                manager.remove(license);
            } catch (ContractManagerValidationException e) {
                throw failure(e);
            }
        }
    }

    @Override
    @Transactional
    public void deleteLicenses(List<UiLicenseRecord> licenseList) throws NeptuneException {
        // Each deleteLicense call checks DELETE itself; the loop stops at the first failure,
        // leaving later records untried.
        for (UiLicenseRecord record : licenseList) {
            deleteLicense(record.getKey());
        }
    }

    @Override
    @Transactional
    public void addAssetsToLicense(long licenseId, List<Long> assetRefIds) throws NeptuneException {
        // Binding titles counts as a change to the licence, so MODIFY is checked, not CREATE.
        NeptuneAuthorizationManager.isAuthorized(MODIFY);
        try {
            // The manager does the binding; a validation refusal becomes a console validation
            // error.
            lookup("CMLicenseManager", ICMLicenseManager.class).addAssets(licenseId, assetRefIds);
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
    }

    @Override
    @Transactional
    public void removeAssetsFromLicense(long licenseId, List<Long> assetRefIds) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(MODIFY);
        ISmAssetsManager manager = lookup("SmAssetsManager", ISmAssetsManager.class);
        for (Long assetId : assetRefIds) {
            // A binding is keyed by the title id as text plus the licence id, so title 42 on
            // licence 7 is SmAssetsId("42", 7); bindings that do not exist are skipped.
            SmAssets asset = manager.findById(new SmAssetsId(assetId.toString(), licenseId));
            if (asset != null) {
                manager.remove(asset);
            }
        }
    }

    /**
     * @return a row per title id, with the licence's provider id where the title is bound to one
     */
    @Override
    @Transactional
    public List<UiAsset> getAssets(List<Long> assetRefIds) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        ISmAssetsManager manager = lookup("SmAssetsManager", ISmAssetsManager.class);
        List<UiAsset> result = new ArrayList<UiAsset>();
        // One row per given id, in input order; a repeated id gives a repeated row.
        for (Long assetId : assetRefIds) {
            UiAsset asset = new UiAsset();
            asset.setKey(assetId);
            // The provider id stays null for a title bound to no licence.
            License license = manager.getLicenseByAssetId(assetId);
            if (license != null) {
                asset.setProviderId(license.getContentProvider());
            }
            result.add(asset);
        }
        return result;
    }

    // ---------------------------------------------------------------- contacts

    @Override
    @Transactional
    public ContactSearchResult getCopyrightHolderContactList(Long copyrightHolderId, String sort, boolean isAscending)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        // The contact lists are not paged; the sort and direction go straight to the manager.
        return toContactResult(lookup("CopyHolderContactsManager", ICopyHolderContactsManager.class)
                .getCopyrightHoldersContacts(copyrightHolderId, sort, isAscending));
    }

    @Override
    @Transactional
    public ContactSearchResult getContractContactList(Long contractId, String sort, boolean isAscending)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        return toContactResult(lookup("ContractContactsManager", IContractContactsManager.class)
                .getContractContacts(contractId, sort, isAscending));
    }

    @Override
    @Transactional
    public ContactSearchResult getDealContactList(Long dealId, String sort, boolean isAscending) {
        // authorizeView is used because this method declares no checked exception, so a refused
        // permission surfaces as an unchecked SecurityException.
        authorizeView();
        return toContactResult(lookup("DealContactsManager", IDealContactsManager.class)
                .getDealContacts(dealId, sort, isAscending));
    }

    /**
     * @return the contact of any owner with this id (contact ids are unique over all owners)
     */
    @Override
    @Transactional
    public UiContact getContact(long id) {
        authorizeView();
        // The owners are tried in order holder, contract, deal, and the first contact found wins.
        Contact contact = lookup("CopyHolderContactsManager", ICopyHolderContactsManager.class).findById(id);
        if (contact == null) {
            contact = lookup("ContractContactsManager", IContractContactsManager.class).findById(id);
        }
        if (contact == null) {
            contact = lookup("DealContactsManager", IDealContactsManager.class).findById(id);
        }
        return contact == null ? null : toUi(contact);
    }

    /**
     * Adds a contact to the holder, contract or deal (key null) or changes an existing contact.
     */
    @Override
    @Transactional
    public Boolean saveContact(UiContact uiContact, UiContactType contactType, Long holderContractDealId)
            throws NeptuneException {
        boolean isNew = uiContact.getKey() == null;
        NeptuneAuthorizationManager.isAuthorized(isNew ? CREATE : MODIFY);
        try {
            // Switching on a null contactType throws NullPointerException before any branch runs.
            switch (contactType) {
            case COPYRIGHT_HOLDER: {
                ICopyHolderContactsManager manager = lookup("CopyHolderContactsManager", ICopyHolderContactsManager.class);
                CopyHolderContacts contact = isNew ? new CopyHolderContacts() : manager.findById(uiContact.getKey());
                // copy sets only the contact's own fields; the owner is set separately on the next
                // line.
                copy(uiContact, contact);
                // The owner is reset on every save, edits included, so an existing contact is
                // moved to whichever owner holderContractDealId names.
                contact.setCopyrightHolder(lookup("CopyrightHolderManager", ICopyrightHolderManager.class)
                        .findById(holderContractDealId));
                // persist for a new contact and merge for an edited one, as with the other
                // entities.
                if (isNew) { manager.persist(contact); } else { manager.merge(contact); }
                break;
            }
            case CONTRACT: {
                IContractContactsManager manager = lookup("ContractContactsManager", IContractContactsManager.class);
                ContractContacts contact = isNew ? new ContractContacts() : manager.findById(uiContact.getKey());
                copy(uiContact, contact);
                contact.setContract(lookup("ContractManager", IContractManager.class).findById(holderContractDealId));
                if (isNew) { manager.persist(contact); } else { manager.merge(contact); }
                break;
            }
            case DEAL: {
                IDealContactsManager manager = lookup("DealContactsManager", IDealContactsManager.class);
                DealContacts contact = isNew ? new DealContacts() : manager.findById(uiContact.getKey());
                copy(uiContact, contact);
                contact.setDeal(lookup("DealManager", IDealManager.class).findById(holderContractDealId));
                if (isNew) { manager.persist(contact); } else { manager.merge(contact); }
                break;
            }
            default:
                // Reached only for a contact type other than the three handled above.
                throw new NeptuneException("Unknown contact type " + contactType);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
        return Boolean.TRUE;
    }

    @Override
    @Transactional
    public Boolean deleteContacts(List<UiContact> list, UiContactType contactType, Long holderContractDealId)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        for (UiContact uiContact : list) {
            // One contactType applies to every contact in the list; each branch fetches its
            // manager again for each contact.
            switch (contactType) {
            case COPYRIGHT_HOLDER: {
                ICopyHolderContactsManager manager = lookup("CopyHolderContactsManager", ICopyHolderContactsManager.class);
                CopyHolderContacts contact = manager.findById(uiContact.getKey());
                if (contact != null) {
                    manager.remove(contact);
                }
                break;
            }
            case CONTRACT: {
                IContractContactsManager manager = lookup("ContractContactsManager", IContractContactsManager.class);
                ContractContacts contact = manager.findById(uiContact.getKey());
                if (contact != null) {
                    manager.remove(contact);
                }
                break;
            }
            case DEAL: {
                IDealContactsManager manager = lookup("DealContactsManager", IDealContactsManager.class);
                DealContacts contact = manager.findById(uiContact.getKey());
                if (contact != null) {
                    manager.remove(contact);
                }
                break;
            }
            default:
                throw new NeptuneException("Unknown contact type " + contactType);
            }
        }
        return Boolean.TRUE;
    }

    // ---------------------------------------------------------------- audit and schedule

    /**
     * @return one page of the audit rows matching the filter's type, action, user and date range,
     *         with their messages rendered
     */
    @Override
    @Transactional
    public AuditReportResult findAuditsByFilter(int startIndex, int pageSize, String sort, boolean isAscending,
            UiAudit searchFilter) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        // A null filter is replaced by a blank UiAudit, so each criterion takes that object's
        // default.
        UiAudit filter = searchFilter == null ? new UiAudit() : searchFilter;
        IAuditManager auditManager = lookup("AuditManager", IAuditManager.class);
        AuditReportResult result = new AuditReportResult();
        // The five filter criteria are passed in the same order to findAudits and to countAudits
        // below, so the total matches the rows being paged.
        for (Audit audit : auditManager.findAudits(startIndex, pageSize, sort, isAscending, filter.getAuditType(),
                filter.getAuditAction(), filter.getUserName(), filter.getFromDate(), filter.getToDate())) {
            UiAudit uiAudit = new UiAudit();
            uiAudit.setKey(audit.getIdAudit());
            // Stored audit messages are rendered through AuditMessages before they reach the
            // console.
            uiAudit.setMessage(AuditMessages.getMessageValueByPattern(audit.getAuditMessage()));
            uiAudit.setUserName(audit.getUserName());
            uiAudit.setAuditType(audit.getAuditType());
            uiAudit.setAuditAction(audit.getAuditAction());
            uiAudit.setCreateDate(audit.getCreateDate());
            result.getList().add(uiAudit);
        }
        // The total counts every audit that matches the filter, not only the rows on this page.
        result.setTotalCount(auditManager.countAudits(filter.getAuditType(), filter.getAuditAction(),
                filter.getUserName(), filter.getFromDate(), filter.getToDate()));
        return result;
    }

    /**
     * Creates, changes or (with a null schedule) deletes the expiry reminder job.
     */
    @Override
    public void saveSchedule(ScheduleInfo scheduleInfo) throws NeptuneException {
        // Runs without @Transactional, unlike the entity calls, and needs MODIFY.
        NeptuneAuthorizationManager.isAuthorized(MODIFY);
        // The console's schedule is converted to a scheduler rule before it reaches the timer
        // manager.
        lookup("EmailNotificationManager", IContractManagerExpiryTimer.class).createUpdateTimer(
                scheduleInfo == null ? null : new ScheduleConvertor().convertScheduleInfo(scheduleInfo));
    }

    @Override
    public ScheduleInfo getSchedule() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        // Reads back the rule of the current timer; with no timer the result is null.
        com.ericsson.cms.scheduler.entities.ScheduleRule rule = lookup("EmailNotificationManager",
                IContractManagerExpiryTimer.class).getTimerSchedule();
        // The stored rule is converted back into the console's schedule form.
        return rule == null ? null : new ScheduleConvertor().convertScheduleRule(rule);
    }

    // ---------------------------------------------------------------- conversions

    private static void authorizeView() {
        // Needed by calls whose signatures declare no checked exception; a refused VIEW is
        // rethrown as SecurityException, keeping the message and cause.
        try {
            NeptuneAuthorizationManager.isAuthorized(VIEW);
        } catch (NeptuneException e) {
            throw new SecurityException(e.getMessage(), e);
        }
    }

    private static HttpSession getSession() {
        // The dispatcher exposes the current request; outside a request there is none, and both
        // callers handle a null session.
        HttpServletRequest request = NeptuneRemoteServiceDispatcher.getRequest();
        // The servlet API's no-argument getSession creates a session when the request has none.
        return request == null ? null : request.getSession();
    }

    private static UiUserDefinedField toUi(Field field) {
        // A field with no screen is passed on as a null screen name rather than failing.
        UiUserDefinedField uiField = new UiUserDefinedField(field.getScreenName() == null ? null : field.getScreenName().name());
        uiField.setKey(field.getIdField());
        uiField.setName(field.getName());
        uiField.setType(field.getType());
        // A null dropdown flag counts as false, so isDropDown filtering treats it as a plain
        // field.
        uiField.setDropDown(Boolean.TRUE.equals(field.getDropdown()));
        uiField.setRequired(field.getRequired());
        uiField.setMinChars(field.getMinChars());
        uiField.setMaxChars(field.getMaxChars());
        uiField.setOrder(field.getFieldOrder());
        uiField.setDefaultValue(field.getDefaultValue());
        return uiField;
    }

    private static UiCopyrightHolder toUi(CopyrightHolder holder) {
        UiCopyrightHolder uiHolder = new UiCopyrightHolder();
        uiHolder.setKey(holder.getIdCopyrightHolder());
        uiHolder.setName(holder.getName());
        uiHolder.setExternalId(holder.getExternalId());
        uiHolder.setAddress(holder.getAddress());
        uiHolder.setAffiliation(holder.getAffiliation());
        // The custom values are flattened to a field id to value map for the console.
        uiHolder.setCustomFieldValues(toMap(holder.getCopyHolderCustomLicFieldValues()));
        return uiHolder;
    }

    private static UiContract toUi(Contract contract) {
        UiContract uiContract = new UiContract();
        uiContract.setKey(contract.getIdContract());
        uiContract.setName(contract.getName());
        uiContract.setExternalId(contract.getExternalId());
        // The holder's name is copied as well as its id, so the console can show it without a
        // second call; deals and licences do the same for their contract and deal.
        if (contract.getCopyrightHolder() != null) {
            uiContract.setCopyrightHolderId(contract.getCopyrightHolder().getIdCopyrightHolder());
            uiContract.setCopyrightHolderName(contract.getCopyrightHolder().getName());
        }
        if (contract.getContractType() != null) {
            // Only the type's id is sent; the console resolves the name.
            uiContract.setContractTypeId(contract.getContractType().getIdType());
        }
        uiContract.setCreationDate(contract.getCreationDate());
        uiContract.setEffectiveDate(contract.getEffectiveDate());
        uiContract.setExpiryDate(contract.getExpiryDate());
        uiContract.setDealExpiryReminder(contract.getDealExpiryReminder());
        uiContract.setCustomFieldValues(toMap(contract.getContractCustomLicFieldValues()));
        return uiContract;
    }

    private static UiDeal toUi(Deal deal) {
        UiDeal uiDeal = new UiDeal();
        uiDeal.setKey(deal.getIdDeal());
        uiDeal.setName(deal.getName());
        uiDeal.setExternalId(deal.getExternalId());
        if (deal.getContract() != null) {
            uiDeal.setContractId(deal.getContract().getIdContract());
            uiDeal.setContractName(deal.getContract().getName());
        }
        if (deal.getDealType() != null) {
            uiDeal.setDealTypeId(deal.getDealType().getIdType());
        }
        uiDeal.setCreationDate(deal.getCreationDate());
        uiDeal.setEffectiveDate(deal.getEffectiveDate());
        uiDeal.setExpiryDate(deal.getExpiryDate());
        uiDeal.setLicenseExpiryReminder(deal.getLicenseExpiryReminder());
        uiDeal.setCustomFieldValues(toMap(deal.getDealCustomLicFieldValues()));
        return uiDeal;
    }

    private static UiLicense toUi(License license) {
        UiLicense uiLicense = new UiLicense();
        uiLicense.setKey(license.getIdLicense());
        uiLicense.setName(license.getName());
        uiLicense.setExternalId(license.getExternalId());
        // A licence with no deal leaves both deal fields unset.
        if (license.getDeal() != null) {
            uiLicense.setDealId(license.getDeal().getIdDeal());
            uiLicense.setDealName(license.getDeal().getName());
        }
        if (license.getLicenseType() != null) {
            uiLicense.setLicenseTypeId(license.getLicenseType().getIdType());
        }
        uiLicense.setContentProvider(license.getContentProvider());
        uiLicense.setNotes(license.getNotes());
        // The stored active flag is passed through as is.
        uiLicense.setActive(license.getActive());
        uiLicense.setCreationDate(license.getCreationDate());
        uiLicense.setEffectiveDate(license.getEffectiveDate());
        uiLicense.setExpiryDate(license.getExpiryDate());
        uiLicense.setCustomFieldValues(toMap(license.getLicenseCustomLicFieldValues()));
        return uiLicense;
    }

    private static UiContact toUi(Contact contact) {
        UiContact uiContact = new UiContact();
        // The same mapping serves holder, contract and deal contacts, since all three are handled
        // as Contact.
        uiContact.setKey(contact.getIdContact());
        uiContact.setName(contact.getName());
        uiContact.setEmail(contact.getEmail());
        uiContact.setPhoneMobile(contact.getMobile());
        uiContact.setPhoneOffice(contact.getOffice());
        uiContact.setPhoneWork(contact.getWork());
        uiContact.setNotify(contact.getNotify());
        return uiContact;
    }

    private static void copy(UiContact uiContact, Contact contact) {
        // Only the contact's own fields are copied; the key and the owner are never touched here.
        contact.setName(uiContact.getName());
        contact.setEmail(uiContact.getEmail());
        contact.setMobile(uiContact.getPhoneMobile());
        contact.setOffice(uiContact.getPhoneOffice());
        contact.setWork(uiContact.getPhoneWork());
        contact.setNotify(uiContact.isNotify());
    }

    private static ContactSearchResult toContactResult(List<? extends Contact> contacts) {
        ContactSearchResult result = new ContactSearchResult();
        for (Contact contact : contacts) {
            result.getList().add(toUi(contact));
        }
        // The total is just the list size, because the contact lists are not paged.
        result.setTotalCount(contacts.size());
        return result;
    }

    /**
     * @return the values by the id of their field
     */
    private static Map<Long, String> toMap(Set<CustomLicFieldValue> values) {
        // The map is keyed by field id; an empty set gives an empty map.
        Map<Long, String> map = new HashMap<Long, String>();
        for (CustomLicFieldValue value : values) {
            // If two values share a field id, the later one in the set's iteration order replaces
            // the earlier.
            map.put(value.getField().getIdField(), value.getValue());
        }
        return map;
    }

    /**
     * Sets the owner's value of each field given, adding the values it lacks; values of fields
     * not given stay as they are.
     */
    private static void setCustomFieldValues(Set<CustomLicFieldValue> values, Map<Long, String> given, Object owner) {
        // A null map leaves the stored values untouched; an empty map has the same effect, since
        // nothing can be removed here.
        if (given == null) {
            return;
        }
        IFieldManager fieldManager = lookup("FieldManager", IFieldManager.class);
        for (Map.Entry<Long, String> entry : given.entrySet()) {
            CustomLicFieldValue target = null;
            // A linear search of the owner's values for one with the same field id; with values
            // for fields 3 and 5 and a given map of {5: "x", 8: "y"}, field 5 is updated, field 8
            // is created and field 3 stays as it was.
            for (CustomLicFieldValue value : values) {
                if (value.getField().getIdField().equals(entry.getKey())) {
                    target = value;
                    break;
                }
            }
            if (target == null) {
                // A value for a field the owner lacks is built on that field, looked up by its id.
                target = new CustomLicFieldValue(fieldManager.findById(entry.getKey()));
                // The new value is linked back to its owner by the owner's concrete type before it
                // is added to the set.
                if (owner instanceof CopyrightHolder) {
                    target.setCopyrightHolder((CopyrightHolder) owner);
                } else if (owner instanceof Contract) {
                    target.setContract((Contract) owner);
                } else if (owner instanceof Deal) {
                    target.setDeal((Deal) owner);
                } else if (owner instanceof License) {
                    target.setLicense((License) owner);
                }
                values.add(target);
            }
            // A null in the given map stores null as the value rather than removing the entry.
            target.setValue(entry.getValue());
        }
    }

    /**
     * @return the validation messages, for the console to list them
     */
    private static NeptuneException failure(ContractManagerValidationException e) {
        // Only the exception message is logged, not the stack trace.
        logger.warn("contract manager validation failed: " + e.getMessage());
        List<String> messages = e.getValidationMessages();
        // When the exception carries no messages, its own message becomes the single entry; an
        // empty list with message "m" becomes ["m"]. The exception is returned rather than thrown
        // so callers write "throw failure(e)" and the compiler sees that branch end.
        return new ValidationException(messages == null || messages.isEmpty() ? Collections.singletonList(e.getMessage())
                : messages);
    }
}
