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
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;

/**
 * The path is resolved against the GWT module's base URL, so the server servlet must be mapped to
 * it for any call here to reach the server.
 */
@RemoteServiceRelativePath("service/contract/contractManagerService")
public interface IContractManagerService extends RemoteService
{
	List<UiUserDefinedField> getUserDefinedFields(String entityType) throws NeptuneException;
	
	void saveUserDefinedField(UiUserDefinedField userDefinedField) throws NeptuneException;
	
	void deleteUserDefinedFields(List<UiUserDefinedField> userDefinedFieldList) throws NeptuneException;
	
	List<UiUserDefinedField> getLicenseUserDefinedFields() throws NeptuneException;

	/**
	 * This is an overload of getUserDefinedFields. GWT RPC tells overloads apart by their
	 * parameter types, so the async interface has to declare both forms as well.
	 */
	List<UiUserDefinedField> getUserDefinedFields(String entityType, boolean isName, String keyName) throws NeptuneException;

	void saveLicense(UiLicenseRecord license) throws NeptuneException;
	
	void deleteLicense(Long licenseId) throws NeptuneException;
	
	void deleteLicenses(List<UiLicenseRecord> licenseList) throws NeptuneException;
	
	/**
	 * saveContact and deleteContacts both take the same contactType and holderContractDealId pair,
	 * so a caller has to pass matching values to each.
	 */
	Boolean saveContact(UiContact contact, UiContactType contactType, Long holderContractDealId) throws NeptuneException;
	
	/**
	 * The contact lists are returned whole, sorted by the given key and direction, and take no
	 * start index or page size.
	 */
	ContactSearchResult getCopyrightHolderContactList(Long copyrightHolderId, String sort , boolean isAscending) throws NeptuneException;

	ContactSearchResult getContractContactList(Long contractId, String sort , boolean isAscending) throws NeptuneException;
	
	Boolean deleteContacts(List<UiContact> list, UiContactType contactType,	Long holderContractDealId) throws NeptuneException;

	Boolean saveContract(UiContract contract) throws NeptuneException;
	
	ContractSearchResult getContractList(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException;
		
	List<UiContract> getCopyrightHolderContractList(Long copyrightHolderId) throws NeptuneException;
	
	Boolean saveCopyrightHolder(UiCopyrightHolder copyrightHolder) throws NeptuneException;
	
	Boolean deleteCopyrightHolders(List<UiCopyrightHolder> holderToDeleteList) throws NeptuneException;
	
	CopyrightHolderSearchResult getCopyrightHolderList(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException;

	Boolean deleteContracts(List<UiContract> holderToDeleteList) throws NeptuneException;
	
	Boolean deleteDeals(List<UiDeal> holderToDeleteList) throws NeptuneException;
	
	List<UiDeal> getContractDealsList(Long contractId) throws NeptuneException;
	
	List<UiLicense> getDealsLicenseList(Long dealId) throws NeptuneException;
	
	UiContract getContract(Long contractId) throws NeptuneException;

	DealSearchResult getDealsList(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException;

	Boolean saveDeal(UiDeal deal) throws NeptuneException;

	UiDeal getDeal(Long dealId) throws NeptuneException;

	LicenseSearchResult getLicenseList(int startIndex, int pageSize, String sort, boolean isAscending) throws NeptuneException;
	
	UiLicense getLicense(Long licenseId) throws NeptuneException;

	UiLicense getFullLicense(Long licenseId) throws NeptuneException;
	
	/**
	 * These methods take a primitive long, so a null id cannot be sent, and, like
	 * getDealContactList, they declare no NeptuneException.
	 */
	UiContact getContact(long id);
	
	UiCopyrightHolder getCopyrightHolder(long id);

	ContactSearchResult getDealContactList(Long contractId, String sort , boolean isAscending);
	
	/**
	 * Assets are referenced by a list of Long ids: addAssetsToLicense and removeAssetsFromLicense
	 * take these ids for one license, and getAssets turns the same kind of ids into UiAsset
	 * records.
	 */
	void addAssetsToLicense(long licenseId, List<Long> assetRefIds)	throws NeptuneException;
	
	void removeAssetsFromLicense(long licenseId, List<Long> assetRefIds)	throws NeptuneException;
	
	List<UiAsset> getAssets(List<Long> assetRefIds) throws NeptuneException;
	
	/**
	 * The map's values are typed Object, so GWT must be able to serialize whatever concrete types
	 * the server puts into it.
	 */
	Map<String, Object> getLicenseErrorsFromHttpSession(long licenseId)	throws NeptuneException;

	/**
	 * The UiAudit argument carries the filter criteria alongside the usual paging arguments.
	 */
	AuditReportResult findAuditsByFilter(int startIndex, int pageSize, String sort, boolean isAscending, UiAudit searchFilter) throws NeptuneException;

	/**
	 * saveSchedule and getSchedule identify no record by id; they pass or return a ScheduleInfo on
	 * its own.
	 */
	void saveSchedule(ScheduleInfo scheduleInfo) throws NeptuneException;

	ScheduleInfo getSchedule() throws NeptuneException;

}
