/*
 * Mirrors IContractManagerService in the callback-based form that GWT RPC needs on the client.
 * Each method repeats the synchronous name and parameters, returns void, and ends with an
 * AsyncCallback typed to the synchronous result, with Void, Boolean or a result type as declared
 * there. A proxy from GWT.create on IContractManagerService implements this interface, sends each
 * call without blocking, and later invokes onSuccess or onFailure. Every synchronous method needs
 * its counterpart here, including both getUserDefinedFields overloads, or proxy generation fails.
 */
package com.ericsson.cms.contractmgmt.client.rpc;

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
import com.ericsson.cms.contractmgmt.client.tab.license.UiLicenseRecord;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;

public interface IContractManagerServiceAsync
{
	/**
	 * Each callback's type argument must equal the synchronous return type, here
	 * List<UiUserDefinedField>.
	 */
	void getUserDefinedFields(String entityType,
			AsyncCallback<List<UiUserDefinedField>> callback);
	
	void saveUserDefinedField(UiUserDefinedField userDefinedField,
			AsyncCallback<Void> callback);
	
	void deleteUserDefinedFields(List<UiUserDefinedField> list,
			AsyncCallback<Void> callback);
	
	void getLicenseUserDefinedFields(AsyncCallback<List<UiUserDefinedField>> callback);

	/**
	 * Parameter names need not match the synchronous overload, because GWT pairs methods by name
	 * and parameter types only.
	 */
	void getUserDefinedFields(String entityType, boolean isDropDown, String keyName, AsyncCallback<List<UiUserDefinedField>> callback);

	void saveLicense(UiLicenseRecord license,	AsyncCallback<Void> callback);
	
	void deleteLicense(Long licenseId, AsyncCallback<Void> callback);
	
	void deleteLicenses(List<UiLicenseRecord> licenseList, AsyncCallback<Void> callback);
	
	/**
	 * The synchronous method returns a boxed Boolean, so the callback is AsyncCallback<Boolean>,
	 * and its value may arrive as null if the server returns none.
	 */
	void saveContact(UiContact contact, UiContactType contactType, Long holdContractDealId ,AsyncCallback<Boolean> callback);
	
	void getCopyrightHolderContactList(Long copyrightHolderId, String sort,	boolean isAscending, AsyncCallback<ContactSearchResult> callback);

	void getContractContactList(Long contractId, String sort, boolean isAscending, AsyncCallback<ContactSearchResult> callback);
	
	void getDealContactList(Long contractId, String sort, boolean isAscending, AsyncCallback<ContactSearchResult> callback);
	
	void deleteContacts(List<UiContact> list, UiContactType contactType, Long holderContractDealId,	AsyncCallback<Boolean> callback);

	void saveContract(UiContract contract, AsyncCallback<Boolean> callback);
	
	void getContractList(int startIndex, int pageSize, String sort, boolean isAscending, AsyncCallback<ContractSearchResult> callback);
	
	void getCopyrightHolderContractList(Long copyrightHolderId, AsyncCallback<List<UiContract>> callback);
	
	void saveCopyrightHolder(UiCopyrightHolder copyrightHolder, AsyncCallback<Boolean> callback);
	
	void deleteCopyrightHolders(List<UiCopyrightHolder> holderToDeleteList, AsyncCallback<Boolean> callback);
	
	void getCopyrightHolderList(int startIndex, int pageSize, String sort, boolean isAscending, AsyncCallback<CopyrightHolderSearchResult> callback);

	void deleteContracts(List<UiContract> contractsToDeleteList, AsyncCallback<Boolean> callback);
	
	void deleteDeals(List<UiDeal> dealsToDeleteList, AsyncCallback<Boolean> callback);
	
	void getContractDealsList(Long contractId, AsyncCallback<List<UiDeal>> callback);
	
	void getDealsLicenseList(Long dealId, AsyncCallback<List<UiLicense>> callback);

	void getContract(Long contractId, AsyncCallback<UiContract> callback);

	/**
	 * Only the AsyncCallback type and its last position matter to GWT, not the parameter's name.
	 */
	void getDealsList(int startIndex, int pageSize, String sort, boolean isAscending, AsyncCallback<DealSearchResult> createDefaultTableProxy);

	void saveDeal(UiDeal deal, AsyncCallback<Boolean> callback);

	void getDeal(Long dealId, AsyncCallback<UiDeal> callback);

	void getLicenseList(int startIndex, int pageSize, String sort, boolean isAscending, AsyncCallback<LicenseSearchResult> createDefaultTableProxy);
	
	void getLicense(Long licenseId, AsyncCallback<UiLicense> callback);
	
	void getFullLicense(Long licenseId, AsyncCallback<UiLicense> callback);
	
	/**
	 * A primitive long must be given a value; passing a null Long here throws a
	 * NullPointerException on unboxing before any request is sent.
	 */
	void getContact(long contactId, AsyncCallback<UiContact> callback);
	
	void getCopyrightHolder(long copyrightHolderId, AsyncCallback<UiCopyrightHolder> callback);

	void addAssetsToLicense(long licenseId, List<Long> assetRefIds,	AsyncCallback<Void> callback);

	void removeAssetsFromLicense(long licenseId, List<Long> assetRefIds, AsyncCallback<Void> callback);
	
	void getAssets(List<Long> assetRefIds, AsyncCallback<List<UiAsset>> callback);
	
	/**
	 * The callback receives the map as the server built it, with values of whatever serializable
	 * runtime types were put in.
	 */
	void getLicenseErrorsFromHttpSession(long licenseId,	AsyncCallback<Map<String, Object>> callback);
	
	void findAuditsByFilter(int startIndex, int pageSize, String sort, boolean isAscending, UiAudit searchFilter, AsyncCallback<AuditReportResult> callback);

	/**
	 * The callback must remain the last parameter even under the name async, and its Void result
	 * arrives as null in onSuccess.
	 */
	void saveSchedule(ScheduleInfo schedule, AsyncCallback<Void> async);

	void getSchedule(AsyncCallback<ScheduleInfo> async);
}
