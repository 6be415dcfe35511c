package com.sysavio.metadatamanager.customfield;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

/**
 * Told when custom fields and groups are deleted (found with java.util.ServiceLoader). Throwing
 * from beforeCustomFieldDelete stops the delete.
 */
public interface ICustomFieldDeleteCallback {

	void beforeCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException;

	void afterCustomFieldDelete(CustomField customField) throws CustomFieldDeleteCallbackException;

	void afterCustomFieldGroupDelete(CustomFieldGroup customFieldGroup) throws CustomFieldDeleteCallbackException;
}
