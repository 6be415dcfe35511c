package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.watchpoint.pmm.title.conf.AutofillProvider;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the UI content class by walking the title-conf tree and overlaying persisted content
 * class metadata. The title-conf decides which assets and fields exist; the metadata only adjusts
 * their settings.
 */
public class UIContentClassBuilder {

	private TitleConf rootConf;
	private ContentClass cc;
	private List<AutofillProvider> autofillProviders;
	
	public UIContentClassBuilder(UISpecification spec) {
		if (spec != null) {
			this.rootConf = spec.getRootTitleConf();
			this.autofillProviders = spec.getAutofillProviders();
		}
	}
	
	public UIContentClassBuilder(UISpecification spec, ContentClass cc) {
		this(spec);
		this.cc = cc;
	}
	
	/**
	 * Without a persisted content class, the id, name and type of the UI content class keep their
	 * defaults, but assets and fields are still built from the title-conf.
	 */
	public UIContentClass build() {
		UIContentClass uicc = cc == null ? new UIContentClass() : UIContentClassFactory
				.createUIContentClassWithoutMetadata(cc);
		uicc.setRootAsset(createRootAsset(rootConf, cc));
		
		// A null provider list is passed through as null rather than as an empty list.
		uicc.setAutofillProviders(UIContentClassFactory.createAutofillProviders(autofillProviders));
		return uicc;
	}

	/**
	 *  Builds the root asset, with its fields and child assets.
	 *  
	 *  @param conf the parsed title-conf, with display metadata
	 *  @param cc persisted content class, may be null
	 *  @return root asset for the UIContentClass
	 */
	private UIContentClassAsset createRootAsset(TitleConf conf, ContentClass cc) {
		String assetPath = conf.getPath();
		ContentClassMetadata ccMeta = null;
		ContentClassAsset ccAsset = null;
		// Asset metadata is looked up by the title-conf path. When nothing is stored for that
		// path, the factory defaults apply.
		if (cc != null && cc.getMetadata() != null) {
			ccMeta = cc.getMetadata();	
			ccAsset = ccMeta.getAsset(assetPath);
		}
		
		UIContentClassAsset uiAsset = UIContentClassFactory.createUIAsset(assetPath, ccAsset);
		// The root asset is always enabled, overriding any persisted disabled flag applied by
		// createUIAsset. Child assets keep the persisted flag.
		uiAsset.setDisabled(false);
		uiAsset.setDisplayName(conf.getAlias());
		uiAsset.setMaxAllowed(conf.getMaxOccurs());
		
		uiAsset.setFields(createFields(conf, ccAsset));
		
		if (conf.hasChildren()) {
			addChildAssets(conf.getChildren(), uiAsset, ccMeta);
		}
		
		return uiAsset;
	}
	
	/**
	 *  Add the UI representations of child assets to the given parent,
	 *  recursing into their children.
	 *  
	 *  @param list child title-confs parsed from the title-conf
	 *  @param uiAsset parent UIContentClassAsset to add new assets to
	 *  @param ccMeta persisted metadata, may be null
	 */
	private void addChildAssets(List<TitleConf> list, UIContentClassAsset uiAsset, 
			ContentClassMetadata ccMeta) {
		
		if (list != null) {
			for (TitleConf childDef : list) {
				String displayName = childDef.getAlias();
				String childPath = childDef.getPath();
				ContentClassAsset ccAsset = null;
				
				// The metadata of the whole content class is passed down, so each child is looked
				// up by its own full path, not relative to its parent.
				if (ccMeta != null) {
					ccAsset = ccMeta.getAsset(childPath);
				}
				
				UIContentClassAsset childAsset = UIContentClassFactory.createUIAsset(childPath, ccAsset);
				childAsset.setDisplayName(displayName);
				childAsset.setMaxAllowed(childDef.getMaxOccurs());
				
				childAsset.setFields(createFields(childDef, ccAsset));
				
				// The child is attached before recursing, so siblings keep title-conf order and
				// grandchildren land under this child.
				uiAsset.addAsset(childAsset);
				
				if (childDef.hasChildren()) {
					addChildAssets(childDef.getChildren(), childAsset, ccMeta);
				}
			}
		}
		
	}

	/**
	 * Builds the fields of an asset from the core fields and custom fields
	 * of the title-conf, collected in a temporary <UIContentClassFieldGroup>.
	 * 
	 * @param tc parsed title-conf
	 * @param ccAsset persisted metadata
	 * @return list of <UIContentClassField>, or null if there are no core fields
	 */
	private List<UIContentClassField> createFields(TitleConf tc, 
			ContentClassAsset ccAsset) {
		
		TitleConfMetadata md = tc.getTitleConfMetadata();
		// An asset without core fields gets null fields, and its custom fields are then skipped as
		// well.
		if (md.coreFields == null || md.coreFields.isEmpty())
			return null;
		
		UIContentClassFieldGroup group = new UIContentClassFieldGroup();
		// Core fields are added first and custom field groups after, so custom groups always
		// follow the core fields.
		processChildFields(group, md.coreFields, ccAsset);
		addCustomFields(group, md.customFields.getGroups(), ccAsset);
		
		return group.getFields();
	}
	
	
	/**
	 *  For each custom field group defined in the title-conf, add a matching
	 *  UIContentClassFieldGroup with its fields to the given group.
	 *  
	 *  @param group UIContentClassFieldGroup to add new fields to
	 *  @param cfGroups custom field groups from the title-conf
	 *  @param ccAsset persisted metadata
	 */
	private void addCustomFields(UIContentClassFieldGroup group, 
			List<CustomFieldGroup> cfGroups, ContentClassAsset ccAsset) {
		
		if (cfGroups == null || cfGroups.isEmpty())
			return;
			
		for (CustomFieldGroup cfGroup : cfGroups) {
			if (cfGroups.isEmpty())
				continue;
			
			UIContentClassFieldGroup uiGroup = createCustomFieldGroup(cfGroup, ccAsset);
			
			for (CustomField cf : cfGroup.fields) {
				UIContentClassField uiField = createCustomField(cf, ccAsset);
				uiGroup.getFields().add(uiField);
			}
			
			// Custom groups that end up with no fields are left out of the asset.
			if (!uiGroup.isEmpty())
				group.getFields().add(uiGroup);
		}
	}
	
	
	private UIContentClassFieldGroup createCustomFieldGroup(CustomFieldGroup cfGroup,
			ContentClassAsset ccAsset) {
		// For example, group id "genre" gives "/Fields/CustomFields;genre". Persisted group
		// settings are found only under this exact string.
		String xpath = "/Fields/CustomFields;" + cfGroup.groupId;
		UIContentClassFieldGroup uiGroup = new UIContentClassFieldGroup(xpath);
		uiGroup.setDisplayName(cfGroup.displayName);
		
		ContentClassField ccField = null;
		if (ccAsset != null) {
			ccField = ccAsset.getField(xpath);
		}
		
		if (ccField != null) {
			uiGroup.setDisabled(ccField.isDisabled());
			uiGroup.setMin(ccField.getMin());
			uiGroup.setMax(ccField.getMax());
		}

		return uiGroup;
	}
	
	
	/**
	 *  Generate the <UIContentClassField> for a custom field definition
	 *  in the title-conf.
	 *  
	 *  @param cf custom field definition
	 *  @param ccAsset persisted metadata
	 *  @return the UI field
	 */
	private UIContentClassField createCustomField(CustomField cf, 
			ContentClassAsset ccAsset) {
		
		// For example, name "rating" gives
		// "/Fields/CustomFields/CustomField[@name=rating]/@value", with the name unquoted.
		// Persisted settings must use the same string.
		String xpath = "/Fields/CustomFields/CustomField[@name=" + cf.name + "]/@value";
		UIContentClassField uiField = new UIContentClassField(xpath);
		uiField.setDataType(UIContentClassFactory.getDataType(cf));
		uiField.setDisplayName(cf.displayName);
		// Custom field values are always handled as attributes.
		uiField.setAttribute(true);
		uiField.setMultiValue(cf.multiValue);
		
		ContentClassField ccField = null;
		if (ccAsset != null) {
			ccField = ccAsset.getField(xpath);
		}
		
		// attributes from the persisted metadata
		if (ccField != null) {
			uiField.setValue(ccField.getDefaultValue());
			uiField.setLocked(ccField.isLocked());
			uiField.setDisabled(ccField.isDisabled());
			uiField.setRequired(ccField.isRequired());
			uiField.setFilteredSuggestedValueKeys(ccField.getDisabledOptionKeys());
			uiField.setMin(ccField.getMin());
			uiField.setMax(ccField.getMax());
			uiField.setIncludeInBatch(ccField.getIncludeInBatch());
			
			uiField.setAutofillable(ccField.isAutofillable());
			uiField.setAutofillProvider(ccField.getAutofillProvider());
			
			uiField.setDisplayFormat(ccField.getDisplayPattern());
		}
		
		// Drop-down custom fields accept new options. Their suggestions come only from persisted
		// options, and the list is empty when none are stored.
		if (cf.dropDown) {
			uiField.setCanAddOptions(true);
			
			List<KeyValuePair> list = new ArrayList<KeyValuePair>();
			if (ccField != null) {
				List<ContentClassOption> ccOptions = ccField.getOptions();
				if (ccOptions != null && !ccOptions.isEmpty()) {
					for (ContentClassOption ccOption : ccOptions ) {
						KeyValuePair kvp = new KeyValuePair(ccOption.getDisplayName(), ccOption.getValue());
						list.add(kvp);
					}
				}
			}
			
			uiField.setSuggestedValues(list);
		}
		
		
		return uiField;
	}
	

	/**
	 *  For each variable specified in the title-conf, add the corresponding
	 *  UI field or field group to the given group, using the persisted metadata.
	 *  Collapsed single-value complex variables are flattened into the group.
	 *  
	 *  @param group UIContentClassFieldGroup to add new fields to
	 *  @param children variables from the title-conf
	 *  @param ccAsset persisted metadata
	 */
	private void processChildFields(UIContentClassFieldGroup group, List<Variable> children,
			ContentClassAsset ccAsset) {
		
		if (children == null || children.isEmpty())
			return;
			
		for (Variable childVar : children) {
			// custom fields are simple hierarchy, will be handled
			// separately
			if ("CustomFields".equalsIgnoreCase(childVar.getName()))
				continue;
	
			if (childVar instanceof ComplexVariable) {
				ComplexVariable complexVar = (ComplexVariable)childVar;
				// A collapsed, single-value complex variable adds its children straight into the
				// current group. A multi-value one keeps its own group even when it is shown
				// collapsed.
				if (complexVar.isShowCollapsed() && 
						!complexVar.isMultiValue()) {
					// show in parent
					processChildFields(group, complexVar.getChildren(),
							ccAsset);		
				} else {
					// The read-only flag is inherited from the enclosing group.
					UIContentClassFieldGroup uiGroup = createFieldGroup((ComplexVariable) childVar, ccAsset, 
							group.isReadOnly());
					if (uiGroup != null) {
						group.getFields().add(uiGroup);
					}
				}
			} else {
				// Every variable that is not a ComplexVariable must be a SimpleVariable, or this
				// cast throws ClassCastException.
				UIContentClassField uiField = createSimpleField((SimpleVariable)childVar, ccAsset, 
						group.isReadOnly());
				if (uiField != null) {
					group.getFields().add(uiField);
				}
			}
		}
	}
	
	
	/**
	 * Create UIContentClassField representation from the same simple variable
	 * defined in the title-conf.  Get the basic display attributes from the title-conf, and add
	 * persisted configuration settings from the persisted metadata.
	 * 
	 * @param var simple variable from the title-conf
	 * @param ccAsset persisted metadata
	 * @param readOnly whether the field is read-only
	 * @return the UI field, or null if var is null
	 */
	private UIContentClassField createSimpleField(SimpleVariable var, ContentClassAsset ccAsset,
			boolean readOnly) {
		if (var == null)
			return null;
		
		String path = var.getXPath();
		UIContentClassField uiField = new UIContentClassField(path);
		uiField.setDisplayName(var.getDisplayName());
		uiField.setDataType(UIContentClassFactory.getDataType(var));
		uiField.setMultiValue(var.isMultiValue());
		uiField.setAttribute(var.isAttribute());
		// Simple fields start disabled, and only persisted metadata can enable them.
		uiField.setDisabled(true);
		
		if (var instanceof StringVariable) {
			uiField.setMultiLineInput(((StringVariable) var).isLongFormat());
		}
		
		ContentClassField ccField = null;
		if (ccAsset != null) {
			ccField = ccAsset.getField(path);
		}
		
		// options from the option provider, the persisted metadata or the title-conf
		List<KeyValuePair> suggestedValues = UIContentClassFactory.createSuggestedValues(var, ccField);	
		uiField.setSuggestedValues(suggestedValues);
		// Adding options is allowed only for fixed title-conf options without a provider. Provider
		// lists cannot be extended.
		if (var.getOptions() != null && var.getOptionProvider() == null) {
			uiField.setCanAddOptions(true);
		}
		
		// metadata settings
		if (ccField != null) {
			uiField.setValue(ccField.getDefaultValue());
			uiField.setLocked(ccField.isLocked());
			uiField.setDisabled(ccField.isDisabled());
			uiField.setRequired(ccField.isRequired());
			uiField.setFilteredSuggestedValueKeys(ccField.getDisabledOptionKeys());
			uiField.setMin(ccField.getMin());
			uiField.setMax(ccField.getMax());
			uiField.setIncludeInBatch(ccField.getIncludeInBatch());
			uiField.setAutofillable(ccField.isAutofillable());
			uiField.setAutofillProvider(ccField.getAutofillProvider());
			uiField.setDisplayFormat(ccField.getDisplayPattern());
		}
		
		// Read-only always comes from the enclosing group, never from metadata.
		uiField.setReadOnly(readOnly);
		return uiField;
	}

	
	
	/**
	 * Builds the group for a complex variable that is not flattened. Metadata stored at its xpath
	 * sets disabled, min and max, and the children are filled in recursively from the same asset
	 * metadata.
	 */
	private UIContentClassFieldGroup createFieldGroup(ComplexVariable var,
			ContentClassAsset asset, boolean readOnly) {
		if (var == null)
			return null;
	
		UIContentClassFieldGroup group = new UIContentClassFieldGroup(var.getXPath());
		group.setDisplayName(var.getDisplayName());
		group.setMultiValue(var.isMultiValue());
		
		if (asset != null) {
			ContentClassField ccField = asset.getField(var.getXPath());
			if (ccField != null) {
				group.setDisabled(ccField.isDisabled());
				group.setMin(ccField.getMin());
				group.setMax(ccField.getMax());
			}
		}
				
		// This must be set before the children are processed, because processChildFields passes
		// group.isReadOnly() on to each child.
		group.setReadOnly(readOnly);
		processChildFields(group, var.getChildren(), asset);
		
		return group;
	}

}
