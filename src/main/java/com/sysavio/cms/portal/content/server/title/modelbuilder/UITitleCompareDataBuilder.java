/*
 * Turns a title comparison report into a client model holding the two compared titles, a tree of
 * asset differences with display names and field paths, two table layouts and every UI
 * specification. The constructor loads the UI specification once and flattens its asset
 * definitions into a list, which later lookups search by asset type. buildUIAssetDifference walks
 * the difference tree recursively and passes down the nearest non-file asset type, so a file asset
 * takes its field names from the file definition of the asset above it. Metadata shown per asset
 * comes from table column configuration, and field names and paths come from maps built from the
 * field definition tree.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifference;
import com.sysavio.cms.portal.content.client.title.model.compare.UIComparedTitle;
import com.sysavio.cms.portal.content.client.title.model.compare.UIFieldDifference;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareReport;
import com.sysavio.cms.portal.content.server.SpecificationServiceImpl;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIAssetDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIItemAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManager;
import com.sysavio.cms.portal.ui.title.server.specification.UISpecificationManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldBase;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.compare.IAssetDifference;
import com.sysavio.metadatamanager.model.compare.IFieldDifference;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Provides functionality for building UITitleCompareData
 *
 */
public class UITitleCompareDataBuilder {

    /**
     * Loaded once in the constructor and then read only while the asset definition list is being
     * built.
     */
    private final UIAssetSpecification specification;

    /**
     * Every asset definition in the specification, including the descendants of group definitions,
     * in breadth-first order; findAssetDefinition searches it linearly and returns the first
     * match.
     */
    private final List<UIAssetDefinition> assetDefinitions;

    /**
     * Used only by getMetadataXPaths, to read which columns each difference table has.
     */
    private final IAssetSpecificationManager specificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);

    private final IUISpecificationManager uiSpecificationManager = new UISpecificationManager();

    /**
     * Supplies the two UiTable layouts put into the result by build.
     */
    private final SpecificationService specificationService = new SpecificationServiceImpl();

    private static final String SPECIFICATION_MANAGER_JNDI_NAME = "cms/AssetSpecificationManager/local";

    /**
     * Asset differences that are not files take their metadata columns from this table, and it is
     * also sent to the client as the asset metadata table.
     */
    private static final String ASSET_TABLE_NAME = "title.AssetDifference";

    /**
     * File asset differences take their metadata columns from this table, and it is also sent to
     * the client as the file metadata table.
     */
    private static final String FILE_TABLE_NAME = "title.FileAssetDifference";

    public UITitleCompareDataBuilder(String specificationName) throws NeptuneException {
        // specificationName is not used; the default UI specification is loaded
        this.specification = uiSpecificationManager.getUISpecification();
        // Must run after specification is assigned, because getAllAssetDefinitions reads it.
        this.assetDefinitions = getAllAssetDefinitions();
    }

    /**
     * Builds UITitleCompareData from the provided title compare report
     * @param report the compare report
     * @return populated UITitleCompareData
     */
    public UITitleCompareData build(ITitleCompareReport report) throws NeptuneException {
        UITitleCompareData uiData = new UITitleCompareData();
        uiData.setReport(buildReport(report));
        uiData.setAssetMetadataTable(getTable(ASSET_TABLE_NAME));
        uiData.setFileMetadataTable(getTable(FILE_TABLE_NAME));
        uiData.setSpecifications(uiSpecificationManager.getAll());

        return uiData;
    }

    /**
     * Either title may come back null on its own, and the asset difference is null when the report
     * says the titles do not differ.
     */
    private UITitleCompareReport buildReport(ITitleCompareReport report) {
        UITitleCompareReport uiReport = new UITitleCompareReport();
        uiReport.setTitle1(buildUIComparedTitle(report.getTitle1()));
        uiReport.setTitle2(buildUIComparedTitle(report.getTitle2()));
        uiReport.setAssetDifference(buildUIAssetDifference(report));
        return uiReport;
    }

    private UiTable getTable(String tableName) throws NeptuneException {
        return specificationService.getTable(tableName);
    }

    /**
     * A missing title gives null rather than an empty object, so the client can tell which side of
     * the comparison is absent.
     */
    private UIComparedTitle buildUIComparedTitle(Title title) {
        if (title == null) { return null; }

        UIComparedTitle uiTitle = new UIComparedTitle();
        uiTitle.setId(title.getId());
        uiTitle.setOriginalId(title.getOriginalId());
        uiTitle.setOriginalVersion(title.getOriginalVersion());
        return uiTitle;
    }

    /**
     * The top-level call passes a null parent type; a non-file root asset then replaces it with
     * its own type.
     */
    private UIAssetDifference buildUIAssetDifference(ITitleCompareReport report) {
        if (!report.isDifferent()) {
            return null;
        }

        IAssetDifference difference = report.getAssetCompareReport().getDifference();

        // The root difference builds the whole nested tree through recursion.
        return buildUIAssetDifference(difference, null);
    }

    /**
     * parentAssetType carries the nearest non-file asset type down the tree. For example, if asset
     * type "X" has a FILE child, the child receives "X", looks up X's definition, keeps "FILE" as
     * its display name and takes its field names from X's file definition.
     */
    private UIAssetDifference buildUIAssetDifference(IAssetDifference difference, String parentAssetType) {
        UIAssetDifference uiDifference = new UIAssetDifference();
        Asset asset = null;

        // The type and metadata are read from asset1 when it is defined and from asset2 only
        // otherwise, so at least one side must be defined.
        if (difference.isAsset1Defined()) {
            uiDifference.setAsset1Id(difference.getAsset1().getId());
            asset = difference.getAsset1();
        }

        if (difference.isAsset2Defined()) {
            uiDifference.setAsset2Id(difference.getAsset2().getId());
            if (asset == null) {
                asset = difference.getAsset2();
            }
        }

        String assetType = asset.getAssetType();
        boolean fileAssetType = isFileAssetType(assetType);

        if (!fileAssetType) {
            parentAssetType = assetType;
        }

        // The lookup returns null for a null type, so a file asset with no non-file ancestor has
        // no definition and its field names fall back to raw xpaths.
        UIAssetDefinition definition = findAssetDefinition(parentAssetType);
        // Only non-file assets use the definition's display name; file assets always show their
        // raw type string.
        String assetTypeName = (definition != null && !fileAssetType) ? definition.getDisplayName() : assetType;

        uiDifference.setAssetType(assetType);
        uiDifference.setAssetTypeDisplayName(assetTypeName);
        uiDifference.setMetadata(getAssetMetadata(asset));

        if (difference.hasFieldDifferences()) {
            // fields stays null for file assets, so their field differences get no qualified
            // display path.
            Map<String, UIFieldDefinition> fields = null;
            Map<String, String> fieldNames = null;

            if (!fileAssetType) {
                fields = (definition != null) ? getFieldMap(definition) : new HashMap<String, UIFieldDefinition>();
                fieldNames = getFieldNames(fields);
            } else {
                // For file assets, names are keyed by the xpath of each file field's underlying
                // field definition.
                fieldNames = (definition != null) ? getFieldNames(definition.getFileDefinition()) : new HashMap<String, String>();
            }
            for (IFieldDifference fieldDifference : difference.getFieldDifferences()) {
                UIFieldDifference uiFieldDifference = buildUIFieldDifference(fieldDifference, fieldNames, fields);
                uiDifference.addFieldDifference(uiFieldDifference);
            }
        }

        if (difference.hasChildAssetDifferences())  {
            // fill with child asset differences
            for (IAssetDifference childDifference : difference.getChildAssetDifferences()) {
                // Children receive this level's parentAssetType, which for a non-file asset is now
                // its own type.
                UIAssetDifference uiChildDifference = buildUIAssetDifference(childDifference, parentAssetType);
                uiDifference.addChildDifference(uiChildDifference);
            }
        }

        return uiDifference;
    }

    /**
     * Each configured xpath maps to the value of the asset's first field at that path, or null
     * when there is none, so the key set always matches the configured columns.
     */
    private Map<String, String> getAssetMetadata(Asset asset) {
        Map<String, String> metadata = new HashMap<String, String>();
        Collection<String> xpaths = getMetadataXPaths(asset.getAssetType());
        for (String xpath : xpaths) {
            Field field = asset.getFirstField(xpath);
            String value = (field != null) ? field.getValue() : null;
            metadata.put(xpath, value);
        }
        return metadata;
    }

    /**
     * The file table is chosen for file assets and the asset table for any other non-null type; a
     * null type gives an empty set. Columns with a null or empty parameter are skipped, and the
     * set drops duplicates without keeping column order.
     */
    private Collection<String> getMetadataXPaths(String assetType) {
        HashSet<String> metadataNames = new HashSet<String>();
        Table table = null;

        if (assetType != null && isFileAssetType(assetType)) {
            table = specificationManager.getTableConfiguration(FILE_TABLE_NAME);
        } else if (assetType != null) {
            table = specificationManager.getTableConfiguration(ASSET_TABLE_NAME);
        }
        if (table != null && table.getColumns() != null) {
            for (Column column : table.getColumns()) {
                String metadataName = column.getParameter();
                if (metadataName != null && metadataName.length() > 0) {
                    metadataNames.add(metadataName);
                }
            }
        }
        return metadataNames;
    }

    /**
     * The xpath and indices come from field1 when it is defined, otherwise from field2, so at
     * least one side must be defined. Names are looked up by the xpath without indices, so every
     * instance of a repeated field shares one display name, while qualifiedName adds the indices.
     */
    private UIFieldDifference buildUIFieldDifference(IFieldDifference fieldDifference, Map<String, String> fieldNames, Map<String, UIFieldDefinition> fields) {
        UIFieldDifference uiFieldDifference = new UIFieldDifference();
        IField field = null;

        if (fieldDifference.isField1Defined()) {
            field = fieldDifference.getField1();
            uiFieldDifference.setField1Value(field.getValue());
        }

        if (fieldDifference.isField2Defined()) {
            uiFieldDifference.setField2Value(fieldDifference.getField2().getValue());
           if (field == null) {
               field = fieldDifference.getField2();
           }
        }

        String xpath = field.getTtvXPath();
        String qualifiedName = FieldBase.buildTtvXPathWithIndices(xpath, field.getIndices());
        String displayName = fieldNames.get(xpath);

        uiFieldDifference.setQualifiedDisplayName(getQualifiedDisplayName(xpath, fields));
        uiFieldDifference.setName(xpath);
        uiFieldDifference.setQualifiedName(qualifiedName);
        // The raw xpath is shown when no display name is known for it.
        uiFieldDifference.setDisplayName(displayName != null ? displayName : xpath);
        uiFieldDifference.setIndices(field.getIndices());
        return uiFieldDifference;
    }

    /**
     * Returns null when there is no field map, which is always the case for file assets, or when
     * the xpath has no definition.
     */
    private List<String> getQualifiedDisplayName(String xpath, Map<String, UIFieldDefinition> fields) {
        UIFieldDefinition definition = fields != null ? fields.get(xpath) : null;
        if (definition == null) {
            return null;
        }

        List<String> fieldPath = new ArrayList<String>();
        // The leaf name is added here only when getFieldPath reports a collapsed node, because in
        // that case the recursion did not add it. For example, with root R, collapsed
        // single-instance complex C and leaf L the path is [L]; with C not collapsed it is [C, L].
        if (getFieldPath(definition, fieldPath)) {
            // leaf should show name
            fieldPath.add(definition.getDisplayName());
        }

        return fieldPath;
    }

    /**
     * Walks up to the root first so names are added top-down. The root, which has no parent, never
     * adds its own name. Once a node returns true, every node below it adds nothing and also
     * returns true.
     */
    private boolean getFieldPath(UIFieldDefinition definition, List<String> fieldPath) {
        boolean ancestorCollapsed = false;

        if (definition.getParent() != null) {
            // recursively walk up the tree
            ancestorCollapsed = getFieldPath(definition.getParent(), fieldPath);

            if (!ancestorCollapsed) {

                if (definition instanceof UIComplexFieldDefinition) {
                    UIComplexFieldDefinition complexDefinition = (UIComplexFieldDefinition) definition;
                    ancestorCollapsed = complexDefinition.isShowCollapsed();
                    // only add if not collapsed or if has multiple instances
                    if (!ancestorCollapsed || complexDefinition.getMaximumCount() > 1) {
                        fieldPath.add(definition.getDisplayName());
                    }
                } else {
                    fieldPath.add(definition.getDisplayName());
                }
            }
        }
        return ancestorCollapsed;
    }

    /**
     * Compares with the FILE item type's string form; a null type gives false.
     */
    private boolean isFileAssetType(String assetType) {
        return Item.ItemType.FILE.toString().equals(assetType);
    }

    /**
     * Returns null for a null type, for the file type and when nothing matches.
     */
    private UIAssetDefinition findAssetDefinition(String assetType) {
        if (assetType == null || isFileAssetType(assetType)) { return null; }
        for (UIAssetDefinition assetDefinition : assetDefinitions) {
            if (assetType.equals(assetDefinition.getAssetType())) {
                return assetDefinition;
            }
        }
        return null;
    }

    /**
     * Breadth-first flattening that uses an index instead of an iterator, because the visitor
     * appends a group's children to the list being walked. An iterator over an ArrayList would
     * fail on that change. Item definitions append nothing, so the loop ends once every appended
     * child has been visited.
     */
    private List<UIAssetDefinition> getAllAssetDefinitions() {
        final List<UIAssetDefinition> definitions = new ArrayList<UIAssetDefinition>();
        definitions.addAll(specification.getAssetDefinitions());
        int counter = 0;

        while (counter < definitions.size()) {
            final UIAssetDefinition currentDefinition = definitions.get(counter++);
            currentDefinition.accept(new IUIAssetDefinitionVisitor() {

                @Override
                public void visit(UIGroupAssetDefinition assetDefinition) {
                    definitions.addAll(assetDefinition.getChildren());
                }

                @Override
                public void visit(UIItemAssetDefinition assetDefinition) {
                }
            });
        }
        return definitions;
    }

    /**
     * Keys are the xpaths of the underlying field definitions; a repeated xpath keeps the last
     * display name.
     */
    private Map<String, String> getFieldNames(UIAssetFileDefinition definition) {
        Map<String, String> definitions = new HashMap<String, String>();
        for (UIAssetFileFieldDefinition fieldDefinition : definition.getFieldDefinitions()) {
            String xpath = fieldDefinition.getFieldDefinition().getXPath();
            definitions.put(xpath, fieldDefinition.getDisplayName());
        }
        return definitions;
    }

    /**
     * Copies each definition's display name under the same xpath key.
     */
    private Map<String, String> getFieldNames(Map<String, UIFieldDefinition> fieldMap) {
        Map<String, String> names = new HashMap<String, String>();
        for (String key : fieldMap.keySet()) {
            names.put(key, fieldMap.get(key).getDisplayName());
        }
        return names;
    }

    /**
     * The map includes the root and every complex node, not only leaves, keyed by xpath.
     */
    private Map<String, UIFieldDefinition> getFieldMap(UIAssetDefinition definition) {
        Map<String, UIFieldDefinition> fieldMap = new HashMap<String, UIFieldDefinition>();
        getFields(definition.getRootFieldDefinition(), fieldMap);
        return fieldMap;
    }

    /**
     * Depth-first walk; a repeated xpath is overwritten by the definition visited later.
     */
    private void getFields(UIFieldDefinition definition, Map<String, UIFieldDefinition> definitions) {
        definitions.put(definition.getXPath(), definition);
        if (definition instanceof UIComplexFieldDefinition) {
            UIComplexFieldDefinition complexDefinition = (UIComplexFieldDefinition) definition;
            for (UIFieldDefinition child : complexDefinition.getChildren()) {
                getFields(child, definitions);
            }
        }
    }
}
