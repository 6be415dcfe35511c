package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.FileFieldMappingReader;
import com.sysavio.metadatamanager.util.XPathTranslator;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

public abstract class Asset implements Serializable {

    private static final long serialVersionUID = -2345410735316891389L;

    private static final Logger logger = Logger.getLogger(Asset.class);

    private static final String _CUSTOMFIELD = "CustomField";
    private static final String _XPATH_SPLIT = "/";
    private static final String _ATTRIBUTE = "@";
    private static final String _TNS = "";
    private static final String _TNS_FIELDS = "Fields";

    private long id;
    private String displayId;
    private String path;
    private TrackableArrayList fields;
    private List<FieldRevision> fieldRevisions;

    private List<Field> allDescendantAssetFields;

    private List<Asset> allDescendantAssets;

    private Asset root;

    private Long originalAssetID;
    private Integer originalRevisionNumber;
    /**
     * Transient fields get false after deserialization, not their initializer value; the same
     * applies to specKeyValuesHasChanged.
     */
    private transient boolean originalRevisionChanged = false;

    private FieldTree fieldTree;

    private int latestRevisionNumber = 1;
    private boolean isRevisionNumberUpdated = false;
    private transient boolean specKeyValuesHasChanged = true;
    private Set<ISpecHandler> specHandlersForValidation;

    private Map<String, FieldRevision> fieldRevisionsMap;
    private Map<String, Field> fieldsMap;
    private Map<String, Field> fieldsMapByPathValue;

    private List<Relation> relations;

    private AssetState state;

    private String externalRevision;

    public static final String EXTERNAL_INTERNAL_REVISION_DELIMITER = ".";
    public static final String REVISION_FORMAT = "ExternalRevision" + EXTERNAL_INTERNAL_REVISION_DELIMITER + "InternalRevision";

    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public Asset() {
        this.fields = new TrackableArrayList();
        this.relations = new ArrayList<Relation>();
        this.state = AssetState.ACTIVE;
        this.root = null;
    }

    public abstract String getType();

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /***
     * 
     * @return this asset's original id, if a copy, or null
     */
    public Long getOriginalAssetID() {
        return originalAssetID;
    }

    /***
     * 
     * @param originalAssetID, asset's original id, for a copied asset
     */
    public void setOriginalAssetID(Long originalAssetID) {
        this.originalAssetID = originalAssetID;
    }

    public Integer getOriginalRevisionNumber() {
        return this.originalRevisionNumber;
    }

    /**
     * The changed flag is only ever set here, never cleared by this setter.
     */
    public void setOriginalRevisionNumber(Integer originalRevisionNumber) {
        // check if the new set number is different from the old or not
        if (!isMatchingOriginalRevision(originalRevisionNumber)) {
            setOriginalRevisionChanged(true);
        }
        this.originalRevisionNumber = originalRevisionNumber;
    }
    
    /**
     * 
     * @return true if asset is being copied twice and their OriginalRevisionNumber(s) dont match else false
     */
    public boolean isOriginalRevisionChanged() {
        return originalRevisionChanged;
    }

    /**
     * 
     * @param originalRevisionChanged whether the original revision number has changed
     */
    public void setOriginalRevisionChanged(boolean originalRevisionChanged) {
        this.originalRevisionChanged = originalRevisionChanged;
    }

    private boolean isMatchingOriginalRevision(Integer value) {
        // The == test covers both values being null or the same instance; equals covers equal
        // boxed values. Example: null against null matches, while null against 3 and 3 against
        // null do not.
        return this.originalRevisionNumber == value ||
               (this.originalRevisionNumber != null && this.originalRevisionNumber.equals(value));
    }

    public boolean isCopy() {
        return this.originalAssetID != null;
    }

    public List<Field> getFields() {
        return this.fields;
    }

    /***
     * uses addField to add fields to the fields list
     * @param fields
     */
    public void setFields(List<Field> fields) {
        // The list is cleared before the argument is read, so the argument must not be this
        // asset's own field list. Each field goes through addField to get xpath translation,
        // parent, root and a change event.
        this.fields.clear();
        for (Field f : fields) {
            addField(f);
        }
    }

    /***
     * translates the xpath if needed
     * sets the parentAsset and root
     * adds the field to the fields list
     * @param field
     */
    public void addField(Field field) {
        XPathTranslator x = new XPathTranslator();
        if (x.getType(field.getTtvXPath()) == XPathTranslator.XPathType.TTV_XPATH)
            x.translateTTVtoECMF(field);

        // The top asset has a null root, so its fields use the asset itself. After addField a
        // field's root is therefore never null.
        Asset root = getRoot();

        if (root == null)
        {
            root = this;
        }

        field.setParentAsset(this);
        field.setRoot(root);
        this.fields.add(field);

        logValue(field);
    }

    private void logValue(Field f) {

        // Only listeners registered on the field's root are notified, so listeners on a child
        // asset never see changes to its own fields.
        if (f.root.getRegisteredListeners().isEmpty())
            return;

        // A newly added field has no previous value, so the old value is always "". A null or
        // empty value fires no event; a value "abc" fires handleChange(xpath, path, "", "abc").
        String newValue = f.getValue();
        String originalValue = "";

        if (newValue == null)
            newValue = "";

        if (!originalValue.equals(newValue)) {
            for (ChangeListener l : f.root.getRegisteredListeners()) {
                l.handleChange(f.getTtvXPath(), f.getParentAsset().getPath(), originalValue, newValue);
            }
        }
    }

    /***
     * Sets the revision number on the asset to what is set on the FieldRevision.
     * Does not associate the revision to any field.
     * @param fieldRevision
     * @param nextRevision
     */
    public void addFieldRevision(FieldRevision fieldRevision, NextRevision nextRevision) {
        this.setLatestRevisionNumber(nextRevision.getRevisionNumber());
    }

    /***
     *  set the path of the child
     * 	add a new ParentChild Relation
     * @param child
     */
    public void addChild(Asset child) {
        logger.debug("added a new child to asset(" + this.getId() + ")");
        // Only the direct child's path is set here, e.g. parent "Title" and child type "Movie"
        // give "Title/Movie". Paths below the child are not updated; setPaths does that.
        child.setPath(this.getPath() + "/" + child.getAssetType());
        this.addRelation(new ParentChildRelation(this, child));
    }

    /***
     * 	set the path of the child
     *	add a new ParentChild Relation
     * @param child
     * @param nextRevision
     * @param isChildNew
     */
    public void addChild(Asset child, NextRevision nextRevision, boolean isChildNew) {
        child.setPath(this.getPath() + "/" + child.getAssetType());
        // The relation is added before the fields are copied, so the child already has its root
        // when copyFieldsToFieldRevisions runs.
        addRelation(new ParentChildRelation(this, child, nextRevision));
        this.setLatestRevisionNumber(nextRevision.getRevisionNumber());

        if (isChildNew)
        {
            AssetUtil.copyFieldsToFieldRevisions(child, nextRevision);
        }
    }

    /***
     * if the owner is this asset
     * 	add the relations to a list of relations held by the parent.
     * else
     *	throw exception
     * @param relation
     */
    public void addRelation(Relation relation) {
        // Ownership is checked by identity, not equals.
        if (relation.getOwnerAsset() == this) {
            this.relations.add(relation);
            Asset child = relation.getTargetAsset();
            if (relation instanceof ParentChildRelation) {
                // The top asset keeps a null root, so its direct children point at it and deeper
                // children inherit its root. reRootFields then pushes the new root down through
                // the attached subtree, so a branch built separately and attached later ends up
                // consistent.
                if (this.root == null)
                {
                    child.root = this;
                }
                else
                {
                    child.root = this.root;
                }
                child.reRootFields();
            }
        }
        else {
            String msg = "Cannot add a relation to an asset where the asset is not the owner.";
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Only relations owned by this asset are followed, so a target that is merely referenced from
     * elsewhere is not re-rooted.
     */
    private void reRootFields() {
        for (Field field : this.fields) {
            field.setRoot(this.root);
        }
        for (Relation relation : this.relations) {
            if (relation instanceof ParentChildRelation && relation.getOwnerAsset().equals(this)) {
                Asset asset = relation.getTargetAsset();
                asset.root = this.root;
                asset.reRootFields();
            }
        }
    }

    public AssetState getState() {
        return this.state;
    }

    public boolean isActive() {
        return (this.state == AssetState.ACTIVE);
    }

    public void setState(AssetState state) {
        this.state = state;
    }

    // !! POTENTIALLY DANGEROUS USAGE !! Beware when auto-unboxing on null!
    public void setState(boolean state) {
        if(state) {
            setState(AssetState.ACTIVE);
        }
        else {
            setState(AssetState.INACTIVE);
        }
    }

    public List<Field> getAllDescendantAssetFields() {
        return this.allDescendantAssetFields;
    }

    public void setAllDescendantAssetFields(List<Field> allFields) {
        this.allDescendantAssetFields = allFields;
    }

    public List<Asset> getAllDescendantAssets() {
        return this.allDescendantAssets;
    }

    public void setAllDescendantAssets(List<Asset> allDescendantAssets) {
        this.allDescendantAssets = allDescendantAssets;
    }

    public List<Relation> getRelations() {
        return this.relations;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }

    public Asset getRoot() {
        return this.root;
    }

    public TTVId getTTVId() {
        return IdentifierFactory.getTTVIdentifier(this.id);
    }

    public void setTTVId(TTVId id) {
        this.id = id.getId();
    }

    /***
     * if any of the child of this is the same as asset passed in
     * 	then return this
     * else
     *	the same function is called recursively on all the children of this asset
     * @param a
     * @return
     * 		this if its its child, or the parent found further down the tree
     * 		null if not found
     */
    public Asset getAssetsParent(Asset a) {
        // Matching is by id, not identity, so two assets that both still have the default id 0 are
        // indistinguishable. Search is depth first and follows every relation type.
        for (Relation r : this.relations) {
            Asset targetAsset = r.getTargetAsset();
            if (targetAsset.getId() == a.getId()) {
                return (this);
            }
            else {
                Asset asset = targetAsset.getAssetsParent(a);
                if(asset != null)
                    return(asset);
            }
        }
        return(null);
    }

    /**
     * Removes the given asset from the tree, along with all associated relations. Throws
     * {@link IllegalArgumentException} if the given asset is the root.
     *
     * @param assetToRemove
     *            the asset to remove from the tree
     */
    public void removeAsset(Asset assetToRemove) {
        // remove all relations owned by the current asset that reference
        // the asset to remove and recursively check the remaining relations
        if (assetToRemove.equals(this)) {
            throw new IllegalArgumentException("Cannot remove the root asset from the asset tree.");
        }
        this.removeAsset(this, assetToRemove);
    }

    /**
     * A removed relation takes the removed asset's whole branch with it, and that branch is not
     * searched further. Every relation pointing at the asset anywhere below is removed, not just
     * the first one found.
     */
    private void removeAsset(Asset parent, Asset assetToRemove) {
        Iterator<Relation> relationIterator = parent.relations.iterator();

        // use an iterator to avoid a ConcurrentModificationException
        while (relationIterator.hasNext()) {
            Relation relation = relationIterator.next();
            Asset targetAsset = relation.getTargetAsset();

            if (assetToRemove.equals(targetAsset)) {
                // we found a relation containing the asset to remove, so
                // remove it and continue
                relationIterator.remove();
            } else {
                // we didn't find the asset, so remove it from this asset's branch
                removeAsset(targetAsset, assetToRemove);
            }
        }
    }

    /***
     * looks through each field and then finds the first one with matching xpath
     * @param xpath
     * @return null if no field
     * 		else the corresponding field
     */
    public Field getFirstField(String xpath) {
        String ecmfXpath = checkAndGetEcmfXpath(xpath);
        for(Field f : this.fields){
            if(f.getTtvXPath().equals(ecmfXpath))
                return(f);
        }
        return(null);
    }
    
    /***
     * Updates a field value. If a field with the given xpath does not exist then one is created.
     * @param xpath xpath for field
     * @param value new value for field
     * @return - the field which was updated
     */
    public Field updateFieldValue(String xpath, String value) {
        Field field = getOrCreateField(xpath);
        field.setValue(value);
        return field;
    }

    /***
     * Updates a field value. If a field with the given xpath does not exist then one is created.
     * @param xpath xpath for field
     * @param value new value for field
     * @return - the field which was updated
     */
    public Field updateTypedFieldValue(String xpath, Object value) {
        Field field = getOrCreateField(xpath);
        field.setTypedValue(value);
        return field;
    }

    /**
     * Indices are set before addField because addField does not set them, and getField only finds
     * fields whose indices are all 1.
     */
    private Field getOrCreateField(String xpath) {
        Field field = getFirstField(xpath);
        if (field == null) {
            field = new Field();
            String ecmfXpath = checkAndGetEcmfXpath(xpath);
            field.setTtvXPath(ecmfXpath);
            updateFieldIndices(field);
            this.addField(field);
        }

        return field;
    }

    /**
     * Updates the indices on the field for _XPATH_SPLIT delimiters.
     * @param field the field for which the indices need to be updated
     */
    protected void updateFieldIndices(Field field) {
        // One index of 1 is kept per non-empty, non-attribute step. Example: "/A/B/@c" splits to
        // ["", "A", "B", "@c"] and gives [1, 1]. An xpath made only of slashes splits to an empty
        // array and is rejected.
        String[] a = field.getTtvXPath().split(_XPATH_SPLIT);
        if (a.length == 0) {
            throw new IllegalArgumentException("Field (" + field + ") has invalid name");
        }
        ArrayList<Integer> indices = new ArrayList<Integer>();

        for (String s : a) {
            if (!s.equals("")) {
                if (!s.startsWith(_ATTRIBUTE)) {
                    indices.add(new Integer(1));
                }
            }
        }
        field.setIndices(indices);
    }

    /***
     * returns a list of fields from all the assets of asset type passed in
     * @param assetTypes
     * @param xpath
     * @return the list containing of the fields, (can be empty if invalid xpath or assetType)
     */
    public List<Field> getAllFieldsForXpath(List<String> assetTypes, String xpath) {

        List<Field> list = new ArrayList<Field>();
        // The lineage must start with this asset's type.
        List<Asset> assets = this.getAllAssetsWithLineage(assetTypes);

        for (Asset child : assets) {
            list.addAll(child.getFields(xpath));
        } 
        return list;
    }

    /**
     * Returns a map of asset ids of the children which has a field with the given xpath: where
     * key is the asset id & value is the value of the fitst field with the given xpath.
     * If nothing is found, an empty map is returned.
     * @param assetTypeList - type of the children
     * @param xpath - field xpath 
     * @return
     */
    public Map<Long, String> getAssetIdMapWithFieldValueForXpath(List<String> assetTypeList, String xpath) {
        // Assets sharing an id overwrite each other, and a field with a null value maps to null.
        Map<Long, String> map = new HashMap<Long, String>();
        List<Asset> assets = getAllAssetsWithLineage(assetTypeList);

        for (Asset child : assets) {
            Field field = child.getFirstField(xpath);
            if (field != null) {
                map.put(child.getId(), field.getValue());
            }
        }
        return map;
    }

    /***
     * returns a list of fields from all the assets of asset type passed in
     * @param assetType
     * @param xpath
     * @return the list containing of the fields, (can be empty if invalid xpath or assetType)
     */
    @Deprecated
    public List<Field> getAllFieldsForXpath(String assetType, String xpath) {

        List<Field> list = new ArrayList<Field>();
        List<Asset> assets = this.getAllAssetsOfType(assetType);

        for (Asset child : assets) {
            list.addAll(child.getFields(xpath));
        }
        return list;
    }

    /***
     * returns a list of assets of assetType from the given asset.
     * @param assetType
     * @return returns the list of assets from the matched assetType from the given asset, (can be empty)
     */
    public List<Asset> getAllAssetsOfType(String assetType) {
        // Only direct children are searched; this asset itself is appended last if its type
        // matches. Comparison ignores case.
        List<Asset> assets = getTargetAssets(assetType); // get target assets of assetType
        Asset a = new AssetUtil().unWrap(this);
        
        if (a instanceof Group) {
            Group g = (Group) a;
            String type = g.getType();
            if (type.equalsIgnoreCase(assetType)) {
                assets.add(a);
            }
        } else if (a instanceof Item) {
            Item item = (Item) a;
            String type = item.getType();
            if (type.equalsIgnoreCase(assetType)) {
                assets.add(a);
            }
        }

        return assets;
    }

    /***
     * returns the list of assets that has the entire lineage as mentioned in the assetTypes from parent and also from the given asset
     * 
     * @param assetTypes
     * @return
     */
    public List<Asset> getAllAssetsWithLineage(List<String> assetTypes) {

        // Without this guard the recursion would call get(0) on an empty list and throw
        // IndexOutOfBoundsException.
        if (assetTypes.isEmpty()) { // if assetTypes is empty, return an empty list
            return new ArrayList<Asset>();
        }

        List<Asset> results = new ArrayList<Asset>();
        // match first type of this asset
        getAllAssetsWithLineageRec(assetTypes, 0, this, results);
        return results;
    }

    /***
     * this function checks ONLY for the matching lineage. NOT for children of the parent, need to do that in another call.
     * 
     * @param assetTypes
     * @param index
     * @param currAsset
     * @param results
     */
    private void getAllAssetsWithLineageRec(List<String> assetTypes, int index, Asset currAsset, List<Asset> results) {

        // Entry 0 must match this asset's type, and each further entry matches one level further
        // down. Matching is case-insensitive, and branches that fail a level are not searched
        // deeper. Example: ["A", "B"] on an asset of type A returns its children of type B, and
        // nothing if this asset is not of type A.
        String assetType = assetTypes.get(index);
        String type = currAsset.getType();

        // if asset is last of index matched, add to the list to return
        if (type.equalsIgnoreCase(assetType) &&  // is matching the current index
        (assetTypes.size() - 1) == index) {

            results.add(currAsset);
            return;
        } else if (type.equalsIgnoreCase(assetType)) {

            // if not last index, move recursively though all the children and match the next index
            for (Relation relation : currAsset.getRelations()) {
                Asset ta = new AssetUtil().unWrap(relation.getTargetAsset());
                getAllAssetsWithLineageRec(assetTypes, index + 1, ta, results);
            } 
        }
    }

    /***
     * gets the field matching xpath and assetType from the asset tree as passed in and create a nested tree by adding all the matched inturn
     * @param assetTypes
     * @param xpath
     * @return empty list if nothing is found
     * 		must traverse through multiple tree
     * 		list of a tree will be returned if multiple field has the same xpaths
     */
    public List<FieldTree> getFieldTreeForXpath(List<String> assetTypes, String xpath) {

        List<FieldTree> fieldTreeList = new ArrayList<FieldTree>();
        List<Asset> assets = this.getAllAssetsWithLineage(assetTypes);

        for (Asset a : assets) {
            List<Field> fieldList = a.getFields(xpath);
            if (fieldList != null && fieldList.size() > 0) {

                FieldTree tree = new FieldTree(xpath, Integer.valueOf(1));
                populateFieldTree(tree, fieldList);
                fieldTreeList.add(tree);
            }
        }

        return fieldTreeList;
    }
    
    /***
     * Gets the field matching xpath and assetType. 
     * Adds an empty field with the given xpath to an asset, if one is not present already.
     */
    public List<FieldTree> getFieldTreeForXpathWithEmptyValue(List<String> assetTypes, String xpath) {
    	// Each matched asset that lacks a first-index field gets a new one with value "", so this
    	// call adds fields to the assets.
    	List<FieldTree> fieldTreeList = new ArrayList<FieldTree>();
    	List<Asset> assets = getAllAssetsWithLineage(assetTypes);
        
    	for (Asset a : assets) {
            List<Field> fieldList = new ArrayList<Field>();
            Field f = a.getField(xpath);
            if (f == null) {
                f = new Field();
                f.setTtvXPath(a.checkAndGetEcmfXpath(xpath));
                a.updateFieldIndices(f);
                a.addField(f);
                f.setValue("");
            }
            fieldList.add(f);
            FieldTree tree = new FieldTree(xpath, Integer.valueOf(1));
            populateFieldTree(tree, fieldList);
            fieldTreeList.add(tree);
        }
    	
        return fieldTreeList;
    }

    /***
     * gets the field matching xpath and assetType from the asset tree as passed in and create a nested tree by adding all the matched inturn
     * @param assetType
     * @param xpath
     * @return
     */
    @Deprecated
    public List<FieldTree> getFieldTreeForXpath(String assetType, String xpath) {

        List<FieldTree> fieldTreeList = new ArrayList<FieldTree>();
        List<Asset> assets = this.getAllAssetsOfType(assetType);

        for (Asset a : assets) {
            List<Field> fieldList = a.getFields(xpath);
            if (fieldList != null && fieldList.size() > 0) {

                FieldTree tree = new FieldTree(xpath, Integer.valueOf(1));
                populateFieldTree(tree, fieldList);
                fieldTreeList.add(tree);
            }
        }

        return fieldTreeList;
    }

    /**
     * Only direct children are searched, across all relation types.
     */
    public Asset getAsset(long id) {
        for (Relation relation : this.getRelations()) {
            Asset a = relation.getTargetAsset();
            if (a.getId() == id) {
                return (a);
            }
        }
        return (null);
    }

    public Asset getAsset(SearchCriteria searchCriteria) {
        Asset returnAsset = null;
        for (Relation relation : this.getRelations()) {
            Asset targetAsset = relation.getTargetAsset();
            if (targetAsset.meetCriteria(searchCriteria)) {
                returnAsset = targetAsset;
                break;
            }
        }
        return returnAsset;
    }

    protected boolean meetCriteria(SearchCriteria searchCriteria) {
        boolean result = true;
        // Criteria keys are looked up as given, without the TTV or alias translation that
        // getFirstField applies, so they must be the stored xpaths. An empty criteria set matches
        // any asset. The map read here is the lazily built cache.
        for (Map.Entry<String, String> criteriaEntry : searchCriteria.entrySet()){
            // must use getFieldsMapByPathValue key which is a concatenation of the value and fieldPath
            if (!getFieldsMapByPathValue().containsKey(criteriaEntry.getKey() + criteriaEntry.getValue())) {
                result = false;
                break;
            }
        }
        return result;
    }


    public List<Asset> getTargetAssets(String targetAssetType) {

        ArrayList<Asset> targetAssetList = new ArrayList<Asset>();

        for (Relation relation : this.getRelations()) {

            Asset ta = new AssetUtil().unWrap(relation.getTargetAsset());

                if (ta instanceof Item) {
                    Item item = (Item) ta;
                    String type = item.getType();
                    if (type.equalsIgnoreCase(targetAssetType)) {
                        targetAssetList.add(ta);
                    }
                } else if (ta instanceof Group) {
                    Group g = (Group) ta;
                    String type = g.getType();
                    if (type.equalsIgnoreCase(targetAssetType)) {
                        targetAssetList.add(ta);
                    }

                }
        }

        return (targetAssetList);
    }

    public <T extends Asset> List<T> getChildrenOfType(Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        for (Relation relation : this.getRelations()) {
            Asset ta = new AssetUtil().unWrap(relation.getTargetAsset());

            if (clazz.isAssignableFrom(ta.getClass())) { // if ta is of clazz or a subtype of it
                list.add(clazz.cast(ta));
            }
        }
        return list;
    }

    /**
     * Returns list of all Items that are related to current asset; Files only if includeFiles is set.
     * @return
     */
    public List<Asset> getAllDescendantItems(boolean includeFiles) {
        List<Asset> list = new ArrayList<Asset>();
        walkAssetTree(this, list, includeFiles, true);
        return list;
    }

    /**
     * Returns list of all the assets in the tree of the current asset; Files only if includeFiles is set.
     * @return
     */
    public List<Asset> getAllAssets(boolean includeFiles) {
        List<Asset> list = new ArrayList<Asset>();
        walkAssetTree(this, list, includeFiles, false);
        return list;
    }

    /**
     * Files count as Items and are added only with includeFiles. With includeOnlyItems, non-Item
     * assets are left out but still walked, so Items below a Group are found. Order is parent
     * before children.
     */
    private void walkAssetTree(Asset asset, List<Asset> list, boolean includeFiles, boolean includeOnlyItems) {
        asset = new AssetUtil().unWrap(asset);
        if(asset instanceof Item) {
            if(asset instanceof File){
                if (includeFiles){
                    list.add(asset);
                }
            }else{
                list.add(asset);
            }
        } else if (!includeOnlyItems && asset != null) {
            list.add(asset);
        }

        for(Relation r : asset.getRelations()){
            walkAssetTree(r.getTargetAsset(), list, includeFiles, includeOnlyItems);
        }
    }

    /**
     * returns a list of File-type assets which are directly associate to this asset. 
     * @return
     */
    public List<File> getDirectDescendantFiles() {
        List<File> list = new ArrayList<File>();
        getAllFilesRecursively(this, list, true);
        return list;
    }

    /**
     * returns a list of File-type assets which are associated to this asset or any of its descendant asset. 
     * @return
     */
    public List<File> getAllDescendantFiles() {
        List<File> list = new ArrayList<File>();
        getAllFilesRecursively(this, list, false);
        return list;
    }

    /**
     * With onlyFilesInThisAsset, only File targets are followed, so the result is this asset (if
     * it is a File), its File targets, and Files below those Files.
     */
    private void getAllFilesRecursively(Asset asset, List<File> list, boolean onlyFilesInThisAsset){
        asset = new AssetUtil().unWrap(asset);
        if(asset instanceof File){
            list.add((File)asset);
        }
        if(asset.getRelations() != null){
            for(Relation r : asset.getRelations()){
                Asset targetAsset = r.getTargetAsset();

                if(onlyFilesInThisAsset && !(targetAsset instanceof File))
                    continue;

                getAllFilesRecursively(targetAsset, list, onlyFilesInThisAsset);		
            }
        }
    }

    @Override
    public String toString() {

        // Example: "[42 v3.2 (Movie)] copied from [7 v1], 2 relation(s)", then a lineage line,
        // then one tab-indented line per field.
        String EOL = System.getProperty("line.separator");

        StringBuilder sb = new StringBuilder();

        sb.append("[").append(id).append(" v").append(this.getVersion());
        sb.append(" (" + this.getAssetType() + ")]");
        if (this.isCopy()) {
            sb.append(" copied from [").append(this.originalAssetID);
            sb.append(" v" + this.originalRevisionNumber + "]");
        }

        if (this.relations != null) {
            sb.append(", ").append(this.relations.size()).append(" relation(s)");
        }
        
        sb.append(EOL);
        sb.append("lineage: " + this.getPath());
        sb.append(EOL);

        for (Field field : this.fields) {
            sb.append("\t").append(field).append(EOL);
        }
        return sb.toString();
    }

    /***
     * visitor to unWrap assets from the Group or Item.
     * @param visitor
     */
    public void accept(IAssetVisitor visitor) {
        visitor.unWrap(this);
    }

    /***
     * Whether the given class is the same as or a subtype of this asset's class
     * @param clazz
     * @return
     */
    public boolean isInstance(Class<?> clazz) {
        return this.getClass().isAssignableFrom(clazz);
    }

    /**
     * The tree is rebuilt from the current fields on every call, replacing any tree set by
     * setFieldTree.
     */
    public FieldTree getFieldTree() {
        this.fieldTree = new FieldTree();
        this.populateFieldTree(fieldTree, this.fields);
        return (fieldTree);
    }

    public void setFieldTree(FieldTree fieldTree) {
        this.fieldTree = fieldTree;
        /*
         * UPDATE THE FIELDS WITH THE NEWLY CREATED FIELDTREE
         */
        List<Field> fields = this.buildFieldListFromTree(fieldTree);
        this.setFields(fields);
        return;
    }

    /***
     * 
     * @param fieldTree
     * @param fields
     */
    private void populateFieldTree(FieldTree fieldTree, List<Field> fields) {
        // Each field is walked part by part from its xpath, creating nodes keyed by name and
        // index. Part 0 is the empty string before the leading "/", so part i reads indices[i -
        // 1]. This lines up with updateFieldIndices only while attribute steps come last, since
        // attributes take no index. Example: "/A/B" with indices [1, 2] and "/A/@c" give root ->
        // A(1) -> B(2) holding the first field, and A(1) -> c(1) marked as attribute holding the
        // second.
        for (Field f : fields) {
            String xpath = f.getTtvXPath();
            String[] xpathParts = xpath.split(_XPATH_SPLIT);

            FieldTreeNode rootNode = fieldTree.getRootElement();
            FieldTreeNode parentNode = rootNode;
            for (int i = 0; i < xpathParts.length; i++) {
                String xpathPart = xpathParts[i];
                if (xpathPart.equals("") || xpathPart.equals(_TNS_FIELDS)) {
                    continue;
                }

                xpathPart = xpathPart.replace(_TNS, ""); // removes reference to namespace

                boolean isAttribute = false;

                // A part containing CustomField keeps any "@" it has and takes its index from the
                // field's indices like an element.
                if (xpathPart.contains(_CUSTOMFIELD)) {
                    // custom field parts are never treated as attributes
                } else if (xpathPart.contains(_ATTRIBUTE)) {
                    isAttribute = true;
                    xpathPart = xpathPart.replace(_ATTRIBUTE, "");
                }

                Integer curIndex;
                if (isAttribute) {
                    curIndex = 1;
                } else {
                    curIndex = f.getIndices().get(i - 1);
                }
                // Nodes are matched on name and index together, so repeated elements with
                // different indices become separate siblings instead of being merged.
                FieldTreeNode node = parentNode.getNode(xpathPart, curIndex);
                if (node == null) {
                    node = new FieldTreeNode();
                    node.setName(xpathPart);
                    node.setCurrentIndex(curIndex);
                    parentNode.addChild(node);
                }
                // Only the last part gets the field and the attribute flag; intermediate nodes
                // stay without a field.
                if (i == (xpathParts.length - 1)) {
                    node.setField(f);
                    node.setAttribute(isAttribute);
                }

                parentNode = node;
            }
        }
        // sort the children at each level
        sortTreeNodes(fieldTree.getRootElement(), new FieldTreeNodeComparator());
    }

    /**
     * Performs a recursive sort on the given FieldTreeNode
     * @param fieldTreeNode the node to sort
     * @param comparator    the comparator to use in the sort
     */
    private void sortTreeNodes(FieldTreeNode fieldTreeNode, Comparator<FieldTreeNode> comparator) {
        Collections.sort(fieldTreeNode.getChildren(), comparator);
        for (FieldTreeNode child : fieldTreeNode.getChildren()) {
            sortTreeNodes(child, comparator);
        }
    }

    /***
     * Runs a breadth first traversal over the tree, then collects the fields
     * with a depth first traversal.
     * 
     * @param fieldTree
     * @return
     */
    private List<Field> buildFieldListFromTree(FieldTree fieldTree) {
        ConcurrentLinkedQueue<FieldTreeNode> queue = new ConcurrentLinkedQueue<FieldTreeNode>();

        fieldTree.breadthFirstTraversal(queue);

        List<Field> fields = fieldTree.depthFirstTraversal();

        return(fields);
    }

    public int getLatestRevisionNumber() {
        return this.latestRevisionNumber;
    }

    /**
     * Any call marks the number as updated, even with the same value. Only
     * setRevisionNumberUpdated clears the flag.
     */
    public void setLatestRevisionNumber(int latestRevisionNumber) {
        if (!this.isRevisionNumberUpdated) {
            this.setRevisionNumberUpdated(true);
        }
        this.latestRevisionNumber = latestRevisionNumber;
    }

    public boolean isRevisionNumberUpdated() {
        return this.isRevisionNumberUpdated;
    }

    public void setRevisionNumberUpdated(boolean isRevisionNumberUpdated) {
        this.isRevisionNumberUpdated = isRevisionNumberUpdated;
    }

    /**
     * @return the fieldRevisions
     */
    public List<FieldRevision> getFieldRevisions() {
        return fieldRevisions;
    }

    /**
     * @param fieldRevisions the fieldRevisions to set
     */
    public void setFieldRevisions(List<FieldRevision> fieldRevisions) {
        this.fieldRevisions = fieldRevisions;
    }

    /**
     * Anything that is not a Group is cast to Item, so a subclass that is neither throws
     * ClassCastException.
     */
    public String getAssetType() {
        String assetType;
        if (this instanceof Group) {
            Group g = (Group) this;
            assetType = g.getType();
        } 
        else {
            Item i = (Item) this;
            assetType = i.getType();
        }
        return assetType;
    }

    /**
     * @return external revision for the asset
     */
    public String getExternalRevision() {
        return externalRevision;
    }

    /**
     * @param externalRevision - the external revision for the Asset
     */
    public void setExternalRevision(String externalRevision) {
        this.externalRevision = externalRevision;
    }

    /**
     * @return the version of the Asset
     */
    public String getVersion() {
        return getVersion(getExternalRevision(), getLatestRevisionNumber());
    }

    /**
     * 
     * @param externalRevision
     * @param revisionNumber
     * @return
     */
    public static String getVersion(String externalRevision, int revisionNumber) {
        // Examples: (" 3 ", 2) gives "3.2"; (null, 5) and ("", 5) give "5".
        String version = (externalRevision != null)? externalRevision.trim(): "";
        if (version.length() != 0) {
            version += EXTERNAL_INTERNAL_REVISION_DELIMITER;
        }
        version += revisionNumber;
        return version;
    }

    /**
     * Splits at the last "." so external revisions may contain dots: "1.4.7" gives "1.4". Without
     * a delimiter the result is null.
     */
    public static String getExternalRevision(String version) {
        String externalRevision;
        int delimiterIndex = version.lastIndexOf(EXTERNAL_INTERNAL_REVISION_DELIMITER);
        if (delimiterIndex != -1) {
            externalRevision = version.substring(0, delimiterIndex);
        }
        else {
            externalRevision = null;
        }
        return externalRevision;
    }

    /**
     * "1.4.7" gives 7 and "5" gives 5. A non-numeric part, or a trailing "." as in "3.", throws
     * NumberFormatException.
     */
    public static int getInternalRevision(String version) {
        String revision;
        int delimiterIndex = version.lastIndexOf(EXTERNAL_INTERNAL_REVISION_DELIMITER);
        if (delimiterIndex != -1) {
            revision = version.substring(delimiterIndex + 1);
        }
        else {
            revision = version;
        }
        return Integer.parseInt(revision);
    }

    /**
     * Targets of every relation type are included, without unwrapping.
     */
    public List<Asset> getImmediateChildren() {
        List<Asset> immediateChildren = new ArrayList<Asset>();
        for(Relation r : this.relations) {
            immediateChildren.add(r.getTargetAsset());
        }
        return immediateChildren;
    }

    /**
     * Returns a Map of fieldRevisions: where the key is ttvXpath + fieldRevision.getIndices() and value is fieldRevision, the revisions related to this asset.
     *
     * @return map of fieldRevisions
     */
    public Map<String, FieldRevision> getFieldRevisionsMap() {

        // Built once on first call; a later setFieldRevisions does not clear it. Keys append the
        // indices' string form, e.g. "/A/B[1, 2]" for an ArrayList of 1 and 2.
        if (fieldRevisionsMap == null) {
            fieldRevisionsMap = new HashMap<String, FieldRevision>();
            constructIFieldMap(this.getFieldRevisions(), fieldRevisionsMap);
        }
        return fieldRevisionsMap;
    }

    public void setFieldRevisionsMap(Map<String, FieldRevision> fieldRevisionsMap) {
        this.fieldRevisionsMap = fieldRevisionsMap;
    }

    /**
     * Returns a Map of fields: where the key is ttvxPath + field.getIndices() and value is field, the fields related to this asset.
     *
     * @return map of fields
     */
    public Map<String, Field> getFieldsMap() {
        initFieldsMap();
        return fieldsMap;
    }

    /**
     * Returns a Map of fields: where the key is ttvxPath + field.getValue() and value is field, the fields related to this asset.
     *
     * @return map of fields
     */
    public Map<String, Field> getFieldsMapByPathValue() {
        initFieldsMap();
        return fieldsMapByPathValue;
    }

    private void initFieldsMap() {
        // Both maps are built together, only while both are null, and are not rebuilt when fields
        // are added or changed later.
        if (fieldsMap == null && fieldsMapByPathValue == null) { // lazy load
            fieldsMap = new HashMap<String, Field>();
            fieldsMapByPathValue = new HashMap<String, Field>();
            constructFieldMap(this.getFields(), fieldsMap, fieldsMapByPathValue);
        }
    }

    public void setFieldsMap(Map<String, Field> fieldsMap) {
        this.fieldsMap = fieldsMap;
    }

    /**
     * Extracts metadata from the given file and updates the asset with it.
     * The file-to-asset xpath mapping for the asset type is read through FileFieldMappingReader.
     * Each key is an xpath for the file which is mapped to an xpath for the asset.
     * 
     * @param file the file to extract metadata from
     * 
     * @throws MetadataException
     */
    public void updateWithFileMetadata(File file) throws MetadataException {

        // The mapping is looked up by the lower-cased asset type. Only the first file field per
        // xpath is read. Existing asset fields are overwritten through setValue and fire no change
        // event here.
        FileFieldMappingReader ffmr = FileFieldMappingReader.getInstance();
        Map<String, String> map = ffmr.getAssetFileFieldMap(this.getAssetType().toLowerCase());

        if (map != null) {
            for (String fileFieldXpath : map.keySet()) {
                String assetFieldXpath = map.get(fileFieldXpath);
                Field fileField = file.getFirstField(fileFieldXpath);
                if (fileField != null) {
                    Field assetField = this.getFirstField(assetFieldXpath);
                    if (assetField != null) {
                        assetField.setValue(fileField.getValue());
                    } else {
                        Field field = new Field(assetFieldXpath, fileField.getValue());
                        List<Integer> indices = new ArrayList<Integer>();

                        // attributes are treated differently to other fields
                        String slashes = assetFieldXpath.replaceAll("[^(/|@)]","");
                        slashes = slashes.replaceAll("/@", "");
                        for(int i = 0; i < slashes.length(); i++){
                            indices.add(1);
                        }
                        
                        field.setIndices(indices);
                        this.addField(field);
                    }
                }
            }
        }
    }

    /**
     * Construct a map of iFields: where the key is ttvxPath + iField.getIndices() and value is iField.
     *
     * @param iFields A List of iFields.  Use of wildcard to ensure any new fields implemented via the IField interface are dealt with uniformly 
     * @param iFieldsMap A map of fields to be returned from this method. 
     */
    protected <N extends IField> void constructIFieldMap(List<N> iFields, Map<String, N> iFieldsMap) {

        if (iFields == null) {
            return;
        }

        for (N iField : iFields) {
            iFieldsMap.put(iField.getTtvXPath() + iField.getIndices(), iField);
        }
    }

    /**
     * Construct two maps of fields: where the key is ttvxPath + iField.getIndices() (iFieldsMap) and ttvXPath + iField.getValue() (iFieldsMapByTTVXpath) and value is iField.
     * 
     * @param iFields A List of fields.
     * @param iFieldsMap A map of fields to be returned. 
     * @param iFieldsMapByTTVXpath the same map as iFieldsMap but using a different key.
     */
    protected <N extends IField> void constructFieldMap(List<N> iFields, Map<String, N> iFieldsMap, Map<String, N> iFieldsMapByTTVXpath) {
        // On duplicate keys the later field replaces the earlier one, whereas getFirstField
        // returns the earliest match.
        for (N iField : iFields) {
            iFieldsMap.put(iField.getTtvXPath() + iField.getIndices(), iField);
            iFieldsMapByTTVXpath.put(iField.getTtvXPath() + iField.getValue(), iField);
        }
    }


    /**
     * 
     * loads everything below 
     */
    public void loadCompleteTree() {

        // size() touches each collection so that any deferred loading happens now; the result is
        // discarded. Every relation is followed, not only ParentChildRelation.
        if (this.getFields()!=null)
            this.getFields().size();

        if (this.getAllDescendantAssetFields()!=null)
            this.getAllDescendantAssetFields().size();

        if (this.getAllDescendantAssets()!=null)
            this.getAllDescendantAssets().size();

        if (this.getFieldRevisions()!=null)
            this.getFieldRevisions().size();

        for(Relation r : this.getRelations()){
            r.getTargetAsset().loadCompleteTree();
        }
    }

    // getters and setters for attributes
    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public void setSpecKeyValuesHasChanged(boolean specKeyValuesHasChanged) {
        this.specKeyValuesHasChanged = specKeyValuesHasChanged;
    }

    public boolean getSpecKeyValuesHasChanged() {
        return specKeyValuesHasChanged;
    }

    public void setSpecHandlersForValidation(Set<ISpecHandler> specHandlersForValidation) {
        this.specHandlersForValidation = specHandlersForValidation;
    }

    public Set<ISpecHandler> getSpecHandlersForValidation() {
        return specHandlersForValidation;
    }

    public static void setPaths(Asset asset, String parentPath) {

        // The top asset's path is its type alone; every relation type is followed.
        String path = parentPath == null? asset.getAssetType(): parentPath + "/" + asset.getAssetType();
        asset.setPath(path);

        for (Relation r : asset.getRelations()) {
            setPaths(r.getTargetAsset(), path);
        }
    }

    /**
     * TTV xpaths are translated; otherwise the name is looked up in the alias map. An unknown
     * name, or one mapped to an empty alias, is returned unchanged.
     */
    private String checkAndGetEcmfXpath(String fldName) {
        String ecmfXPath = fldName;
        XPathTranslator x = new XPathTranslator();
        if (x.getType(fldName) ==  XPathTranslator.XPathType.TTV_XPATH) {
            ecmfXPath = x.translateTTVtoECMF(fldName);
        }
        else {
            Map<String, String> aliasMap = FieldAliasMappingReader.getInstance().getAliasMap();
            if (aliasMap != null) {
                String xpath = aliasMap.get(fldName);
                if (xpath != null && !xpath.isEmpty()) {
                    ecmfXPath = xpath;
                }
            }
        }
        return ecmfXPath;
    }

    public String getContentURI() {
        String contentURI = null;
        Field field = this.getField(FieldName.URL.toString());
        if (field != null) {
            contentURI = field.getValue();
        }
        return contentURI;
    }

    public String getContentFileName() {
        String contentURI = this.getContentURI();
        if (contentURI == null)
            return (null);
        String filePath = contentURI;
        try {
            filePath = (new URI(filePath)).getPath();
        }catch (Exception ignore){
            logger.error(ignore);
        }
        String fileName = filePath;
        try {
            fileName = (new java.io.File(filePath)).getName();
        }catch (Exception ignore){
            logger.error(ignore);
        }
        return(fileName);
    }

    /**
     * 
     *	matches xpath to fields TTVXpath, including fields nested below the xpath.
     *	
     * @param xpath
     * @return the list of corresponding fields, empty if none
     */
    public List<Field> getFields(String xpath) {
        // A field matches when its xpath equals the translated xpath or starts with it plus "/".
        // So "/A/B" matches "/A/B/C" and "/A/B/@c" but not "/A/BC".
        String ecmfXpath = checkAndGetEcmfXpath(xpath);

        List<Field> list = new ArrayList<Field>();

        for(Field f : this.getFields()){
            // match if the @f xpath is the same OR
            // if f lies below the xpath
            if(f.getTtvXPath().equals(ecmfXpath) || 
            f.getTtvXPath().startsWith(ecmfXpath + _XPATH_SPLIT)) {

                list.add(f);
            }
        }
        return(list);
    }


    /**
     * 
     *matches xpath to fields TTVXpath with all indices of 1. Fields with a matching xpath where an index is greater than 1 are skipped.
     *
     * @param xpath
     * @return null if no field
     * 		else the corresponding field
     */
    public Field getField(String xpath) {

        // Indices that are null are ignored. A field "/A/B" with indices [1, 2] is skipped, and an
        // empty index list counts as all ones.
        String ecmfXPath = this.checkAndGetEcmfXpath(xpath);

        for(Field field : this.fields) {
            if(!field.getTtvXPath().equals(ecmfXPath)) {
                continue;
            }
            if(this.isFieldWithFirstIndices(field)) {
                return(field);
            }
        }
        return(null);
    }

    private boolean isFieldWithFirstIndices(Field field) {
        List<Integer> indices = field.getIndices();
        Integer expectedIndex = new Integer(1);
        for(Integer index : indices) {
            if (index != null && !index.equals(expectedIndex)) {
                return(false);
            }
        }
        return(true);
    }

    /***
     * creates a copy of this asset, including its fields and child assets
     * @return
     */
    public abstract Asset fieldsClone();

    /***
     * copies the basic attributes, fields and children of this asset to the asset given
     * @param asset
     */
    protected void setBasics(Asset asset) {

        // set all basic fields
        asset.id = this.id;
        asset.displayId = this.displayId;
        asset.path = this.path;
        asset.originalAssetID = this.originalAssetID;
        asset.originalRevisionNumber = this.originalRevisionNumber;
        asset.originalRevisionChanged = this.originalRevisionChanged;
        asset.latestRevisionNumber = this.latestRevisionNumber;
        asset.isRevisionNumberUpdated = this.isRevisionNumberUpdated;
        asset.specKeyValuesHasChanged = this.specKeyValuesHasChanged;
        asset.specHandlersForValidation = this.specHandlersForValidation;
        asset.fieldRevisionsMap = this.fieldRevisionsMap;
        asset.state = this.state;
        asset.externalRevision = this.externalRevision;

        
        // The copy's root is still null here, so addField roots the cloned fields at the copy
        // itself. The copy's listener list is new and empty, so cloning fires no change events.
        for (Field field : this.fields){
        	asset.addField(field.clone());
        }
       
        asset.fieldRevisions = this.fieldRevisions;

        // initialize lists, populated below from the cloned children
        asset.allDescendantAssetFields = new ArrayList<Field>();
        asset.allDescendantAssets = new ArrayList<Asset>();

        // 1. get the relations
        for(Relation relation : this.relations){

            if(relation instanceof ParentChildRelation){
                
                // 2. check if its a parentChild and clone the targetAsset from it
                Asset target = relation.getTargetAsset().fieldsClone();
                // The child is attached only after it is fully cloned. addRelation then re-roots
                // the whole cloned subtree, and addChild overwrites the child's copied path with
                // this copy's path plus its type.
                asset.addChild(target);

                // Order per child: that child's own descendants first, then the child. The same
                // order is used for fields in the next statement.
                asset.getAllDescendantAssets().addAll(target.getAllDescendantAssets());
                asset.getAllDescendantAssets().add(target);
                
				asset.getAllDescendantAssetFields().addAll(
						target.getAllDescendantAssetFields());
				asset.getAllDescendantAssetFields().addAll(target.fields);
			}
        }
    }

    /**
     * Duplicates are allowed; unregister removes one occurrence per call. Only listeners on the
     * top asset receive field events.
     */
    public void registerListener(ChangeListener l) {
        listeners.add(l);
    }

    public void unregisterListener(ChangeListener l) {
        listeners.remove(l);
    }

    public ArrayList<ChangeListener> getRegisteredListeners() {
        return listeners;
    }

    private static final class FieldTreeNodeComparator implements Comparator<FieldTreeNode> {

        @Override
        public int compare(FieldTreeNode o1, FieldTreeNode o2) {
            // Ordered by name, then by index. Names compare by char value, so "Z" sorts before
            // "a".
            int compare = o1.getName().compareTo(o2.getName());
            if (compare == 0) {
                compare = o1.getCurrentIndex().compareTo(o2.getCurrentIndex());
            }
            return compare;
        }
    }

}
