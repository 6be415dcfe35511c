/*
 * Converts a title configuration tree into a UI asset specification tree: one asset definition per
 * configuration node, with field definitions for its core variables and custom field groups, plus
 * a file definition. There are two parallel paths. The path that takes content class metadata
 * drops assets, fields and groups that are missing or disabled there, and copies counts, defaults,
 * locked/required flags, display patterns and option lists from it. The other path builds
 * everything from the configuration alone. Option lists come from a provider class named on the
 * variable if there is one, otherwise from the content class field, with disabled keys filtered
 * out. The builder keeps no per-call state, only a static logger.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIItemAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassField.FieldType;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.IVariableOptionProvider;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is the default builder for creating the ui specifications from the 
 * title configuration.
 */
public class UIAssetSpecificationBuilder implements IUIAssetSpecificationBuilder
{
    /**
     * Used only by getProviderOptions, to record failures to load or create an option provider
     * class.
     */
    private static Logger logger = Logger.getLogger(UIAssetSpecificationBuilder.class);

    /**
     * Builds without content class metadata, so every node of the configuration tree is included.
     * The result holds at most one top-level definition, the root, with the rest of the tree
     * nested inside it.
     */
    @Override
    public UIAssetSpecification build(UISpecification specification)
    {
        UIAssetSpecification uiSpecification = new UIAssetSpecification();
        TitleConf root = specification.getRootTitleConf();
        UIAssetDefinition assetDefinition = buildAssetDefinition(root);
        if (assetDefinition != null)
        {
            uiSpecification.addAssetDefinition(assetDefinition);
        }
        return uiSpecification;
    }

    /**
     * If ccMetadata is null, or the root path has no enabled content class asset, the recursive
     * build returns null and this returns a specification with no asset definitions at all.
     */
    @Override
    public UIAssetSpecification build(UISpecification specification, ContentClassMetadata ccMetadata)
    {
        UIAssetSpecification uiSpecification = new UIAssetSpecification();
        TitleConf root = specification.getRootTitleConf();
        UIAssetDefinition assetDefinition = buildAssetDefinition(root, ccMetadata);
        if (assetDefinition != null)
        {
            uiSpecification.addAssetDefinition(assetDefinition);
        }
        return uiSpecification;
    }
    
    /**
     * Reads only the specification's name, which is used as both the item name and its display
     * name; no title configuration is walked.
     */
    @Override
    public UIAssetSpecificationListItem buildListItem(Specification specification)
    {
        UIAssetSpecificationListItem listItem = new UIAssetSpecificationListItem();
        listItem.setName(specification.getName());
        listItem.setDisplayName(specification.getName());
        return listItem;
    }
    
    
    /**
     * Creates the asset definition for the title configuration, or null if the
     * content class has no enabled asset for it.
     * @param titleConf
     * @param ccMetadata
     * @return
     */
    private UIAssetDefinition buildAssetDefinition(TitleConf titleConf, ContentClassMetadata ccMetadata)
    {
        UIAssetDefinition assetDefinition = null;
        
        // The content class asset is looked up by the node's path. It stays null when no metadata
        // is given, which makes every node, including the root, return null below.
        ContentClassAsset ccAsset = null;
        if (ccMetadata != null)
        {
            ccAsset = ccMetadata.getAsset(titleConf.getPath());
        }
        
        // An absent or disabled asset excludes its whole subtree, because the recursion into
        // children happens only after this check.
        if (ccAsset == null || ccAsset.isDisabled())
        {
            return null;
        }
        
        // A node with children becomes a group definition. Children are built with the same
        // metadata, and those that return null are left out. The group itself is still kept even
        // if all of its children were dropped.
        if (titleConf.hasChildren())
        {
            // Group asset
            UIGroupAssetDefinition groupDefinition = new UIGroupAssetDefinition();
            groupDefinition.setAssetType(titleConf.getName());
            groupDefinition.setPath(titleConf.getPath());
            for (TitleConf childTitleConf : titleConf.getChildren())
            {
                UIAssetDefinition child = buildAssetDefinition(childTitleConf, ccMetadata);
                if (child != null)
                {
                    groupDefinition.addChild(child);
                }
            }
            assetDefinition = groupDefinition;
        }
        else
        {
            // Item asset
            UIItemAssetDefinition itemDefinition = new UIItemAssetDefinition();
            itemDefinition.setAssetType(titleConf.getName());
            itemDefinition.setPath(titleConf.getPath());
            assetDefinition = itemDefinition;
        }
        
        // The alias from the configuration becomes the visible name, for both group and item
        // definitions.
        assetDefinition.setDisplayName(titleConf.getAlias());
        
        if (ccAsset != null)
        {
            // Occurrence limits, batch limits and file flags come straight from the content class
            // asset. Files are allowed exactly when the asset says it requires a file.
            assetDefinition.setMaximumCount(ccAsset.getMax());
            assetDefinition.setMinimumCount(ccAsset.getMin());
            assetDefinition.setBatchMaximumCount(ccAsset.getBatchMax());
            assetDefinition.setBatchMinimumCount(ccAsset.getBatchMin());
            assetDefinition.setFilesAllowed(ccAsset.isRequiresFile());
            assetDefinition.setHideFileView(ccAsset.isHideFileView());
        }
        
        // Field definitions
        UIComplexFieldDefinition rootFieldDefinition = assetDefinition.getRootFieldDefinition();
        // Core fields are built before custom field groups, so in the root field definition all
        // core fields come first, then the groups in the order getGroups returns them.
        TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
        // Field metadata and core fields
        if (metadata != null && metadata.coreFields != null)
        {
            for (Variable variable : metadata.coreFields)
            {
                // The core variable named "CustomFields" is skipped because custom fields are
                // built separately below, from metadata.customFields.
                if ("CustomFields".equals(variable.getName()))
                {
                    continue;
                }
                // Returns null for variables that are missing or disabled in the content class, or
                // of an unrecognised kind; those are left out. The survivors get a link back to
                // the owning asset definition.
                UIFieldDefinition fieldDefinition = buildFieldDefinition(variable, ccAsset);
                if (fieldDefinition != null)
                {
                    fieldDefinition.setAssetDefinition(assetDefinition);
                    rootFieldDefinition.addChild(fieldDefinition);
                }
            }
        }
        
        // customfields
        if (metadata != null && metadata.customFields != null)
        {
            // Each custom field group becomes its own complex definition. All of them share the
            // name "CustomFields" and the XPath "/Fields/CustomFields", and differ only in display
            // name.
            for (CustomFieldGroup cfGroup : metadata.customFields.getGroups())
            {
                // Groups with no fields are skipped before any content class lookup.
                if (cfGroup.fields == null || cfGroup.fields.isEmpty())
                {
                    continue;
                }
                
                // The group id is appended after a semicolon to build the content class key. For
                // example, group id "g1" gives "/Fields/CustomFields;g1".
                String groupXPath = "/Fields/CustomFields;" + cfGroup.groupId;
                ContentClassField ccGroup = ccAsset.getField(groupXPath);
                // A group that is absent or disabled in the content class is dropped with all of
                // its fields, even if the fields themselves are enabled.
                if (ccGroup == null || ccGroup.isDisabled())
                {
                    continue;
                }

                UIComplexFieldDefinition groupDef = new UIComplexFieldDefinition();
                groupDef.setName("CustomFields");
                groupDef.setXPath("/Fields/CustomFields");
                groupDef.setDisplayName(cfGroup.displayName);
                for (CustomField cf : cfGroup.fields)
                {
                    UIFieldDefinition fieldDef = buildCustomField(cf, ccAsset);
                    if (fieldDef != null)
                    {
                        groupDef.addChild(fieldDef);
                    }
                }
                // A group is attached only when at least one of its fields survived the content
                // class checks, so empty groups never appear in the UI.
                if (groupDef.hasChildren())
                {
                    rootFieldDefinition.addChild(groupDef);
                }
            }
        }
        
        // file definition
        UIAssetFileDefinition fileDefinition = buildFileDefinition(titleConf);
        // The file definition is built from the configuration alone; the content class metadata
        // plays no part in it.
        assetDefinition.setFileDefinition(fileDefinition);
        
        return assetDefinition;
    }
    
    private UIFieldDefinition buildCustomField(CustomField cf, ContentClassAsset ccAsset)
    {
        String parentXpath = "/Fields/CustomFields/CustomField[@name="+cf.name+"]";
        String xpath = parentXpath + "/@value";
        ContentClassField ccField = ccAsset.getField(xpath);
        if (ccField == null || ccField.isDisabled())
        {
            return null;
        }
        
        UISimpleFieldDefinition def = null;
        // The custom field's data type picks the concrete simple definition. Each case sets only
        // what is specific to its type; the settings shared by all types follow after the switch.
        switch (cf.dataType)
        {
            case STRING:
                def = new UIStringFieldDefinition();
                {
                    ContentClassField.FieldType fieldType = null;
                    if (ccField != null)
                    {
                        fieldType = ccField.getFieldType();
                    }

                    // A field type set on the content class field takes precedence: long form only
                    // for TEXT_AREA. Only when no field type is set does the custom field's
                    // multiLine flag decide.
                    if (ccField == null || fieldType == null)
                    {
                        ((UIStringFieldDefinition) def).setLongForm(cf.multiLine);
                    }
                    else
                    {
                        ((UIStringFieldDefinition) def).setLongForm(fieldType == FieldType.TEXT_AREA);        
                    }

                }
                break;
            case INTEGER:
                def = new UIIntegerFieldDefinition();
                break;
            case BOOLEAN:
                def = new UIBooleanFieldDefinition();
                break;
            case DATE:
                // Dates and times take their display format from the content class field's display
                // pattern.
                def = new UIDateFieldDefinition();
                ((UIDateFieldDefinition)def).setDisplayFormat(ccField.getDisplayPattern());
                break;
            case TIME:
                // Same display pattern rule as for dates.
                def = new UITimeFieldDefinition();
                ((UITimeFieldDefinition)def).setDisplayFormat(ccField.getDisplayPattern());
                break;
            case FLOAT:
                def = new UIFloatFieldDefinition();
                break;
        }
        // Every custom value is an attribute named "value". Its default, locked, batch, autofill
        // and required settings all come from the content class field.
        def.setName("value");
        def.setXPath(xpath);
        def.setDisplayName(cf.displayName);
        def.setAttribute(true);
        def.setDefaultValue(ccField.getDefaultValue());
        def.setLocked(ccField.isLocked());
        def.setBatch(ccField.getIncludeInBatch());
        def.setAutoFillable(ccField.isAutofillable());
        def.setRequired(ccField.isRequired());
        
        // When the content class sets a field type, free entry is allowed only for COMBO_BOX, and
        // options are supplied only for DROP_DOWN or COMBO_BOX; any other type gets no suggested
        // values. Without a field type, the custom field's own dropDown and anyValueAllowed flags
        // decide instead.
        if (ccField != null && ccField.getFieldType() != null)
        {
            FieldType fieldType = ccField.getFieldType();
            def.setAnyValueAllowed(fieldType == FieldType.COMBO_BOX);
            if (fieldType == FieldType.DROP_DOWN || fieldType == FieldType.COMBO_BOX)
            {
                // Options for custom fields come only from the content class field, with disabled
                // keys removed.
                List<UIValueOption> options = createOptions(cf, ccField);
                def.setSuggestedValues(options);
            }
        }
        else
        {
            if (cf.dropDown)
            {
                def.setAnyValueAllowed(cf.anyValueAllowed);
                List<UIValueOption> options = createOptions(cf, ccField);
                def.setSuggestedValues(options);
            }
        }
        
        // The parent's name repeats the XPath predicate so that each custom field element is
        // addressed separately. It starts collapsed unless it is multi-valued.
        UIComplexFieldDefinition parentDef = new UIComplexFieldDefinition();
        parentDef.setXPath(parentXpath);
        parentDef.setName("CustomField[@name="+cf.name+"]");
        parentDef.setShowCollapsed(true);
        parentDef.addChild(def);
        
        // For a multi-valued field, the minimum is the content class min or 1, and the maximum is
        // the content class max or -1. For example, min null and max 5 gives 1..5. The parent is
        // then shown expanded.
        if (cf.multiValue)
        {
            parentDef.setMinimumCount((ccField != null && ccField.getMin() != null) ? ccField.getMin().intValue() : 1);
            parentDef.setMaximumCount((ccField != null && ccField.getMax() != null) ? ccField.getMax().intValue() : -1);
            parentDef.setShowCollapsed(false);
        }
        else
        {
            // A single-valued custom field occurs exactly once.
            parentDef.setMinimumCount(1);
            parentDef.setMaximumCount(1);
        }
        
        return parentDef;
    }
    
    /**
     * Builds the same parent/value shape as the overload above, but with no content class. Nothing
     * is filtered, and no defaults, flags, options, display formats or parent counts are set here.
     * Long form comes only from multiLine.
     */
    private UIFieldDefinition buildCustomField(CustomField cf)
    {
        String parentXpath = "/Fields/CustomFields/CustomField[@name="+cf.name+"]";
        String xpath = parentXpath + "/@value";
        UISimpleFieldDefinition def = null;
        switch (cf.dataType)
        {
            case STRING:
                def = new UIStringFieldDefinition();
                ((UIStringFieldDefinition)def).setLongForm(cf.multiLine);
                break;
            case INTEGER:
                def = new UIIntegerFieldDefinition();
                break;
            case BOOLEAN:
                def = new UIBooleanFieldDefinition();
                break;
            case DATE:
                def = new UIDateFieldDefinition();
                break;
            case TIME:
                def = new UITimeFieldDefinition();
                break;
            case FLOAT:
                def = new UIFloatFieldDefinition();
                break;
        }
        def.setName("value");
        def.setXPath(xpath);
        def.setDisplayName(cf.displayName);
        def.setAttribute(true);
        
        UIComplexFieldDefinition parentDef = new UIComplexFieldDefinition();
        parentDef.setXPath(parentXpath);
        parentDef.setName("CustomField[@name="+cf.name+"]");
        parentDef.setShowCollapsed(true);
        parentDef.addChild(def);
        
        return parentDef;
    }
    
    /**
     * Creates the asset definition for the title configuration.
     * @param titleConf
     * @return
     */
    private UIAssetDefinition buildAssetDefinition(TitleConf titleConf)
    {
        // Builds without content class metadata, so no node is excluded and the result is never
        // null. Only the display name, fields and file definition are set; counts and file flags
        // are left untouched.
        UIAssetDefinition assetDefinition = null;
        
        if (titleConf.hasChildren())
        {
            // Group asset
            UIGroupAssetDefinition groupDefinition = new UIGroupAssetDefinition();
            groupDefinition.setAssetType(titleConf.getName());
            groupDefinition.setPath(titleConf.getPath());
            // The recursion uses this metadata-free overload for every child, so the whole subtree
            // is included.
            for (TitleConf childTitleConf : titleConf.getChildren())
            {
                UIAssetDefinition child = buildAssetDefinition(childTitleConf);
                if (child != null)
                {
                    groupDefinition.addChild(child);
                }
            }
            assetDefinition = groupDefinition;
        }
        else
        {
            // Item asset
            UIItemAssetDefinition itemDefinition = new UIItemAssetDefinition();
            itemDefinition.setAssetType(titleConf.getName());
            itemDefinition.setPath(titleConf.getPath());
            assetDefinition = itemDefinition;
        }
        
        assetDefinition.setDisplayName(titleConf.getAlias());
        
        // Field definitions
        UIComplexFieldDefinition rootFieldDefinition = assetDefinition.getRootFieldDefinition();
        TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
        // Field metadata and core fields
        if (metadata != null && metadata.coreFields != null)
        {
            for (Variable variable : metadata.coreFields)
            {
                // As in the metadata path, the "CustomFields" core variable is left to the custom
                // field group handling below.
                if ("CustomFields".equals(variable.getName()))
                {
                    continue;
                }
                UIFieldDefinition fieldDefinition = buildFieldDefinition(variable);
                if (fieldDefinition != null)
                {
                    fieldDefinition.setAssetDefinition(assetDefinition);
                    rootFieldDefinition.addChild(fieldDefinition);
                }
            }
        }
        
        // customfields
        if (metadata != null && metadata.customFields != null)
        {
            // Every non-empty group is included. There is no per-group lookup in this path.
            for (CustomFieldGroup cfGroup : metadata.customFields.getGroups())
            {
                if (cfGroup.fields == null || cfGroup.fields.isEmpty())
                {
                    continue;
                }
                
                String groupXPath = "/Fields/CustomFields;" + cfGroup.groupId;
                UIComplexFieldDefinition groupDef = new UIComplexFieldDefinition();
                groupDef.setName("CustomFields");
                groupDef.setXPath("/Fields/CustomFields");
                groupDef.setDisplayName(cfGroup.displayName);
                for (CustomField cf : cfGroup.fields)
                {
                    // The metadata-free overload of buildCustomField is used here.
                    UIFieldDefinition fieldDef = buildCustomField(cf);
                    if (fieldDef != null)
                    {
                        groupDef.addChild(fieldDef);
                    }
                }
                if (groupDef.hasChildren())
                {
                    rootFieldDefinition.addChild(groupDef);
                }
            }
        }
        
        // file definition
        UIAssetFileDefinition fileDefinition = buildFileDefinition(titleConf);
        // As in the metadata path, the file definition depends only on the title configuration.
        assetDefinition.setFileDefinition(fileDefinition);
        
        return assetDefinition;
    }
    
    
    /**
     * Creates a UI Field Definition from a Variable object.
     * @param variable
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private UIFieldDefinition buildFieldDefinition(Variable variable, ContentClassAsset ccAsset)
    {
        // A null variable gives null, and the caller skips it. Otherwise the content class field
        // is looked up by the variable's XPath. If ccAsset is null, that field stays null and
        // every branch below returns null.
        if (variable == null)
        {
            return null;
        }
        
        UIFieldDefinition fieldDefinition = null;
        ContentClassField ccField = null;
        if (ccAsset != null)
        {
            ccField = ccAsset.getField(variable.getXPath());
        }
        
        // A complex variable needs its own enabled content class entry, and also at least one
        // child that survives. For example, a complex whose two string children are both disabled
        // returns null, so no empty container is shown.
        if (variable instanceof ComplexVariable)
        {
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            ComplexVariable complexVariable = (ComplexVariable) variable;
            UIComplexFieldDefinition definition = new UIComplexFieldDefinition();
            definition.setShowCollapsed(complexVariable.isShowCollapsed());
            definition.setArtificial(complexVariable.isArtificial());
            for (Variable childVariable : complexVariable.getChildren())
            {
                UIFieldDefinition childDefinition = buildFieldDefinition(childVariable, ccAsset);
                if (childDefinition != null)
                {
                    definition.addChild(childDefinition);
                }
            }
            if (!definition.hasChildren())
            {
                return null;
            }
            fieldDefinition = definition;
        }
        else if (variable instanceof BooleanVariable)
        {
            // Each simple kind follows the same pattern: drop it if the field is missing or
            // disabled, create the matching UI definition, then fill in the shared settings
            // through buildSimpleFieldDefinition.
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            BooleanVariable booleanVariable = (BooleanVariable) variable;
            UIBooleanFieldDefinition definition = new UIBooleanFieldDefinition();
            buildSimpleFieldDefinition(definition, booleanVariable, ccField);
            fieldDefinition = definition;
        }
        else if (variable instanceof IntegerVariable)
        {
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            IntegerVariable integerVariable = (IntegerVariable) variable;
            UIIntegerFieldDefinition definition = new UIIntegerFieldDefinition();
            buildSimpleFieldDefinition(definition, integerVariable, ccField);
            fieldDefinition = definition;
        }
        else if (variable instanceof FloatVariable)
        {
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            FloatVariable floatVariable = (FloatVariable) variable;
            UIFloatFieldDefinition definition = new UIFloatFieldDefinition();
            buildSimpleFieldDefinition(definition, floatVariable, ccField);
            fieldDefinition = definition;
        }
        else if (variable instanceof DateVariable)
        {
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            DateVariable dateVariable = (DateVariable) variable;
            UIDateFieldDefinition definition = new UIDateFieldDefinition();
            buildSimpleFieldDefinition(definition, dateVariable, ccField);
            // Dates and times also take their display format from the content class field's
            // display pattern.
            if (ccField != null)
            {
                definition.setDisplayFormat(ccField.getDisplayPattern());
            }
            fieldDefinition = definition;
        }
        else if (variable instanceof TimeVariable)
        {
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            TimeVariable timeVariable = (TimeVariable) variable;
            UITimeFieldDefinition definition = new UITimeFieldDefinition();
            buildSimpleFieldDefinition(definition, timeVariable, ccField);
            // Same display pattern rule as for dates.
            if (ccField != null)
            {
                definition.setDisplayFormat(ccField.getDisplayPattern());
            }
            fieldDefinition = definition;
        }
        else if (variable instanceof StringVariable)
        {
            if (ccField == null || ccField.isDisabled())
            {
                return null;
            }
            
            StringVariable stringVariable = (StringVariable) variable;
            UIStringFieldDefinition definition = new UIStringFieldDefinition();
            buildSimpleFieldDefinition(definition, stringVariable, ccField);
            
            {
                // The content class field type takes precedence for long form: true only for
                // TEXT_AREA. The variable's isLongFormat applies only when no field type is set.
                ContentClassField.FieldType fieldType = null;
                if (ccField != null)
                {
                    fieldType = ccField.getFieldType();
                }
                
                if (ccField == null || fieldType == null)
                {
                    definition.setLongForm(stringVariable.isLongFormat());
                }
                else
                {
                    definition.setLongForm(fieldType == FieldType.TEXT_AREA);        
                }

            }
             
            fieldDefinition = definition;
        }
        else
        {
            // A variable of any other class is skipped by returning null. This also means a
            // StringVariable subclass checked earlier in the chain would take that earlier branch.
            return null;
        }
        
        // Name, display name and XPath always come from the variable, after the type-specific
        // setup.
        fieldDefinition.setName(variable.getName());
        fieldDefinition.setDisplayName(variable.getDisplayName());
        fieldDefinition.setXPath(variable.getXPath());
                
        // Same count rule as for custom fields. A multi-valued variable gets the content class min
        // or 1 and max or -1; anything else occurs exactly once.
        if (variable.isMultiValue())
        {
            fieldDefinition.setMinimumCount((ccField != null && ccField.getMin() != null) ? ccField.getMin().intValue() : 1);
            fieldDefinition.setMaximumCount((ccField != null && ccField.getMax() != null) ? ccField.getMax().intValue() : -1);
        }
        else
        {
            fieldDefinition.setMinimumCount(1);
            fieldDefinition.setMaximumCount(1);
        }
        
        return fieldDefinition;
    }
    
    
    /**
     * Creates a UI Field Definition from a Variable object.
     * @param variable
     * @return
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private UIFieldDefinition buildFieldDefinition(Variable variable)
    {
        // The metadata-free counterpart. Nothing is filtered, complex definitions are kept even
        // with no children, and counts are never set. Options can come only from an option
        // provider, because a null field is passed on.
        if (variable == null)
        {
            return null;
        }
        
        UIFieldDefinition fieldDefinition = null;
        if (variable instanceof ComplexVariable)
        {
            ComplexVariable complexVariable = (ComplexVariable) variable;
            UIComplexFieldDefinition definition = new UIComplexFieldDefinition();
            definition.setShowCollapsed(complexVariable.isShowCollapsed());
            definition.setArtificial(complexVariable.isArtificial());
            for (Variable childVariable : complexVariable.getChildren())
            {
                UIFieldDefinition childDefinition = buildFieldDefinition(childVariable);
                if (childDefinition != null)
                {
                    definition.addChild(childDefinition);
                }
            }
            fieldDefinition = definition;
        }
        else if (variable instanceof BooleanVariable)
        {
            BooleanVariable booleanVariable = (BooleanVariable) variable;
            UIBooleanFieldDefinition definition = new UIBooleanFieldDefinition();
            buildSimpleFieldDefinition(definition, booleanVariable, null);
            fieldDefinition = definition;
        }
        else if (variable instanceof IntegerVariable)
        {
            IntegerVariable integerVariable = (IntegerVariable) variable;
            UIIntegerFieldDefinition definition = new UIIntegerFieldDefinition();
            buildSimpleFieldDefinition(definition, integerVariable, null);
            fieldDefinition = definition;
        }
        else if (variable instanceof FloatVariable)
        {
            FloatVariable floatVariable = (FloatVariable) variable;
            UIFloatFieldDefinition definition = new UIFloatFieldDefinition();
            buildSimpleFieldDefinition(definition, floatVariable, null);
            fieldDefinition = definition;
        }
        else if (variable instanceof DateVariable)
        {
            DateVariable dateVariable = (DateVariable) variable;
            UIDateFieldDefinition definition = new UIDateFieldDefinition();
            buildSimpleFieldDefinition(definition, dateVariable, null);
            fieldDefinition = definition;
        }
        else if (variable instanceof TimeVariable)
        {
            TimeVariable timeVariable = (TimeVariable) variable;
            UITimeFieldDefinition definition = new UITimeFieldDefinition();
            buildSimpleFieldDefinition(definition, timeVariable, null);
            fieldDefinition = definition;
        }
        else if (variable instanceof StringVariable)
        {
            StringVariable stringVariable = (StringVariable) variable;
            UIStringFieldDefinition definition = new UIStringFieldDefinition();
            buildSimpleFieldDefinition(definition, stringVariable, null);
            // Long form depends only on the variable here.
            definition.setLongForm(stringVariable.isLongFormat());
            fieldDefinition = definition;
        }
        else
        {
            return null;
        }
        
        fieldDefinition.setName(variable.getName());
        fieldDefinition.setDisplayName(variable.getDisplayName());
        fieldDefinition.setXPath(variable.getXPath());
                
        return fieldDefinition;
    }
    
    
    /**
     * Populate the Simple FieldDefinition
     * @param fieldDefinition
     * @param variable
     * @param ccField
     */
    private void buildSimpleFieldDefinition(UISimpleFieldDefinition fieldDefinition, SimpleVariable<?> variable, ContentClassField ccField)
    {
        fieldDefinition.setAttribute(variable.isAttribute());
        fieldDefinition.setAnyValueAllowed(variable.isAnyValueAllowed());
        if (ccField != null)
        {
            fieldDefinition.setDefaultValue(ccField.getDefaultValue());
            fieldDefinition.setLocked(ccField.isLocked());
            fieldDefinition.setBatch(ccField.getIncludeInBatch());
            fieldDefinition.setAutoFillable(ccField.isAutofillable());
            fieldDefinition.setRequired(ccField.isRequired());
            
            FieldType fieldType = ccField.getFieldType(); 
            // With a field type, only COMBO_BOX and DROP_DOWN get suggested values. With no field
            // type, options are still computed, from a provider or from content class options.
            if (fieldType != null)
            {
                fieldDefinition.setAnyValueAllowed(fieldType == FieldType.COMBO_BOX);
                
                if (fieldType == FieldType.COMBO_BOX || fieldType == FieldType.DROP_DOWN)
                {
                    List<UIValueOption> options = createOptions(variable, ccField);
                    fieldDefinition.setSuggestedValues(options);
                }
            }
            else
            {
                List<UIValueOption> options = createOptions(variable, ccField);
                fieldDefinition.setSuggestedValues(options);
            }
        }
        else
        {
            // With no content class field, options can come only from the variable's option
            // provider, and no disabled keys are applied.
            List<UIValueOption> options = createOptions(variable, ccField);
            fieldDefinition.setSuggestedValues(options);
        }
    }
    
    
    /**
     * Build the file definition.
     * @param titleConf
     * @return
     */
    private UIAssetFileDefinition buildFileDefinition(TitleConf titleConf)
    {
        // A new file definition builder is created on each call, and the work is handed to it.
        UIAssetFileDefinitionBuilder builder = new UIAssetFileDefinitionBuilder();
        return builder.build(titleConf);
    }
    
    
    /**
     * Options for custom fields come solely from the content class field's option list, in its
     * order, with display name as the name and value as the value. Returns null when there is no
     * field or its list is null or empty. Returns an empty list when all keys are disabled; for
     * example, A, B, C with B disabled gives A and C.
     */
    private List<UIValueOption> createOptions(CustomField cf, ContentClassField ccField)
    {
        if (ccField != null)
        {
            Set<String> disabledOptionKeys =  ccField.getDisabledOptionKeys();
            
            List<ContentClassOption> ccOptions = ccField.getOptions();
            if (ccOptions != null && !ccOptions.isEmpty())
            {            
                List<UIValueOption> list = new ArrayList<UIValueOption>();
                for (ContentClassOption ccOption : ccOptions)
                {
                    String key = ccOption.getValue();
                    if (disabledOptionKeys != null && disabledOptionKeys.contains(key))
                    {
                        continue;
                    }
                    UIValueOption uiOption = new UIValueOption();
                    uiOption.setName(ccOption.getDisplayName());
                    uiOption.setValue(ccOption.getValue());
                    list.add(uiOption);
                }
                return list;
            }    
        }
        
        return null;
    }
    

    /**
     * Creates the options from the metadata variable and the content class field.
     * @param var
     * @param ccField
     * @return
     */
    private List<UIValueOption> createOptions(SimpleVariable<?> var, ContentClassField ccField)
    {
        // Precedence: an option provider named on the variable wins. Otherwise the content class
        // options are used. Otherwise the result is null. Disabled keys from the content class
        // field are removed from either source.
        if (var == null)
        {
            return null;
        }

        List<VariableOption> options = null;
        Set<String> disabledOptionKeys = null;
        
        if (ccField != null)
        {
            disabledOptionKeys = ccField.getDisabledOptionKeys();            
        }

        String optionProvider = var.getOptionProvider();
        // Once a provider is named, the content class option list is ignored entirely, even if the
        // provider yields null.
        if (optionProvider != null)
        {
            // The option provider overrides everything else.
            options = getProviderOptions(optionProvider);
        }
        else 
        {
            if (ccField != null)
            {
                List<ContentClassOption> ccOptions = ccField.getOptions();
                // Content class options are returned directly, already filtered, without reaching
                // the provider handling below.
                if (ccOptions != null && !ccOptions.isEmpty())
                {
                    // Use content class options
                    List<UIValueOption> list = new ArrayList<UIValueOption>();
                    for (ContentClassOption ccOption : ccOptions)
                    {
                        String key = ccOption.getValue();
                        if (disabledOptionKeys != null && disabledOptionKeys.contains(key))
                        {
                            continue;
                        }
                        UIValueOption uiOption = new UIValueOption();
                        uiOption.setName(ccOption.getDisplayName());
                        uiOption.setValue(ccOption.getValue());
                        list.add(uiOption);
                    }
                    return list;
                }
            }
        }
        
        // Provider options keep the provider's order. Any whose value is in the content class's
        // disabled keys are removed, and the result may be an empty list.
        if (options != null)
        {
            List<UIValueOption> list = new ArrayList<UIValueOption>();
            for (VariableOption option : options)
            {
                String key = option.getValue();
                if (disabledOptionKeys != null && disabledOptionKeys.contains(key))
                {
                    continue;
                }
                UIValueOption uiOption = new UIValueOption();
                uiOption.setName(option.getName());
                uiOption.setValue(option.getValue());
                list.add(uiOption);
            }
            return list;
        }
        
        return null;                
    }
    
    /**
     * Loads the named class through this builder's class loader and creates it with its
     * no-argument constructor on every call, without caching. Returns the provider's options.
     * Returns null if the class is not an IVariableOptionProvider or if loading, creating or
     * calling it throws; those failures are logged and not rethrown.
     */
    public static List<VariableOption> getProviderOptions(String className)
    {
        try
        {
            ClassLoader classloader = UIAssetSpecificationBuilder.class.getClassLoader();            
            Class<?> providerClass = classloader.loadClass(className);
            Object obj = providerClass.newInstance();
            if (!(obj instanceof IVariableOptionProvider))
            {
                return null;
            }
            IVariableOptionProvider provider = (IVariableOptionProvider) obj;
            return provider.getOptions();
        }
        catch (Exception ex)
        {
            logger.error("Unable to get options", ex);
        }
        return null;
    }

}
