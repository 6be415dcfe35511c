package com.sysavio.cms.portal.ui.title.server.msooverrides;

import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class DisplayNameLookup {

	private static final String CUSTOM_FIELD_XPATH_PORTION = "/Fields/CustomFields/CustomField";
	
	private static volatile Map<String, String> fieldDisplayNamesMap = new HashMap<>();
	private static ISpecificationManager specMgr = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
	private static MetadataFieldsMapBuilder metadataFieldsMapBuilder;

	private DisplayNameLookup() {
	}

	/**
	 * Looks up the display name of a field. Well-known and custom fields are treated uniformly.
	 * If a custom field is not found, the display names are reloaded once before giving up.
	 * 
	 * @param fullFieldName either fully-qualified "/Title/EpisodeField/Epicode" or fully-qualified or "/Title/Fields/CustomFields/CustomField/<DEFID>"
	 * @return the field's display name, or null if it is not known
	 */
	public static String getFieldDisplayName(String fullFieldName) {
		// An empty map counts as not yet loaded, so a specification that yields no fields causes a
		// reload on every call.
		if(fieldDisplayNamesMap.isEmpty()) {
			loadFieldDisplayNamesMap();
		}
		String fieldDisplayName = fieldDisplayNamesMap.get(fullFieldName);
		//Custom Field
		if(fieldDisplayName == null && fullFieldName!= null && fullFieldName.contains(CUSTOM_FIELD_XPATH_PORTION)) {
			// Only a miss on a custom-field path triggers a reload, because custom fields can be
			// defined after the map was built. Other misses return null without reloading.
			loadFieldDisplayNamesMap();
			fieldDisplayName = fieldDisplayNamesMap.get(fullFieldName);
		}
		return fieldDisplayName;
	}

	@SuppressWarnings("unchecked")
	private static synchronized void loadFieldDisplayNamesMap() {
		UISpecification uiSpecification = specMgr.getUISpecification(UISpecification.Type.PACKAGE);
		if(metadataFieldsMapBuilder == null) {
			metadataFieldsMapBuilder = new MetadataFieldsMapBuilder();
		}
		// The map reference is replaced whole rather than refilled, so a reader sees either the
		// old map or the new one.
		fieldDisplayNamesMap = metadataFieldsMapBuilder.buildMetadataFieldsMap(uiSpecification);
	}
}
