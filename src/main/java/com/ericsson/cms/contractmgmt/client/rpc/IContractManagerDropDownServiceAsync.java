/*
 * Mirrors IContractManagerDropDownService in the asynchronous form that GWT RPC requires. Each
 * method keeps the same name and leading parameters, returns void, and adds a trailing
 * AsyncCallback whose type argument is the synchronous return type, with Void where nothing is
 * returned. Clients get an implementation from GWT.create on the synchronous interface, issue a
 * call, and later receive the result in onSuccess or the error in onFailure. Concurrent calls may
 * complete in any order. GWT checks the pairing when it generates the proxy, so a method present
 * in one interface but not the other stops the client from building.
 */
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
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface IContractManagerDropDownServiceAsync
{
	void getCopyrightHolderKeyNameList(AsyncCallback<List<UiKeyName>> callback);

	void getContractKeyNameList(Long copyrightHolderId, AsyncCallback<List<UiKeyName>> callback);

	void getDealKeyNameList(Long contractId, AsyncCallback<List<UiKeyName>> callback);

	void getDistributionListValues(AsyncCallback<UiDistributionListValues> callback);
	
	void getFieldTypeKeyNameList(AsyncCallback<List<UiKeyName>> callback);
	
	void getDropDownKeyNameList(Long fieldId, AsyncCallback<List<UiKeyName>> callback);
	
	/**
	 * With AsyncCallback<Void>, onSuccess receives null, so the callback only signals that the
	 * save finished.
	 */
	void saveCustomDropDownKeyName(UiKeyName keyName, Long fieldId, AsyncCallback<Void> callback);
	
	void saveCustomDropDownKeyList(List<UiKeyName> keyNameList, Long fieldId, AsyncCallback<Void> callback);
	
	void deleteCustomDropDownKeyNames(List<UiKeyName> keyNameList, AsyncCallback<Void> callback);

	void getDeliveryLocationList(AsyncCallback<List<UiDeliveryLocation>> callback);

	void getPlatformList(AsyncCallback<List<UiPlatform>> callback);
	
	/**
	 * The four leading arguments go to the server's getPlatforms unchanged, and the callback's
	 * type argument must be exactly UiPlatforms, the synchronous return type, or proxy generation
	 * fails.
	 */
	void getPlatforms(int startIndex, int pageSize, String sort, boolean isAscending, AsyncCallback<UiPlatforms> callback);

	void getDevices(int startIndex, int pageSize, String sort, boolean isAscending, AsyncCallback<UiDevices> callback);

	void saveDevice(UiDevice device, AsyncCallback<Void> callback);
	
	void saveDeviceList(List<UiDevice> deviceList, AsyncCallback<Void> callback);
	
	void deleteDevices(List<UiDevice> deviceList, AsyncCallback<Void> callback);

	void getDeviceList(List<UiPlatform> highestDepthNodes, AsyncCallback<List<UiDevice>> callback);
	
	/**
	 * fieldTypeEnum selects which generic drop-down is read, and this enum type has to be
	 * serializable and shared by client and server.
	 */
	void getGenericDropDownKeyNameList(int startIndex, int pageSize, String sort, boolean isAscending, ConfigurableFieldTypeEnum fieldTypeEnum, AsyncCallback<UiKeyNames> callback);
	
	void saveGenericDropDownKeyName(UiKeyName keyName, ConfigurableFieldTypeEnum fieldTypeEnum, AsyncCallback<Void> callback);
	
	void saveGenericDropDownKeyList(List<UiKeyName> keyNameList, ConfigurableFieldTypeEnum fieldTypeEnum, AsyncCallback<Void> callback);
	
	void deleteGenericDropDownKeyNames(List<UiKeyName> keyNameList, ConfigurableFieldTypeEnum fieldTypeEnum, AsyncCallback<Void> callback);

	void getCurrencies(AsyncCallback<List<UiCurrency>> callback);
	
	void saveCurrency(UiCurrency currency, AsyncCallback<Void> callback);
	
	void saveCurrencyList(List<UiCurrency> currencyList, AsyncCallback<Void> callback);
	
	void deleteCurrencies(List<UiCurrency> currencyList, AsyncCallback<Void> callback);

	void getContractTypeKeyNameList(AsyncCallback<List<UiKeyName>> callback);

    /**
     * These two keep the callback pattern of the rest, even though their synchronous forms declare
     * no NeptuneException.
     */
    void getDealTypeKeyNameList(AsyncCallback<List<UiKeyName>> callback);

    void getContentProvidersList(AsyncCallback<List<UiContentProvider>> callback);
}
