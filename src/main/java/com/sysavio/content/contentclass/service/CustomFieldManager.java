package com.sysavio.content.contentclass.service;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.enums.CustomFieldOptionsEnum;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The custom field manager of the ServiceRegistry (CustomFieldManagerService, the custom fields REST
 * and the normalization actions find it there): the metadata manager's custom field persistence
 * service (bean customFieldPersistenceService of the Spring context that the title module starts)
 * stores the groups; this service hands them on and builds the UI specification's view of them.
 */
public class CustomFieldManager implements ICustomFieldManager {

	private static final Logger logger = Logger.getLogger(CustomFieldManager.class);

	private static final String PERSISTENCE_BEAN = "customFieldPersistenceService";

	/** The flags of a stored field (multi value, job parameter) are "Y" when set. */
	private static final String YES = "Y";

	public String getServiceName() {
		return ICustomFieldManager.class.getName();
	}

	public void start() {
		logger.info("Custom field manager started");
	}

	public void stop() {
		logger.info("Custom field manager stopped");
	}

	public List<CustomFieldGroup> getAllGroups() {
		return persistence().getAllGroups();
	}

	public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
		persistence().saveGroups(groupList);
	}

	/**
	 * The groups per asset path, each field with its data type and input widget: a text area is
	 * multi-line, a drop-down and a combo box offer options, and only a combo box takes other values.
	 */
	public Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec() {
		Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> result =
				new HashMap<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>();
		for (Map.Entry<String, List<CustomFieldGroup>> entry : persistence().getAllGroupsPerAsset().entrySet()) {
			List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> groups =
					new ArrayList<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>();
			for (CustomFieldGroup group : entry.getValue()) {
				com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup uiGroup =
						new com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup(group.getUuid(), group.getDisplayName());
				if (group.getCustomFieldList() != null) {
					for (CustomField field : group.getCustomFieldList()) {
						uiGroup.fields.add(toUIField(field, group.getUuid()));
					}
				}
				groups.add(uiGroup);
			}
			result.put(entry.getKey(), groups);
		}
		return result;
	}

	private com.sysavio.watchpoint.pmm.title.conf.CustomField toUIField(CustomField field, String groupId) {
		com.sysavio.watchpoint.pmm.title.conf.CustomField uiField = new com.sysavio.watchpoint.pmm.title.conf.CustomField();
		uiField.name = field.getName();
		uiField.displayName = field.getDisplayName();
		uiField.groupId = groupId;
		if (field.getDataType() != null) {
			try {
				uiField.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType
						.valueOf(field.getDataType().trim().toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				logger.warn("Custom field " + field.getName() + " has the unknown data type " + field.getDataType());
			}
		}
		CustomFieldOptionsEnum widget = CustomFieldOptionsEnum.fromId(field.getFieldType());
		uiField.multiLine = widget == CustomFieldOptionsEnum.TEXT_AREA;
		uiField.dropDown = widget == CustomFieldOptionsEnum.DROP_DOWN || widget == CustomFieldOptionsEnum.COMBO_BOX;
		uiField.anyValueAllowed = widget == CustomFieldOptionsEnum.COMBO_BOX;
		uiField.multiValue = YES.equalsIgnoreCase(field.getMultiValue());
		uiField.jobParameter = YES.equalsIgnoreCase(field.getJobParameter());
		uiField.jobScheduleParameter = YES.equalsIgnoreCase(field.getJobScheduleParameter());
		return uiField;
	}

	public boolean isValidField(String name, String displayName, String path, String groupDisplayName) {
		return persistence().validField(name, displayName, path, groupDisplayName);
	}

	public void deleteCustomField(CustomField field) {
		persistence().deleteCustomField(field);
	}

	public void deleteCustomFieldGroup(CustomFieldGroup group) {
		persistence().deleteCustomFieldGroup(group);
	}

	/**
	 * A delete callback that refuses a field is reported as a runtime failure, since this method
	 * declares none.
	 */
	public void deleteCustomFieldGroups(List<CustomFieldGroup> groupList) {
		try {
			persistence().deleteCustomFieldGroups(groupList);
		} catch (CustomFieldDeleteCallbackException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception {
		return persistence().saveImportedCustomFields(groupList);
	}

	/**
	 * The persistence service of the title module's Spring context, looked up at each call because
	 * the context is built after this service starts.
	 */
	private ICustomFieldPersistenceService persistence() {
		ApplicationContextHelper helper = ApplicationContextHelper.getInstance();
		if (helper == null) {
			throw new IllegalStateException("The metadata manager's Spring context is not started");
		}
		return (ICustomFieldPersistenceService) helper.getContext().getBean(PERSISTENCE_BEAN);
	}
}
