/*
 * Resolves criteria fields, each named by a field type, a section (an asset path, profile id or
 * site section) and a field xpath, into FieldInfo records with display names and UI data types. It
 * also builds the field trees shown for the package and series UI specifications. The single
 * instance comes from getInstance; its constructor walks both specifications once into flat
 * FieldInfo maps and into trees, builds the enhancement lookup from subscription profiles, and
 * registers listeners so profile changes rebuild that lookup and custom field changes are stored.
 * Custom fields are merged into the trees on the first getMdmTree call after an update, and into a
 * lookup rebuilt on every custom-field getDisplayName call. Every map is keyed by
 * getDisplayNamekey, which FieldInfo also uses for equality and ordering.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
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
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FieldLookupService {

    private final static Logger logger = Logger.getLogger(FieldLookupService.class);

    /**
     * Name of the core variable that holds custom fields; both the lookup builder and the tree
     * builder skip it, since custom fields come from custFieldMap instead.
     */
    private static final String CUSTOM_FIELDS = "CustomFields";
    /**
     * Xpath prefix that routes a field to the custom field branch in getDisplayName; it is also
     * the field of every custom group tree node.
     */
    private static final String CUSTOM_FIELDS_PREFIX = "/Fields/CustomFields";
    /**
     * Appended to an asset's path to form the section of its file pseudo-asset, so path P becomes
     * P/FILE; getDisplayName keeps such sections out of the custom field branch.
     */
    private static final String FILE_ASSET_PATH_SUFFIX = "/FILE";

    /**
     * Message keys resolved through contentMessageUtil for the fixed title fields built in
     * getPMMFieldsLookup.
     */
    private static final String CONTENT_CLASS_KEY = "contentClass";
    private static final String TITLE_STATUS_KEY = "titleStatus";
    private static final String TITLE_ID_KEY = "TitleId";
    private static final String DISTRIBUTION_STATUS_KEY = "distributionStatus";
    private static final String DISTRIBUTION_DATE_KEY = "distributionDate";
    private static final String CREATE_DATE_KEY = "createDate";
    private static final String RETIRMENT_DATE_KEY = "retirementDate";
    private static final String PROCESSING_STATUS_KEY = "processingStatus";
    private static final String FILE_ASSET_DISPLAY_NAME_KEY = "fileAssetDisplayName";

    private final static LocalizedMessageUtil contentMessageUtil = new LocalizedMessageUtil("content");

    /**
     * Built during static initialization, so it must stay below logger and contentMessageUtil: the
     * constructor reads contentMessageUtil and getInstance's catch uses logger, and both would
     * still be null if this line came first.
     */
    private static FieldLookupService service = getInstance();

    /**
     * Stamped whenever the custom field groups are replaced, so callers can tell when getMdmTree's
     * trees have changed.
     */
    private Date mdmTreeUpdateDate;

    /**
     * Replaced whole by addSubscriptionFields rather than modified, and volatile, so a reader sees
     * either the previous map or the complete new one.
     */
    private volatile Map<String, FieldInfo> enhancementFieldDisplayNameLookup = new HashMap<>();
    private IMetadataEnhancementProvider metdataEnhancementProvider;

    private ICustomFieldManager custManager;
    private ISpecificationManager specManager;

    private CustomFieldUpdateHandler custUpdateHandler = new CustomFieldUpdateHandler();
    private SearchSchemaHelper ssh = new SearchSchemaHelper();
    private UIAssetFileDefinitionBuilder fileBuilder;
    /**
     * Maps a variable xpath to its complex type name; instance initializers run before the
     * constructor body, so this is filled before the constructor walks the specifications.
     */
    private Map<String, String> complexFieldType = ssh.getFieldComplexTypes();
    private Date enhancementLastUpdateDate;

    /**
     * Both specifications and the maps and trees derived from them are read once in the
     * constructor; nothing in this class rebuilds them afterwards.
     */
    private UISpecification packageSpec;
    private UISpecification seriesSpec;
    private Map<String, FieldInfo> packageAssetFieldInfo;
    private Map<String, FieldInfo> seriesAssetFieldInfo;
    private IFieldTreeObject packageAssetFieldTree;
    private IFieldTreeObject seriesAssetFieldTree;
    /**
     * Asset path to its custom field groups, set only through CustomFieldUpdateHandler; the
     * constructor seeds it before any lookup can read it.
     */
    private Map<String, List<CustomFieldGroup>> custFieldMap;
    /**
     * Lazily cached key sets; see getPackageSpecAssetTypes and getSpecAssetTypes.
     */
    private Set<String> packageSpecAssetTypes;
    private Set<String> seriesSpecAssetTypes;
    private Set<String> specAssetTypes;

    /**
     * Set when custom fields change and cleared by getMdmTree once it has merged them into the
     * trees.
     */
    private boolean custFieldUpdated;

    /**
     * The specification maps and trees are built before custom fields are loaded, so that
     * getMdmTree and getCustomGroupLookup later find the assets they attach custom fields to.
     */
    private FieldLookupService(ISpecificationManager specManager, ICustomFieldManager custManager, IMetadataEnhancementProvider metadataEnhancementProvider) {
        this.specManager = specManager;
        this.custManager = custManager;
        this.metdataEnhancementProvider = metadataEnhancementProvider;
        this.specManager.addUISpecificationChangeListener(custUpdateHandler);

        packageSpec = this.specManager.getUISpecification(UISpecification.Type.PACKAGE);
        seriesSpec = this.specManager.getUISpecification(UISpecification.Type.SERIES);
        packageAssetFieldInfo = getAssetFieldInfos(packageSpec.getRootTitleConf(), "");
        seriesAssetFieldInfo = getAssetFieldInfos(seriesSpec.getRootTitleConf(), "");

        packageAssetFieldTree = getFieldTree(packageSpec.getRootTitleConf(), "");
        seriesAssetFieldTree = getFieldTree(seriesSpec.getRootTitleConf(), "");

        addSubscriptionFields();

        // Seeds custFieldMap and raises custFieldUpdated, so the first getMdmTree merges the
        // current custom fields into the freshly built trees.
        custUpdateHandler.afterCustomFieldUpdate(this.custManager.getAllCustomFieldsForUISpec());

        // From here on, every change to the enhancement providers rebuilds the whole enhancement
        // lookup.
        metdataEnhancementProvider.addMetadataEnhancementProvidersChangeListener(this::addSubscriptionFields);

    }

    /**
     * Returns the package and series trees, in that order. These are the shared instance trees, so
     * the merge changes them in place; the flag limits it to once per update, and addCustomGroup
     * and addCustomeField reuse matching nodes rather than appending copies.
     */
    public List<IFieldTreeObject> getMdmTree() {
        List<IFieldTreeObject> fields = Arrays.asList(packageAssetFieldTree, seriesAssetFieldTree);
        if (custFieldUpdated) {
            enhanceCustomFieldTree(fields);
            custFieldUpdated = false;
        }
        return fields;
    }

    public Date getMdmLastUpdateDate() {
        return mdmTreeUpdateDate;
    }

    /**
     * Rebuilds the enhancement lookup from every subscription profile. Each field is keyed by the
     * ENHANCEMENT type, the profile id as section and the field identifier, and is named by the
     * profile name and the field display name joined by a dot, e.g. profile Sports with field
     * Score gives Sports.Score.
     */
    private void addSubscriptionFields() {
        enhancementLastUpdateDate = new Date();
        Map<String, FieldInfo> lookup = new HashMap<>();
        Collection<ISubscriptionProfile> subProfiles = metdataEnhancementProvider.getSubscriptionProfiles();
        for (ISubscriptionProfile sp : subProfiles) {
            String profileName = sp.getName();
            for (IMetadataEnhancementField field : sp.getFields()) {
                String fullDisplayName = joinDisplayName(profileName, field.getDisplayName());
                UIDataType dataType;
                DataTypes enhancementDataType = field.getDataType();
                // A field whose enhancement type is STRING but whose own datatype text is not
                // STRING (case ignored) is treated as COMPLEX; otherwise the enhancement type name
                // goes through UIDataType.fromValue.
                if (enhancementDataType.equals(DataTypes.STRING) && !field.getDatatype().equalsIgnoreCase(CustomField.DataType.STRING.name())) {
                    dataType = UIDataType.COMPLEX;
                } else {
                    String dataTypeStr = enhancementDataType.getDataTypeName();
                    dataType = UIDataType.fromValue(dataTypeStr);
                }
                FieldInfo fieldInfo = new FieldInfo(
                        FieldType.ENHANCEMENT,
                        sp.getId().toString(),
                        field.getFieldIdentifier(),
                        fullDisplayName,
                        fullDisplayName,
                        dataType, field.getDatatype()
                );
                lookup.put(fieldInfo.getKey(), fieldInfo);
            }
        }
        // Published only once the map is complete.
        enhancementFieldDisplayNameLookup = lookup;
    }

    /**
     * Builds a fresh map on every call with the fixed title fields, their names taken from
     * localized messages. getDisplayNamekey leaves out the section for PMM_TITLE, so each key is
     * the type text followed by the field name, such as status.
     */
    private Map<String, FieldInfo> getPMMFieldsLookup() {
        String contentClassDisplayName = contentMessageUtil.getMessageValue(CONTENT_CLASS_KEY);
        Map<String, FieldInfo> pmmFieldsInfos = new HashMap<>();
        FieldInfo contentClass = new FieldInfo(
                FieldType.PMM_TITLE,
                "",
                "contentClassId",
                contentClassDisplayName,
                contentClassDisplayName,
                UIDataType.INTEGER, null);
        pmmFieldsInfos.put(contentClass.getKey(), contentClass);

        String titleStatusDisplayName = contentMessageUtil.getMessageValue(TITLE_STATUS_KEY);
        FieldInfo titleStatus = new FieldInfo(
                FieldType.PMM_TITLE, "", "status",
                titleStatusDisplayName,
                titleStatusDisplayName,
                UIDataType.STRING, null);
        pmmFieldsInfos.put(titleStatus.getKey(), titleStatus);

        String titleIdDisplayName = contentMessageUtil.getMessageValue(TITLE_ID_KEY);
        FieldInfo titleId = new FieldInfo(
                FieldType.PMM_TITLE, "", "id",
                titleIdDisplayName,
                titleIdDisplayName,
                UIDataType.INTEGER, null);
        pmmFieldsInfos.put(titleId.getKey(), titleId);

        String distributionStatusDisplayName = contentMessageUtil.getMessageValue(DISTRIBUTION_STATUS_KEY);
        FieldInfo titleDistributionStatus = new FieldInfo(
                FieldType.PMM_TITLE, "", "distributionStatus",
                distributionStatusDisplayName, distributionStatusDisplayName, UIDataType.STRING, null
        );
        pmmFieldsInfos.put(titleDistributionStatus.getKey(), titleDistributionStatus);

        String distributionDateDisplayName = contentMessageUtil.getMessageValue(DISTRIBUTION_DATE_KEY);
        FieldInfo distributionDate = new FieldInfo(
                FieldType.PMM_TITLE, "", "distributionDate",
                distributionDateDisplayName, distributionDateDisplayName, UIDataType.DATE, null
        );
        pmmFieldsInfos.put(distributionDate.getKey(), distributionDate);

        String createDateDisplayName = contentMessageUtil.getMessageValue(CREATE_DATE_KEY);
        FieldInfo createDate = new FieldInfo(
                FieldType.PMM_TITLE, "", "createDate",
                createDateDisplayName, createDateDisplayName, UIDataType.DATE, null);
        pmmFieldsInfos.put(createDate.getKey(), createDate);

        String retirementDateDisplayName = contentMessageUtil.getMessageValue(RETIRMENT_DATE_KEY);
        FieldInfo retirementDate = new FieldInfo(
                FieldType.PMM_TITLE, "", "retirementDate",
                retirementDateDisplayName, retirementDateDisplayName, UIDataType.DATE, null
        );
        pmmFieldsInfos.put(retirementDate.getKey(), retirementDate);

        String processStatusDisplayName = contentMessageUtil.getMessageValue(PROCESSING_STATUS_KEY);
        FieldInfo titleProcessingStatus = new FieldInfo(
                FieldType.PMM_TITLE, "", "processingStatus",
                processStatusDisplayName, processStatusDisplayName, UIDataType.STRING, null
        );
        pmmFieldsInfos.put(titleProcessingStatus.getKey(), titleProcessingStatus);

        return pmmFieldsInfos;
    }

    /**
     * Fresh map per call holding the two site id fields. Unlike title keys, SITE keys include the
     * section, here SITE.name(), so a caller must pass that same section for getDisplayName to
     * find them.
     */
    private Map<String, FieldInfo> getSiteFieldsLookup() {
        Map<String, FieldInfo> siteFieldsInfos = new HashMap<>();
        String distributionSiteIdDisplayName = contentMessageUtil.getMessageValue("distributionSiteId");
        FieldInfo distributionSiteId = new FieldInfo(
                FieldType.SITE,
                FieldType.SITE.name(),
                "distributionSiteId",
                distributionSiteIdDisplayName,
                distributionSiteIdDisplayName,
                UIDataType.INTEGER, null
        );

        siteFieldsInfos.put(distributionSiteId.getKey(), distributionSiteId);

        String trackingSiteIdDisplayName = contentMessageUtil.getMessageValue("trackingSiteId");
        FieldInfo trackingSiteId = new FieldInfo(
                FieldType.SITE,
                FieldType.SITE.name(),
                "trackingSiteId",
                trackingSiteIdDisplayName,
                trackingSiteIdDisplayName,
                UIDataType.INTEGER, null
        );

        siteFieldsInfos.put(trackingSiteId.getKey(), trackingSiteId);

        return siteFieldsInfos;
    }

    /**
     * Builds the node for one asset and, recursively, for its child confs. Children are added in
     * order: core field nodes first, because setChildren replaces the list; then the file node,
     * left out when it has no fields; then child assets. Full names build up with dots, e.g. root
     * alias Package and child alias Movie give Package.Movie.
     */
    private IFieldTreeObject getFieldTree(TitleConf titleConf, String parentDisplayName) {
        TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
        String assetDisplayName = getAssetDisplayName(titleConf);
        String assetPath = getAssetPath(titleConf);

        String fullDisplayName = getFullDisplayName(titleConf, parentDisplayName);
        AssetTreeObject ato = new AssetTreeObject(assetDisplayName, assetPath, "", fullDisplayName);

        if (metadata != null && metadata.coreFields != null) {
            ato.setChildren(getAssetFieldTree(metadata.coreFields, assetPath, assetDisplayName, fullDisplayName));
        }

        AssetFileTreeObject afto = getFileTree(titleConf, fullDisplayName);
        if (!afto.getChildren().isEmpty()) {
            ato.addChild(afto);
        }

        if (titleConf.hasChildren()) {
            for (TitleConf childConf : titleConf.getChildren()) {
                ato.addChild(getFieldTree(childConf, fullDisplayName));
            }
        }

        return ato;

    }

    /**
     * Flat counterpart of getFieldTree: gathers the asset's own entry, its core variables, its
     * file entries and those of every descendant into one map. The asset entry has an empty field,
     * so its key equals getDisplayNamekey(ASSET, path, null), which
     * getCustomFieldDisplayNameLookup relies on to test whether an asset exists. A later putAll
     * overwrites an earlier entry with the same key.
     */
    private Map<String, FieldInfo> getAssetFieldInfos(TitleConf titleConf, String parentDisplayName) {
        Map<String, FieldInfo> results = new HashMap<>();
        String assetDisplayName = getAssetDisplayName(titleConf);
        String assetPath = getAssetPath(titleConf);

        String fullDisplayName = getFullDisplayName(titleConf, parentDisplayName);
        FieldInfo fieldInfo = new FieldInfo(
                FieldType.ASSET,
                assetPath,
                "",
                fullDisplayName,
                assetDisplayName,
                UIDataType.COMPLEX, null
        );
        results.put(fieldInfo.getKey(), fieldInfo);

        TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
        if (metadata != null && metadata.coreFields != null) {
            results.putAll(
                    getVariablesFieldInfo(
                            metadata.coreFields,
                            assetPath, assetDisplayName, fullDisplayName
                    )
            );
        }

        results.putAll(getFileFieldInfo(titleConf, fullDisplayName));

        if (titleConf.hasChildren()) {
            for (TitleConf childConf : titleConf.getChildren()) {
                results.putAll(getAssetFieldInfos(childConf, fullDisplayName));
            }
        }

        return results;
    }


    /**
     * Unlike getFileTree, always adds the file pseudo-asset entry, even when the builder returns
     * no definition. Each file field gets a short name (the file name plus the field name) and a
     * full name (the asset's full name, then the file name, then the field name).
     */
    private Map<String, FieldInfo> getFileFieldInfo(TitleConf titleConf, String fullDisplayName) {
        Map<String, FieldInfo> fileFields = new HashMap<>();
        String assetPath = titleConf.getPath() + FILE_ASSET_PATH_SUFFIX;
        String fileDisplayName = contentMessageUtil.getMessageValue(FILE_ASSET_DISPLAY_NAME_KEY);
        String assetFullDisplayName = joinDisplayName(fullDisplayName, fileDisplayName);
        FieldInfo fileEntry = new FieldInfo(
                FieldType.ASSET,
                assetPath,
                "",
                assetFullDisplayName,
                fileDisplayName,
                UIDataType.COMPLEX, null
        );
        fileFields.put(fileEntry.getKey(), fileEntry);

        UIAssetFileDefinition fileDefinition = getFileBuilder().build(titleConf);
        if (fileDefinition != null) {
            for (UIAssetFileFieldDefinition fileFieldDefinition : fileDefinition.getFieldDefinitions()) {
                UIDataType dataType = convertDataType(fileFieldDefinition.getDatatype());
                String field = fileFieldDefinition.getFieldDefinition().getXPath();
                String fileDefinitionDisplayName = joinDisplayName(fileDisplayName, fileFieldDefinition.getDisplayName());
                String fileDefinitionFullDisplayName = joinDisplayName(assetFullDisplayName, fileFieldDefinition.getDisplayName());
                FieldInfo fileDefinitionField = new FieldInfo(
                        FieldType.ASSET,
                        assetPath,
                        field,
                        fileDefinitionFullDisplayName,
                        fileDefinitionDisplayName,
                        dataType,
                        null
                );
                fileFields.put(fileDefinitionField.getKey(), fileDefinitionField);
            }
        }

        return fileFields;
    }

    /**
     * Maps each core variable, and recursively the children of complex variables, to an ASSET
     * FieldInfo under the given path. The full name nests through every level, while the short
     * name stays the asset alias plus the variable's own name: under Package.Movie, complex
     * variable Rating with child Value gives the child Package.Movie.Rating.Value and Movie.Value.
     */
    private Map<String, FieldInfo> getVariablesFieldInfo(List<Variable> variables, String assetPath, String assetDisplayName, String assetFullDisplayName) {
        Map<String, FieldInfo> variableFiledInfos = new HashMap<>();
        FieldInfo entry;
        for (Variable variable : variables) {
            // Custom fields are described by custFieldMap, not by this specification variable.
            if (CUSTOM_FIELDS.equals(variable.getName())) {
                continue;
            }
            String xpath = variable.getXPath();
            String variableFullDisplayName = joinDisplayName(assetFullDisplayName, variable.getDisplayName());
            String variableDisplayName = joinDisplayName(assetDisplayName, variable.getDisplayName());
            entry = new FieldInfo(
                    FieldType.ASSET,
                    assetPath,
                    xpath,
                    variableFullDisplayName,
                    variableDisplayName,
                    getDataType(variable),
                    complexFieldType.get(xpath)
            );
            variableFiledInfos.put(entry.getKey(), entry);
            if (variable instanceof ComplexVariable) {
                variableFiledInfos.putAll(getVariablesFieldInfo(((ComplexVariable) variable).getChildren(), assetPath, assetDisplayName, variableFullDisplayName));
            }
        }

        return variableFiledInfos;
    }


    private String getAssetDisplayName(TitleConf titleConf) {
        return titleConf.getAlias();
    }

    private String getAssetPath(TitleConf titleConf) {
        return titleConf.getPath();
    }

    /**
     * Returns the alias alone at the root, where the parent name is null or empty; otherwise it
     * joins the parent name and the alias with a dot.
     */
    private String getFullDisplayName(TitleConf titleConf, String parentDisplayName) {
        String assetDisplayName = getAssetDisplayName(titleConf);
        if (StringUtils.isEmpty(parentDisplayName)) {
            return assetDisplayName;
        }
        return joinDisplayName(parentDisplayName, assetDisplayName);
    }

    /**
     * commons-lang join writes null elements as empty strings, so a null part leaves adjacent dots
     * instead of failing.
     */
    private String joinDisplayName(String... name) {
        return StringUtils.join(name, ".");
    }


    /**
     * Builds the file node for one asset; its children come from the file definition when the
     * builder returns one, otherwise the node stays empty and getFieldTree drops it. Names follow
     * the same scheme as getFileFieldInfo, so tree entries and lookup entries agree.
     */
    private AssetFileTreeObject getFileTree(TitleConf titleConf, String fullDisplayNameStart) {
        UIAssetFileDefinition file = getFileBuilder().build(titleConf);
        String assetPath = titleConf.getPath() + FILE_ASSET_PATH_SUFFIX;
        String assetDisplayName = contentMessageUtil.getMessageValue(FILE_ASSET_DISPLAY_NAME_KEY);
        String assetFullDisplayName = joinDisplayName(fullDisplayNameStart, assetDisplayName);
        List<IFieldTreeObject> children = new ArrayList<>();
        if (file != null) {
            for (UIAssetFileFieldDefinition fileField : file.getFieldDefinitions()) {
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
     * Matches the type name exactly and with case; a null type gives COMPLEX, and any name other
     * than the five listed gives STRING.
     */
    private UIDataType convertDataType(UIFieldDataType dataType) {
        if (dataType == null) {
            return UIDataType.COMPLEX;
        }
        switch (dataType.getName()) {
            case "integer":
                return UIDataType.INTEGER;
            case "float":
                return UIDataType.FLOAT;
            case "date":
                return UIDataType.DATE;
            case "time":
                return UIDataType.TIME;
            case "timecode":
                return UIDataType.TIMECODE;
            default:
                return UIDataType.STRING;
        }
    }

    /**
     * Tree counterpart of getVariablesFieldInfo, with the same naming, the same skip rule and the
     * same complex type lookup; a complex variable's children become nested nodes.
     */
    private List<IFieldTreeObject> getAssetFieldTree(List<Variable> variables, String assetPath, String assetDisplayName, String parentFullDisplayName) {
        List<IFieldTreeObject> treeObj = new ArrayList<>();
        for (Variable variable : variables) {
            if (CUSTOM_FIELDS.equals(variable.getName())) {
                continue;
            }
            String displayName = variable.getDisplayName();
            String xpath = variable.getXPath();
            String fullDisplayName = joinDisplayName(parentFullDisplayName, displayName);
            String displayNameWAsset = joinDisplayName(assetDisplayName, displayName);
            String complexType = complexFieldType.get(xpath);
            UIDataType dataType = getDataType(variable);
            AssetFieldTreeObject afto = new AssetFieldTreeObject(xpath, dataType, assetPath, displayNameWAsset, complexType, fullDisplayName);
            treeObj.add(afto);
            if (variable instanceof ComplexVariable) {
                ComplexVariable complexVariable = (ComplexVariable) variable;
                List<IFieldTreeObject> children = getAssetFieldTree(complexVariable.getChildren(), assetPath, assetDisplayName, fullDisplayName);
                afto.setChildren(children);
            }
        }
        return treeObj;
    }

    /**
     * Picks the type from the variable's class; ComplexVariable and any class not listed fall
     * through to COMPLEX.
     */
    private UIDataType getDataType(Variable var) {
        if (var instanceof StringVariable) {
            return UIDataType.STRING;
        } else if (var instanceof IntegerVariable) {
            return UIDataType.INTEGER;
        } else if (var instanceof FloatVariable) {
            return UIDataType.FLOAT;
        } else if (var instanceof DateVariable) {
            return UIDataType.DATE;
        } else if (var instanceof TimeVariable) {
            return UIDataType.TIME;
        } else if (var instanceof BooleanVariable) {
            return UIDataType.BOOLEAN;
        } else if (var instanceof TimeCodeVariable) {
            return UIDataType.TIMECODE;
        } else {
            return UIDataType.COMPLEX;
        }
    }

    /**
     * Creates the instance on first use from the registry's specification and custom field
     * managers and the injected enhancement provider. A RuntimeException is logged and rethrown,
     * which leaves service null so a later call tries again; when the static initializer makes the
     * call, the failure surfaces as a class initialization error.
     */
    public static synchronized FieldLookupService getInstance() {
        if (service == null) {
            try {
                service = new FieldLookupService(ServiceRegistry.getDefault().lookup(ISpecificationManager.class),
                        ServiceRegistry.getDefault().lookup(ICustomFieldManager.class),
                        InjectionUtil.injectInstance("cms/MEManager/local", IMetadataEnhancementProvider.class));
            } catch (RuntimeException e) {
                logger.error("error initializing FieldLookupService", e);
                throw e;
            }
        }
        return service;
    }


    /**
     * Resolves a field reference to its FieldInfo after turning a null field into an empty one and
     * stripping a NEW/ section prefix. Enhancement fields use the enhancement lookup, and a custom
     * field xpath outside a file section uses the custom field lookup; both always return an info.
     * Anything else is looked up by key in the title, site, package or series map and may come
     * back null.
     */
    public FieldInfo getDisplayName(FieldType fieldType, String sectionType, String field) {
        String enhancedField = StringUtils.defaultIfEmpty(field, "");
        String enhancedSectionType = getSectionType(sectionType);

        if (fieldType.equals(FieldType.ENHANCEMENT)) {
            return getEnhancementField(fieldType, enhancedSectionType, enhancedField);
        } else if (enhancedField.startsWith(CUSTOM_FIELDS_PREFIX) && !enhancedSectionType.endsWith(FILE_ASSET_PATH_SUFFIX)) {
            return getCustomField(fieldType, enhancedSectionType, enhancedField);
        } else {
            String displayNameKey = getDisplayNamekey(fieldType, enhancedSectionType, enhancedField);
            if (fieldType.equals(FieldType.PMM_TITLE)) {
                return getPMMFieldsLookup().get(displayNameKey);
            } else if (fieldType.equals(FieldType.SITE)) {
                return getSiteFieldsLookup().get(displayNameKey);
            } else if (getPackageSpecAssetTypes().contains(displayNameKey)) {
                return packageAssetFieldInfo.get(displayNameKey);
            } else {
                return seriesAssetFieldInfo.get(displayNameKey);
            }
        }
    }

    /**
     * Null becomes empty, and a leading NEW/ is removed, e.g. NEW/PACKAGE/MOVIE becomes
     * PACKAGE/MOVIE, so new assets resolve like existing ones.
     */
    private String getSectionType(String sectionType) {
        if (sectionType == null) {
            return "";
        }

        if (sectionType.startsWith("NEW/")) {
            return sectionType.substring(4);
        }
        return sectionType;
    }

    /**
     * Returns a copy of the stored entry whose names put the localized enhancement prefix before
     * the full name, leaving the shared lookup entry untouched. When the profile or field is
     * absent from the current lookup, it returns a placeholder marked deleted, named
     * prefix.section.field, with no data type.
     */
    private FieldInfo getEnhancementField(FieldType fieldType, String sectionType, String field) {
        FieldInfo enhancementField = enhancementFieldDisplayNameLookup.get(getDisplayNamekey(fieldType, sectionType, field));
        if (enhancementField == null) {
            enhancementField = new FieldInfo(fieldType, sectionType, field);
            String displayName = joinDisplayName(getFileBuilder().getLocalizedValue("MetadataEnhancement.Prefix"), sectionType, field);
            enhancementField.setDisplayName(displayName);
            enhancementField.setFullDisplayName(displayName);

            enhancementField.setDeleted(true);
            return enhancementField;
        }
        String newDisplayName = joinDisplayName(getFileBuilder().getLocalizedValue("MetadataEnhancement.Prefix"), enhancementField.getFullDisplayName());

        return new FieldInfo(
                enhancementField.getFieldType(),
                enhancementField.getSectionType(),
                enhancementField.getField(),
                newDisplayName,
                newDisplayName,
                enhancementField.getDataType(),
                enhancementField.getComplexType()
        );
    }

    /**
     * Rebuilds the whole custom field lookup on each call, so results follow the latest
     * custFieldMap. An unknown custom field yields a placeholder marked deleted whose names are
     * the custom field name taken from the xpath.
     */
    private FieldInfo getCustomField(FieldType fieldType, String sectionType, String field) {
        String displayNamekey = getDisplayNamekey(fieldType, sectionType, field);
        FieldInfo fieldInfo = getCustomFieldDisplayNameLookup().get(displayNamekey);
        if (fieldInfo == null) {
            fieldInfo = new FieldInfo(fieldType, sectionType, field);
            String displayName = getCustFieldName(field);
            fieldInfo.setDisplayName(displayName);
            fieldInfo.setFullDisplayName(displayName);

            fieldInfo.setDeleted(true);
        }
        return fieldInfo;
    }

    private String getCustFieldName(String field) {
        if (StringUtils.isEmpty(field)) {
            return "";
        }
        String custFieldName = StringUtils.substringBetween(field, "[@name=", "]");
        return custFieldName == null ? "" : custFieldName;
    }

    /**
     * Key shared by every lookup map and by FieldInfo equality: the type's toString text, then the
     * section unless it is null or the type is PMM_TITLE or LICENSE, then the field unless it is
     * null, with no separator. An empty field and a null field give the same key.
     */
    private static String getDisplayNamekey(FieldType fieldType, String sectionType, String field) {
        StringBuilder sb = new StringBuilder(fieldType.toString());
        if (sectionType != null && !fieldType.equals(FieldType.PMM_TITLE) && !fieldType.equals(FieldType.LICENSE)) {
            sb.append(sectionType);
        }
        if (field != null)
            sb.append(field);

        return sb.toString();
    }


    /**
     * Time of the last enhancement lookup rebuild, set at the start of each addSubscriptionFields
     * run.
     */
    public Date getEnhancementLastUpdateDate() {
        return enhancementLastUpdateDate;
    }

    /**
     * Field description returned by getDisplayName. Its key is computed once in the constructor,
     * so later setFieldType, setSectionType or setField calls change neither equality, ordering
     * nor the key it is stored under.
     */
    public class FieldInfo implements Comparable<FieldInfo> {
        private String key;
        private FieldType fieldType;
        private String sectionType;
        private String field;
        private String fullDisplayName;
        private String displayName;
        private UIDataType dataType;
        private String complexType;
        /**
         * Set only on the placeholders built for fields that are no longer found.
         */
        private boolean deleted = false;

        public FieldInfo(FieldType fieldType, String sectionType, String field, String fullDisplayName, String displayName, UIDataType dataType, String complexType) {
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
         * Key-only form used for placeholders; names, data type and complex type stay null until
         * they are set.
         */
        public FieldInfo(FieldType fieldType, String sectionType, String field) {
            this.key = getDisplayNamekey(fieldType, sectionType, field);
        }

        public FieldType getFieldType() {
            return fieldType;
        }

        public void setFieldType(FieldType fieldType) {
            this.fieldType = fieldType;
        }

        public String getSectionType() {
            return sectionType;
        }

        public void setSectionType(String sectionType) {
            this.sectionType = sectionType;
        }

        public String getField() {
            return field;
        }

        public void setField(String field) {
            this.field = field;
        }

        public String getFullDisplayName() {
            return fullDisplayName;
        }

        public void setFullDisplayName(String fullDisplayName) {
            this.fullDisplayName = fullDisplayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public UIDataType getDataType() {
            return dataType;
        }

        public void setDataType(UIDataType dataType) {
            this.dataType = dataType;
        }

        private String getKey() {
            return key;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        /**
         * Infos with the same key are equal even when their names or data types differ.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FieldInfo) {
                return key.equals(((FieldInfo) obj).key);
            } else {
                return false;
            }
        }

        /**
         * Orders by key string, in line with equals.
         */
        @Override
        public int compareTo(FieldInfo o) {
            return key.compareTo(o.key);
        }

        public String getComplexType() {
            return complexType;
        }

        // equality is by key only, so the hash must be too
        @Override
        public int hashCode() {
            return Objects.hash(key);
        }

    }

    /**
     * Listener registered with the specification manager; it acts only on custom field updates.
     */
    class CustomFieldUpdateHandler implements UISpecificationChangeListener {
        @Override
        public void afterUpdate(UISpecification.Type type, UISpecification uiSpec) {

        }

        /**
         * Stores the new groups and stamps mdmTreeUpdateDate; the flag defers the tree merge to
         * the next getMdmTree call.
         */
        @Override
        public void afterCustomFieldUpdate(Map<String, List<CustomFieldGroup>> map) {
            custFieldMap = map;
            mdmTreeUpdateDate = new Date();
            custFieldUpdated = true;
        }
    }

    /**
     * Builds a lookup of every custom field, keyed per asset path. Groups for a PACKAGE/ asset
     * also apply to the matching SERIES and SERIES/SEASON paths when that asset exists in either
     * specification and custFieldMap has no groups of its own for it. For PACKAGE/MOVIE,
     * substring(7) keeps /MOVIE, giving SERIES/MOVIE and SERIES/SEASON/MOVIE.
     */
    private Map<String, FieldInfo> getCustomFieldDisplayNameLookup() {
        Map<String, FieldInfo> displayNameLookup = new HashMap<>();
        for (Map.Entry<String, List<CustomFieldGroup>> entry : custFieldMap.entrySet()) {
            String assetType = entry.getKey();
            displayNameLookup.putAll(getCustomGroupLookup(assetType, entry.getValue()));
            if (assetType.startsWith("PACKAGE/")) {
                String seriesAssetType = "SERIES" + assetType.substring(7);
                String seasonAssetType = "SERIES/SEASON" + assetType.substring(7);
                boolean seriesAssetExists = getSpecAssetTypes().contains(
                        getDisplayNamekey(FieldType.ASSET, seriesAssetType, null));
                boolean seasonAssetExists = getSpecAssetTypes().contains(
                        getDisplayNamekey(FieldType.ASSET, seasonAssetType, null));

                if (!custFieldMap.containsKey(seriesAssetType) && seriesAssetExists) {
                    displayNameLookup.putAll(getCustomGroupLookup(seriesAssetType, entry.getValue()));
                }
                if (!custFieldMap.containsKey(seasonAssetType) && seasonAssetExists) {
                    displayNameLookup.putAll(getCustomGroupLookup(seasonAssetType, entry.getValue()));
                }
            }
        }

        return displayNameLookup;

    }

    /**
     * Turns one asset's groups into ASSET FieldInfos whose field is the custom field xpath built
     * from the field name. The asset's names come from getDisplayName, so the asset path must be
     * present in the package or series map. Full names include the group and short names do not:
     * under Package.Movie, group Extra and field Genre give Package.Movie.Extra.Genre and
     * Movie.Genre.
     */
    private Map<String, FieldInfo> getCustomGroupLookup(String assetType, List<CustomFieldGroup> groups) {
        Map<String, FieldInfo> custGroupLookup = new HashMap<>();
        FieldInfo assetInfo = getDisplayName(FieldType.ASSET, assetType, "");
        String assetDisplayName = assetInfo.getDisplayName();
        String assetFullDisplayName = assetInfo.getFullDisplayName();

        for (CustomFieldGroup group : groups) {
            for (CustomField field : group.fields) {
                String identifier = "/Fields/CustomFields/CustomField[@name=" + field.name + "]/@value";
                // The field's data type enum name is lowercased before UIDataType.fromValue, e.g.
                // INTEGER becomes integer.
                UIDataType dataType = UIDataType.fromValue(field.dataType.name().toLowerCase());
                String fullDisplayName = joinDisplayName(assetFullDisplayName, group.displayName, field.displayName);
                String displayName = joinDisplayName(assetDisplayName, field.displayName);
                FieldInfo fieldInfo = new FieldInfo(
                        FieldType.ASSET, assetType, identifier,
                        fullDisplayName, displayName, dataType, "CustomFieldType"
                );
                custGroupLookup.put(fieldInfo.getKey(), fieldInfo);

            }
        }
        return custGroupLookup;
    }

    /**
     * Walks the trees depth first and adds custom groups to each AssetTreeObject; a node that is
     * not an AssetTreeObject is neither changed nor descended into.
     */
    private void enhanceCustomFieldTree(List<IFieldTreeObject> fieldTreeObjects) {
        for (IFieldTreeObject fieldTree : fieldTreeObjects) {
            if (fieldTree instanceof AssetTreeObject) {
                addCustomFieldTree((AssetTreeObject) fieldTree);
                enhanceCustomFieldTree(fieldTree.getChildren());
            }
        }
    }

    /**
     * Adds groups only where the node's asset type exactly matches a custFieldMap key; the PACKAGE
     * to SERIES copying done in getCustomFieldDisplayNameLookup does not apply to the trees.
     */
    private void addCustomFieldTree(AssetTreeObject assetTreeObject) {
        for (Map.Entry<String, List<CustomFieldGroup>> entry : custFieldMap.entrySet()) {
            String assetType = entry.getKey();
            if (assetTreeObject.getAssetType().equals(assetType)) {
                addCustomGroup(assetTreeObject, entry.getValue());
            }
        }
    }

    /**
     * For each group, reuses a child that sameCustGroup matches, or else appends a new group node,
     * then adds the group's fields to it. A merge after a later update therefore extends the
     * existing group nodes instead of adding a second copy.
     */
    private void addCustomGroup(AssetTreeObject assetTreeObject, List<CustomFieldGroup> groups) {
        String assetDisplayName = assetTreeObject.getSimpleDisplayName();
        String assetFullDisplayName = assetTreeObject.getExtendedDisplayName();
        for (CustomFieldGroup group : groups) {
            AssetFieldTreeObject groupObj = new AssetFieldTreeObject(CUSTOM_FIELDS_PREFIX, UIDataType.COMPLEX,
                    assetTreeObject.getAssetType(), joinDisplayName(assetDisplayName, group.displayName), null,
                    joinDisplayName(assetFullDisplayName, group.displayName));
            Optional<IFieldTreeObject> existingCustGroup = assetTreeObject.getChildren().stream()
                    .filter(it -> sameCustGroup(groupObj, it)).findFirst();
            AssetFieldTreeObject custGroupFieldTree;
            if (existingCustGroup.isPresent()) {
                custGroupFieldTree = (AssetFieldTreeObject) existingCustGroup.get();
            } else {
                custGroupFieldTree = groupObj;
                assetTreeObject.addChild(custGroupFieldTree);
            }
            addCustomeField(custGroupFieldTree, group);
        }
    }


    /**
     * Requires both equals and an equal full display name; all group nodes share
     * CUSTOM_FIELDS_PREFIX as their field, and the full name carries the group display name.
     */
    private Boolean sameCustGroup(AssetFieldTreeObject custField, IFieldTreeObject otherCustField) {
        if (!custField.equals(otherCustField)) {
            return false;
        }
        return custField.getFullDisplayName().equals(otherCustField.getFullDisplayName());
    }

    /**
     * Adds one node per field of the group, named from the group node's names and given the
     * group's asset type, and skips any field node the group's children already contain by equals.
     */
    private void addCustomeField(AssetFieldTreeObject groupObj, CustomFieldGroup group) {
        for (CustomField field : group.fields) {
            String identifier = "/Fields/CustomFields/CustomField[@name=" + field.name + "]/@value";
            UIDataType dataType = UIDataType.fromValue(field.dataType.name().toLowerCase());
            String fullDisplayName = joinDisplayName(groupObj.getExtendedDisplayName(), field.displayName);
            String displayName = joinDisplayName(groupObj.getSimpleDisplayName(), field.displayName);
            IFieldTreeObject custField = new AssetFieldTreeObject(identifier, dataType,
                    groupObj.getAssetType(), displayName, null, fullDisplayName);
            if (!groupObj.getChildren().contains(custField)) {
                groupObj.addChild(custField);
            }
        }
    }


    /**
     * Caches the key set view of the package map. It holds every package key (assets, variables
     * and file fields), and getDisplayName uses it to choose between the package and series maps.
     */
    private Set<String> getPackageSpecAssetTypes() {
        if (packageSpecAssetTypes == null) {
            packageSpecAssetTypes = packageAssetFieldInfo.keySet();
        }
        return packageSpecAssetTypes;
    }

    private Set<String> getSeriesAssetTypes() {
        if (seriesSpecAssetTypes == null) {
            seriesSpecAssetTypes = seriesAssetFieldInfo.keySet();
        }
        return seriesSpecAssetTypes;
    }

    /**
     * Union of both key sets, copied once on first use and never refreshed;
     * getCustomFieldDisplayNameLookup uses it to test whether an asset exists.
     */
    private Set<String> getSpecAssetTypes() {
        if (specAssetTypes == null) {
            specAssetTypes = new HashSet<>();
            specAssetTypes.addAll(getPackageSpecAssetTypes());
            specAssetTypes.addAll(getSeriesAssetTypes());
        }
        return specAssetTypes;
    }

    /**
     * Created on first use unless setFileBuilder has supplied one; the constructor already uses
     * it, so a builder set later affects only later calls.
     */
    private UIAssetFileDefinitionBuilder getFileBuilder() {
        if (fileBuilder == null) {
            fileBuilder = new UIAssetFileDefinitionBuilder();
        }
        return fileBuilder;
    }

    void setFileBuilder(UIAssetFileDefinitionBuilder fileDefinitionBuilder) {
        this.fileBuilder = fileDefinitionBuilder;
    }

    /**
     * Package-level access to the listener, so custom field updates can be fired directly.
     */
    CustomFieldUpdateHandler getCustUpdateHandler() {
        return custUpdateHandler;
    }
}
