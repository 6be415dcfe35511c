package com.sysavio.cms.portal.ui.title.server.msooverrides;

import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class DisplayNameLookup {

	private static final String CUSTOM_FIELD_XPATH_PORTION = "/Fields/CustomFields/CustomField";
	// contains multi-level display names (keyed by the full XPath of the field)
	private static volatile Map<String, String> fieldDisplayNamesMap = new HashMap<String, String>();
	private static ISpecificationManager specMgr = (ISpecificationManager) ServiceRegistry.getDefault().lookup(
			ISpecificationManager.class);

	static {
		// need to load the map when the class is loaded
		loadFieldDisplayNamesMap();
	}

	/**
	 * Looks up the display name of a field by its XPath, reloading the map for custom fields that are not found.
	 * 
	 * @param fieldXPath
	 * @return the display name, or null if none is known
	 */
	public static String getFieldDisplayName(String fieldXPath) {
		String fieldDisplayName = fieldXPath;

		fieldDisplayName = fieldDisplayNamesMap.get(fieldXPath);

		// NOTE: we should either pre-load and set client-side in the PortalSpecificationService, or we need the portal
		//           and WDService to be updated to provide the "latest" display name, because if we don't reload it and field 
		//           display name changed in Portal.conf we will show stale data
		if (fieldDisplayName == null && fieldXPath != null && fieldXPath.contains(CUSTOM_FIELD_XPATH_PORTION)) {
			loadFieldDisplayNamesMap(); // reload
			fieldDisplayName = fieldDisplayNamesMap.get(fieldXPath);
		}

		return fieldDisplayName;
	}

	private static synchronized void loadFieldDisplayNamesMap() {
		// load from Portal.conf
		UISpecification uiSpecification = specMgr.getUISpecification(UISpecification.Type.PACKAGE);
		MetadataFieldsMapBuilder metadataFieldsMapBuilder = new MetadataFieldsMapBuilder();
		fieldDisplayNamesMap = metadataFieldsMapBuilder.buildMetadataFieldsMap(uiSpecification);
	}
}
