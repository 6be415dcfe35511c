package com.ericsson.cms.contractmgmt.client.rpc;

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
import com.ericsson.cms.contractmgmt.client.tab.config.configurablefield.ConfigurableFieldTypeEnum;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The path is resolved against the GWT module's base URL, so the server servlet must be mapped to
 * this same relative path or every call on this interface fails.
 */
@RemoteServiceRelativePath("service/contract/contractManagerDropDownService")
public interface IContractManagerDropDownService extends RemoteService
{
	List<UiKeyName> getCopyrightHolderKeyNameList() throws NeptuneException;
	
	List<UiKeyName> getContractKeyNameList(Long copyrightHolderId) throws NeptuneException;
	
	List<UiKeyName> getDealKeyNameList(Long contractId) throws NeptuneException;
	
	UiDistributionListValues getDistributionListValues() throws NeptuneException;
	
	List<UiKeyName> getFieldTypeKeyNameList() throws NeptuneException;
	
	/**
	 * Custom drop-downs are addressed by a field id, while the generic drop-downs further down are
	 * addressed by a ConfigurableFieldTypeEnum value. The save and delete methods of each group
	 * take the same kind of key, except deleteCustomDropDownKeyNames, which takes only the
	 * entries.
	 */
	List<UiKeyName> getDropDownKeyNameList(Long fieldId) throws NeptuneException;
	
	void saveCustomDropDownKeyName(UiKeyName keyName, Long fieldId) throws NeptuneException;
	
	void saveCustomDropDownKeyList(List<UiKeyName> keyNameList, Long fieldId) throws NeptuneException;
	
	void deleteCustomDropDownKeyNames(List<UiKeyName> keyNameList) throws NeptuneException;

	List<UiDeliveryLocation> getDeliveryLocationList() throws NeptuneException;

	List<UiPlatform> getPlatformList() throws NeptuneException;
	
	/**
	 * getPlatforms and getDevices take a start index, page size, sort key and direction and return
	 * a wrapper object, whereas getPlatformList and getDeviceList return plain lists.
	 */
	UiPlatforms getPlatforms(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException;
	
	UiDevices getDevices(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException;
	
	void saveDevice(UiDevice device) throws NeptuneException;
	
	void saveDeviceList(List<UiDevice> deviceList) throws NeptuneException;
	
	void deleteDevices(List<UiDevice> deviceList) throws NeptuneException;

	/**
	 * The platforms passed in as highestDepthNodes are serialized whole and sent to the server as
	 * the input for the device lookup.
	 */
	List<UiDevice> getDeviceList(List<UiPlatform> highestDepthNodes) throws NeptuneException;
	
	UiKeyNames getGenericDropDownKeyNameList(int startIndex, int pageSize, String sort, boolean isAscending, ConfigurableFieldTypeEnum fieldTypeEnum) throws NeptuneException;
	
	void saveGenericDropDownKeyName(UiKeyName keyName, ConfigurableFieldTypeEnum fieldTypeEnum) throws NeptuneException;
	
	void saveGenericDropDownKeyList(List<UiKeyName> keyNameList, ConfigurableFieldTypeEnum fieldTypeEnum) throws NeptuneException;
	
	void deleteGenericDropDownKeyNames(List<UiKeyName> keyNameList, ConfigurableFieldTypeEnum fieldTypeEnum) throws NeptuneException;

	List<UiCurrency> getCurrencies() throws NeptuneException;
	
	void saveCurrency(UiCurrency currency) throws NeptuneException;
	
	void saveCurrencyList(List<UiCurrency> currencyList) throws NeptuneException;
	
	void deleteCurrencies(List<UiCurrency> currencyList) throws NeptuneException;

	List<UiKeyName> getContractTypeKeyNameList() throws NeptuneException;

    /**
     * Unlike the other lookups, these two declare no NeptuneException, so callers cannot receive a
     * server-side failure from them as that type.
     */
    List<UiKeyName> getDealTypeKeyNameList();

    List<UiContentProvider> getContentProvidersList();
}
