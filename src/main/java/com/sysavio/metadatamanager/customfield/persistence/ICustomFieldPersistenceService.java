package com.sysavio.metadatamanager.customfield.persistence;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.List;
import java.util.Map;

/**
 * Stores the custom-field groups and their fields.
 */
public interface ICustomFieldPersistenceService {

	List<CustomFieldGroup> getAllGroups();

	/**
	 * @return the groups keyed by the asset path they belong to
	 */
	Map<String, List<CustomFieldGroup>> getAllGroupsPerAsset();

	void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException;

	boolean validField(String name, String displayName, String path, String groupDisplayname);

	void deleteCustomField(CustomField field);

	void deleteCustomFieldGroup(CustomFieldGroup group);

	void deleteCustomFieldGroups(List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException;

	/**
	 * @return 1 when some field was left out because its name is taken in another group, else 0
	 */
	int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception;
}
