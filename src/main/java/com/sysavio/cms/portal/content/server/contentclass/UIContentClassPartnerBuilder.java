/*
 * Builds the client-side view model of one content class as seen by one partner, by walking a
 * title configuration tree and overlaying the content class and partner metadata on it. The three
 * fields set by the constructor are read only by build, which copies the partner's identifiers and
 * then starts the recursive walk at the root asset. Each asset gets a field list from
 * createFields: core variables pass through processChildFields, createSimpleField and
 * createFieldGroup, and custom field groups pass through addCustomFields, createCustomFieldGroup
 * and createCustomField.
 */
package com.sysavio.cms.portal.content.server.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class UIContentClassPartnerBuilder {
	
	/**
	 * Root of the configuration tree. Its path and children decide which assets appear, and in
	 * what order.
	 */
	private TitleConf rootDef;
	/**
	 * Supplies the baseline per-asset field settings: disabled, required, default and locked
	 * values, and dropdown options.
	 */
	private ContentClass cc;
	/**
	 * Supplies the partner-level overrides (value, lock and filtered option keys) and the
	 * identifiers copied into the result.
	 */
	private ContentClassPartner ccp;
	
	public UIContentClassPartnerBuilder(TitleConf rootDef, ContentClass cc, ContentClassPartner ccp) {
		super();
		this.rootDef = rootDef;
		this.cc = cc;
		this.ccp = ccp;
	}

	/**
	 * Builds a new UIContentClassPartner on each call, so the builder can be reused without shared
	 * output.
	 */
	public UIContentClassPartner build() {
		UIContentClassPartner uiccp = new UIContentClassPartner();
		uiccp.setContentClassId(ccp.getContentClassId());
		uiccp.setPartnerId(ccp.getPartnerId());
		uiccp.setContentClassName(ccp.getContentClassName());
		uiccp.setPartnerName(ccp.getPartnerName());
		uiccp.setProviderId(ccp.getProviderId());
		uiccp.setRootAsset(createRootAsset(rootDef, cc, ccp));
		return uiccp;
	}

	private UIContentClassAsset createRootAsset(TitleConf conf, ContentClass cc, ContentClassPartner ccPartner) {
			
		// check for defined variables in content class/partner (if they exist)		
		String assetPath = conf.getPath();
		// Both metadata lookups stay null when their owner or its metadata is missing, so every
		// later step must tolerate null assets.
		ContentClassMetadata ccMeta = null;
		ContentClassAsset ccAsset = null;
		if(cc != null && cc.getMetadata() != null) {
			ccMeta = cc.getMetadata();
			ccAsset = ccMeta.getAsset(assetPath);
		}
		
		ContentClassMetadata partnerMeta = null;
		ContentClassAsset partnerAsset = null;
		if(ccPartner != null && ccPartner.getMetadata() != null) {
			partnerMeta = ccPartner.getMetadata();
			partnerAsset = partnerMeta.getAsset(assetPath);
		}
		
		// The root asset is always created, even when the content class has no entry for its path;
		// only child assets can be filtered out.
		UIContentClassAsset uiAsset = UIContentClassFactory.createUIAsset(assetPath, ccAsset);
		uiAsset.setDisplayName(conf.getAlias());
		
		uiAsset.setFields(createFields(conf, ccAsset, partnerAsset));
		
		// process child assets
		if(conf.hasChildren()) {
			// The metadata objects are passed on, not the root's assets, because each child looks
			// up its own asset by its own path.
			addChildAssets(conf.getChildren(), uiAsset, ccMeta, partnerMeta);
		}
		
		return uiAsset;
	}

	/**
	 * Depth-first walk that keeps the configuration order. A child is shown only when the content
	 * class defines an asset for its path that is not disabled. A skipped child also hides its
	 * whole subtree, because the recursion happens only inside that branch.
	 */
	private void addChildAssets(List<TitleConf> list, UIContentClassAsset uiAsset, ContentClassMetadata ccMeta, ContentClassMetadata partnerMeta) {
	
		if(list != null) {
			for(TitleConf childDef : list) {
				String displayName = childDef.getAlias();
				String childPath = childDef.getPath();
				
				// Without content class metadata no child can qualify, so every child in this list
				// is skipped.
				if(ccMeta == null) {
					continue;
				}
				
				ContentClassAsset ccAsset = ccMeta.getAsset(childPath);
				if(ccAsset != null && !ccAsset.isDisabled()) {
					
					// A missing partner asset is allowed; the child's fields then just carry no
					// partner overrides.
					ContentClassAsset partnerAsset = null;
					if(partnerMeta != null) {
						partnerAsset = partnerMeta.getAsset(childPath);
					}
					
					UIContentClassAsset childAsset = UIContentClassFactory.createUIAsset(childPath, ccAsset);
					childAsset.setDisplayName(displayName);	
					
					childAsset.setFields(createFields(childDef, ccAsset, partnerAsset));
					
					uiAsset.addAsset(childAsset);
						
					if(childDef.hasChildren()) {
						addChildAssets(childDef.getChildren(), childAsset, ccMeta, partnerMeta);
					}
				}
			}
		}
	}
	
	/**
	 * Core fields come first and custom field groups are appended after them in one flat list,
	 * which is returned; the wrapping group itself is thrown away. If there are no core fields it
	 * returns null, so no custom fields are shown for that asset either.
	 */
	private List<UIContentClassField> createFields(TitleConf tc, ContentClassAsset ccAsset, ContentClassAsset partnerAsset) {
		
		TitleConfMetadata md = tc.getTitleConfMetadata();
		if(md.coreFields != null && !md.coreFields.isEmpty()) {
			UIContentClassFieldGroup group = new UIContentClassFieldGroup();
			group.setDisabled(false);
			
			// process core fields
			processChildFields(group, md.coreFields, ccAsset, partnerAsset);
			
			// process custom fields
			addCustomFields(group, md.customFields.getGroups(), ccAsset, partnerAsset);
			
			return group.getFields();
		}
		
		return null;
	}
	
	private void addCustomFields(UIContentClassFieldGroup group, List<CustomFieldGroup> cfGroups, ContentClassAsset ccAsset, ContentClassAsset partnerAsset) {
		
		if(cfGroups == null || cfGroups.isEmpty()) {
			return;
		}
		
		for(CustomFieldGroup cfGroup : cfGroups) {	

			// create group
			UIContentClassFieldGroup uiGroup = createCustomFieldGroup(cfGroup, ccAsset, partnerAsset);
			// A null group means the content class has no asset or has disabled this group, so
			// none of its fields are considered.
			if(uiGroup != null) {
				
				// process fields
				for(CustomField cf : cfGroup.fields) {
					UIContentClassField uiField = createCustomField(cf, ccAsset, partnerAsset);
					if(uiField != null) {
						uiGroup.getFields().add(uiField);
					}
				}
				
				// add group to ui asset (if it has fields)
				if(!uiGroup.isEmpty()) {
					group.getFields().add(uiGroup);
				}	
			}	
		}
	}
	
	private UIContentClassFieldGroup createCustomFieldGroup(CustomFieldGroup cfGroup, ContentClassAsset ccAsset, ContentClassAsset partnerAsset) {
		if(ccAsset == null) {
			return null;
		}
		
		// see if field group is disabled in content class
		String xpath = "/Fields/CustomFields;" + cfGroup.groupId;
		ContentClassField ccField = ccAsset.getField(xpath);
		// Unlike a custom field, a group with no matching content class entry is still created;
		// only an explicit disable hides it.
		if(ccField != null && ccField.isDisabled()) {
			return null;
		}
		
		UIContentClassFieldGroup uiGroup = new UIContentClassFieldGroup(xpath);
		uiGroup.setDisabled(false);	
		uiGroup.setDisplayName(cfGroup.displayName);	
		return uiGroup;
	}
	
	private UIContentClassField createCustomField(CustomField cf, ContentClassAsset ccAsset, ContentClassAsset partnerAsset) {
		// For example, a field named "rating" gives
		// "/Fields/CustomFields/CustomField[@name=rating]/@value". The partner lookup below uses
		// the same key.
		String xpath = "/Fields/CustomFields/CustomField[@name=" + cf.name + "]/@value";
		ContentClassField ccField = null;
		
		if(ccAsset == null){
			return null;
		}
		
		ccField = ccAsset.getField(xpath);
		// A custom field is shown only when the content class defines it and has not disabled it.
		if(ccField == null || ccField.isDisabled()) {
			return null;
		}
		
		// create field
		UIContentClassField uiField = new UIContentClassField(xpath);		
		uiField.setDisabled(false);	
		uiField.setDataType(UIContentClassFactory.getDataType(cf));
		uiField.setDisplayName(cf.displayName);
		uiField.setAttribute(true);
		uiField.setMultiValue(cf.multiValue);
		
		// set values defined in partner class	
		if(partnerAsset != null) {
			ContentClassField partnerField = partnerAsset.getField(xpath);
			if(partnerField != null) {
				uiField.setValue(partnerField.getDefaultValue());
				uiField.setLocked(partnerField.isLocked());
				uiField.setFilteredSuggestedValueKeys(partnerField.getDisabledOptionKeys());		
			}
		}
		
		// set values defined in content class	
		if(ccAsset != null && ccField != null) {
			uiField.setRequired(ccField.isRequired());
			uiField.setParentValue(ccField.getDefaultValue());
			uiField.setParentLocked(ccField.isLocked());
		}
		
		// set suggested values
		if(cf.dropDown) {
			List<KeyValuePair> list = new ArrayList<>();
			if(ccField != null) {
				List<ContentClassOption> ccOptions = ccField.getOptions();
				if(ccOptions != null && !ccOptions.isEmpty()) {
					for(ContentClassOption ccOption : ccOptions) {
						KeyValuePair kvp = new KeyValuePair(ccOption.getDisplayName(), ccOption.getValue());
						list.add(kvp);
					}
				}
			}
			
			// remove any disabled keys
			Set<String> disabledKeys = ccField.getDisabledOptionKeys();
			// Options are matched on their value, not their label. For example, options
			// ("Yes","Y") and ("No","N") with disabled keys {"N"} leave only ("Yes","Y").
			if(list != null && !list.isEmpty() && (disabledKeys != null && !disabledKeys.isEmpty() )) {
				Iterator<KeyValuePair> itr = list.iterator();
				while(itr.hasNext()) {
					KeyValuePair kvp = itr.next();
					if(disabledKeys.contains(kvp.getValue())) {
						itr.remove();
					}
				}
			}
			uiField.setSuggestedValues(list);
		}
		
		return uiField;
	}

	/**
	 * Adds fields into the given group in configuration order. Entries named CustomFields, in any
	 * letter case, are skipped because addCustomFields handles them from separate metadata.
	 */
	private void processChildFields(UIContentClassFieldGroup group, List<Variable> children, ContentClassAsset ccAsset, ContentClassAsset partnerAsset) {
		
		if(children == null || children.isEmpty()) {
			return;
		}
		
		for(Variable childVar : children) {
			// skip custom fields - these are processed separately
			if("CustomFields".equalsIgnoreCase(childVar.getName())) {
				continue;
			}
			
			if(childVar instanceof ComplexVariable) {
				
				ComplexVariable complexVar = (ComplexVariable)childVar;
				// A collapsed, single-valued complex variable is flattened: its children go
				// straight into the current group, so no nested group is made for it.
				if(complexVar.isShowCollapsed() && !complexVar.isMultiValue()) {
					// add all children to parent grid (rows upon rows of fields for one title)
					processChildFields(group, complexVar.getChildren(), ccAsset, partnerAsset);
				} else {
					// create sub group
					UIContentClassFieldGroup uiGroup = createFieldGroup((ComplexVariable)childVar, ccAsset, partnerAsset, group.isReadOnly());
					if(uiGroup != null) {
						group.getFields().add(uiGroup);
					}
				}
				
			} else {
				// Any variable that is not a ComplexVariable is treated as a SimpleVariable here.
				UIContentClassField uiField = createSimpleField((SimpleVariable)childVar, ccAsset, partnerAsset, group.isReadOnly());
				if(uiField != null) {
					group.getFields().add(uiField);
				}
			}
		}
	}
	
	private UIContentClassField createSimpleField(SimpleVariable var, ContentClassAsset ccAsset, ContentClassAsset partnerAsset, boolean readOnly) {
		String path = var.getXPath();
		ContentClassField ccField = null;
		
		if(ccAsset == null){
			return null;
		}
		
		// As with custom fields, a simple field appears only when the content class has a
		// non-disabled entry at the variable's XPath.
		ccField = ccAsset.getField(path);
		if(ccField == null || ccField.isDisabled()) {
			return null;
		}
		
		// create field
		UIContentClassField uiField = new UIContentClassField(path);		
		uiField.setDisabled(false);	
		uiField.setDisplayName(var.getDisplayName());
		uiField.setDataType(UIContentClassFactory.getDataType(var));
		uiField.setMultiValue(var.isMultiValue());
		uiField.setAttribute(var.isAttribute());
		
		if(var instanceof StringVariable) {
			uiField.setMultiLineInput(((StringVariable)var).isLongFormat());
		}
		
		// set suggested values
		List<KeyValuePair> suggestedValues = UIContentClassFactory.createSuggestedValues(var, ccField);
		Set<String> disabledKeys = ccField.getDisabledOptionKeys();
		if(suggestedValues != null && !suggestedValues.isEmpty() && (disabledKeys != null && !disabledKeys.isEmpty() )) {
			Iterator<KeyValuePair> itr = suggestedValues.iterator();
			while(itr.hasNext()) {
				KeyValuePair kvp = itr.next();
				if(disabledKeys.contains(kvp.getValue())) {
					itr.remove();
				}
			}
		}
		uiField.setSuggestedValues(suggestedValues);
		
		// set values defined in partner 
		if(partnerAsset != null) {
			ContentClassField partnerField = partnerAsset.getField(path);
			if(partnerField != null) {
				uiField.setValue(partnerField.getDefaultValue());
				uiField.setLocked(partnerField.isLocked());
				uiField.setFilteredSuggestedValueKeys(partnerField.getDisabledOptionKeys());		
			}
		}
		
		// set values defined in content class	
		if(ccAsset != null && ccField != null) {
			uiField.setRequired(ccField.isRequired());
			uiField.setParentValue(ccField.getDefaultValue());
			uiField.setParentLocked(ccField.isLocked());
		}
		
		// set read only if group specifies
		uiField.setReadOnly(readOnly);
		
		return uiField;
	}
	
	private UIContentClassFieldGroup createFieldGroup(ComplexVariable var, ContentClassAsset ccAsset, ContentClassAsset partnerAsset, boolean readOnly) {
		String path = var.getXPath();
		
		if(ccAsset == null){
			return null;
		}
		
		// see if group is disabled in content classes
		ContentClassField ccField = ccAsset.getField(path);
		if(ccField != null && ccField.isDisabled()) {
			return null;
		}
		
		UIContentClassFieldGroup group = new UIContentClassFieldGroup(var.getXPath()); 
		group.setDisabled(false);	
		group.setDisplayName(var.getDisplayName());
		group.setMultiValue(var.isMultiValue());
		group.setReadOnly(readOnly);
		
		// process child fields
		processChildFields(group, var.getChildren(), ccAsset, partnerAsset);
		
		// see if group should be removed (if all children are disabled)
		if(group.isEmpty()) {
			return null;
		}
		
		return group;	
	}

}
