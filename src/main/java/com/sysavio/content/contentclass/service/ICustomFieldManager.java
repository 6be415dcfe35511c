package com.sysavio.content.contentclass.service;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.workflow.core.service.Service;

import java.util.List;
import java.util.Map;

/**
 * Manages the user-defined (custom) fields of titles and their groups.
 */
public interface ICustomFieldManager extends Service {

	List<CustomFieldGroup> getAllGroups();

	/**
	 * @throws CustomFieldDeleteCallbackException when a field that the groups no longer hold may not be deleted
	 */
	void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException;

	/**
	 * @return the custom field groups for the UI specification, keyed by asset type
	 */
	Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec();

	boolean isValidField(String name, String displayName, String path, String groupDisplayName);

	void deleteCustomField(CustomField field);

	void deleteCustomFieldGroup(CustomFieldGroup group);

	void deleteCustomFieldGroups(List<CustomFieldGroup> groupList);

	/**
	 * @return 1 when some field was left out because its name is taken in another group, else 0
	 *         (the custom fields REST reports the import as failed then)
	 */
	int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception;
}
