/*
 * Converts between the persistent model (CatCategory with its CatCategoryMetadata rows, and the
 * CatFieldSchema tree) and the RPC model (UICategoryNode holding trees of UIMetadataNode). Each of
 * the four service methods first calls isAuthorized with a permission name, then fetches the
 * category map or the schema from local beans looked up by name on every call. Reading turns rows
 * into nodes with toNodes, and saving turns nodes back into rows with addMetadata, numbering
 * occurrences per field. A ValidationFailedCategoryException from the manager is rethrown as
 * UICategoryManagerException.
 */
package com.ericsson.cms.categorymgmt.server;

import com.ericsson.cms.categorymgmt.client.exception.UICategoryManagerException;
import com.ericsson.cms.categorymgmt.client.model.UICategoryFieldSchema;
import com.ericsson.cms.categorymgmt.client.model.UICategoryHyperlink;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataContent;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerService;
import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.entity.CatCategoryMetadata;
import com.ericsson.cms.categorymgmt.entity.CatFieldSchema;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryFieldSchemaManagerLocal;
import com.ericsson.cms.categorymgmt.service.ICategoryManagerLocal;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Server side of the category detail screen (service/category/categoryFieldSchemaManagerService):
 * the metadata schema, and a category's metadata as the screen's nodes, read and saved. Each call
 * runs in one transaction.
 */
public class CategoryFieldSchemaManagerServiceImpl implements ICategoryFieldSchemaManagerService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(CategoryFieldSchemaManagerServiceImpl.class);

    /**
     * The only isEnabled value that counts as enabled; null or any other value hides the field.
     */
    private static final String ENABLED = "T";

    /**
     * Data type of group fields, which hold the nodes of their child fields instead of a value of
     * their own.
     */
    private static final String SET = "Set";

    @Override
    public String getRelativePath() {
        // The same path as the interface's RemoteServiceRelativePath annotation.
        return "service/category/categoryFieldSchemaManagerService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Looked up by name on every call rather than cached in a field.
     */
    private static ICategoryManagerLocal categoryManager() {
        return InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManagerLocal.class);
    }

    private static List<CatFieldSchema> schema() {
        return InjectionUtil.injectInstance("cms/CategoryFieldSchemaManager/local", ICategoryFieldSchemaManagerLocal.class)
                .getCategoryFieldSchema();
    }

    /**
     * @return the enabled top-level fields of the schema
     */
    @Override
    @Transactional
    public List<UICategoryFieldSchema> getCategoryFieldSchema() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("CategoryManager_View");
        List<UICategoryFieldSchema> result = new ArrayList<UICategoryFieldSchema>();
        // Only top-level fields are returned; the children of a Set field are not listed here.
        for (CatFieldSchema field : schema()) {
            if (ENABLED.equals(field.getIsEnabled())) {
                result.add(toUi(field));
            }
        }
        return result;
    }

    @Override
    @Transactional
    public UICategoryNode getUICategoryNode(Long pNodeId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("CategoryManager_View");
        // Map from category id to entity. Categories are found by looking them up in this map, not
        // by a query per id.
        Map<Long, CatCategory> categories = categoryManager().getCategoryHash();
        CatCategory category = categories.get(pNodeId);
        if (category == null) {
            // An unknown id gives null rather than an exception.
            return null;
        }
        UICategoryNode node = new UICategoryNode();
        node.setId(category.getId());
        node.setName(category.getName());
        node.setParentId(category.getParentId());
        node.setAssociateCatPackageId(category.getAssociatedCategoryPackage());
        node.setInternalVersion(category.getInternalVersion());
        // For example, for Movies/Action with ids 3 and 7, the hyperlinks are Movies(3), then
        // Action(7).
        node.setHyperlinks(path(categories, category.getId()));
        // Passing the category's own id drops its name from the list. For example, for B among the
        // children A, B and C, the siblings are [A, C].
        node.setSiblings(siblings(categories, category.getParentId(), category.getId()));
        // Rows are matched against the current schema, so rows of fields that are no longer in it
        // or are disabled are not shown.
        node.setMetadata(toNodes(schema(), category.getCatCategoryMetadata()));
        return node;
    }

    /**
     * @return a new category below the parent with the schema's default values
     */
    @Override
    @Transactional
    public UICategoryNode getDefaultUICategory(Long parentId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("CategoryManager_Create");
        ICategoryManagerLocal manager = categoryManager();
        Map<Long, CatCategory> categories = manager.getCategoryHash();
        // Only this category's metadata is used; its id and name are not copied into the node.
        CatCategory category = manager.getDefaultCategory();
        UICategoryNode node = new UICategoryNode();
        node.setParentId(parentId);
        // Starts at 1, the same version saveCategory gives a new category.
        node.setInternalVersion(1L);
        // An unknown or null parentId gives an empty list of hyperlinks.
        node.setHyperlinks(path(categories, parentId));
        // A null id keeps the names of all the parent's children, since the new category is not
        // among them yet.
        node.setSiblings(siblings(categories, parentId, null));
        node.setMetadata(toNodes(schema(), category.getCatCategoryMetadata()));
        return node;
    }

    /**
     * Creates the category below its parent, or (update) replaces the metadata of the existing one.
     *
     * @return the category's id
     */
    @Override
    @Transactional
    public Long saveCategory(UICategoryNode node, boolean update) throws NeptuneException, UICategoryManagerException {
        NeptuneAuthorizationManager.isAuthorized(update ? "CategoryManager_Modify" : "CategoryManager_Create");
        ICategoryManagerLocal manager = categoryManager();
        Map<Long, CatCategory> categories = manager.getCategoryHash();
        try {
            CatCategory category;
            if (update) {
                // In update mode only the metadata changes; the node's name and parent are not
                // read.
                category = categories.get(node.getId());
                if (category == null) {
                    throw new UICategoryManagerException("No category with id " + node.getId());
                }
                // Clearing and refilling the loaded set, instead of replacing it, keeps the
                // collection that orphanRemoval on CatCategory watches, so the old rows are
                // deleted.
                category.getCatCategoryMetadata().clear();
                category.getCatCategoryMetadata().addAll(toMetadata(node.getMetadata(), category));
                manager.updateCategory(category);
            } else {
                CatCategory parent = categories.get(node.getParentId());
                if (parent == null) {
                    throw new UICategoryManagerException("No category with id " + node.getParentId());
                }
                category = new CatCategory();
                category.setName(node.getName());
                // setParent also copies the parent's id into parentId.
                category.setParent(parent);
                category.setInternalVersion(1L);
                // Each row already points back to the new category, and CatCategory cascades ALL
                // to its metadata, so the rows are saved with the category.
                category.setCatCategoryMetadata(toMetadata(node.getMetadata(), category));
                manager.createCategory(category);
            }
            // For a new category this is read after createCategory. With an identity column, the
            // id is set once the row has been inserted.
            return category.getId();
        } catch (ValidationFailedCategoryException e) {
            logger.warn("saveCategory(" + node + ")=" + e);
            // toString keeps the field name and the nested failures. For example, "Name: is
            // required [Rating: out of range]".
            throw new UICategoryManagerException(e.toString());
        }
    }

    /**
     * Copies only the id, name and data type. Limits, flags and choices are not sent to the
     * client.
     */
    private static UICategoryFieldSchema toUi(CatFieldSchema field) {
        UICategoryFieldSchema schema = new UICategoryFieldSchema();
        schema.setId(field.getId());
        schema.setName(field.getName());
        schema.setDataType(field.getDataType());
        return schema;
    }

    /**
     * @return the categories from below the root down to the given one
     */
    private static List<UICategoryHyperlink> path(Map<Long, CatCategory> categories, Long id) {
        List<UICategoryHyperlink> links = new ArrayList<UICategoryHyperlink>();
        CatCategory category = id == null ? null : categories.get(id);
        // The loop stops at the root (id 0), at a parent missing from the map, or at a null id, so
        // the root never appears. For example, Action(7) under Movies(3) under 0 collects Action,
        // then Movies, and the reverse turns this into Movies, Action.
        while (category != null && category.getId() != null && category.getId().longValue() != 0) {
            links.add(new UICategoryHyperlink(category.getId(), category.getName()));
            category = categories.get(category.getParentId());
        }
        Collections.reverse(links);
        return links;
    }

    /**
     * @return the names of the parent's other children
     */
    private static List<String> siblings(Map<Long, CatCategory> categories, Long parentId, Long id) {
        List<String> names = new ArrayList<String>();
        CatCategory parent = parentId == null ? null : categories.get(parentId);
        // With no parent, or with a null children set, the result is an empty list.
        if (parent != null && parent.getChildren() != null) {
            for (CatCategory child : parent.getChildren()) {
                if (id == null || !id.equals(child.getId())) {
                    names.add(child.getName());
                }
            }
        }
        return names;
    }

    /**
     * @return a node per value of each enabled field, in occurrence order (one empty node for a
     *         field without values); a Set field holds the nodes of its children
     */
    private static List<UIMetadataNode> toNodes(Iterable<CatFieldSchema> fields, Set<CatCategoryMetadata> metadata) {
        List<UIMetadataNode> nodes = new ArrayList<UIMetadataNode>();
        for (CatFieldSchema field : fields) {
            if (!ENABLED.equals(field.getIsEnabled())) {
                continue;
            }
            // A Set field gives one node with no value of its own. The recursion searches the same
            // metadata rows for the child fields, so their values are found wherever they sit in
            // the tree.
            if (SET.equals(field.getDataType())) {
                UIMetadataNode node = new UIMetadataNode(toUi(field));
                node.getContent().getList().addAll(toNodes(field.getChildren(), metadata));
                nodes.add(node);
                continue;
            }
            // The TreeSet sorts this field's rows by occurrence number. Two rows with the same
            // occurrence compare as equal, so only one of them is shown.
            Set<CatCategoryMetadata> values = new TreeSet<CatCategoryMetadata>();
            if (metadata != null) {
                for (CatCategoryMetadata value : metadata) {
                    // Rows are matched by field id only. All of them come from one category's
                    // metadata.
                    if (field.getId().equals(value.getFieldId())) {
                        values.add(value);
                    }
                }
            }
            // A field with no rows still gets one node with empty content. For example, 0 rows
            // give 1 node and 2 rows give 2 nodes.
            if (values.isEmpty()) {
                nodes.add(new UIMetadataNode(toUi(field)));
            }
            for (CatCategoryMetadata value : values) {
                UIMetadataNode node = new UIMetadataNode(toUi(field));
                UIMetadataContent content = node.getContent();
                // All four values are copied, and those that are null stay null.
                content.setString(value.getStringValue());
                content.setNumber(value.getNumberValue());
                content.setDate(value.getDateValue());
                content.setImage(value.getImageValue());
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * @return the category's metadata rows for the nodes that hold a value, numbered per field
     */
    private static Set<CatCategoryMetadata> toMetadata(List<UIMetadataNode> nodes, CatCategory category) {
        // Rows are ordered by field id and then occurrence. Because occurrences are counted per
        // field, each new row differs from those already added.
        Set<CatCategoryMetadata> metadata = new TreeSet<CatCategoryMetadata>();
        addMetadata(nodes, category, metadata);
        return metadata;
    }

    private static void addMetadata(List<UIMetadataNode> nodes, CatCategory category, Set<CatCategoryMetadata> metadata) {
        if (nodes == null) {
            return;
        }
        for (UIMetadataNode node : nodes) {
            // Every node must carry a schema, or this line throws NullPointerException. Set nodes
            // add no row of their own. Their children's rows go into the same set, so the
            // numbering spans the whole tree.
            if (SET.equals(node.getSchema().getDataType())) {
                addMetadata(node.getContent().getList(), category, metadata);
                continue;
            }
            UIMetadataContent content = node.getContent();
            // A node whose four values are all null is skipped and stores nothing. An empty string
            // is not null, so it is stored.
            if (content.getString() == null && content.getNumber() == null && content.getDate() == null
                    && content.getImage() == null) {
                continue;
            }
            // Counts the rows already built for this field id. For example, a field's third
            // non-empty node finds two rows and gets occurrence 3. Skipped empty nodes do not use
            // up a number.
            long occurrence = 1;
            for (CatCategoryMetadata value : metadata) {
                if (node.getSchema().getId().equals(value.getFieldId())) {
                    occurrence++;
                }
            }
            // The id stays null here and is generated by the database when the row is inserted.
            CatCategoryMetadata value = new CatCategoryMetadata();
            value.setCatCategory(category);
            value.setFieldId(node.getSchema().getId());
            value.setOccNum(occurrence);
            value.setStringValue(content.getString());
            value.setNumberValue(content.getNumber());
            value.setDateValue(content.getDate());
            value.setImageValue(content.getImage());
            metadata.add(value);
        }
    }
}
