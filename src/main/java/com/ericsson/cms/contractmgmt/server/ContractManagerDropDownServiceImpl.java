/*
 * Serves the contract manager's dropdown and configuration lists over RPC. Most data methods first
 * check a permission, then fetch a manager by its local name through lookup, and convert stored
 * entities to or from the client's key-name, currency, platform and device models. Some reads sort
 * by name or return one page with a total count. Saves treat a null key as a new value to persist
 * and any other key as an existing value to merge, and deletes skip keys that no longer resolve.
 * Validation failures from the managers are turned by failure into a ValidationException carrying
 * the messages the client lists.
 */
package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.model.UiContentProvider;
import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiDeliveryLocation;
import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiDevices;
import com.ericsson.cms.contractmgmt.client.model.UiDistributionListValues;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.model.UiPlatform;
import com.ericsson.cms.contractmgmt.client.model.UiPlatforms;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.ejb.Contract;
import com.ericsson.ejb.ContractType;
import com.ericsson.ejb.CopyrightHolder;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.Deal;
import com.ericsson.ejb.DealType;
import com.ericsson.ejb.DeliveryMethod;
import com.ericsson.ejb.Device;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.Language;
import com.ericsson.ejb.LicenseType;
import com.ericsson.ejb.Media;
import com.ericsson.ejb.MetaFormat;
import com.ericsson.ejb.Ownership;
import com.ericsson.ejb.Platform;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractManager;
import com.ericsson.service.IContractTypeManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IDealTypeManager;
import com.ericsson.service.IDeliveryMethodManager;
import com.ericsson.service.IDeviceManager;
import com.ericsson.service.IFieldDropdownManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.IFrequencyManager;
import com.ericsson.service.ILanguageManager;
import com.ericsson.service.ILicenseTypeManager;
import com.ericsson.service.IMediaManager;
import com.ericsson.service.IMetaFormatManager;
import com.ericsson.service.IOwnershipManager;
import com.ericsson.service.IPlatformManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Server side of the contract manager's dropdown and configuration lists
 * (service/contract/contractManagerDropDownService).
 */
public class ContractManagerDropDownServiceImpl implements IContractManagerDropDownService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(ContractManagerDropDownServiceImpl.class);

    /**
     * Permission names checked before the calls: VIEW for reads, CREATE when a saved value has no
     * key, MODIFY when it has one, and DELETE for removals.
     */
    private static final String VIEW = "ContractManager_View";
    private static final String CREATE = "ContractManager_Create";
    private static final String MODIFY = "ContractManager_Modify";
    private static final String DELETE = "ContractManager_Delete";

    @Override
    public String getRelativePath() {
        // Relative path the service is registered under.
        return "service/contract/contractManagerDropDownService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Fetches a manager by its local name: lookup("DealManager", IDealManager.class) asks for
     * "cms/DealManager/local".
     */
    private static <T> T lookup(String name, Class<T> type) {
        return InjectionUtil.injectInstance("cms/" + name + "/local", type);
    }

    private static UiKeyName keyName(Long key, String name) {
        return new UiKeyName(key, name);
    }

    @Override
    public List<UiKeyName> getCopyrightHolderKeyNameList() throws NeptuneException {
        // The view permission is checked before any data is read.
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiKeyName> result = new ArrayList<UiKeyName>();
        for (CopyrightHolder holder : lookup("CopyrightHolderManager", ICopyrightHolderManager.class).getAllCopyrightHolders()) {
            result.add(keyName(holder.getIdCopyrightHolder(), holder.getName()));
        }
        // Returned in case-insensitive name order.
        return sortByName(result);
    }

    /**
     * @param copyrightHolderId the holder whose contracts are listed; null lists every contract
     */
    @Override
    public List<UiKeyName> getContractKeyNameList(Long copyrightHolderId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IContractManager contractManager = lookup("ContractManager", IContractManager.class);
        // A null holder id lists every contract; otherwise only that holder's contracts are
        // listed.
        List<Contract> contracts = copyrightHolderId == null ? contractManager.getAllContracts()
                : contractManager.findByCopyrightHolder(copyrightHolderId);
        List<UiKeyName> result = new ArrayList<UiKeyName>();
        for (Contract contract : contracts) {
            result.add(keyName(contract.getIdContract(), contract.getName()));
        }
        return sortByName(result);
    }

    /**
     * @param contractId the contract whose deals are listed; null lists every deal
     */
    @Override
    public List<UiKeyName> getDealKeyNameList(Long contractId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IDealManager dealManager = lookup("DealManager", IDealManager.class);
        // A null contract id lists every deal; otherwise only that contract's deals are listed.
        List<Deal> deals = contractId == null ? dealManager.getAllDeals() : dealManager.findByContract(contractId);
        List<UiKeyName> result = new ArrayList<UiKeyName>();
        for (Deal deal : deals) {
            result.add(keyName(deal.getIdDeal(), deal.getName()));
        }
        return sortByName(result);
    }

    @Override
    public UiDistributionListValues getDistributionListValues() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        UiDistributionListValues values = new UiDistributionListValues();
        // Each of the three lists comes from getGenericList, so each is sorted by name.
        values.setDeliveryMethods(getGenericList(ConfigurableFieldTypeEnum.DeliveryMethod));
        values.setMediaTypes(getGenericList(ConfigurableFieldTypeEnum.MediaType));
        values.setOwnerships(getGenericList(ConfigurableFieldTypeEnum.Ownership));
        return values;
    }

    /**
     * @return the data types of a user-defined field, keyed by their ordinal
     */
    @Override
    public List<UiKeyName> getFieldTypeKeyNameList() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiKeyName> result = new ArrayList<UiKeyName>();
        for (FieldType type : FieldType.values()) {
            // The key is the constant's ordinal and the name is the constant's name, so the first
            // constant gives key 0. The list keeps the enum's order and is not sorted.
            result.add(keyName((long) type.ordinal(), type.name()));
        }
        return result;
    }

    @Override
    public List<UiKeyName> getDropDownKeyNameList(Long fieldId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiKeyName> result = new ArrayList<UiKeyName>();
        // Values of one user-defined dropdown field, in the order the manager returns them.
        for (FieldDropdown dropdown : lookup("FieldDropdownManager", IFieldDropdownManager.class).findByFieldId(fieldId)) {
            result.add(keyName(dropdown.getIdFieldDropdown(), dropdown.getValue()));
        }
        return result;
    }

    /**
     * Adds a value to the dropdown field (key null) or renames an existing value.
     */
    @Override
    public void saveCustomDropDownKeyName(UiKeyName keyName, Long fieldId) throws NeptuneException {
        // A null key means a new value, which needs the create permission; renaming an existing
        // value needs modify.
        NeptuneAuthorizationManager.isAuthorized(keyName.getKey() == null ? CREATE : MODIFY);
        IFieldDropdownManager dropdownManager = lookup("FieldDropdownManager", IFieldDropdownManager.class);
        try {
            if (keyName.getKey() == null) {
                FieldDropdown dropdown = new FieldDropdown();
                // A new value is attached to the field found by fieldId.
                dropdown.setField(lookup("FieldManager", IFieldManager.class).findById(fieldId));
                dropdown.setValue(keyName.getName());
                dropdownManager.persist(dropdown);
            } else {
                // An existing value is found by its key, and only its text changes.
                FieldDropdown dropdown = dropdownManager.findById(keyName.getKey());
                dropdown.setValue(keyName.getName());
                dropdownManager.merge(dropdown);
            }
        } catch (ContractManagerValidationException e) {
            // Turned into a ValidationException so the client can list the messages.
            throw failure(e);
        }
    }

    @Override
    public void saveCustomDropDownKeyList(List<UiKeyName> keyNameList, Long fieldId) throws NeptuneException {
        // Each value goes through saveCustomDropDownKeyName, which checks its own permission. An
        // exception stops the loop, and the later values are not saved.
        for (UiKeyName keyName : keyNameList) {
            saveCustomDropDownKeyName(keyName, fieldId);
        }
    }

    @Override
    public void deleteCustomDropDownKeyNames(List<UiKeyName> keyNameList) throws NeptuneException {
        // The delete permission is checked once for the whole list.
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        IFieldDropdownManager dropdownManager = lookup("FieldDropdownManager", IFieldDropdownManager.class);
        try {
            for (UiKeyName keyName : keyNameList) {
                FieldDropdown dropdown = dropdownManager.findById(keyName.getKey());
                // A key that no longer resolves is skipped rather than failing the call.
                if (dropdown != null) {
                    dropdownManager.remove(dropdown);
                }
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
    }

    /**
     * @return the distribution sites, where a licence's terms can apply
     */
    @Override
    public List<UiDeliveryLocation> getDeliveryLocationList() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiDeliveryLocation> result = new ArrayList<UiDeliveryLocation>();
        for (Site site : lookup("SiteManager", ISiteManager.class).getAllDistributionSites()) {
            UiDeliveryLocation location = new UiDeliveryLocation();
            // The site id becomes the location's key as a long.
            location.setKey(site.getId().longValue());
            location.setName(site.getName());
            result.add(location);
        }
        return result;
    }

    @Override
    public List<UiPlatform> getPlatformList() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiPlatform> result = new ArrayList<UiPlatform>();
        // All platforms, unpaged and in the manager's order.
        for (Platform platform : lookup("PlatformManager", IPlatformManager.class).getAllPlatforms()) {
            result.add(toUiPlatform(platform));
        }
        return result;
    }

    @Override
    public UiPlatforms getPlatforms(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IPlatformManager platformManager = lookup("PlatformManager", IPlatformManager.class);
        UiPlatforms page = new UiPlatforms();
        for (Platform platform : platformManager.getPlatforms(startIndex, pageSize, sort, isAscending)) {
            page.getList().add(toUiPlatform(platform));
        }
        // The total is the count of all platforms, which the client needs to page through them; it
        // does not depend on this page.
        page.setTotalCount(platformManager.count());
        return page;
    }

    @Override
    public UiDevices getDevices(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IDeviceManager deviceManager = lookup("DeviceManager", IDeviceManager.class);
        UiDevices page = new UiDevices();
        for (Device device : deviceManager.getDevices(startIndex, pageSize, sort, isAscending)) {
            page.getList().add(toUiDevice(device));
        }
        page.setTotalCount(deviceManager.count());
        return page;
    }

    /**
     * Adds a device to its platform (key null) or changes an existing one.
     */
    @Override
    public void saveDevice(UiDevice uiDevice) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(uiDevice.getKey() == null ? CREATE : MODIFY);
        IDeviceManager deviceManager = lookup("DeviceManager", IDeviceManager.class);
        // A null key builds a new device; otherwise the stored device is loaded and overwritten.
        Device device = uiDevice.getKey() == null ? new Device() : deviceManager.findById(uiDevice.getKey());
        device.setDeviceName(uiDevice.getName());
        // The device is placed in the platform identified by platformId, whether it is new or
        // existing.
        device.setPlatform(lookup("PlatformManager", IPlatformManager.class).findById(uiDevice.getPlatformId()));
        try {
            if (uiDevice.getKey() == null) {
                deviceManager.persist(device);
            } else {
                deviceManager.merge(device);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
    }

    @Override
    public void saveDeviceList(List<UiDevice> deviceList) throws NeptuneException {
        for (UiDevice device : deviceList) {
            saveDevice(device);
        }
    }

    @Override
    public void deleteDevices(List<UiDevice> deviceList) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        IDeviceManager deviceManager = lookup("DeviceManager", IDeviceManager.class);
        for (UiDevice uiDevice : deviceList) {
            // Devices that are already gone are skipped.
            Device device = deviceManager.findById(uiDevice.getKey());
            if (device != null) {
                deviceManager.remove(device);
            }
        }
    }

    /**
     * @return the devices of the given platforms
     */
    @Override
    public List<UiDevice> getDeviceList(List<UiPlatform> highestDepthNodes) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        IDeviceManager deviceManager = lookup("DeviceManager", IDeviceManager.class);
        List<UiDevice> result = new ArrayList<UiDevice>();
        // Devices are gathered platform by platform, in the order the platforms are given.
        for (UiPlatform platform : highestDepthNodes) {
            for (Device device : deviceManager.findByPlatform(platform.getKey())) {
                result.add(toUiDevice(device));
            }
        }
        return result;
    }

    @Override
    public UiKeyNames getGenericDropDownKeyNameList(int startIndex, int pageSize, String sort, boolean isAscending,
            ConfigurableFieldTypeEnum fieldTypeEnum) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        // The list is already sorted by name, so a descending request only reverses it.
        List<UiKeyName> all = getGenericList(fieldTypeEnum);
        if (!isAscending) {
            Collections.reverse(all);
        }
        UiKeyNames page = new UiKeyNames();
        // Clamps the start into the list and takes pageSize values from there, or all remaining
        // values when pageSize is 0 or less. With 25 values, startIndex 20 and pageSize 10 give
        // from 20 and to 25, so 5 values. startIndex 30 gives an empty page, and startIndex 0 with
        // pageSize 0, as the configuration view sends, gives all 25. The total is always the full
        // size.
        int from = Math.max(0, Math.min(startIndex, all.size()));
        int to = pageSize <= 0 ? all.size() : Math.min(all.size(), from + pageSize);
        page.getList().addAll(all.subList(from, to));
        page.setTotalCount(all.size());
        return page;
    }

    /**
     * Adds a value to the list of that kind (key null) or renames an existing value.
     */
    @Override
    public void saveGenericDropDownKeyName(UiKeyName keyName, ConfigurableFieldTypeEnum fieldTypeEnum) throws NeptuneException {
        // A null key means a value to create, which needs the create permission; an existing key
        // needs modify.
        boolean isNew = keyName.getKey() == null;
        NeptuneAuthorizationManager.isAuthorized(isNew ? CREATE : MODIFY);
        String name = keyName.getName();
        try {
            // Each list kind has its own manager and entity, and the name goes into a different
            // property per entity. The contract, deal and licence types store it in type,
            // platforms and frequencies in description, and the rest in a property named after the
            // entity. A new value is persisted; an existing one is loaded by key and merged.
            switch (fieldTypeEnum) {
            case ContractType: {
                IContractTypeManager manager = lookup("ContractTypeManager", IContractTypeManager.class);
                ContractType value = isNew ? new ContractType() : manager.findById(keyName.getKey());
                value.setType(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case DealType: {
                IDealTypeManager manager = lookup("DealTypeManager", IDealTypeManager.class);
                DealType value = isNew ? new DealType() : manager.findById(keyName.getKey());
                value.setType(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case LicenseType: {
                ILicenseTypeManager manager = lookup("LicenseTypeManager", ILicenseTypeManager.class);
                LicenseType value = isNew ? new LicenseType() : manager.findById(keyName.getKey());
                value.setType(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case Platform: {
                IPlatformManager manager = lookup("PlatformManager", IPlatformManager.class);
                Platform value = isNew ? new Platform() : manager.findById(keyName.getKey());
                value.setDescription(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case DeliveryMethod: {
                IDeliveryMethodManager manager = lookup("DeliveryMethodManager", IDeliveryMethodManager.class);
                DeliveryMethod value = isNew ? new DeliveryMethod() : manager.findById(keyName.getKey());
                value.setDeliveryMethod(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case MediaType: {
                IMediaManager manager = lookup("MediaManager", IMediaManager.class);
                Media value = isNew ? new Media() : manager.findById(keyName.getKey());
                value.setMediaType(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case Ownership: {
                IOwnershipManager manager = lookup("OwnershipManager", IOwnershipManager.class);
                Ownership value = isNew ? new Ownership() : manager.findById(keyName.getKey());
                value.setOwnership(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case MetaFormat: {
                IMetaFormatManager manager = lookup("MetaFormatManager", IMetaFormatManager.class);
                MetaFormat value = isNew ? new MetaFormat() : manager.findById(keyName.getKey());
                value.setMetaFormat(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case Frequency: {
                IFrequencyManager manager = lookup("FrequencyManager", IFrequencyManager.class);
                Frequency value = isNew ? new Frequency() : manager.findById(keyName.getKey());
                value.setDescription(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            case Language: {
                ILanguageManager manager = lookup("LanguageManager", ILanguageManager.class);
                Language value = isNew ? new Language() : manager.findById(keyName.getKey());
                value.setLanguage(name);
                if (isNew) { manager.persist(value); } else { manager.merge(value); }
                break;
            }
            default:
                // Currency, and any other kind outside the generic lists, is refused.
                throw new NeptuneException(fieldTypeEnum + " is not a generic list");
            }
        } catch (ContractManagerValidationException e) {
            // Validation failures from persist or merge reach the client as a list of messages.
            throw failure(e);
        }
    }

    @Override
    public void saveGenericDropDownKeyList(List<UiKeyName> keyNameList, ConfigurableFieldTypeEnum fieldTypeEnum)
            throws NeptuneException {
        // Each value is saved by its own call; an exception stops the loop, leaving the later
        // values unsaved.
        for (UiKeyName keyName : keyNameList) {
            saveGenericDropDownKeyName(keyName, fieldTypeEnum);
        }
    }

    @Override
    public void deleteGenericDropDownKeyNames(List<UiKeyName> keyNameList, ConfigurableFieldTypeEnum fieldTypeEnum)
            throws NeptuneException {
        // One delete permission check covers the whole list.
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        for (UiKeyName keyName : keyNameList) {
            // Keys come from stored values; the configuration view puts only rows that have a key
            // into this list.
            long key = keyName.getKey();
            switch (fieldTypeEnum) {
            case ContractType: {
                IContractTypeManager manager = lookup("ContractTypeManager", IContractTypeManager.class);
                ContractType value = manager.findById(key);
                // These three managers report a refused removal by returning false. The call then
                // stops with an "is in use" message naming the value, and values after it in the
                // list are not deleted.
                if (value != null && !manager.remove(value)) {
                    throw new NeptuneException(keyName.getName() + " is in use");
                }
                break;
            }
            case DealType: {
                IDealTypeManager manager = lookup("DealTypeManager", IDealTypeManager.class);
                DealType value = manager.findById(key);
                if (value != null && !manager.remove(value)) {
                    throw new NeptuneException(keyName.getName() + " is in use");
                }
                break;
            }
            case LicenseType: {
                ILicenseTypeManager manager = lookup("LicenseTypeManager", ILicenseTypeManager.class);
                LicenseType value = manager.findById(key);
                if (value != null && !manager.remove(value)) {
                    throw new NeptuneException(keyName.getName() + " is in use");
                }
                break;
            }
            case Platform: {
                IPlatformManager manager = lookup("PlatformManager", IPlatformManager.class);
                Platform value = manager.findById(key);
                if (value != null) {
                    manager.remove(value);
                }
                break;
            }
            case DeliveryMethod: {
                IDeliveryMethodManager manager = lookup("DeliveryMethodManager", IDeliveryMethodManager.class);
                DeliveryMethod value = manager.findById(key);
                if (value != null) {
                    manager.remove(value);
                }
                break;
            }
            case MediaType: {
                IMediaManager manager = lookup("MediaManager", IMediaManager.class);
                Media value = manager.findById(key);
                if (value != null) {
                    manager.remove(value);
                }
                break;
            }
            case Ownership: {
                IOwnershipManager manager = lookup("OwnershipManager", IOwnershipManager.class);
                Ownership value = manager.findById(key);
                if (value != null) {
                    manager.remove(value);
                }
                break;
            }
            case MetaFormat: {
                IMetaFormatManager manager = lookup("MetaFormatManager", IMetaFormatManager.class);
                MetaFormat value = manager.findById(key);
                if (value != null) {
                    manager.remove(value);
                }
                break;
            }
            case Frequency: {
                IFrequencyManager manager = lookup("FrequencyManager", IFrequencyManager.class);
                Frequency value = manager.findById(key);
                if (value != null) {
                    // A frequency's removal can fail validation; its messages are passed on the
                    // same way as on save.
                    try {
                        manager.remove(value);
                    } catch (ContractManagerValidationException e) {
                        throw failure(e);
                    }
                }
                break;
            }
            case Language: {
                ILanguageManager manager = lookup("LanguageManager", ILanguageManager.class);
                Language value = manager.findById(key);
                if (value != null) {
                    manager.remove(value);
                }
                break;
            }
            default:
                // Kinds outside the generic lists are refused here as on save.
                throw new NeptuneException(fieldTypeEnum + " is not a generic list");
            }
        }
    }

    @Override
    public List<UiCurrency> getCurrencies() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        List<UiCurrency> result = new ArrayList<UiCurrency>();
        // Currencies come in the manager's order, with name and symbol copied as they are.
        for (Currency currency : lookup("CurrencyManager", ICurrencyManager.class).getAllCurrencies()) {
            UiCurrency uiCurrency = new UiCurrency();
            uiCurrency.setKey(currency.getIdCurrency());
            uiCurrency.setName(currency.getName());
            uiCurrency.setSymbol(currency.getSymbol());
            result.add(uiCurrency);
        }
        return result;
    }

    /**
     * Adds a currency (key null) or changes an existing one.
     */
    @Override
    public void saveCurrency(UiCurrency uiCurrency) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(uiCurrency.getKey() == null ? CREATE : MODIFY);
        ICurrencyManager currencyManager = lookup("CurrencyManager", ICurrencyManager.class);
        // A null key builds a new currency; otherwise the stored one is loaded, and both its name
        // and symbol are overwritten.
        Currency currency = uiCurrency.getKey() == null ? new Currency() : currencyManager.findById(uiCurrency.getKey());
        currency.setName(uiCurrency.getName());
        currency.setSymbol(uiCurrency.getSymbol());
        try {
            if (uiCurrency.getKey() == null) {
                currencyManager.persist(currency);
            } else {
                currencyManager.merge(currency);
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
    }

    @Override
    public void saveCurrencyList(List<UiCurrency> currencyList) throws NeptuneException {
        // An exception on one currency stops the loop, leaving the rest unsaved.
        for (UiCurrency currency : currencyList) {
            saveCurrency(currency);
        }
    }

    @Override
    public void deleteCurrencies(List<UiCurrency> currencyList) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(DELETE);
        ICurrencyManager currencyManager = lookup("CurrencyManager", ICurrencyManager.class);
        try {
            for (UiCurrency uiCurrency : currencyList) {
                // A currency that is already gone is skipped. A validation failure from remove
                // stops the loop and is passed on as a list of messages.
                Currency currency = currencyManager.findById(uiCurrency.getKey());
                if (currency != null) {
                    currencyManager.remove(currency);
                }
            }
        } catch (ContractManagerValidationException e) {
            throw failure(e);
        }
    }

    @Override
    public List<UiKeyName> getContractTypeKeyNameList() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(VIEW);
        // Sorted by name through getGenericList.
        return getGenericList(ConfigurableFieldTypeEnum.ContractType);
    }

    @Override
    public List<UiKeyName> getDealTypeKeyNameList() {
        return getGenericList(ConfigurableFieldTypeEnum.DealType);
    }

    /**
     * @return the active partners, keyed by their provider id
     */
    @Override
    public List<UiContentProvider> getContentProvidersList() {
        // The method declares no checked exceptions, so a checked failure of the permission check
        // is wrapped in IllegalStateException, while runtime exceptions pass through unchanged.
        try {
            NeptuneAuthorizationManager.isAuthorized(VIEW);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The partner service comes from the service registry, not from lookup.
        IPartnerManagement partnerManagement = ServiceRegistry.getDefault().lookup(
                IPartnerManagement.class);
        List<UiContentProvider> result = new ArrayList<UiContentProvider>();
        for (Partner partner : partnerManagement.getAllActivePartners()) {
            UiContentProvider provider = new UiContentProvider();
            // The partner's provider id becomes the key.
            provider.setKey(partner.getProviderId());
            provider.setName(partner.getName());
            result.add(provider);
        }
        return result;
    }

    /**
     * @return the values of a generic list, sorted by name
     */
    private List<UiKeyName> getGenericList(ConfigurableFieldTypeEnum fieldTypeEnum) {
        List<UiKeyName> result = new ArrayList<UiKeyName>();
        // Maps each generic list kind to its manager and to the getters of its id and name. Any
        // other kind, such as Currency, is logged and yields an empty list.
        switch (fieldTypeEnum) {
        case ContractType:
            for (ContractType value : lookup("ContractTypeManager", IContractTypeManager.class).getAllContractTypes()) {
                result.add(keyName(value.getIdType(), value.getType()));
            }
            break;
        case DealType:
            for (DealType value : lookup("DealTypeManager", IDealTypeManager.class).getAllDealTypes()) {
                result.add(keyName(value.getIdType(), value.getType()));
            }
            break;
        case LicenseType:
            for (LicenseType value : lookup("LicenseTypeManager", ILicenseTypeManager.class).getAllLicenseTypes()) {
                result.add(keyName(value.getIdType(), value.getType()));
            }
            break;
        case Platform:
            for (Platform value : lookup("PlatformManager", IPlatformManager.class).getAllPlatforms()) {
                result.add(keyName(value.getIdPlatform(), value.getDescription()));
            }
            break;
        case DeliveryMethod:
            for (DeliveryMethod value : lookup("DeliveryMethodManager", IDeliveryMethodManager.class).getAllDeliveryMethods()) {
                result.add(keyName(value.getIdDeliveryMethod(), value.getDeliveryMethod()));
            }
            break;
        case MediaType:
            for (Media value : lookup("MediaManager", IMediaManager.class).getAllMedias()) {
                result.add(keyName(value.getIdMedia(), value.getMediaType()));
            }
            break;
        case Ownership:
            for (Ownership value : lookup("OwnershipManager", IOwnershipManager.class).getAllOwnerships()) {
                result.add(keyName(value.getIdOwnership(), value.getOwnership()));
            }
            break;
        case MetaFormat:
            for (MetaFormat value : lookup("MetaFormatManager", IMetaFormatManager.class).getAllMetaFormats()) {
                result.add(keyName(value.getIdMetaFormat(), value.getMetaFormat()));
            }
            break;
        case Frequency:
            for (Frequency value : lookup("FrequencyManager", IFrequencyManager.class).getAllFrequencies()) {
                result.add(keyName(value.getIdFrequency(), value.getDescription()));
            }
            break;
        case Language:
            for (Language value : lookup("LanguageManager", ILanguageManager.class).getAllLanguages()) {
                result.add(keyName(value.getIdLanguage(), value.getLanguage()));
            }
            break;
        default:
            logger.warn(fieldTypeEnum + " is not a generic list");
        }
        // Sorted by name so that getGenericDropDownKeyNameList can page it and reverse it.
        return sortByName(result);
    }

    /**
     * Sorts in place and returns the same list. Names are compared ignoring case, and a null name
     * counts as empty, so it comes first: apple, Banana and cherry keep that order, and a null
     * name goes before apple.
     */
    private static List<UiKeyName> sortByName(List<UiKeyName> list) {
        Collections.sort(list, new Comparator<UiKeyName>() {
            @Override
            public int compare(UiKeyName o1, UiKeyName o2) {
                String n1 = o1.getName() == null ? "" : o1.getName();
                String n2 = o2.getName() == null ? "" : o2.getName();
                return n1.compareToIgnoreCase(n2);
            }
        });
        return list;
    }

    private static UiPlatform toUiPlatform(Platform platform) {
        UiPlatform uiPlatform = new UiPlatform();
        uiPlatform.setKey(platform.getIdPlatform());
        uiPlatform.setName(platform.getDescription());
        return uiPlatform;
    }

    private static UiDevice toUiDevice(Device device) {
        UiDevice uiDevice = new UiDevice();
        uiDevice.setKey(device.getIdDevice());
        uiDevice.setName(device.getDeviceName());
        // A device without a platform leaves the platform id and name unset.
        if (device.getPlatform() != null) {
            uiDevice.setPlatformId(device.getPlatform().getIdPlatform());
            uiDevice.setPlatformName(device.getPlatform().getDescription());
        }
        return uiDevice;
    }

    /**
     * @return the validation messages, for the console to list them
     */
    private static NeptuneException failure(ContractManagerValidationException e) {
        // Uses the exception's list of messages, or the exception's own message alone when that
        // list is null or empty, so the client always gets at least one line to show.
        logger.warn("contract manager validation failed: " + e.getMessage());
        List<String> messages = e.getValidationMessages();
        return new ValidationException(messages == null || messages.isEmpty() ? Collections.singletonList(e.getMessage())
                : messages);
    }
}
