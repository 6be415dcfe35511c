/*
 * Turns a title configuration tree into the UI asset specification that the client renders,
 * optionally filtered and enriched by content class metadata. build walks the tree recursively.
 * Nodes with children become group definitions and leaves become item definitions, each filled
 * with a root complex field (core variables, then custom field containers) and a file definition.
 * With content class metadata, assets, fields, custom field groups and options that are undeclared
 * or disabled there are dropped, and counts, defaults, flags and field types come from it; without
 * metadata only the title configuration is used. Whether custom fields are grouped is read from a
 * configuration property through a lazily looked-up configuration service.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.mediakind.cms.content.contentclass.CustomFieldAndGroupSortingHelper;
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
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeCodeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassField.FieldType;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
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
import com.sysavio.watchpoint.pmm.title.conf.TimeCodeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class UIAssetSpecificationBuilder implements IUIAssetSpecificationBuilder {

   private static final String CUSTOM_FIELDS_XPATH = "/Fields/CustomFields";
   /**
    * Doubles as the name of the core variable skipped in buildRootFieldDefinition and as the name
    * of every custom field container node.
    */
   private static final String CUSTOM_FIELDS_NAME = "CustomFields";
   private static final String CONTENT_MGMT_UI_GROUP = "com.ericsson.cms.contentmgmt.ui";
   /**
    * Key read from the CONTENT_MGMT_UI_GROUP properties; only the text "true" in any case turns on
    * one container per group, since Boolean.parseBoolean gives false for null or any other value.
    */
   private static final String SORT_CUSTOM_FIELDS = "ContentComponent.TitleView.SortCustomFields";
   private static Logger logger = Logger.getLogger(UIAssetSpecificationBuilder.class);
   /**
    * Filled on first use by getConfigurationService and reused afterwards.
    */
   private IConfigurationService configService;

   /**
    * Builds without content class metadata, so every node of the title configuration tree becomes
    * an asset definition and no node or field is filtered out.
    */
   @Override
   public UIAssetSpecification build(final UISpecification specification) {
      final UIAssetSpecification uiSpecification = new UIAssetSpecification();
      final TitleConf root = specification.getRootTitleConf();
      final UIAssetDefinition assetDefinition = buildAssetDefinition(root);
      uiSpecification.addAssetDefinition(assetDefinition);
      return uiSpecification;
   }

   /**
    * Builds with content class metadata; when ccMetadata is null or the root asset is missing or
    * disabled, buildAssetDefinition returns null and the specification comes back holding no asset
    * definition at all.
    */
   @Override
   public UIAssetSpecification build(final UISpecification specification, final ContentClassMetadata ccMetadata) {
      final UIAssetSpecification uiSpecification = new UIAssetSpecification();
      final TitleConf root = specification.getRootTitleConf();
      final UIAssetDefinition assetDefinition = buildAssetDefinition(root, ccMetadata);
      if (assetDefinition != null) {
         uiSpecification.addAssetDefinition(assetDefinition);
      }
      return uiSpecification;
   }

   @Override
   public UIAssetSpecificationListItem buildListItem(final Specification specification) {
      // Only the name is copied, and it serves as the display name too.
      final UIAssetSpecificationListItem listItem = new UIAssetSpecificationListItem();
      listItem.setName(specification.getName());
      listItem.setDisplayName(specification.getName());
      return listItem;
   }

   /**
    * Recursive content class walk: the asset for titleConf.getPath() must exist and be enabled,
    * otherwise the whole subtree is dropped. Example: a root group with children A and B where B
    * is disabled gives a group holding only A, and B's own children are never visited.
    */
   private UIAssetDefinition buildAssetDefinition(final TitleConf titleConf, final ContentClassMetadata ccMetadata) {

      ContentClassAsset ccAsset = null;
      if (ccMetadata != null) {
         ccAsset = ccMetadata.getAsset(titleConf.getPath());
      }

      if (ccAsset == null || ccAsset.isDisabled()) {
         return null;
      }

      //Asset definition can either be a group or item based on whether titleConf has any children
      final UIAssetDefinition assetDefinition;
      // Group versus item depends only on hasChildren, so a node whose children are all disabled
      // still becomes a group, just with no children.
      if (titleConf.hasChildren()) {
         final UIGroupAssetDefinition groupDefinition = new UIGroupAssetDefinition();
         //Set AssetType
         groupDefinition.setAssetType(titleConf.getName());
         groupDefinition.setPath(titleConf.getPath());

         //Build parent/child hierarchy
         for (final TitleConf childTitleConf : titleConf.getChildren()) {
            final UIAssetDefinition child = buildAssetDefinition(childTitleConf, ccMetadata);
            if(child != null) {
               groupDefinition.addChild(child);
            }
         }
         assetDefinition = groupDefinition;
      } else {
         final UIItemAssetDefinition itemDefinition = new UIItemAssetDefinition();
         //Set Asset Type
         itemDefinition.setAssetType(titleConf.getName());
         itemDefinition.setPath(titleConf.getPath());
         assetDefinition = itemDefinition;
      }

      //Set Asset Generic Properties
      assetDefinition.setDisplayName(titleConf.getAlias());
      // Counts and file flags come from the content class asset, which is known to be non-null and
      // enabled at this point.
      assetDefinition.setMaximumCount(ccAsset.getMax());
      assetDefinition.setMinimumCount(ccAsset.getMin());
      assetDefinition.setBatchMaximumCount(ccAsset.getBatchMax());
      assetDefinition.setBatchMinimumCount(ccAsset.getBatchMin());
      assetDefinition.setFilesAllowed(ccAsset.isRequiresFile());
      assetDefinition.setHideFileView(ccAsset.isHideFileView());

      //Build Parameter Definitions
      buildRootFieldDefinition(titleConf, assetDefinition, ccAsset);

      //build File Definition
      final UIAssetFileDefinition fileDefinition = buildFileDefinition(titleConf);
      // The file definition is built from the title configuration alone and is set even when the
      // content class asset does not require files.
      assetDefinition.setFileDefinition(fileDefinition);

      return assetDefinition;
   }

   /**
    * Fills the asset's existing root complex field: core variables first, in metadata order, then
    * the custom field containers after them. A null ccAsset selects the builders that ignore
    * content class settings.
    */
   private void buildRootFieldDefinition(final TitleConf titleConf, final UIAssetDefinition assetDef, final ContentClassAsset ccAsset) {
      final UIComplexFieldDefinition rootFieldDefinition = assetDef.getRootFieldDefinition();
      final TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
      if (metadata != null && metadata.coreFields != null) {
         for (final Variable variable : metadata.coreFields) {

            // Custom fields are built below from metadata.customFields, each field as its own
            // two-level node, rather than from this core variable.
            if (CUSTOM_FIELDS_NAME.equals(variable.getName())) {
               continue;
            }

            final UIFieldDefinition fieldDefinition;
            if (ccAsset != null) {
               fieldDefinition = buildFieldDefinition(variable, ccAsset);
            } else {
               fieldDefinition = buildFieldDefinition(variable);
            }

            // Null means the variable is undeclared or disabled in the content class, is a complex
            // variable left without children, or has a type getSimpleFieldDefinition does not
            // handle; such fields are left out. Only these top-level core fields get
            // setAssetDefinition; nested children and custom field nodes do not.
            if (fieldDefinition != null) {
               fieldDefinition.setAssetDefinition(assetDef);
               rootFieldDefinition.addChild(fieldDefinition);
            }
         }
      }

      if (metadata != null && metadata.customFields != null) {
         final List<CustomFieldGroup> cfGroups = metadata.customFields.getGroups();
         addCustomFields(rootFieldDefinition, ccAsset, cfGroups);
      }
   }

   /**
    * Two layouts chosen by isSortByGroup: when on, each useful group becomes its own CustomFields
    * container labelled with the group display name, in group order. When off, the fields of all
    * useful groups are pooled, sorted by the shared sorting helper and placed in one container
    * with no display name. Example: groups G1 with fields a, b and G2 with c give two containers
    * when on, and one container holding a, b and c in the helper's order when off.
    */
   private void addCustomFields(final UIComplexFieldDefinition rootFieldDefinition, final ContentClassAsset ccAsset, final List<CustomFieldGroup> cfGroups) {

      final List<CustomField> customFields = new ArrayList<CustomField>();
      for (final CustomFieldGroup cfGroup : cfGroups) {
         if (! isGroupUseful(cfGroup, ccAsset)) {
            continue;
         }

         // The property is read again for every group and once more after the loop, each time
         // through the configuration service.
         if (isSortByGroup()) {
            addFieldsByGroup(rootFieldDefinition, cfGroup.fields, cfGroup.displayName, ccAsset);
         } else {
            customFields.addAll(cfGroup.fields);
         }
      }

      // No group sorting. Sort the custom fields and add fieldDef w/o group.
      if (!isSortByGroup()) {

         List<CustomField> sortedFields = CustomFieldAndGroupSortingHelper.getInstance().sortPmmCustomFields(customFields);
         addFieldsByGroup(rootFieldDefinition, sortedFields, null, ccAsset);
      }
   }

   /**
    * A group counts only if it has fields and, when a content class asset is given, is declared
    * and enabled there; for example, groupId "g1" is looked up as "/Fields/CustomFields;g1".
    * Without an asset every non-empty group passes.
    */
   private boolean isGroupUseful(final CustomFieldGroup cfGroup, final ContentClassAsset ccAsset) {
      if (cfGroup.fields == null || cfGroup.fields.isEmpty()) {
         return false;
      }

      if (ccAsset != null) {
         final String groupXPath = CUSTOM_FIELDS_XPATH + ";" + cfGroup.groupId;
         ContentClassField ccGroup = ccAsset.getField(groupXPath);
         if (ccGroup == null || ccGroup.isDisabled()) {
            // The group is not declared in CC config or it is disabled, so don't add it to asset def
            return false;
         }
      }
      return true;
   }

   /**
    * Every container gets the same name and path, so with grouping on, several sibling nodes carry
    * that name and differ only by display name; the ungrouped case passes a null display name. An
    * empty container is never attached.
    */
   private void addFieldsByGroup(final UIComplexFieldDefinition rootFieldDefinition, final List<CustomField> fields, final String groupDisplayName, final ContentClassAsset ccAsset) {

      final UIComplexFieldDefinition groupDef = new UIComplexFieldDefinition();
      groupDef.setName(CUSTOM_FIELDS_NAME);
      groupDef.setXPath(CUSTOM_FIELDS_XPATH);
      groupDef.setDisplayName(groupDisplayName);

      for (final CustomField cf : fields) {
          UIFieldDefinition fieldDef;
          if (ccAsset != null) {
            fieldDef = buildCustomField(cf, ccAsset);
          } else {
            fieldDef = buildCustomField(cf);
          }

         //If this is CC based asset def, add fieldDef only if it is not disabled (fieldDef != null)
          if (fieldDef != null) {
            groupDef.addChild(fieldDef);
         }
      }

      // Add the group only if it has children
      if (groupDef.hasChildren()) {
         rootFieldDefinition.addChild(groupDef);
      }
   }

   private UIFieldDefinition buildCustomField(final CustomField cf, final ContentClassAsset ccAsset) {

      final String parentXpath = CUSTOM_FIELDS_XPATH  + "/CustomField[@name=" + cf.name + "]";
      final String xpath = parentXpath + "/@value";

      final ContentClassField ccField = ccAsset.getField(xpath);
      if (ccField == null || ccField.isDisabled()) {
         //skip custom field as it is not declared in CC config or it is disabled in CC config
         return null;
      }

      //Create the inner leaf value definition
      final UISimpleFieldDefinition def = buildSimpleFieldDefinition(cf, ccField);
      def.setName("value");
      def.setXPath(xpath);
      def.setDisplayName(cf.displayName);
      def.setAttribute(true);
      // Every behaviour flag comes from the content class field; the custom field itself supplies
      // only type, display name, multi-line, multi-value and drop-down settings.
      def.setDefaultValue(ccField.getDefaultValue());
      def.setHideInUI(ccField.hideInUIOnly());
      def.setLocked(ccField.isLocked());
      def.setBatch(ccField.getIncludeInBatch());
      def.setAutoFillable(ccField.isAutofillable());
      def.setRequired(ccField.isRequired());
      // A known content class type decides everything: COMBO_BOX allows any value and gets
      // options, DROP_DOWN gets options with any value disallowed, and any other type gets no
      // options whatever cf.dropDown says. Options here come only from the content class field,
      // never from the custom field.
      if (ccField.getFieldType() != null) {
         final FieldType fieldType = ccField.getFieldType();
         def.setAnyValueAllowed(fieldType == FieldType.COMBO_BOX);

         if (fieldType == FieldType.DROP_DOWN || fieldType == FieldType.COMBO_BOX) {
            final List<UIValueOption> options = createOptions(ccField);
            def.setSuggestedValues(options);
         }
      } else {
         //If fieldType is null, use the field type specific to PMM
         if (cf.dropDown) {
            // Even in this branch, suggested values are read from the content class field, so a
            // drop-down with no options there ends up with null suggestions.
            def.setAnyValueAllowed(cf.anyValueAllowed);
            final List<UIValueOption> options = createOptions(ccField);
            def.setSuggestedValues(options);
         }
      }

      // Create the parent complex level definition that represents the custom field level and holds the leaf level value
      final UIComplexFieldDefinition parentDef = new UIComplexFieldDefinition();
      parentDef.setXPath(parentXpath);
      parentDef.setName("CustomField[@name=" + cf.name + "]");
      parentDef.setShowCollapsed(true);
      parentDef.addChild(def);

      // Multi-value fields are shown expanded and take their bounds from the content class,
      // falling back to 1 and -1 when unset; single-value fields are fixed at exactly one
      // occurrence and stay collapsed.
      if (cf.multiValue) {
         parentDef.setMinimumCount(ccField.getMin() == null? 1 : ccField.getMin());
         parentDef.setMaximumCount(ccField.getMax() == null? -1 : ccField.getMax());
         parentDef.setShowCollapsed(false);
      } else {
         parentDef.setMinimumCount(1);
         parentDef.setMaximumCount(1);
      }
      return parentDef;
   }

   /**
    * Variant without a content class: it uses the same paths and two-level shape, but sets no
    * counts, defaults, flags or options on either node, and it never returns null.
    */
   private UIFieldDefinition buildCustomField(final CustomField cf) {

      final String parentXpath = CUSTOM_FIELDS_XPATH  + "/CustomField[@name=" + cf.name + "]";
      final String xpath = parentXpath + "/@value";

      // Create the inner leaf value definition
      final UISimpleFieldDefinition def = buildSimpleFieldDefinition(cf, null);
      // Because the content class field passed in is null, date and time leaves get no display
      // format and string leaves take their long form from cf.multiLine.
      def.setName("value");
      def.setXPath(xpath);
      def.setDisplayName(cf.displayName);
      def.setAttribute(true);

      // Create the parent complex level definition that represents the custom field level and holds the leaf level value
      final UIComplexFieldDefinition parentDef = new UIComplexFieldDefinition();
      parentDef.setXPath(parentXpath);
      parentDef.setName("CustomField[@name=" + cf.name + "]");
      parentDef.setShowCollapsed(true);
      parentDef.addChild(def);

      return parentDef;
   }


   /**
    * Same recursion as the content class variant but with nothing to check, so no subtree is
    * dropped and counts and file flags are not set on the asset.
    */
   private UIAssetDefinition buildAssetDefinition(final TitleConf titleConf) {
      //Asset definition can either be a group or item based on whether titleConf has any children
      final UIAssetDefinition assetDefinition;
      if (titleConf.hasChildren()) {
         final UIGroupAssetDefinition groupDefinition = new UIGroupAssetDefinition();
         //Set AssetType
         groupDefinition.setAssetType(titleConf.getName());
         groupDefinition.setPath(titleConf.getPath());

         //Build parent/child hierarchy
         for (final TitleConf childTitleConf : titleConf.getChildren()) {
            final UIAssetDefinition child = buildAssetDefinition(childTitleConf);
            if(child != null) {
               groupDefinition.addChild(child);
            }
         }
         assetDefinition = groupDefinition;
      } else {
         final UIItemAssetDefinition itemDefinition = new UIItemAssetDefinition();
         //Set Asset Type
         itemDefinition.setAssetType(titleConf.getName());
         itemDefinition.setPath(titleConf.getPath());
         assetDefinition = itemDefinition;
      }

      //Set Asset Generic Properties
      assetDefinition.setDisplayName(titleConf.getAlias());

      //Build Parameter Definitions
      buildRootFieldDefinition(titleConf, assetDefinition, null);
      //build File Definition
      final UIAssetFileDefinition fileDefinition = buildFileDefinition(titleConf);
      assetDefinition.setFileDefinition(fileDefinition);
      return assetDefinition;
   }

   /**
    * A variable is kept only if its XPath is declared and enabled in the content class asset.
    * Complex variables recurse through getComplexFieldDefinition, and simple ones get
    * type-specific definitions configured from ccField. Name, display name and path are set
    * afterwards, so they override anything the helpers set.
    */
   private UIFieldDefinition buildFieldDefinition(final Variable variable, final ContentClassAsset ccAsset) {

      if (variable == null) {
         return null;
      }

      ContentClassField ccField = null;
      if(ccAsset != null) {
         ccField = ccAsset.getField(variable.getXPath());
      }

      if(ccField == null || ccField.isDisabled()) {
         return null;
      }

      final UIFieldDefinition fieldDefinition;
      if (variable instanceof ComplexVariable) {
         fieldDefinition = getComplexFieldDefinition(variable, ccAsset);
      } else {
         fieldDefinition = getSimpleFieldDefinition(variable, ccField);
      }
      if (fieldDefinition == null) {
         return null;
      }
      // Set generic field definition properties
      fieldDefinition.setName(variable.getName());
      fieldDefinition.setDisplayName(variable.getDisplayName());
      fieldDefinition.setXPath(variable.getXPath());
      // Example: a multi-value variable whose content class field has min 0 and no max gets counts
      // 0 and -1; a single-value variable is always 1 and 1, whatever bounds the content class
      // gives.
      if (variable.isMultiValue()) {
         fieldDefinition.setMinimumCount(ccField.getMin() == null? 1 : ccField.getMin());
         fieldDefinition.setMaximumCount(ccField.getMax() == null? -1 : ccField.getMax());
      } else {
         fieldDefinition.setMinimumCount(1);
         fieldDefinition.setMaximumCount(1);
      }

      return fieldDefinition;
   }

   /**
    * Variant without a content class: it returns null only for a null variable or an unhandled
    * simple type, and sets no minimum or maximum counts.
    */
   private UIFieldDefinition buildFieldDefinition(final Variable variable) {

      if (variable == null) {
         return null;
      }


      final UIFieldDefinition fieldDefinition;
      if (variable instanceof ComplexVariable) {
         fieldDefinition = getComplexFieldDefinition(variable, null);
      } else {
         fieldDefinition = getSimpleFieldDefinition(variable, null);
      }
      if (fieldDefinition == null) {
         return null;
      }
      // Set generic field definition properties
      fieldDefinition.setName(variable.getName());
      fieldDefinition.setDisplayName(variable.getDisplayName());
      fieldDefinition.setXPath(variable.getXPath());

      return fieldDefinition;
   }

   /**
    * Children are built through the same two buildFieldDefinition overloads, so nested complex
    * variables recurse to any depth. With a content class asset, a complex node whose children
    * were all dropped is itself dropped; without one, an empty node is kept.
    */
   private UIFieldDefinition getComplexFieldDefinition(final Variable variable, final ContentClassAsset ccAsset) {
      final ComplexVariable complexVariable = (ComplexVariable) variable;

      final UIComplexFieldDefinition definition = new UIComplexFieldDefinition();
      //Set Complex Field Definition Specific Properties
      definition.setShowCollapsed(complexVariable.isShowCollapsed());
      definition.setArtificial(complexVariable.isArtificial());
      //Add children
      for (final Variable childVariable : complexVariable.getChildren()) {
         final UIFieldDefinition childDefinition;
         if (ccAsset != null) {
            childDefinition = buildFieldDefinition(childVariable, ccAsset);
         } else {
            childDefinition = buildFieldDefinition(childVariable);
         }

         if (childDefinition != null) {
            definition.addChild(childDefinition);
         }
      }
      if (ccAsset != null && (!definition.hasChildren())) {
         return null;
      }

      return definition;
   }

   /**
    * Maps a custom field's data type to a leaf definition. Only DATE and TIME take the content
    * class display pattern, STRING decides long form through setLongForm, and any other data type
    * throws IllegalArgumentException.
    */
   UISimpleFieldDefinition buildSimpleFieldDefinition(final CustomField cf, final ContentClassField ccField) {

      final UISimpleFieldDefinition def;
      switch (cf.dataType) {

         case BOOLEAN:
            def = new UIBooleanFieldDefinition();
            break;

         case INTEGER:
            def = new UIIntegerFieldDefinition();
            break;

         case FLOAT:
            def = new UIFloatFieldDefinition();
            break;

         case DATE:
            def = new UIDateFieldDefinition();
            if (ccField != null) {
               ((UIDateFieldDefinition) def).setDisplayFormat(ccField.getDisplayPattern());
            }
            break;

         case TIME:
            def = new UITimeFieldDefinition();
            if (ccField != null) {
               ((UITimeFieldDefinition) def).setDisplayFormat(ccField.getDisplayPattern());
            }
            break;

         case STRING:
            def = new UIStringFieldDefinition();
            boolean isLongFormat = cf.multiLine;
            setLongForm(ccField, (UIStringFieldDefinition) def, isLongFormat);
            break;

         default:
            throw new IllegalArgumentException("Invalid data type for custom field.");
      }

      return def;
   }

   /**
    * Handles boolean, integer and float variables directly, each configured through
    * setupSimpleFieldDefinitionParams, and hands every other type on to
    * getSimpleFieldDefinitionAndSetFormat. The instanceof checks run in order, so a variable
    * matching several types takes the first branch.
    */
   UIFieldDefinition getSimpleFieldDefinition(final Variable variable, final ContentClassField ccField) {

      if (variable instanceof BooleanVariable) {
         final BooleanVariable booleanVariable = (BooleanVariable) variable;
         final UIBooleanFieldDefinition definition = new UIBooleanFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, booleanVariable, ccField);
         return definition;

      } else if (variable instanceof IntegerVariable) {
         final IntegerVariable integerVariable = (IntegerVariable) variable;
         final UIIntegerFieldDefinition definition = new UIIntegerFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, integerVariable, ccField);
         return definition;

      } else if (variable instanceof FloatVariable) {
         final FloatVariable floatVariable = (FloatVariable) variable;
         final UIFloatFieldDefinition definition = new UIFloatFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, floatVariable, ccField);
         return definition;
      }

      return getSimpleFieldDefinitionAndSetFormat(variable, ccField);
   }

   /**
    * Date, time and time code definitions also take their display format from the content class
    * field when one is given, and string definitions get their long form from setLongForm. Any
    * other variable type yields null, which callers treat as a field to leave out.
    */
   private UIFieldDefinition getSimpleFieldDefinitionAndSetFormat(final Variable variable, final ContentClassField ccField) {

      if (variable instanceof DateVariable) {
         final DateVariable dateVariable = (DateVariable) variable;
         final UIDateFieldDefinition definition = new UIDateFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, dateVariable, ccField);

         if (ccField != null) {
            definition.setDisplayFormat(ccField.getDisplayPattern());
         }
         return definition;

      } else if (variable instanceof TimeVariable) {
         final TimeVariable timeVariable = (TimeVariable) variable;
         final UITimeFieldDefinition definition = new UITimeFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, timeVariable, ccField);

         if (ccField != null) {
            definition.setDisplayFormat(ccField.getDisplayPattern());
         }
         return definition;

      } else if (variable instanceof StringVariable) {
         final StringVariable stringVariable = (StringVariable) variable;
         final UIStringFieldDefinition definition = new UIStringFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, stringVariable, ccField);

         boolean isLongFormat = stringVariable.isLongFormat();
         setLongForm(ccField, definition, isLongFormat);
         return definition;

      } else if (variable instanceof TimeCodeVariable) {
         final TimeCodeVariable tcVariable = (TimeCodeVariable) variable;
         final UITimeCodeFieldDefinition definition = new UITimeCodeFieldDefinition();
         setupSimpleFieldDefinitionParams(definition, tcVariable, ccField);

         if (ccField != null) {
            definition.setDisplayFormat(ccField.getDisplayPattern());
         }
         return definition;
      }

      return null;
   }

   /**
    * Example: a variable with long format true whose content class field has type DROP_DOWN gets a
    * short form, because any known content class type overrides the variable; the variable decides
    * only when the field or its type is null.
    */
   private void setLongForm(final ContentClassField ccField, final UIStringFieldDefinition def,
      boolean isLongFormat) {
      if (ccField != null) {
         final FieldType fieldType = ccField.getFieldType();
         if (fieldType != null) {
            //If fieldType is known, use only that (ignore the field type specific to PMM)
            def.setLongForm(fieldType == FieldType.TEXT_AREA);
         } else {
            //If fieldType is unknown, use the field type specific to PMM
            def.setLongForm(isLongFormat);
         }
      } else {
         //If ccField is null, use the field type specific to PMM
         def.setLongForm(isLongFormat);
      }
   }

   /**
    * anyValueAllowed starts from the variable and is overwritten whenever the content class gives
    * a field type. For a known type other than DROP_DOWN or COMBO_BOX, no suggested values are
    * set. A field that the variable requires stays required; the content class may require others.
    */
   private void setupSimpleFieldDefinitionParams(final UISimpleFieldDefinition fieldDefinition,
      final SimpleVariable variable, final ContentClassField ccField) {
      // Applied before the content class block so that block can overwrite them; the default
      // value, hide, lock, batch and autofill settings have no variable source and stay unset
      // without a content class field.
      fieldDefinition.setAttribute(variable.isAttribute());
      fieldDefinition.setAnyValueAllowed(variable.isAnyValueAllowed());
      fieldDefinition.setRequired(variable.isRequired());

      if (ccField != null) {

         fieldDefinition.setDefaultValue(ccField.getDefaultValue());
         fieldDefinition.setHideInUI(ccField.hideInUIOnly());
         fieldDefinition.setLocked(ccField.isLocked());
         fieldDefinition.setBatch(ccField.getIncludeInBatch());
         fieldDefinition.setAutoFillable(ccField.isAutofillable());
         fieldDefinition.setRequired(variable.isRequired() || ccField.isRequired());

         final FieldType fieldType = ccField.getFieldType();
         //If fieldType is known
         if (fieldType != null) {
            fieldDefinition.setAnyValueAllowed(fieldType == FieldType.COMBO_BOX);
            //If drop down or combo box type, then create the list of options.
            if (fieldType == FieldType.COMBO_BOX || fieldType == FieldType.DROP_DOWN) {
               // For COMBO_BOX and DROP_DOWN, the options merge the variable's own options (or its
               // provider's) with the content class options, minus disabled keys.
               final List<UIValueOption> options = createOptions(variable, ccField);
               fieldDefinition.setSuggestedValues(options);
            }
         } else {
            //If fieldType is unknown, we should still create list of options based on the PMM field
            final List<UIValueOption> options = createOptions(variable, ccField);
            fieldDefinition.setSuggestedValues(options);
         }
      } else {
         //If ccField is null, we should still create list of options based on the PMM field
         final List<UIValueOption> options = createOptions(variable, ccField);
         fieldDefinition.setSuggestedValues(options);
      }
   }

   /**
    * Delegates to a new UIAssetFileDefinitionBuilder on every call.
    */
   UIAssetFileDefinition buildFileDefinition(final TitleConf titleConf) {
      final UIAssetFileDefinitionBuilder builder = new UIAssetFileDefinitionBuilder();
      return builder.build(titleConf);
   }

   /**
    * Used for custom fields: returns null when there is no content class field or it lists no
    * options; if every option is disabled, the result is an empty list, not null.
    */
   private List<UIValueOption> createOptions(final ContentClassField ccField) {
      if (ccField != null) {
         final Set<String> disabledOptionKeys = ccField.getDisabledOptionKeys();
         final List<ContentClassOption> ccOptions = ccField.getOptions();
         if (ccOptions == null || ccOptions.isEmpty()) {
            return null;
         }
         return createUIOptionsList(disabledOptionKeys, ccOptions);
      }
      return null;
   }

   /**
    * Options from a provider class replace both the variable's own options and the content class
    * options; otherwise variable options come first and content class options are merged in.
    * Entries are keyed by display name in a LinkedHashMap, so a later entry with the same name
    * replaces the value but keeps the first position. Example: variable options HD=1, SD=2 and
    * content class options SD=3, UHD=4 give HD=1, SD=3, UHD=4. Returns null if nothing remains.
    */
   private List<UIValueOption> createOptions(final SimpleVariable<?> var, final ContentClassField ccField) {
      if (var == null) {
         return null;
      }

      Set<String> disabledOptionKeys = null;
      if (ccField != null) {
         disabledOptionKeys = ccField.getDisabledOptionKeys();
      }
      final String optionProvider = var.getOptionProvider();
      final Map<String, UIValueOption> optionMap = new LinkedHashMap<String, UIValueOption>();
      if (optionProvider != null) {
         final List<VariableOption> options = getProviderOptions(optionProvider);
         if (options != null) {
            for (final VariableOption option : options) {
               // The disabled check compares the String.valueOf text of the option value, so a
               // disabled key matches only that exact text.
               final String key = String.valueOf(option.getValue());
               if (disabledOptionKeys != null && disabledOptionKeys.contains(key)) {
                  continue;
               }

               final UIValueOption uiOption = new UIValueOption(option.getName(), String.valueOf(option.getValue()));
               optionMap.put(uiOption.getName(), uiOption);
            }
         }
      } else {
         if (var.getOptions() != null) {
            for (final VariableOption<?> option : var.getOptions()) {
               if (disabledOptionKeys != null && disabledOptionKeys.contains(String.valueOf(option.getValue()))) {
                  continue;
               }

               final UIValueOption uiOption = new UIValueOption(option.getName(), String.valueOf(option.getValue()));
               optionMap.put(uiOption.getName(), uiOption);
            }
         }

         if (ccField != null) {
            final List<ContentClassOption> ccOptions = ccField.getOptions();
            if (ccOptions != null && !ccOptions.isEmpty()) {
               List<UIValueOption> list = createUIOptionsList(disabledOptionKeys, ccOptions);
               for (UIValueOption valueOption : list) {
                  optionMap.put(valueOption.getName(), valueOption);
               }
            }
         }
      }

      if (!optionMap.isEmpty()) {
         return new ArrayList<UIValueOption>(optionMap.values());
      }
      return null;
   }

   /**
    * Keeps content class order, skips options whose value is a disabled key and does not remove
    * duplicates; the option display name becomes the UI option name.
    */
   private List<UIValueOption> createUIOptionsList(Set<String> disabledOptionKeys,
                     List<ContentClassOption> ccOptions) {
      List<UIValueOption> list = new ArrayList<UIValueOption>();
      for (final ContentClassOption ccOption : ccOptions) {
         final String key = ccOption.getValue();
         if (disabledOptionKeys != null && disabledOptionKeys.contains(key)) {
            continue;
         }

         final UIValueOption uiOption = new UIValueOption();
         uiOption.setName(ccOption.getDisplayName());
         uiOption.setValue(ccOption.getValue());
         list.add(uiOption);
      }
      return list;
   }

   /**
    * Loads the named class with this class's loader and creates it through its no-argument
    * constructor. A class that is not an IVariableOptionProvider gives null, and any exception
    * while loading, creating or calling it is logged and also gives null, so the field just gets
    * no provider options.
    */
   public static List<VariableOption> getProviderOptions(final String className) {
      try {
         final ClassLoader classloader = UIAssetSpecificationBuilder.class.getClassLoader();
         final Class<?> providerClass = classloader.loadClass(className);
         final Object obj = providerClass.newInstance();
         if (obj instanceof IVariableOptionProvider) {
            final IVariableOptionProvider provider = (IVariableOptionProvider) obj;
            return provider.getOptions();
         }
      } catch (final Exception ex) {
         logger.error("Unable to get options", ex);
      }
      return null;
   }

   /**
    * Reads the property through the configuration service on every call rather than caching it.
    */
   private boolean isSortByGroup() {
      return Boolean.parseBoolean(getContentConfigProp(SORT_CUSTOM_FIELDS));
   }

   private String getContentConfigProp(final String prop) {
      final Map<String, String> props = getConfigurationService().getProperties(CONTENT_MGMT_UI_GROUP);
      return props.get(prop);
   }

   /**
    * Looks the service up by its injection name on first use and keeps it in configService for
    * later calls.
    */
   private IConfigurationService getConfigurationService() {
      if (configService == null) {
         configService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
            com.sysavio.neptune.configuration.service.IConfigurationService.class);
      }

      return configService;
   }
}
