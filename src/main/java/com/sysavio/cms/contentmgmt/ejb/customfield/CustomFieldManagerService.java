/*
 * Stateless local EJB that keeps no state and forwards each ICustomFieldManager operation to the
 * implementation held by ServiceRegistry.getDefault(), passing arguments and return values
 * unchanged. The delegate is fetched again through getProxy on every call, and exceptions it
 * throws pass through untouched.
 */
package com.sysavio.cms.contentmgmt.ejb.customfield;

import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(ICustomFieldManager.class)
@Stateless
public class CustomFieldManagerService implements ICustomFieldManager {

	public String getServiceName() {
		return "CustomFieldManager";
	}

	public void start() {		
	}

	public void stop() {		
	}

	@Override
	public List<CustomFieldGroup> getAllGroups() {
		ICustomFieldManager proxy = getProxy();
		return proxy.getAllGroups();
	}

	/**
	 * No caching of the lookup, so each call sees the registry's current entry; a null result
	 * would fail with a NullPointerException in the calling method.
	 */
	private ICustomFieldManager getProxy() {
		return ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
	}

	@Override
	public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
		ICustomFieldManager proxy = getProxy();
		proxy.saveGroups(groupList);
		
	}

	/**
	 * The returned groups are the title-configuration CustomFieldGroup type, not the
	 * metadata-model type imported above, so callers must not mix the two.
	 */
	@Override
	public Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec() {
		ICustomFieldManager proxy = getProxy();
		return proxy.getAllCustomFieldsForUISpec();
	}

	@Override
	public boolean isValidField(String name, String displayName, String path, String groupDisplayName) {
		ICustomFieldManager proxy = getProxy();
		return proxy.isValidField(name, displayName, path, groupDisplayName);
	}

	@Override
	public void deleteCustomField(CustomField field) {
		ICustomFieldManager proxy = getProxy();
		proxy.deleteCustomField(field);
		
	}

	@Override
	public void deleteCustomFieldGroup(CustomFieldGroup group) {
		ICustomFieldManager proxy = getProxy();
		proxy.deleteCustomFieldGroup(group);
		
	}

	@Override
	public void deleteCustomFieldGroups(List<CustomFieldGroup> groupList) {
		ICustomFieldManager proxy = getProxy();
		proxy.deleteCustomFieldGroups(groupList);		
	}

	/**
	 * Declares plain Exception, so any checked failure from the import reaches the caller
	 * unwrapped; the int is the delegate's result returned as is.
	 */
	@Override
	public int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception {
		ICustomFieldManager proxy = getProxy();
		return proxy.saveImportedCustomFields(groupList);		
	}

}
