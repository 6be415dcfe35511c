/*
 * Static helpers that convert persisted content-class entities and parsed title-conf definitions
 * into the client UI model. The builder calls createUIContentClassWithoutMetadata and
 * createAutofillProviders once per build, createUIAsset for each asset, and getDataType and
 * createSuggestedValues for each field. Every method works only on its arguments, so the helpers
 * can be called in any order.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.server.specification.UIAssetSpecificationBuilder;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProvider;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Factory for generating UI content class assets, fields, and other related components.
 *
 */
public class UIContentClassFactory {
	
	private static Logger logger=Logger.getLogger(UIContentClassFactory.class);

	/**
	 * The asset starts disabled, and only a persisted asset can override that flag, so an asset
	 * with no persisted metadata shows as disabled. Its min, max, batch limits and file flags also
	 * stay unset in that case. The builder re-enables the root asset afterwards.
	 */
	public static UIContentClassAsset createUIAsset(String path, ContentClassAsset ccAsset) {
		UIContentClassAsset uiAsset = new UIContentClassAsset(path);
		uiAsset.setDisabled(true);
		
		// set metadata defaults
		if (ccAsset != null) {
			uiAsset.setDisabled(ccAsset.isDisabled());
			uiAsset.setMin(ccAsset.getMin());
			uiAsset.setMax(ccAsset.getMax());
			uiAsset.setBatchMin(ccAsset.getBatchMin());
			uiAsset.setBatchMax(ccAsset.getBatchMax());
			uiAsset.setHideFileView(ccAsset.isHideFileView());
			uiAsset.setRequiresFile(ccAsset.isRequiresFile());
		}
		
		return uiAsset;
	}
	
	
	/**
	 * Convenience mapping of data type to UIFieldDataType.
	 *  
	 * @param var Variable associated with the UI <code>UIContentClassField</code>
	 * @return UIFieldDataType representing the data type for the <code>UIContentClassField</code>
	 */
	public static UIFieldDataType getDataType(Variable var) {
		// The instanceof checks run in order, and the first match wins. Any other Variable, such
		// as a ComplexVariable or null, falls through to STRING.
		if (var instanceof StringVariable)
			return UIFieldDataType.STRING;
		if (var instanceof BooleanVariable)
			return UIFieldDataType.BOOLEAN;
		if (var instanceof IntegerVariable)
			return UIFieldDataType.INTEGER;
		if (var instanceof FloatVariable)
			return UIFieldDataType.FLOAT;
		if (var instanceof DateVariable)
			return UIFieldDataType.DATE;
		if (var instanceof TimeVariable)
			return UIFieldDataType.TIME;
		
		return UIFieldDataType.STRING;
	}
	
	
	/**
	 * Any dataType constant not listed in the switch falls through to the STRING default below.
	 */
	public static UIFieldDataType getDataType(CustomField cf) {
		switch(cf.dataType) {
		case STRING:
			return UIFieldDataType.STRING;
		case BOOLEAN:
			return UIFieldDataType.BOOLEAN;
		case INTEGER:
			return UIFieldDataType.INTEGER;
		case FLOAT:
			return UIFieldDataType.FLOAT;
		case DATE:
			return UIFieldDataType.DATE;
		case TIME:
			return UIFieldDataType.TIME;
		}
		
		return UIFieldDataType.STRING;
	}
	
	
	/**
	 * Builds the suggested values of a field from the option provider, the
	 * persisted options or the options of the variable, in that order.
	 * 
	 * @param var SimpleVariable to retrieve <code>VariableOption</code> values
	 * @param ccField ContentClassField from persisted metadata to use as source (overrides var) 
	 * @return List<KeyValuePair> suggested values for the <code>UIContentClassField</code> 
	 */
	public static List<KeyValuePair> createSuggestedValues(SimpleVariable var, 
			ContentClassField ccField) {
		
		if (var == null)
			return null;
		
		// option provider takes precedence over ccField
		List<VariableOption> options = null;
		String optionProvider = var.getOptionProvider();
		if (optionProvider != null) {
			options = UIAssetSpecificationBuilder.getProviderOptions(optionProvider);
		} else {
			if (ccField != null) {
				List<ContentClassOption> ccOptions = ccField.getOptions();
				if (ccOptions != null && !ccOptions.isEmpty()) {
					
					List<KeyValuePair> list = new ArrayList<KeyValuePair>();
					for (ContentClassOption ccOption : ccOptions ) {
						KeyValuePair kvp = new KeyValuePair(ccOption.getDisplayName(), ccOption.getValue());
						list.add(kvp);
					}
					
					return list;
				}
			}
			
			options = var.getOptions();
		}
		
		
		if (options != null) {
			List<KeyValuePair> list = new ArrayList<KeyValuePair>();
			for (VariableOption option : options ) {
				// The option name becomes the key and the value becomes a string. A null value
				// stays null instead of becoming the text "null".
				KeyValuePair kvp = new KeyValuePair(option.getName(), option.getValue() == null ? null : option.getValue().toString());
				list.add(kvp);
			}
			
			return list;
		}

		// Null, not an empty list, is returned when the chosen source has no options at all, and
		// the builder passes this null straight to the UI field.
		return null;
	}

	
	public static UIContentClass createUIContentClassWithoutMetadata(ContentClass cc) {
		UIContentClass uicc = new UIContentClass();
		
		// Type and special usage are sent as enum ordinals, so reordering those enum constants
		// would change the ids the client receives. The content class must carry a non-null type
		// and special usage, or these calls throw.
		uicc.setId(cc.getId());
		uicc.setTypeId(cc.getType().ordinal());
		uicc.setName(cc.getName());
		uicc.setDescription(cc.getDescription());
		uicc.setDefault(cc.isDefault());
		uicc.setSpecialUsageId(cc.getSpecialUsage().ordinal());
		
		return uicc;
	}
	

	// key/value pairs of autofill provider class and display name
	public static List<KeyValuePair> createAutofillProviders(List<AutofillProvider> providers) {
		// Null input gives null output rather than an empty list. Each provider becomes one pair,
		// with its Java class as the key and its display name as the value.
		if (providers == null)
			return null;
		
		List<KeyValuePair> uiList = new ArrayList<KeyValuePair>();
		for (AutofillProvider p : providers) {
			uiList.add(new KeyValuePair(p.getJavaClass(), p.getDisplayName()));
		}
		
		return uiList;
	}
}
