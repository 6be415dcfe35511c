/*
 * Translates between the client's custom field models and the persisted custom field groups, and
 * keeps the package and series UI specifications in step with them. For reads, it walks the
 * package and series root title configurations into a tree of assets. Each asset gets the groups
 * whose asset path matches its own. For saves, it converts the client groups to persistent groups,
 * saves them, and then rebuilds a path-keyed map of specification groups to push into the UI
 * specifications. Deletes convert one client field or group into a model object and pass it to the
 * custom field manager. The specification and custom field managers are resolved once, at
 * construction, and every method shares them.
 */
package com.sysavio.cms.portal.content.server.customfield;

import com.sysavio.cms.portal.content.client.customfield.enums.FieldTypeOptionsEnum;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomField;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAsset;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAssetTree;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldGroup;
import com.sysavio.cms.portal.content.client.customfield.rpc.ICustomFieldViewService;
import com.sysavio.cms.portal.content.client.exception.CustomFieldDeleteValidationException;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Exposed as a remote service: getRelativePath and getServiceImplementation supply the path and
 * implementation class that NeptuneRemoteService asks for.
 */
public class CustomFieldViewService implements ICustomFieldViewService, NeptuneRemoteService 
{
   /**
    * Final and set only by the constructor, so every call on this instance uses the same manager
    * objects.
    */
   private final ISpecificationManager specificationManager;
   private final ICustomFieldManager customFieldManager;

   private static Logger logger = Logger.getLogger(CustomFieldViewService.class);

   /**
    * Both lookups run here, so the default ServiceRegistry must already hold both services when
    * this instance is created; the results are not checked before later use.
    */
   public CustomFieldViewService()
   {
      this.specificationManager = getSpecificationManager();
      this.customFieldManager = getCustomFieldManager();
   }

   public String getRelativePath() 
   {
      return "service/content/customField/ICustomFieldViewService";
   }

   public Class<?> getServiceImplementation()
   {
      return this.getClass();
   }

   /**
    * Builds the asset tree rooted at the package specification's root title configuration.
    */
   @Override
   @Transactional
   public UICustomFieldAsset getPkgRootUIAsset() throws NeptuneException
   {
      UISpecification uiSpecPkg = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
      TitleConf titleConf = uiSpecPkg.getRootTitleConf();

      UICustomFieldAsset uiAsset = getUIRootAsset(titleConf);
      return uiAsset;
   }

   /**
    * Same as getPkgRootUIAsset, but it starts from the SERIES specification's root title
    * configuration.
    */
   @Override
   public UICustomFieldAsset getSeriesRootUIAsset() throws NeptuneException
   {
      UISpecification uiSpecSeries = specificationManager.getUISpecification(UISpecification.Type.SERIES);
      TitleConf titleConf = uiSpecSeries.getRootTitleConf();
      UICustomFieldAsset uiAsset = getUIRootAsset(titleConf);
      return uiAsset;
   }

   /**
    * The root takes its asset path from getName, while children take theirs from getPath. Groups
    * are loaded once here and the same list is passed down the whole recursion, so building one
    * tree makes only one getAllGroups call.
    */
   private UICustomFieldAsset getUIRootAsset(TitleConf titleConf)
   {
      UICustomFieldAsset uiAsset = new UICustomFieldAsset();
      String assetPath = titleConf.getName();
      uiAsset.setAssetPath(assetPath);
      uiAsset.setDisplayName(titleConf.getAlias());

      List<UICustomFieldGroup> groupList = getAssetGroupList();
      uiAsset.setGroupList(getAssetGroupListForAsset(groupList, uiAsset));

      if(titleConf.hasChildren())
      {
         addChildrenAssets(titleConf.getChildren(), uiAsset, groupList);
      }

      return uiAsset;
   }

   /**
    * Returns a new list holding the groups whose asset path equals the asset's path, ignoring
    * case, so a group path "Package/Title" matches an asset path "package/title". A null or empty
    * group list gives an empty result.
    */
   private List<UICustomFieldGroup> getAssetGroupListForAsset(List<UICustomFieldGroup> groupList,UICustomFieldAsset uiAsset) 
   {
      List<UICustomFieldGroup> assetGroupList = new ArrayList<UICustomFieldGroup>();

      if(groupList != null && groupList.isEmpty() == false)
      {
         for(UICustomFieldGroup group : groupList)
         {
            if(group.getAssetPath().equalsIgnoreCase(uiAsset.getAssetPath()))
            {
               assetGroupList.add(group);
            }
         }
      }

      return assetGroupList;
   }

   private List<UICustomFieldGroup> getAssetGroupList()
   {
      List<CustomFieldGroup> groupList = customFieldManager.getAllGroups();
      List<UICustomFieldGroup> uiGroupList = getUIGroupList(groupList);
      return uiGroupList;
   }

   /**
    * Converts each persisted group and its fields. Each UI field gets a back-reference to its UI
    * group, and createCf later relies on it to read the group UUID.
    */
   private List<UICustomFieldGroup> getUIGroupList(List<CustomFieldGroup> groupList)
   {
      List<UICustomFieldGroup> uiGroupList = new ArrayList<UICustomFieldGroup>();
      for(CustomFieldGroup group : groupList)
      {
         UICustomFieldGroup uiGroup = getUICustomFieldGroup(group);
         List<CustomField> fieldList = group.getCustomFieldList();
         List<UICustomField> uiFieldList = new ArrayList<UICustomField>();
         if(fieldList != null)
         {
            for(CustomField customField : fieldList)
            {
               UICustomField uiField = getUICustomField(customField);
               uiField.setGroup(uiGroup);
               uiFieldList.add(uiField);
               // The same list object is set on every pass, so the group ends up holding all its
               // converted fields. A group whose field list is null never has setFieldList called.
               uiGroup.setFieldList(uiFieldList);
            }
         }
         uiGroupList.add(uiGroup);
      }
      return uiGroupList;
   }

   /**
    * Copies only the group's own attributes; getUIGroupList attaches the fields afterwards.
    */
   private UICustomFieldGroup getUICustomFieldGroup(CustomFieldGroup group) 
   {
      UICustomFieldGroup uiGroup = new UICustomFieldGroup();
      uiGroup.setId(group.getId());
      uiGroup.setName(group.getName());

      uiGroup.setDisplayName(group.getDisplayName());
      uiGroup.setAssetPath(group.getAssetPath());

      uiGroup.setUuid(group.getUuid());
      return uiGroup;
   }

   /**
    * Data type and field type are copied unchanged, while the three Y/N flag strings become
    * booleans through convertToBoolean.
    */
   private UICustomField getUICustomField(CustomField customField)
   {
      UICustomField uiField = new UICustomField();
      uiField.setId(customField.getId());
      uiField.setName(customField.getName());
      uiField.setDisplayName(customField.getDisplayName());
      uiField.setDataType(customField.getDataType());
      uiField.setFieldType(customField.getFieldType());
      uiField.setMultiValue(convertToBoolean(customField.getMultiValue()));
      uiField.setJobParameter(convertToBoolean(customField.getJobParameter()));
      uiField.setJobScheduleParameter(convertToBoolean(customField.getJobScheduleParameter()));

      return uiField;
   }

   /**
    * Only "Y" in either case yields true; null, "N" or any other text such as "yes" yields false.
    * This is the reverse of convert, which writes "Y" or "N".
    */
   private boolean convertToBoolean(String field)
   {
      if(field != null && field.equalsIgnoreCase("Y"))
      {
         return true;
      }

      return false;
   }

   /**
    * Depth-first recursion that adds each child before descending into its own children, so
    * sibling order follows the title configuration. A null children list adds nothing.
    */
   private void addChildrenAssets(List<TitleConf> childrenList, UICustomFieldAsset uiAsset, List<UICustomFieldGroup> groupList)
   {
      if(childrenList != null)
      {
         for(TitleConf child : childrenList)
         {
            String displayName = child.getAlias();
            String assetPath = child.getPath();

            UICustomFieldAsset childAsset = new UICustomFieldAsset();
            childAsset.setAssetPath(assetPath);
            childAsset.setDisplayName(displayName);
            childAsset.setGroupList(getAssetGroupListForAsset(groupList, childAsset));

            uiAsset.addAsset(childAsset);

            if(child.hasChildren())
            {
               addChildrenAssets(child.getChildren(), childAsset, groupList);
            }
         }
      }
   }

   private ISpecificationManager getSpecificationManager()
   {      
      return ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
   }

   private ICustomFieldManager getCustomFieldManager()
   {      
      return ServiceRegistry.getDefault().lookup(ICustomFieldManager.class);
   }

   /**
    * The conversion runs before the try block, so exceptions raised while converting are not
    * wrapped here. Inside the try, groups are saved before the specifications are updated, so a
    * failed save leaves the specifications untouched.
    */
   @Override
   public void saveGroups(List<UICustomFieldGroup> uiGroupList) throws NeptuneException 
   {
      List<CustomFieldGroup> groupList = getCustomFieldGroups(uiGroupList);
      try 
      {
         customFieldManager.saveGroups(groupList);
         // Built from uiGroupList after getCustomFieldGroups has run, because that step writes new
         // UUIDs into new client groups. The specification groups therefore carry the same UUIDs
         // as the groups just saved.
         Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> groupMap = createCustomFieldMapForUISpec(uiGroupList);
         specificationManager.updateUISpecifications(groupMap);
      } 
      catch (Exception e) 
      {
         // Only an exception caused by CustomFieldDeleteCallbackException becomes a
         // CustomFieldDeleteValidationException. Every other exception becomes a plain
         // NeptuneException, including the RuntimeException createCf throws for an unknown data
         // type.
         if(e.getCause() instanceof CustomFieldDeleteCallbackException)
         {
            logger.error("delete custom field error: "+e);
            throw new CustomFieldDeleteValidationException(e.getMessage());
         }
         throw new NeptuneException(e.getMessage());
      }
   }      

   /**
    * Groups are listed by asset path in input order, so groups with paths A, B and A give {A:
    * [first, third], B: [second]}. A group whose fields are all incomplete is still added, with no
    * fields.
    */
   private Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> createCustomFieldMapForUISpec(List<UICustomFieldGroup> groups) 
   {
      Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> map = new HashMap<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>();

      if(groups != null)
      {
         for(UICustomFieldGroup group : groups)
         {
            String path = group.getAssetPath();
            List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> newList = map.get(path);
            if(newList == null)
            {
               newList = new ArrayList<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>();
               map.put(path, newList);
            }
            com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup newGroup = new com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup(group.getUuid(), group.getDisplayName());
            List<UICustomField> list = group.getFieldList();
            if(list != null)
            {
               for(UICustomField cf: list)
               {
                  //Skip incomplete custom fields in the UI specification
                  if(cf.getName() != null && cf.getDisplayName() != null 
                        && !cf.getName().trim().isEmpty() && !cf.getDisplayName().trim().isEmpty())
                  {
                     com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = createCf(cf);                     
                     newGroup.fields.add(newCf);                     
                  }
               }
            }

            newList.add(newGroup);
         }
      }
      return map;
   }



   /**
    * Field types map as follows: text box gives no drop-down and no free values, drop-down gives a
    * drop-down without free values, and combo box gives both. Any other field type leaves both
    * flags at the values a new CustomField starts with.
    */
   private com.sysavio.watchpoint.pmm.title.conf.CustomField createCf(UICustomField cf) {
      com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = new com.sysavio.watchpoint.pmm.title.conf.CustomField();
      String type = cf.getDataType();
      // The data type name is matched without regard to case against six names; any other value,
      // including null, throws.
      if("Boolean".equalsIgnoreCase(type))
      {
         newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.BOOLEAN;
      }
      else if("Date".equalsIgnoreCase(type))
      {
         newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.DATE;
      }
      else if("Float".equalsIgnoreCase(type))
      {
         newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.FLOAT;
      }
      else if("Integer".equalsIgnoreCase(type))
      {
         newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.INTEGER;
      }
      else if("String".equalsIgnoreCase(type))
      {
         newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.STRING;
      }
      else if("Time".equalsIgnoreCase(type))
      {
         newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.TIME;
      }
      else
      {
         throw new RuntimeException("Invalid data type "+type);
      }

      newCf.displayName = cf.getDisplayName();
      newCf.name = cf.getName();
      // Needs the field's group back-reference to be set, otherwise this dereference fails.
      newCf.groupId = cf.getGroup().getUuid();
      //Field Type = TextBox: no drop-down, Any Value Allowed false.
      //Field Type = DropDown: drop-down, Any Value Allowed false.
      //Field Type = ComboBox: drop-down, Any Value Allowed true.
      if(FieldTypeOptionsEnum.fromId(cf.getFieldType()) == FieldTypeOptionsEnum.TEXT_BOX){
         newCf.dropDown = false;
         newCf.anyValueAllowed = false;
      }
      else if(FieldTypeOptionsEnum.fromId(cf.getFieldType()) == FieldTypeOptionsEnum.DROP_DOWN){
         newCf.anyValueAllowed = false;
         newCf.dropDown = true;
      }
      else if(FieldTypeOptionsEnum.fromId(cf.getFieldType()) == FieldTypeOptionsEnum.COMBO_BOX){
         newCf.dropDown = true;
         newCf.anyValueAllowed = true;
      }
      newCf.multiValue = cf.isMultiValue();
      newCf.jobParameter = cf.isJobParameter();
      newCf.jobScheduleParameter = cf.isJobScheduleParameter();
      return newCf;
   }

   /**
    * An id of 0 marks a new group or field, so it is stored as a null id for the manager to treat
    * as new.
    */
   private List<CustomFieldGroup> getCustomFieldGroups(List<UICustomFieldGroup> uiGroupList)
   {
      List<CustomFieldGroup> groupList = new ArrayList<CustomFieldGroup>();
      for(UICustomFieldGroup uiGroup : uiGroupList)
      { 
         CustomFieldGroup group = new CustomFieldGroup();
         if(uiGroup.getId() == 0L)
         {
            group.setId(null);
         }
         else
         {
            group.setId(uiGroup.getId());
         }

         group.setDisplayName(uiGroup.getDisplayName());
         group.setName(uiGroup.getName());
         group.setAssetPath(uiGroup.getAssetPath());
         
         // A UUID is generated only for a new group that has none, and it is written back into the
         // client group too, so createCustomFieldMapForUISpec sees the same value. A saved group
         // (non-zero id) with a null UUID keeps null.
         if(uiGroup.getUuid() == null && uiGroup.getId() == 0L)
         {
            uiGroup.setUuid(UUID.randomUUID().toString());
         }

         group.setUuid(uiGroup.getUuid());
         
         List<UICustomField> fieldList = uiGroup.getFieldList();
         if(fieldList != null)
         {
            for(UICustomField uiField : fieldList)
            {  
               //Incomplete custom fields are not saved
               if(uiField.getName() != null && uiField.getDisplayName() != null 
                     && !uiField.getName().trim().isEmpty() && !uiField.getDisplayName().trim().isEmpty())
               {
                  CustomField field = new CustomField();
                  if(uiField.getId() == 0L)
                  {
                     field.setId(null);
                  }
                  else
                  {
                     field.setId(uiField.getId());
                  }
                  
                  field.setName(uiField.getName());
                  field.setDisplayName(uiField.getDisplayName());
                  field.setDataType(uiField.getDataType());
                  field.setFieldType(uiField.getFieldType());
                  field.setMultiValue(convert(uiField.isMultiValue()));
                  field.setJobParameter(convert(uiField.isJobParameter()));
                  field.setJobScheduleParameter(convert(uiField.isJobScheduleParameter()));
                  // The field points to its group and the group lists the field, so the manager
                  // receives both directions of the link.
                  field.setGroup(group);
   
                  group.addCustomField(field);
               }
            }
         }

         groupList.add(group);
      }
      return groupList;
   }

   /**
    * Writes the "Y" or "N" flag strings that convertToBoolean reads back.
    */
   private String convert(boolean value) {
      String token;
      if(value)
      {
         token = "Y";
      }
      else
      {
         token = "N";
      }

      return token;
   }

   /**
    * Builds the package tree and then the series tree. Each root loads all groups separately, so
    * getAllGroups runs twice per call.
    */
   @Override
   @Transactional
   public UICustomFieldAssetTree getUIAssetTree() throws NeptuneException 
   {
      UICustomFieldAssetTree tree = new UICustomFieldAssetTree();

      UICustomFieldAsset pkgAsset =  getPkgRootUIAsset();
      UICustomFieldAsset seriesAsset = getSeriesRootUIAsset();

      tree.setPkgAsset(pkgAsset);
      tree.setSeriesAsset(seriesAsset);

      return tree;
   }


   @Override
   public boolean isValidField(String name, String displayName, String path, String groupDisplayName) throws NeptuneException
   {      
      return customFieldManager.isValidField(name, displayName, path, groupDisplayName);
   }

   @Override
   public void deleteCustomField(UICustomField uiField) 
   {
      // getCustomField copies the id unchanged, so 0 is not turned into null here, unlike the save
      // path.
      CustomField field = getCustomField(uiField);
      customFieldManager.deleteCustomField(field);
   }

   /**
    * Builds a partial field for deletion. Field type, multi-value and group are not set, unlike
    * the full conversion in getCustomFieldGroups.
    */
   private CustomField getCustomField(UICustomField uiField) 
   {
      CustomField field = new CustomField();

      field.setId(uiField.getId());
      field.setName(uiField.getName());
      field.setDisplayName(uiField.getDisplayName());
      field.setDataType(uiField.getDataType());
      field.setJobParameter(convert(uiField.isJobParameter()));
      field.setJobScheduleParameter(convert(uiField.isJobScheduleParameter()));

      return field;
   }
   
   @Override
   public void deleteCustomFieldGroup(UICustomFieldGroup uiGroup)
   {
      CustomFieldGroup group = getCustomFieldGroup(uiGroup);
      customFieldManager.deleteCustomFieldGroup(group);
   }

   /**
    * Copies UUID, id, display name and asset path but not the name. Every listed field is
    * included, with no completeness filter, and each one is linked back to the group.
    */
   private CustomFieldGroup getCustomFieldGroup(UICustomFieldGroup uiGroup)
   {
      CustomFieldGroup group = new CustomFieldGroup();
      group.setUuid(uiGroup.getUuid());
      group.setId(uiGroup.getId());
      group.setDisplayName(uiGroup.getDisplayName());
      group.setAssetPath(uiGroup.getAssetPath());
            
      if(uiGroup.getFieldList() != null)
      {
         for(UICustomField uiField : uiGroup.getFieldList())
         {
            CustomField field = getCustomField(uiField);
            group.addCustomField(field);           
            field.setGroup(group);
         }
      }
      
      return group;
   }

}
