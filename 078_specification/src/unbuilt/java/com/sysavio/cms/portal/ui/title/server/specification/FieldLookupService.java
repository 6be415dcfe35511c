/*
 * Maps the field references stored in criteria (a field type, a section type that names an asset
 * path, and a field XPath) to display metadata (display names, data type and complex type), and
 * builds the package and series field trees for the criteria UI. A single instance is built when
 * the class initializes. It reads both UI specifications once, seeds the custom field groups, and
 * builds the metadata enhancement lookup. Listeners then replace the custom field groups and the
 * enhancement lookup as they change. getDisplayName chooses among four lookups (enhancement,
 * custom field, fixed title fields, flattened spec assets), and all of them share the keys made by
 * getDisplayNamekey.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvidersChangeListener;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFileTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeCodeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecificationChangeListener;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * <i>Provide methods that solve the problem FieldType, SectionType and XPath can not be mapped field information(display name, data type,etc.). 
 * And provide methods helps with Build Mdm field tree</i>
 */
public class FieldLookupService
{    

    private static final Logger logger = Logger.getLogger(FieldLookupService.class);

    /**
     * Name of the spec variable that holds custom fields; both spec walkers skip it, and it is the
     * last step of CUSTOM_FIELDS_PREFIX.
     */
    private static final String CUSTOM_FIELDS = "CustomFields";

    /**
     * Resolves to "/Fields/CustomFields". getDisplayName sends a field starting with it to the
     * custom field lookup, and each custom field group node in the tree uses it as its field.
     */
    private static final String CUSTOM_FIELDS_PREFIX = "/Fields/" + CUSTOM_FIELDS;
    
    /**
     * Appended to an asset path to give the section type of that asset's file entry, so path "A/B"
     * yields "A/B/FILE". getDisplayName also checks for it so that file fields never reach the
     * custom field lookup.
     */
    private static final String FILE_ASSET_PATH_SUFFIX = "/FILE";

    /**
     * Message keys in the "content" bundle for the localized display names of the fixed
     * title-level fields built by getPMMFieldsLookup.
     */
    private static final String CONTENT_CLASS_KEY = "contentClass";
    
    private static final String TITLE_STATUS_KEY = "titleStatus";
    
    private static final String TITLE_ID_KEY = "TitleId";

    private static final String DISTRIBUTION_STATUS_KEY = "distributionStatus";
    
    private static final String DISTRIBUTION_DATE_KEY = "distributionDate";
    
    private static final String CREATE_DATE_KEY = "createDate";
    
    private static final String RETIRMENT_DATE_KEY = "retirementDate";

    private static final String PROCESSING_STATUS_KEY = "processingStatus";
    
    /**
     * Message key for the label of the file node under each asset, used as the middle step of file
     * field display names.
     */
    private static final String FILE_ASSET_DISPLAY_NAME_KEY = "fileAssetDisplayName";

    /**
     * Every display name built from the fixed keys above is read through this bundle each time a
     * lookup or tree is built.
     */
    private static final LocalizedMessageUtil contentMessageUtil = new LocalizedMessageUtil("content");
    
    /**
     * Assigned during class initialization, so the first use of the class runs getInstance and
     * builds the service. It is declared after logger and contentMessageUtil so those static
     * fields are already set when that happens; a RuntimeException thrown there surfaces as a
     * class initialization error.
     */
    private static FieldLookupService service = getInstance();

    /**
     * Source of the subscription profiles whose fields fill the enhancement lookup.
     */
    private IMetadataEnhancementProvider metdataEnhancementProvider;

    /**
     * Read only in the constructor, to seed custFieldMap with the current custom field groups.
     */
    private ICustomFieldManager custManager;

    private ISpecificationManager specManager;

    /**
     * Instance field initializers run before the constructor body, so this handler already exists
     * when the constructor registers it.
     */
    private CustomFieldUpdateHandler custUpdateHandler = new CustomFieldUpdateHandler();

    /**
     * Declared before complexFieldType, whose initializer calls it; field initializers run in
     * textual order.
     */
    private SearchSchemaHelper ssh = new SearchSchemaHelper();
    
    /**
     * Created lazily by getFileBuilder unless setFileBuilder supplied one first; it builds the
     * file definitions and provides the enhancement prefix text.
     */
    private UIAssetFileDefinitionBuilder fileBuilder;

    /**
     * Map from variable XPath to complex type name, read once when the service is built. An XPath
     * missing from it gives a null complex type.
     */
    private Map<String, String> complexFieldType = ssh.getFieldComplexTypes();

    /**
     * Each rebuild replaces the whole map instead of changing it in place. volatile makes the new
     * reference visible to other threads, so a reader sees either the old or the new complete map.
     */
    private volatile Map<String, FieldInfo> enhancementFieldDisplayNameLookup = new HashMap<String, FieldInfo>();

    private Date enhancementLastUpdateDate;
    /**
     * Both specifications are read once in the constructor; every tree and flattened map is built
     * from these two references.
     */
    private UISpecification packageSpec;
    private UISpecification seriesSpec;
    /**
     * Stamped by afterCustomFieldUpdate, including the seeding call in the constructor, so it is
     * non-null once construction finishes.
     */
    private Date mdmTreeUpdateDate;
    /**
     * Asset type (an asset path such as "PACKAGE/...") mapped to its custom field groups; replaced
     * whole by CustomFieldUpdateHandler.
     */
    private Map<String, List<CustomFieldGroup>> custFieldMap;
    /**
     * These three sets are computed on first use and then kept. They hold every key of the
     * flattened package or series map, field entries as well as asset entries.
     */
    private Set<String> packageSpecAssetTypes;
    private Set<String> seriesSpecAssetTypes;
    private Set<String> specAssetTypes;

    private FieldLookupService(ISpecificationManager specManager, ICustomFieldManager custManager, IMetadataEnhancementProvider metadataEnhancementProvider)
    {
        this.specManager = specManager;
        this.custManager = custManager;
        this.metdataEnhancementProvider = metadataEnhancementProvider;

        // The spec listener is registered before the specifications and custom fields are read, so
        // the handler exists before its first call below.
        this.specManager.addUISpecificationChangeListener(custUpdateHandler);
        packageSpec = this.specManager.getUISpecification(UISpecification.Type.PACKAGE);
        seriesSpec = this.specManager.getUISpecification(UISpecification.Type.SERIES);
        // Builds the enhancement lookup once at startup; the listener registered below rebuilds it
        // each time the providers change.
        addSubscriptionFields();
        // Calls the handler directly with the current groups so custFieldMap and mdmTreeUpdateDate
        // are set before any lookup runs.
        custUpdateHandler.afterCustomFieldUpdate(this.custManager.getAllCustomFieldsForUISpec());
        metadataEnhancementProvider.addMetadataEnhancementProvidersChangeListener(new IMetadataEnhancementProvidersChangeListener()
        {
            @Override
            public void metadataEnhancementProvidersChanged()
            {
                addSubscriptionFields();
            }
        });

    }

    /**
     * @return a list containing package tree and series tree,<br/>
     * each tree will be build using {@link #getFieldTree(TitleConf, String)}
     */
    public List<IFieldTreeObject> getMdmTree()
    {
        // Both trees are rebuilt from the stored specifications on every call. The fixed-size list
        // always has the package tree first and the series tree second.
        List<IFieldTreeObject> fields = Arrays.asList(buildDisplayNameLookup(packageSpec), buildDisplayNameLookup(seriesSpec));
        // Custom field groups are not part of the spec variables, so they are grafted onto the
        // finished trees afterwards.
        enhanceCustomFieldTree(fields);
        return fields;
    }

    public Date getMdmLastUpdateDate()
    {
        return mdmTreeUpdateDate;
    }

    /**
     * Walks every field of every subscription profile into a new local map and publishes it in one
     * assignment. Each key is the ENHANCEMENT type, then the profile id, then the field
     * identifier, and each display name is "profile.field".
     */
    private void addSubscriptionFields()
    {
        // The time is stamped before the profiles are read, so it marks when this rebuild started.
        enhancementLastUpdateDate = new Date();
        Map<String, FieldInfo> lookup = new HashMap<String, FieldInfo>();

        Collection<ISubscriptionProfile> subProfiles = metdataEnhancementProvider.getSubscriptionProfiles();
        for (ISubscriptionProfile sp : subProfiles)
        {
            String profileName = sp.getName();
            for (IMetadataEnhancementField field : sp.getFields())
            {
                String fullDisplayName = joinDisplayName(profileName, field.getDisplayName());
                UIDataType dataType;
                DataTypes enhancementDataType = field.getDataType();
                // A field whose DataTypes value is STRING but whose declared datatype name is not
                // "STRING" (compared ignoring case) is shown as COMPLEX. Every other field maps
                // the data type's name through UIDataType.fromValue.
                if (enhancementDataType.equals(DataTypes.STRING) && !field.getDatatype().equalsIgnoreCase(CustomField.DataType.STRING.name())){
                    dataType = UIDataType.COMPLEX;
                } else{
                    String dataTypeStr = enhancementDataType.getDataTypeName();
                    dataType = UIDataType.fromValue(dataTypeStr);
                }
                
                // The profile id becomes the section type, and the raw declared datatype name is
                // kept as the complex type. A field identifier repeated within one profile
                // overwrites the earlier entry.
                FieldInfo fieldInfo = new FieldInfo(FieldType.ENHANCEMENT, sp.getId().toString(), field.getFieldIdentifier(), fullDisplayName, fullDisplayName, dataType, field.getDatatype());
                lookup.put(fieldInfo.getKey(), fieldInfo);
            }
        }
        enhancementFieldDisplayNameLookup = lookup;
    }
    
    /**
     * Rebuilt on every call, with localized names. There are eight fixed title-level fields, all
     * with an empty section type, because getDisplayNamekey drops the section for PMM_TITLE; each
     * key is the PMM_TITLE string followed by the field name, such as "status".
     */
    private Map<String, FieldInfo> getPMMFieldsLookup(){
        String contentClassDisplayName = contentMessageUtil.getMessageValue(CONTENT_CLASS_KEY);
        Map<String, FieldInfo> pmmFieldsInfos = new HashMap<String, FieldInfo>();
        // The field stored is "contentClassId", so a criterion must use that name, not the message
        // key, to match.
        FieldInfo contentClass = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "contentClassId", contentClassDisplayName, contentClassDisplayName, UIDataType.INTEGER, null);
        pmmFieldsInfos.put(contentClass.getKey(), contentClass);
        
        String titleStatusDisplayName = contentMessageUtil.getMessageValue(TITLE_STATUS_KEY); 
        FieldInfo titleStatus = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "status", titleStatusDisplayName, titleStatusDisplayName, UIDataType.STRING, null);
        pmmFieldsInfos.put(titleStatus.getKey(), titleStatus);
        
        String titleIdDisplayName = contentMessageUtil.getMessageValue(TITLE_ID_KEY); 
        FieldInfo titleId = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "id", titleIdDisplayName, titleIdDisplayName, UIDataType.INTEGER, null);
        pmmFieldsInfos.put(titleId.getKey(), titleId);
        
        String distributionStatusDisplayName = contentMessageUtil.getMessageValue(DISTRIBUTION_STATUS_KEY); 
        FieldInfo titleDistributionStatus = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "distributionStatus", distributionStatusDisplayName, distributionStatusDisplayName, UIDataType.STRING, null);
        pmmFieldsInfos.put(titleDistributionStatus.getKey(), titleDistributionStatus);
        
        String distributionDateDisplayName = contentMessageUtil.getMessageValue(DISTRIBUTION_DATE_KEY); 
        FieldInfo distributionDate = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "distributionDate", distributionDateDisplayName, distributionDateDisplayName, UIDataType.DATE, null);
        pmmFieldsInfos.put(distributionDate.getKey(), distributionDate);
        
        String createDateDisplayName = contentMessageUtil.getMessageValue(CREATE_DATE_KEY); 
        FieldInfo createDate = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "createDate", createDateDisplayName, createDateDisplayName, UIDataType.DATE, null);
        pmmFieldsInfos.put(createDate.getKey(), createDate);
        
        String retirementDateDisplayName = contentMessageUtil.getMessageValue(RETIRMENT_DATE_KEY); 
        FieldInfo retirementDate = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "retirementDate", retirementDateDisplayName, retirementDateDisplayName, UIDataType.DATE, null);
        pmmFieldsInfos.put(retirementDate.getKey(), retirementDate);
        
        String processStatusDisplayName = contentMessageUtil.getMessageValue(PROCESSING_STATUS_KEY); 
        FieldInfo titleProcessingStatus = new FieldInfo(FieldType.PMM_TITLE, StringUtils.EMPTY, "processingStatus", 
                processStatusDisplayName, processStatusDisplayName, UIDataType.STRING, null);
        pmmFieldsInfos.put(titleProcessingStatus.getKey(), titleProcessingStatus);
        
        return pmmFieldsInfos;
    }

    /**
     * Build the field tree of the given spec, starting at its root {@link TitleConf}.
     * 
     * @param spec a spec use to build the tree
     */
    private IFieldTreeObject buildDisplayNameLookup(UISpecification spec)
    {
        // Every tree starts at the root with an empty parent name, so the root's full display name
        // is its alias alone.
        TitleConf root = spec.getRootTitleConf();
        return getFieldTree(root, StringUtils.EMPTY);
    }

    /**
     * Build field tree using the {@link TitleConf} parameter, this method will be called recursive by itself.
     * 
     * @param titleConf
     * @return field tree
     * @see #getAssetFieldInfos(TitleConf, String)
     */
    private IFieldTreeObject getFieldTree(TitleConf titleConf, String parentDisplayName)
    {
        TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
        String assetDisplayName = getAssetDisplayName(titleConf);
        String assetPath = getAssetPath(titleConf);
        // The full display name is the dotted chain of aliases from the root, so child "Movie"
        // under root "Package" gets "Package.Movie".
        String fullDisplayName = getFullDisplayName(titleConf, parentDisplayName);

        AssetTreeObject ato = new AssetTreeObject(assetDisplayName, assetPath, StringUtils.EMPTY, fullDisplayName);

        // setChildren runs before any addChild call, so core fields come first and are followed by
        // the file node and then the child assets.
        if (metadata != null && metadata.coreFields != null)
        {
            ato.setChildren(getAssetFieldTree(metadata.coreFields, assetPath, assetDisplayName, fullDisplayName));
        }
        
        // The file node is attached only when the file definition produced at least one field,
        // unlike getFileFieldInfo, which always records the file entry.
        AssetFileTreeObject afto = getFileTree(titleConf, fullDisplayName);
        if (afto.getChildren().size() > 0)
        {
            ato.addChild(afto);
        }
        
        if (titleConf.hasChildren())
        {
            // Depth-first recursion passes this asset's full name down as the parent name of each
            // child.
            for (TitleConf childConf : titleConf.getChildren())
            {
                ato.addChild(getFieldTree(childConf, fullDisplayName));
            }
        }

        return ato;
    }

    /**
     * Build infos using the {@link TitleConf} parameter, this method will be also called recursive by itself.
     * 
     * @param titleConf
     * @param parentDisplayName 
     * @return infos
     */
    private Map<String, FieldInfo> getAssetFieldInfos(TitleConf titleConf, String parentDisplayName)
    {
        // This is the flattened counterpart of getFieldTree and follows the same walk and naming.
        // putAll means an entry added later with an equal key replaces an earlier one.
        Map<String, FieldInfo> results = new HashMap<String, FieldInfo>();
        String assetDisplayName = getAssetDisplayName(titleConf);
        String assetPath = getAssetPath(titleConf);
        String fullDisplayName = getFullDisplayName(titleConf, parentDisplayName);

        // The asset entry has an empty field, so its key is the ASSET string plus the path.
        // getCustomGroupLookup and getSpecAssetTypes rely on this key to find an asset.
        FieldInfo fieldInfo = new FieldInfo(FieldType.ASSET, assetPath, StringUtils.EMPTY, fullDisplayName, assetDisplayName, UIDataType.COMPLEX, null);
        results.put(fieldInfo.getKey(), fieldInfo);

        TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
        if (metadata != null && metadata.coreFields != null)
        {
            results.putAll(getVariablesFieldInfo(metadata.coreFields, assetPath, assetDisplayName, fullDisplayName));
        }

        results.putAll(getFileFieldInfo(titleConf, fullDisplayName));
        if (titleConf.hasChildren())
        {
            for (TitleConf childConf : titleConf.getChildren())
            {
                results.putAll(getAssetFieldInfos(childConf, fullDisplayName));
            }
        }

        return results;
    }

    /**
     * Build file infos using the {@link TitleConf} parameter
     * 
     * @param titleConf
     * @param fullDisplayName
     * @return file infos
     */
    private Map<String, FieldInfo> getFileFieldInfo(TitleConf titleConf, String fullDisplayName){
        
        Map<String, FieldInfo> fileFields = new HashMap<String, FieldInfo>();
        
        // The file entry's section type is the asset path plus "/FILE", and its fields are keyed
        // under that section.
        String assetPath = titleConf.getPath() + FILE_ASSET_PATH_SUFFIX;
        String fileDisplayName = contentMessageUtil.getMessageValue(FILE_ASSET_DISPLAY_NAME_KEY);
        String assetFullDisplayName = joinDisplayName(fullDisplayName, fileDisplayName);
        FieldInfo fileEntry = new FieldInfo(FieldType.ASSET, assetPath, StringUtils.EMPTY, assetFullDisplayName, fileDisplayName, UIDataType.COMPLEX, null);
        fileFields.put(fileEntry.getKey(), fileEntry);
        // The builder may return null, in which case only the file asset entry is returned.
        UIAssetFileDefinition fileDefinition = getFileBuilder().build(titleConf); 
        if(fileDefinition != null){
            List<UIAssetFileFieldDefinition> fileFieldDefinitions = fileDefinition.getFieldDefinitions();
            for(UIAssetFileFieldDefinition fileFieldDefinition : fileFieldDefinitions){
                // Each file field's display name is "File label.field" and its full name continues
                // the asset's full name, for example "Package.Movie.File label.Size".
                UIDataType dataType = convertDataType(fileFieldDefinition.getDatatype());
                String field = fileFieldDefinition.getFieldDefinition().getXPath();
                String fileDefinitionDisplayName = joinDisplayName(fileDisplayName, fileFieldDefinition.getDisplayName());
                String fileDefinitionFullDisplayName = joinDisplayName(assetFullDisplayName, fileFieldDefinition.getDisplayName());
                FieldInfo fileDefinitionField = new FieldInfo(FieldType.ASSET, assetPath, field, fileDefinitionFullDisplayName, fileDefinitionDisplayName, dataType, null);
                fileFields.put(fileDefinitionField.getKey(), fileDefinitionField);
            }
        }
        
        return fileFields;
        
    }
    
    /**
     * Build field infos using the list of {@link Variable} parameter, this method will be also called recursive by itself.
     * 
     * @param variables
     * @param assetPath 
     * @param assetDisplayName used to set the display name for the field
     * @param assetFullDisplayName  used to set the full display name for the field
     * @return field infos
     */
    private Map<String, FieldInfo> getVariablesFieldInfo(List<Variable> variables, String assetPath, String assetDisplayName, String assetFullDisplayName)
    {
        // Display names stay "asset alias.variable" at any depth, while full names nest through
        // complex parents. With asset alias "Movie", full name "Package.Movie" and complex
        // variable "Rating" holding "Value", the child gets full name "Package.Movie.Rating.Value"
        // and display name "Movie.Value".
        Map<String, FieldInfo> variableFiledInfos = new HashMap<String, FieldInfo>();
        for (Variable variable : variables)
        {
            if (CUSTOM_FIELDS.equals(variable.getName()))
            {
                continue; // custom fields are built from the custom field groups instead
            }

            String xpath = variable.getXPath();
            String variableFullDisplayName = joinDisplayName(assetFullDisplayName, variable.getDisplayName());
            String variableDisplayName = joinDisplayName(assetDisplayName, variable.getDisplayName());
            // The complex type comes from the schema map by XPath and is null for XPaths the map
            // does not list.
            FieldInfo entry = new FieldInfo(FieldType.ASSET, assetPath, xpath, variableFullDisplayName, variableDisplayName, getDataType(variable), complexFieldType.get(xpath));
            variableFiledInfos.put(entry.getKey(), entry);

            if (variable instanceof ComplexVariable)
            {
                // Children are flattened into the same map under the same asset path, with the
                // parent's full name as their prefix.
                variableFiledInfos.putAll(getVariablesFieldInfo(((ComplexVariable) variable).getChildren(), assetPath, assetDisplayName, variableFullDisplayName));
            }
        }

        return variableFiledInfos;
    }

    private String getAssetDisplayName(TitleConf titleConf)
    {
        return titleConf.getAlias();
    }

    private String getAssetPath(TitleConf titleConf)
    {
        return titleConf.getPath();
    }

    /**
     * A null or empty parent marks the root, which avoids a leading dot in its name.
     */
    private String getFullDisplayName(TitleConf titleConf, String parentDisplayName)
    {
        String assetDisplayName = getAssetDisplayName(titleConf);
        if (StringUtils.isEmpty(parentDisplayName))
        {
            return assetDisplayName;
        }

        return joinDisplayName(parentDisplayName, assetDisplayName);
    }

    /**
     * StringUtils.join puts "." between the elements and writes null elements as empty strings, so
     * ("a", null, "b") gives "a..b".
     */
    private String joinDisplayName(String... name)
    {
        return StringUtils.join(name, ".");
    }

    /**
     * convert the the {@link TitleConf} specification to a tree structure <br/>
     * 
     * @param titleConf which specification will be use to generate the tree
     * @param fullDisplayNameStart the start display name of the display field
     * @return a tree structure of the file definition
     */
    private AssetFileTreeObject getFileTree(TitleConf titleConf, String fullDisplayNameStart)
    {
        // Builds the same file fields as getFileFieldInfo, but as tree nodes; the caller drops the
        // node when it has no children.
        UIAssetFileDefinition file = getFileBuilder().build(titleConf);
        String assetPath = titleConf.getPath() + FILE_ASSET_PATH_SUFFIX;
        String assetDisplayName = contentMessageUtil.getMessageValue(FILE_ASSET_DISPLAY_NAME_KEY);
        String assetFullDisplayName = joinDisplayName(fullDisplayNameStart, assetDisplayName);
        List<IFieldTreeObject> children = new ArrayList<IFieldTreeObject>();
        if (file != null)
        {
            List<UIAssetFileFieldDefinition> fileFields = file.getFieldDefinitions();
            for (UIAssetFileFieldDefinition fileField : fileFields)
            {
                UIDataType dataType = convertDataType(fileField.getDatatype());
                String field = fileField.getFieldDefinition().getXPath();
                String displayName = joinDisplayName(assetDisplayName, fileField.getDisplayName());
                String fullDisplayName = joinDisplayName(assetFullDisplayName, fileField.getDisplayName());
                AssetFieldTreeObject afto = new AssetFieldTreeObject(field, dataType, assetPath, displayName, null, fullDisplayName);
                children.add(afto);
            }
        }
        
        return new AssetFileTreeObject(assetPath, children, joinDisplayName(fullDisplayNameStart, assetDisplayName), assetDisplayName);
    }

    /**
     * Matches the type name exactly, with case counted. A null type gives COMPLEX and any name not
     * listed gives STRING.
     */
    private UIDataType convertDataType(UIFieldDataType dataType)
    {
        if (dataType == null) {
            return UIDataType.COMPLEX;
        }
        if ("string".equals(dataType.getName()))
        {
            return UIDataType.STRING;
        }
        else if ("integer".equals(dataType.getName()))
        {
            return UIDataType.INTEGER;
        }
        else if ("float".equals(dataType.getName()))
        {
            return UIDataType.FLOAT;
        }
        else if ("date".equals(dataType.getName()))
        {
            return UIDataType.DATE;
        }
        else if ("boolean".equals(dataType.getName()))
        {
            return UIDataType.BOOLEAN;
        }
        else if ("time".equals(dataType.getName()))
        {
            return UIDataType.TIME;
        }
        else if ("timecode".equals(dataType.getName()))
        {
            return UIDataType.TIMECODE;
        }
        else
        {
            return UIDataType.STRING;
        }
    }

    /**
     * Build tree structure using the list of {@link Variable} parameter, this method will be also called recursive by itself.
     * 
     * @param variables
     * @param assetPath 
     * @param assetDisplayName 
     * @param parentFullDisplayName used to set the display name for the field
     * @return field infos
     */
    private List<IFieldTreeObject> getAssetFieldTree(List<Variable> variables, String assetPath, String assetDisplayName, String parentFullDisplayName)
    {
        // This is the tree counterpart of getVariablesFieldInfo and uses the same display name
        // rules, so each tree node's names match its lookup entry.
        List<IFieldTreeObject> treeObj = new ArrayList<IFieldTreeObject>();

        for (Variable variable : variables)
        {
            if (CUSTOM_FIELDS.equals(variable.getName()))
            {
                continue; // custom fields are built from the custom field groups instead
            }
            
            String displayName = variable.getDisplayName();
            String xpath = variable.getXPath();
            String fullDisplayName = joinDisplayName(parentFullDisplayName, displayName);
            String displayNameWAsset = joinDisplayName(assetDisplayName, displayName);
            // A null complex type is passed through for XPaths that the schema map does not list.
            String complexType = complexFieldType.get(xpath);
            UIDataType dataType = getDataType(variable);

            AssetFieldTreeObject afto = new AssetFieldTreeObject(xpath, dataType, assetPath, displayNameWAsset, complexType, fullDisplayName);
            treeObj.add(afto);

            // Nested variables become children of their complex node, and their full names are
            // prefixed with that node's full name.
            if (variable instanceof ComplexVariable)
            {
                ComplexVariable complexVariable = (ComplexVariable) variable;
                List<IFieldTreeObject> children = getAssetFieldTree(complexVariable.getChildren(), assetPath, assetDisplayName, fullDisplayName);
                afto.setChildren(children);
            }
        }
        return treeObj;
    }

    /**
     * The instanceof checks run in order; ComplexVariable and any type not listed fall through to
     * COMPLEX.
     */
    private UIDataType getDataType(Variable variable)
    {
        if (variable instanceof StringVariable)
        {
            return UIDataType.STRING;
        }
        if (variable instanceof IntegerVariable)
        {
            return UIDataType.INTEGER;
        }
        if (variable instanceof FloatVariable)
        {
            return UIDataType.FLOAT;
        }
        if (variable instanceof DateVariable)
        {
            return UIDataType.DATE;
        }
        if (variable instanceof TimeVariable)
        {
            return UIDataType.TIME;
        }
        if (variable instanceof BooleanVariable)
        {
            return UIDataType.BOOLEAN;
        }
        if (variable instanceof TimeCodeVariable)
        {
            return UIDataType.TIMECODE;
        }

        return UIDataType.COMPLEX;
    }

    /**
     * Synchronized, so concurrent first calls build only one service. The static field initializer
     * makes the first call during class initialization.
     */
    public static synchronized FieldLookupService getInstance()
    {
        if (service == null)
        {
            try
            {
                // Dependencies come from the service registry and the injection utility. A
                // RuntimeException from either lookup or from the constructor is logged and
                // rethrown, and service stays null.
                service = new FieldLookupService(ServiceRegistry.getDefault().lookup(ISpecificationManager.class),
                                                 ServiceRegistry.getDefault().lookup(ICustomFieldManager.class),
                                                 InjectionUtil.injectInstance("cms/MEManager/local", IMetadataEnhancementProvider.class));
            }
            catch (RuntimeException e)
            {
                logger.error("error initializing FieldLookupService", e);
                throw e;
            }
        }
        
        return service;
    }

    /**
     * Main lookup entry point; fieldType must not be null. It may return null when a PMM_TITLE
     * field or a spec field is not found, and returns a placeholder marked deleted for unknown
     * enhancement or custom fields.
     */
    public FieldInfo getDisplayName(FieldType fieldType, String sectionType, String field)
    {
        // defaultIfEmpty turns a null field into an empty string, so the prefix checks below never
        // see null.
        String enhancedField = StringUtils.defaultIfEmpty(field, StringUtils.EMPTY);
        String enhancedSectionType = getSectionType(sectionType);
        if(fieldType.equals(FieldType.ENHANCEMENT)){
            return getEnhancementField(fieldType, enhancedSectionType, enhancedField);
        }
        else if (enhancedField.startsWith(CUSTOM_FIELDS_PREFIX) && !enhancedSectionType.endsWith(FILE_ASSET_PATH_SUFFIX))
        {
            // For example, field "/Fields/CustomFields/CustomField[@name=X]/@value" with section
            // "PACKAGE/A" is routed here, while section "PACKAGE/A/FILE" falls through to the spec
            // maps.
            return getCustomField(fieldType, enhancedSectionType, enhancedField);
        }
        else
        {
            // Uses the normalized section type and field above, so a "NEW/" prefix is not part
            // of the key.
            String displayNamekey = getDisplayNamekey(fieldType, enhancedSectionType, enhancedField);
            // The title field map is rebuilt and localized on every call.
            if(fieldType.equals(FieldType.PMM_TITLE)){
                return getPMMFieldsLookup().get(displayNamekey);
            }else if(getPackageSpecAssetTypes().contains(displayNamekey)){
                return getPackageAssetFieldInfo().get(displayNamekey);
            }else {
                return getSeriasAssetFieldInfo().get(displayNamekey);
            }
        }
    }

    /**
     * Null becomes empty, and a single leading "NEW/" (four characters) is removed, so
     * "NEW/PACKAGE/A" becomes "PACKAGE/A".
     */
    private String getSectionType(String sectionType)
    {
        if (sectionType == null)
        {
            return StringUtils.EMPTY;
        }
        if (sectionType.startsWith("NEW/"))
        {
            return sectionType.substring(4);
        }
        return sectionType;
    }

    /**
     * Both helpers walk their whole spec tree from the root and return a new map on each call.
     */
    private Map<String, FieldInfo> getPackageAssetFieldInfo(){
        return getAssetFieldInfos(packageSpec.getRootTitleConf(), StringUtils.EMPTY);
    }
    
    private Map<String, FieldInfo> getSeriasAssetFieldInfo(){
        return getAssetFieldInfos(seriesSpec.getRootTitleConf(), StringUtils.EMPTY);
    }
    
    /**
     * On a miss, the placeholder is named "prefix.section.field", has no data type, and is marked
     * deleted. On a hit, a new FieldInfo carries the prefixed names, which leaves the shared
     * lookup entry unchanged.
     */
    private FieldInfo getEnhancementField(FieldType fieldType, String sectionType, String field)
    {
        FieldInfo enhancementField = enhancementFieldDisplayNameLookup.get(getDisplayNamekey(fieldType, sectionType, field));
        if (enhancementField == null)
        {
            enhancementField = new FieldInfo(fieldType, sectionType, field);
            String displayName = joinDisplayName(getFileBuilder().getLocalizedValue("MetadataEnhancement.Prefix"), sectionType, field);
            enhancementField.setDisplayName(displayName);
            enhancementField.setFullDisplayName(displayName);
            enhancementField.setDeleted(true);

            return enhancementField;
        }
        String newDisplayName = joinDisplayName(getFileBuilder().getLocalizedValue("MetadataEnhancement.Prefix"), enhancementField.getFullDisplayName());
        return new FieldInfo(enhancementField.getFieldType(),
                             enhancementField.getSectionType(),
                             enhancementField.getField(),
                             newDisplayName,
                             newDisplayName,
                             enhancementField.getDataType(), 
                             enhancementField.getComplexType());
    }

    /**
     * The complete custom field lookup is rebuilt on every call. On a miss, a placeholder named
     * after the custom field is returned and marked deleted.
     */
    private FieldInfo getCustomField(FieldType fieldType, String sectionType, String field)
    {
        String displayNamekey = getDisplayNamekey(fieldType, sectionType, field);
        FieldInfo fieldInfo = getCustomFieldDisplayNameLookup().get(displayNamekey);
        if (fieldInfo == null)
        {
            fieldInfo = new FieldInfo(fieldType, sectionType, field);
            String displayName = getCustFieldName(field);
            fieldInfo.setDisplayName(displayName);
            fieldInfo.setFullDisplayName(displayName);
            fieldInfo.setDeleted(true);
        }

        return fieldInfo;
    }

    private String getCustFieldName(String field)
    {
        if (StringUtils.isEmpty(field))
        {
            return StringUtils.EMPTY;
        }
        String custFieldName = StringUtils.substringBetween(field, "[@name=", "]");
        return custFieldName == null ? StringUtils.EMPTY : custFieldName;
    }

    /**
     * A Pojo to contain the display name metadata.<br/>
     * <b>fieldType</b> the field type <br/>
     * <b>sectionType</b> the asset path the field belongs to <br/>
     * <b>field</b> the field
     */
    public class FieldInfo implements Comparable<FieldInfo>
    {
        /**
         * The key is computed once in the constructor; the setters for field type, section type
         * and field leave it unchanged.
         */
        private String key;
        private FieldType fieldType;
        private String sectionType;
        private String field;
        private String fullDisplayName;
        private String displayName;
        private UIDataType dataType;
        private String complexType;
        private boolean deleted = false;

        public FieldInfo(FieldType fieldType, String sectionType, String field, String fullDisplayName, String displayName, UIDataType dataType, String complexType)
        {
            super();

            this.fieldType = fieldType;
            this.sectionType = sectionType;
            this.field = field;
            setFullDisplayName(fullDisplayName);
            setDisplayName(displayName);
            setDataType(dataType);
            this.complexType = complexType;
            this.key = getDisplayNamekey(fieldType, sectionType, field);
        }

        /**
         * Used for placeholders. Every other property stays null until set, and deleted stays
         * false.
         */
        public FieldInfo(FieldType fieldType, String sectionType, String field)
        {
            this.key = getDisplayNamekey(fieldType, sectionType, field);
        }

        public FieldType getFieldType()
        {
            return fieldType;
        }

        public void setFieldType(FieldType fieldType)
        {
            this.fieldType = fieldType;
        }

        public String getSectionType()
        {
            return sectionType;
        }

        public void setSectionType(String sectionType)
        {
            this.sectionType = sectionType;
        }

        public String getField()
        {
            return field;
        }

        public void setField(String field)
        {
            this.field = field;
        }

        public String getFullDisplayName()
        {
            return fullDisplayName;
        }

        public void setFullDisplayName(String fullDisplayName)
        {
            this.fullDisplayName = fullDisplayName;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public void setDisplayName(String displayName)
        {
            this.displayName = displayName;
        }

        public UIDataType getDataType()
        {
            return dataType;
        }

        public void setDataType(UIDataType dataType)
        {
            this.dataType = dataType;
        }

        private String getKey()
        {
            return key;
        }

        public boolean isDeleted()
        {
            return deleted;
        }

        public void setDeleted(boolean deleted)
        {
            this.deleted = deleted;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two entries are equal when their keys match, whatever their display names or data
            // types are.
            if (obj instanceof FieldInfo)
            {
                return key.equals(((FieldInfo) obj).key);
            }
            return false;
        }

        @Override
        public int compareTo(FieldInfo o)
        {
            return key.compareTo(o.key);
        }
        
        public String getComplexType()
        {
            return complexType;
        }
    }

    /**
     * Concatenates the type's string, then the section (left out for PMM_TITLE and LICENSE or when
     * null), then the field when it is not null, with no separator. A null field and an empty
     * field therefore give the same key, which lets asset keys be looked up with either.
     */
    private static String getDisplayNamekey(FieldType fieldType, String sectionType, String field)
    {
        StringBuilder sb = new StringBuilder(fieldType.toString());
        if (sectionType != null && !(fieldType.equals(FieldType.PMM_TITLE)||fieldType.equals(FieldType.LICENSE)))
        {
            sb.append(sectionType);
        }

        if (field != null)
        {
            sb.append(field);
        }
        return sb.toString();
    }

    public Date getEnhancementLastUpdateDate()
    {
        return enhancementLastUpdateDate;
    }
    
    /**
     * The only listener registered on the specification manager. Specification updates are
     * ignored; custom field updates replace the group map reference and stamp the update date.
     */
    private class CustomFieldUpdateHandler implements UISpecificationChangeListener{

        @Override
        public void afterUpdate(UISpecification.Type type, UISpecification uiSpec)
        {
            
        }

        @Override
        public void afterCustomFieldUpdate(Map<String,List<CustomFieldGroup>> map)
        {
            custFieldMap = map;
            mdmTreeUpdateDate = new Date();
        }
        
    }

    /**
     * Builds a new map on every call from all custom field groups. Package groups can also be
     * copied onto the matching series and season asset types.
     */
    private Map<String, FieldInfo> getCustomFieldDisplayNameLookup()
    {
        Map<String, FieldInfo> displayNameLookup = new HashMap<String, FieldInfo>();
        for (Map.Entry<String, List<CustomFieldGroup>> entry : custFieldMap.entrySet())
        {
            String assetType = entry.getKey();
            displayNameLookup.putAll(getCustomGroupLookup(assetType, entry.getValue()));
            
            // Custom fields of a package asset also apply to the matching series and season assets,
            // as long as those exist in the spec and have no custom fields of their own.
            if(assetType.startsWith("PACKAGE/")) {
                // "PACKAGE" is seven characters, so substring(7) keeps the leading slash:
                // "PACKAGE/EPISODE" gives "SERIES/EPISODE" and "SERIES/SEASON/EPISODE".
                String seriesAssetType = "SERIES" + assetType.substring(7);
                String seasonAssetType = "SERIES/SEASON" + assetType.substring(7);
                // The null field makes this key equal to the asset entry's key, so the check tests
                // whether the spec defines that asset.
                boolean seriesAssetExists = getSpecAssetTypes().contains(getDisplayNamekey(FieldType.ASSET, seriesAssetType, null));
                boolean seasonAssetExists = getSpecAssetTypes().contains(getDisplayNamekey(FieldType.ASSET, seasonAssetType, null));
                
                if(!custFieldMap.containsKey(seriesAssetType) && seriesAssetExists) {
                    displayNameLookup.putAll(getCustomGroupLookup(seriesAssetType, entry.getValue()));
                }
                
                if(!custFieldMap.containsKey(seasonAssetType) && seasonAssetExists) {
                    displayNameLookup.putAll(getCustomGroupLookup(seasonAssetType, entry.getValue()));
                }
            }
        }

        return displayNameLookup;
    }

    /**
     * Asset names come from the asset's own entry in the spec maps. The full name includes the
     * group but the display name does not: with asset "Movie" (full name "Package.Movie"), group
     * "Extra" and field "Genre", the full name is "Package.Movie.Extra.Genre" and the display name
     * is "Movie.Genre".
     */
    private Map<String, FieldInfo> getCustomGroupLookup(String assetType, List<CustomFieldGroup> groups)
    {
        Map<String, FieldInfo> custGroupLookup = new HashMap<String, FieldInfo>();
        FieldInfo assetInfo = getDisplayName(FieldType.ASSET, assetType, StringUtils.EMPTY);
        String assetDisplayName = assetInfo.getDisplayName();
        String assetFullDisplayName = assetInfo.getFullDisplayName();
        
        for (CustomFieldGroup group : groups)
        {
            for (CustomField field : group.fields)
            {
                // This identifier starts with CUSTOM_FIELDS_PREFIX and carries the name in the
                // form getCustFieldName parses, so getDisplayName routes these fields back to this
                // lookup.
                String identifier = "/Fields/CustomFields/CustomField[@name=" + field.name + "]/@value";
                // The custom field's enum constant name is lowercased before UIDataType.fromValue
                // maps it.
                UIDataType dataType = UIDataType.fromValue(field.dataType.name().toLowerCase());
                String fullDisplayName = joinDisplayName(assetFullDisplayName, group.displayName, field.displayName);
                String displayName = joinDisplayName(assetDisplayName, field.displayName);
                FieldInfo fieldInfo = new FieldInfo(FieldType.ASSET, assetType, identifier, fullDisplayName, displayName, dataType, "CustomFieldType");
                custGroupLookup.put(fieldInfo.getKey(), fieldInfo);
            }
        }
        return custGroupLookup;
    }

    /**
     * Visits every AssetTreeObject in the list and its descendants, adding custom field groups to
     * each before it descends.
     */
    private void enhanceCustomFieldTree(List<IFieldTreeObject> fieldTreeObjects)
    {
        for(IFieldTreeObject fieldTree : fieldTreeObjects){
            if(fieldTree instanceof AssetTreeObject){
                addCustomFieldTree((AssetTreeObject) fieldTree);
                enhanceCustomFieldTree(fieldTree.getChildren());
            }
        }
    }

    /**
     * Attaches groups only where the node's asset type equals a key exactly. The package to series
     * and season copying done in getCustomFieldDisplayNameLookup does not happen here.
     */
    private void addCustomFieldTree(AssetTreeObject assetTreeObject){
        for (Map.Entry<String, List<CustomFieldGroup>> entry : custFieldMap.entrySet())
        {
            String assetType = entry.getKey();
            if(assetTreeObject.getAssetType().equals(assetType)){
                addCustomGroup(assetTreeObject, entry.getValue());
            }
        }
    }
    
    /**
     * Each group becomes a COMPLEX child node named "asset.group" and is appended after the
     * asset's existing children.
     */
    private void addCustomGroup(AssetTreeObject assetTreeObject, List<CustomFieldGroup> groups){
        
        String assetDisplayName = assetTreeObject.getSimpleDisplayName();
        String assetFullDisplayName = assetTreeObject.getExtendedDisplayName();
        
        for (CustomFieldGroup group : groups)
        {
            AssetFieldTreeObject groupObj = new AssetFieldTreeObject(CUSTOM_FIELDS_PREFIX, 
                                                                     UIDataType.COMPLEX, 
                                                                     assetTreeObject.getAssetType(), 
                                                                     joinDisplayName(assetDisplayName, group.displayName), 
                                                                     null, 
                                                                     joinDisplayName(assetFullDisplayName, group.displayName));
            assetTreeObject.addChild(groupObj);
            addCustomeField(groupObj, group);
        }
    }
    
    /**
     * Field nodes extend the group node's names, so field "Genre" in group "Extra" under asset
     * "Movie" is displayed as "Movie.Extra.Genre".
     */
    private void addCustomeField(AssetFieldTreeObject groupObj, CustomFieldGroup group){
        for (CustomField field : group.fields)
        {
            String identifier = "/Fields/CustomFields/CustomField[@name=" + field.name + "]/@value";
            UIDataType dataType = UIDataType.fromValue(field.dataType.name().toLowerCase());
            String fullDisplayName = joinDisplayName(groupObj.getExtendedDisplayName(), field.displayName);
            String displayName = joinDisplayName(groupObj.getSimpleDisplayName(), field.displayName);
            groupObj.addChild(new AssetFieldTreeObject(identifier, dataType, groupObj.getAssetType(), displayName, null, fullDisplayName));
        }
    }

    private Set<String> getPackageSpecAssetTypes(){
        if(packageSpecAssetTypes == null){
            packageSpecAssetTypes = getPackageAssetFieldInfo().keySet();
        }
        return packageSpecAssetTypes;
    }

    private Set<String> getSeriesAssetTypes(){
        if(seriesSpecAssetTypes == null){
            seriesSpecAssetTypes = getSeriasAssetFieldInfo().keySet();
        }
        return seriesSpecAssetTypes;
    }
    
    /**
     * The union of the package and series keys, used to check whether an asset type exists in
     * either spec.
     */
    private Set<String> getSpecAssetTypes(){
        if(specAssetTypes == null){
            specAssetTypes = new HashSet<String>();
            specAssetTypes.addAll(getPackageSpecAssetTypes());
            specAssetTypes.addAll(getSeriesAssetTypes());
        }
        return specAssetTypes;
    }
    
    /**
     * Not synchronized; the builder is created on first use unless setFileBuilder ran before.
     */
    private UIAssetFileDefinitionBuilder getFileBuilder()
    {
        if(fileBuilder == null){
            fileBuilder = new UIAssetFileDefinitionBuilder();
        }
        return fileBuilder;
    }
    
    /**
     * Package-private setter that replaces the builder used for file definitions and for the
     * enhancement prefix text.
     */
    void setFileBuilder(UIAssetFileDefinitionBuilder fileDefinitionBuilder)
    {
        this.fileBuilder = fileDefinitionBuilder;
    }
    
}
