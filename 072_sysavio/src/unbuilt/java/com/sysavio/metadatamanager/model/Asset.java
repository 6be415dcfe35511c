package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * This is the base class for the Asset tree.
 * 
 * Each asset has a list of Fields and Relations to other assets. An asset must
 * have either a single parent or be the root of the asset tree.
 * 
 */
public abstract class Asset {

	private static final Logger logger = Logger.getLogger(Asset.class);

	private static final String _CUSTOMFIELD = "CustomField";
	private static final String _XPATH_SPLIT = "/";
	private static final String _ATTRIBUTE = "@";
	private static final String _TNS = "tns:";
	private static final String _TNS_FIELDS = "tns:Fields";

	/**
	 * The unique id of this asset.
	 */
	private long id;

	/**
	 * The list of base fields associated with this asset.
	 */
	private List<Field> fields;

	/**
	 * The list of FieldRevisions associated with this asset.
	 */
	private List<FieldRevision> fieldRevisions;

	/**
	 * The list of Fields associated with all children of this asset.
	 */
	private List<Field> allDescendantAssetFields;

	/**
	 * A helper class for navigating xpaths. It allows lookup for a Field based
	 * on a full xpath.
	 */
	private FieldTree fieldTree;

	/**
	 * The latest revision number of this asset.
	 */
	private int latestRevisionNumber = 1;

	/**
	 * Indicates if the revision number has been updated.
	 */
	private boolean isRevisionNumberUpdated = false;
	
	/**
	 * The FieldRevisions mapped to a full xpath with indices.
	 */
	private Map<String, FieldRevision> fieldRevisionsMap;

	/**
	 * The Fields mapped to a full xpath with indices.
	 */
	private Map<String, Field> fieldsMap;

	/**
	 * The Fields mapped to a full xpath followed by the field value.
	 */
	private Map<String, Field> fieldsMapByPathValue;

	/**
	 * The list of relations from this asset to other assets.
	 */
	private List<Relation> relations;

	/**
	 * The State of this asset (ACTIVE or INACTIVE).
	 */
	private AssetState state;

	/**
	 * Null means this asset is the top of its tree; otherwise it holds the tree's top asset, not
	 * the immediate parent.
	 */
	private Asset root;

	private String externalRevision;
	
	/**
	 * Placed between the external and internal revision numbers by getVersion.
	 */
	public static String EXTERNAL_INTERNAL_REVISION_DELIMITER = ".";

	public Asset() {
		fields = new ArrayList<Field>();
		relations = new ArrayList<Relation>();
		state = AssetState.ACTIVE;
		root = null;
	}

	/**
	 * Access the unique id for this asset.
	 * 
	 * @return A unique id.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Set the asset unique id.
	 * 
	 * @param id
	 *            The unique id.
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Access the list of base fields associated with this asset.
	 * 
	 * @return The list of fields.
	 */
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * Set the list of fields for this asset.
	 * 
	 * @param fields
	 *            The list of fields.
	 */
	public void setFields(List<Field> fields) {
		// The argument must be a different list from getFields(), because that list is cleared
		// before the copy. Each field goes through addField so its parent and root are set.
		this.fields.clear();
		for (Field f : fields) {
			addField(f);
		}
	}

	/**
	 * Add a base field to this asset.
	 * 
	 * @param field
	 *            The field to add.
	 */
	public void addField(Field field) {
		Asset root = getRoot();
		// An asset with no root is the top of the tree, so its fields point to it.
		if (root == null) root = this;
		field.setParentAsset(this);
		field.setRoot(root);
		this.fields.add(field);
	}

	/**
	 * Add a field revision to this asset.
	 * 
	 * @param fieldRevision
	 *            The field revision to add.
	 * @param nextRevision
	 *            The revision that becomes the latest revision number.
	 */
	public void addFieldRevision(FieldRevision fieldRevision, NextRevision nextRevision) {
		Asset root = getRoot();
		if (root == null) root = this;
		fieldRevision.setParentAsset(this);
		fieldRevision.setRoot(root);
		if(this.fieldRevisions == null){
			this.fieldRevisions = new ArrayList<FieldRevision>();
		}
		this.fieldRevisions.add(fieldRevision);
		// Overwrites the latest revision number rather than keeping the larger one.
		this.setLatestRevisionNumber(nextRevision.getRevisionNumber());
	}
	
	/**
	 * Add a child relationship to this asset.
	 * 
	 * @param child
	 *            The child to add.
	 */
	public void addChild(Asset child) {
		logger.debug("added a new child to asset(" + this.getId() + ")");
		relations.add(new ParentChildRelation(this, child));
		// The child's root must be set before reRootFields, which copies it onto the child's
		// fields.
		if (root == null) {
			child.root = this;
		}
		else
			child.root = this.root;
		
		child.reRootFields();
	}
	
	/**
	 * Add a child relationship to this asset for supporting the nextRevision tag.
	 * Also copies the existing fields of the child to the fieldRevisions of the child.
	 * @param child - The child to add.
	 * @param nextRevision - The nextRevision object of the child.
	 * @param isChildNew - A boolean indicating if the child is new to the Asset Tree, and hence, the xml key or not.
	 */
	public void addChild(Asset child, NextRevision nextRevision, boolean isChildNew){
		relations.add(new ParentChildRelation(this, child, nextRevision));
		if (root == null) 
			child.root = this;
		else
			child.root = this.root;
		
		child.reRootFields();
		// This asset takes the child's next revision number as its own latest revision.
		this.setLatestRevisionNumber(nextRevision.getRevisionNumber());	
		
		//Put the child fields to revisions.
		if(isChildNew)
			AssetUtil.copyFieldsToFieldRevisions(child, nextRevision);	
	}

	/**
	 * Only ParentChildRelations owned by this asset are followed, so a relation pointing back up
	 * the tree does not cause upward recursion.
	 */
	private void reRootFields() {
		for (Field field : fields) {
			field.setRoot(root);
		}
		for (Relation relation : relations) {
			if (relation instanceof ParentChildRelation
					&& relation.getOwnerAsset().equals(this)) {
				Asset asset = relation.getTargetAsset();
				asset.reRootFields();
			}
		}
	}

	/**
	 * Access the state of this asset.
	 * 
	 * @return The asset state.
	 */
	public AssetState getState() {
		return state;
	}

	/**
	 * Determine if this asset is active.
	 * 
	 * @return true if the asset is active; false otherwise.
	 */
	public boolean isActive() {
		return state == AssetState.ACTIVE;
	}

	/**
	 * Set the Asset's state.
	 * 
	 * @param state
	 *            The state to set.
	 */
	public void setState(AssetState state) {
		this.state = state;
	}

	/**
	 * Set the Asset's state.
	 * 
	 * @param state
	 *            true implies active; false for inactive.
	 */
	public void setState(boolean state) {
		if (state) {
			setState(AssetState.ACTIVE);
		} else {
			setState(AssetState.INACTIVE);
		}
	}
	
	/**
	 * Access all field of the descendant assets of this asset.
	 * 
	 * @return The list of descendant fields.
	 */
	public List<Field> getAllDescendantAssetFields() {
		return allDescendantAssetFields;
	}

	/**
	 * Access the list of relations for this asset.
	 * 
	 * @return The list of relations.
	 */
	public List<Relation> getRelations() {
		return relations;
	}

	/**
	 * Set the list of relations for this asset.
	 * 
	 * @param relations
	 *            The list of relations.
	 */
	public void setRelations(List<Relation> relations) {
		this.relations = relations;
	}

	/**
	 * Return the root asset of this asset.
	 * @return The root asset
	 */
	public Asset getRoot() 
	{
		return root;
	}
	
	/**
	 * Return the Identifier object of this asset, populated with the id of this asset.
	 * @return The TTVId, encapsulating the Id object for this asset.
	 */
	public TTVId getTTVId() {
		TTVId ttvId = (TTVId)IdentifierFactory.getTTVIdentifier();
		ttvId.setId(id);
		return ttvId;
	}
	
	public void setTTVId(TTVId id) {
		this.id = id.getId();
	}

	/**
	 * Searches asset tree hierarchy for parent asset of the given asset parm.
	 * @param a 
	 * @return Parent Asset for given asset parm.
	 */
	public Asset getAssetsParent(Asset a) {
		// Depth-first search that matches by id rather than identity. Unsaved assets that share
		// the default id 0 cannot be told apart.
		for (Relation r : relations) {
			Asset targetAsset = r.getTargetAsset();
			if(targetAsset.getId() == a.getId()) {
				return this;
			}
			else {
				Asset asset = targetAsset.getAssetsParent(a);
				if (asset != null)
					return asset;
			}
		}
		return null;
	}

	/**
	 * Returns the first Field matching the xpath parm passed.
	 * @param xpath
	 * @return First field in the asset's Field list, otherwise null.
	 */
	public Field getFirstField(String xpath) {

		for (Field f : fields) {

			if (f.getTtvXPath().equals(xpath)) {
				return f;
			}
		}
		return null;
	}

	public List<Field> getAllFieldsForXpath(String assetType,
			String xpath) {

		ArrayList<Field> list = new ArrayList<Field>();
		List<Asset> assets = getAllAssetsOfType(assetType);

		for (Asset child : assets) {
			list.addAll(child.getFieldsForXpath(xpath));
			//@TODO Remove this from here.
		}

		return list;
	}

	/**
	 * Searches through each child assets tns tree for the given assetType
	 * asset.
	 * 
	 * @param assetType
	 * @return
	 */
	public List<Asset> getAllAssetsOfType(String assetType) {

		// Checks only the direct relation targets, then this asset itself, which is added last if
		// its type matches. Types are compared case-insensitively, and assets that are neither
		// Group nor Item never match.
		List<Asset> assets = getTargetAssets(assetType);

		AssetUtil a = new AssetUtil();
		Asset asset = a.unWrap(this);
		if (asset instanceof Group) {
			Group g = (Group) asset;
			String type = g.getType().toString();
			if (type.toLowerCase().equals(assetType.toLowerCase())) {
				assets.add(asset);
			}
		} else if (asset instanceof Item) {
			Item i = (Item) asset;
			String type = i.getType().toString();
			if (type.toLowerCase().equals(assetType.toLowerCase())) {
				assets.add(asset);
			}
		}
		return assets;
	}

	/**
	 * Returns a list of fields via xpath parm.
	 * 
	 * @param xpath
	 * @return ArrayList<Field> - matching xpath.
	 */
	private ArrayList<Field> getFieldsForXpath(String xpath) {

		ArrayList<Field> list = new ArrayList<Field>();
		for (Field f : getFields()) {

			// Prefix match: "/a/b" also matches "/a/bc" and "/a/b/c".
			if (f.getTtvXPath().startsWith(xpath)) {
				list.add(f);
			}
		}
		return list;
	}

	public List<FieldTree> getFieldTreeForXpath(String assetType, String xpath) {

		List<FieldTree> fieldTreeList = new ArrayList<FieldTree>();
		List<Asset> assets = this.getAllAssetsOfType(assetType);
		ArrayList<Field> fieldList = new ArrayList<Field>();
		for (Asset a : assets) {
			fieldList = a.getFieldsForXpath(xpath);
			if (fieldList != null && fieldList.size() > 0) {
				// Builds one tree per asset that has at least one matching field; assets with no
				// matching field add nothing.
				FieldTree tree = new FieldTree(xpath,1);
				this.populateFieldTree(tree, fieldList);
				fieldTreeList.add(tree);
			}

		}
		return fieldTreeList;
	}		


	/**
	 * Return asset from the relation list of ParentChildRelationship of this
	 * asset. Matches the id parm provided.
	 * 
	 * @param id
	 * @return
	 */
	public Asset getAsset(long id) {
		// Searches direct relations only and returns the first target with this id.
		for (Relation relation : getRelations()) {
			Asset a = relation.getTargetAsset();
			if (a.getId() == id) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Return asset based on a collection of Field Xpaths and values. Example -
	 * asset unique fieldXpaths, and each value, but together determine
	 * uniqueness to one asset. This can be used for Asset Guid lookups,
	 * external lookups on assets, such as finding the asset by an external
	 * ProgramCode field.
	 * 
	 * @param searchCriteria
	 *            field xPaths mapped to the values to match
	 * @return null if asset not found.
	 */
	public Asset getAsset(SearchCriteria searchCriteria) {

		Asset returnAsset = null;

		for (Relation relation : getRelations()) {
			Asset targetAsset = relation.getTargetAsset();
			// Returns the first direct child that meets every criterion. Empty criteria match the
			// first child.
			if (targetAsset.meetCriteria(searchCriteria)) {
				returnAsset = targetAsset;
				break;
			}

		}

		return returnAsset;
	}

	/**
	 * Helper method. Returns boolean after verifying if the criteria parm is
	 * matched in this asset.
	 * 
	 * @param searchCriteria
	 * @return
	 */
	protected boolean meetCriteria(SearchCriteria searchCriteria) {

		// With no criteria, the loop never runs and the asset matches.
		boolean result = true;

		for (Map.Entry<String, String> criteriaEntry : searchCriteria
				.entrySet()) {
			// The key is the xpath followed directly by the value, e.g. "/a/b" with "42" gives
			// "/a/b42".
			if (!this.getFieldsMapByPathValue().containsKey(
					criteriaEntry.getKey() + criteriaEntry.getValue())) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns a list of the assets of the type parameter passed, that are in
	 * the current asset's relation list.
	 * 
	 * @param targetAssetType
	 * @return
	 */
	public List<Asset> getTargetAssets(String targetAssetType) {

		ArrayList<Asset> targetAssetList = new ArrayList<Asset>();
		Asset ta = null;

		for (Relation relation : getRelations()) {
			AssetUtil a = new AssetUtil();
			ta = a.unWrap(relation.getTargetAsset());
			if (ta instanceof Item) {
				Item item = (Item) ta;
				String type = item.getType().toString();
				if (type.toLowerCase().equals(targetAssetType.toLowerCase())) {
					targetAssetList.add(ta);
				}
			} else if (ta instanceof Group) {
				Group i = (Group) ta;
				String type = i.getType().toString();
				if (type.toLowerCase().equals(targetAssetType.toLowerCase())) {
					targetAssetList.add(ta);
				}
			}
		}
		return targetAssetList;
	}

	/**
	 * Based on the generic type, returns a list of the assets that are in the
	 * current asset's relation list.
	 * 
	 * @param clazz
	 * @return
	 */
	public <T extends Asset> List<T> getChildrenOfType(Class<T> clazz) {

		Asset ta = null;
		List<T> list = new ArrayList<T>();
		for (Relation relation : getRelations()) {
			ta = new AssetUtil().unWrap(relation.getTargetAsset());
			// Also matches subclasses of clazz. The check runs on the unwrapped target.
			if (clazz.isAssignableFrom(ta.getClass())) {
				list.add(clazz.cast(ta));
			}
		}
		return list;
	}

	/**
	 * Gets all descendant items, either including the Files, or not.
	 * 
	 * @param includeFiles
	 * @return
	 */
	public List<Asset> getAllDescendantItems(boolean includeFiles) {

		List<Asset> list = new ArrayList<Asset>();
		this.walkAssetTree(this, list, includeFiles);
		return list;
	}

	private void walkAssetTree(Asset asset, List<Asset> list, boolean includeFiles) {

		Asset a = new AssetUtil().unWrap(asset);

		// Items are collected, and Files only when includeFiles is set. Groups are skipped but
		// their descendants are still walked. The starting asset is included when it is an Item.
		if (a instanceof Item) {
			if (a instanceof File) {
				if (includeFiles)
					list.add(a);
			} else {
				list.add(a);
			}
		}
		for (Relation r : a.getRelations()) {
			walkAssetTree(r.getTargetAsset(), list, includeFiles);
		}
	}

	/**
	 * Walks the assetTree to get files directly associated with this specific
	 * asset.
	 * 
	 * @return
	 */
	public List<File> getDirectDescendantFiles() {

		List<File> list = new ArrayList<File>();
		this.getAllFilesRecursively(this, list, true);

		return list;
	}

	/**
	 * Walks the assetTree to get all files for the asset. This will include
	 * files belonging to child assets of the asset.
	 * 
	 * @return
	 */
	public List<File> getAllDescendantFiles() {

		List<File> list = new ArrayList<File>();
		this.getAllFilesRecursively(this, list, false);

		return list;
	}

	/**
	 * Walks sub tree under each child asset to find Files associated to the
	 * parent asset or child assets, depending on the boolean Parm passed.
	 * 
	 * @param asset
	 * @param list
	 * @param onlyFilesInThisAsset
	 */
	private void getAllFilesRecursively(Asset asset, List<File> list,
			boolean onlyFilesInThisAsset) {

		Asset a = new AssetUtil().unWrap(asset);

		// The starting asset itself is included when it is a File.
		if (a instanceof File) {
			list.add((File) a);
		}

		if (a.getRelations() != null) {
			for (Relation r : a.getRelations()) {
				Asset targetAsset = r.getTargetAsset();
				if (onlyFilesInThisAsset) {
					// In this mode recursion follows only File targets, so files under non-File
					// children are not reached. The check is made on the target before unWrap.
					if (!(targetAsset instanceof File))
						continue;
				}
				getAllFilesRecursively(targetAsset, list, onlyFilesInThisAsset);
			}
		}
	}

	/**
	 * For printing this asset. This will not print the relations.
	 */
	@Override
	public String toString() {

		final String EOL = System.getProperty("line.separator");

		StringBuilder builder = new StringBuilder();
		builder.append("[" + id + "]");
		if (relations != null) {
			builder.append(", ").append(relations.size()).append(" relation(s)");
		}
		builder.append(EOL);

		for (Field field : fields) {
			builder.append("\t").append(field).append(EOL);
		}

		return builder.toString();
	}

	/**
	 * This is the implementation of the accept visitor pattern.
	 * @param visitor
	 */
	public void accept(IAssetVisitor visitor) {

		visitor.unWrap(this);
	}

	/**
	 * Checks whether the given class is this asset's class or a subclass of it.
	 * @param clazz
	 * @return
	 */
	public boolean isInstance(Class clazz) {

		if (this.getClass().isAssignableFrom(clazz)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the fieldTree
	 */
	public FieldTree getFieldTree() {
		// Rebuilt on every call, replacing the stored tree, so changes to fields are reflected.
		this.fieldTree = new FieldTree();
		populateFieldTree(this.fieldTree, this.fields);
		return fieldTree;
	}
	
	/**
	 * Sets the fieldtree into the Fieldlist and sets it <br/>
	 * NOTE: The fieldlist from the asset will be overwritten <br/>
	 * @param fieldTree the fieldTree to set
	 */
	public void setFieldTree(FieldTree fieldTree) {
		this.fieldTree = fieldTree;
		List<Field> fields = buildFieldListFromTree(fieldTree);
		// The fields are replaced by the tree's depth-first order.
		this.setFields(fields);
	}
		
	private void populateFieldTree(FieldTree fieldTree, List<Field> fields) {
		for (Field f : fields) {
			String xpath = f.getTtvXPath();
			// An xpath is expected to start with "/". For "/tns:Fields/tns:Title", the parts are
			// "", "tns:Fields" and "tns:Title". Title sits at i = 2 and reads indices[1], so the
			// indices are offset by one from the parts.
			String[] xpathParts = xpath.split(_XPATH_SPLIT);
			// At first there is no node to connect to
			FieldTreeNode node = null;
			// At first the next child for our parent is the root
			FieldTreeNode parentNode = null;
			FieldTreeNode rootNode = fieldTree.getRootElement();
			parentNode = rootNode;
			for (int i = 0; i < xpathParts.length; i++) {
				String xpathPart = xpathParts[i];

				// ignore empty tokens or else, double slash exceptions.
				// also ignore the tns:Fields part
				if(xpathPart.equals("") || xpathPart.equals(_TNS_FIELDS)){
					continue;
				}
				//Get rid of any tns: tokens in the path
				xpathPart = xpathPart.replace(_TNS,"");

				boolean isAttribute = false;
				// "@" is stripped only from parts that do not contain CustomField. Attribute nodes
				// always get index 1.
				if (!xpathPart.contains(_CUSTOMFIELD)) {
					if (xpathPart.contains(_ATTRIBUTE)) {
						isAttribute = true;
						// handle the attribute
						xpathPart = xpathPart.replace(_ATTRIBUTE, "");
					}
				}
				Integer curIndex = 0;
				if (isAttribute)
					curIndex = 1;
				else
					curIndex = (Integer) f.getIndices().get(i - 1);

				// Reuses an existing node with the same name and index, so fields that share a
				// path prefix share ancestor nodes.
				node = parentNode.getNode(xpathPart, curIndex);
				if (node == null) {
					node = new FieldTreeNode();
					node.setName(xpathPart);
					node.setCurrentIndex(curIndex);
					parentNode.addChild(node);
				}
				//is this the last entry
				// then populate the node
				if (i == (xpathParts.length - 1)) {
					node.setField(f);
					node.setAttribute(isAttribute);
				}
				parentNode = node;
			}
		}
		//Sort the tree nodes recursively
		sortTreeNodes(fieldTree.getRootElement(),new FieldTreeNodeComparator());
	}
	
	private void sortTreeNodes(FieldTreeNode fieldTreeNode,Comparator<FieldTreeNode> comparator){
		
			// Siblings are ordered by name, then index (see FieldTreeNodeComparator).
			Collections.sort(fieldTreeNode.getChildren(),comparator);

			for(FieldTreeNode child: fieldTreeNode.getChildren()){
				sortTreeNodes(child,comparator);
			}
	}
	
	
	/**
	 * Builds the field list from the tree using a depth first traversal.
	 * This field list will be inserted into the fields of the asset
	 */
	private List<Field> buildFieldListFromTree(FieldTree fieldTree){
		ConcurrentLinkedQueue<FieldTreeNode> queue = new ConcurrentLinkedQueue<FieldTreeNode>();
		fieldTree.breadthFirstTraversal(queue);
		List<Field> fields = fieldTree.depthFirstTraversal();
		return fields;
	}
	/**
	 * @return the latestRevisionNumber
	 */
	public int getLatestRevisionNumber() {
		return latestRevisionNumber;
	}

	/**
	 * @param latestRevisionNumber
	 *            the revisionNumber to set
	 */
	public void setLatestRevisionNumber(int latestRevisionNumber) {
		// Any call, even with the current value, marks the revision number as updated; only
		// setRevisionNumberUpdated clears the flag.
		if(this.isRevisionNumberUpdated == false)
			this.setRevisionNumberUpdated(true);
		this.latestRevisionNumber = latestRevisionNumber;
	}

	/**
	 * @return the isRevisionNumberUpdated
	 */
	public boolean isRevisionNumberUpdated() {
		return isRevisionNumberUpdated;
	}

	/**
	 * @param isRevisionNumberUpdated the isRevisionNumberUpdated to set
	 */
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
	 * Every asset that is not a Group is cast to Item, so a subclass that is neither throws
	 * ClassCastException. Unlike the tree walks, no unWrap is done here.
	 */
	public String getAssetType() {
		String assetType = "";
		if (this instanceof Group) {
			Group g = (Group)this;
			assetType = g.getType();
		} else {
			Item i = (Item) this;
			assetType = i.getType();
		}	
		
		return assetType;
	}
	
	/**
	 * @return the externalRevision
	 */
	public String getExternalRevision() {
		return externalRevision;
	}

	/**
	 * @param externalRevision the externalRevision to set
	 */
	public void setExternalRevision(String externalRevision) {
		this.externalRevision = externalRevision;
	}
	
	/**
	 * Combines the external Revision and internal revision.
	 * The external revision is trimmed; EXTERNAL_INTERNAL_REVISION_DELIMITER
	 * separates the external and internal revision numbers.
	 * @return the version of the asset.
	 */
	public String getVersion() {
		String extRevision = "";
		if(this.getExternalRevision() != null)
			extRevision = this.getExternalRevision().trim();
		// Example: externalRevision " 2 " and latest revision 3 give "2.3"; a null
		// externalRevision gives ".3".
		return extRevision + EXTERNAL_INTERNAL_REVISION_DELIMITER + this.getLatestRevisionNumber();
	}

	public List<Asset> getImmediateChildren() {
		List<Asset> immediateChildren = new ArrayList<Asset>();
		for (Relation r : relations) {
			immediateChildren.add(r.getTargetAsset());
		}
		return immediateChildren;
	}
	
	public Map<String, FieldRevision> getFieldRevisionsMap() {
		// Built once on first access, from a fieldRevisions list that must be non-null then. Later
		// revisions are not added unless the map is reset through setFieldRevisionsMap.
		if(fieldRevisionsMap == null){
			fieldRevisionsMap = new HashMap<String, FieldRevision>();
			constructIFieldMap(getFieldRevisions(), fieldRevisionsMap);
		}
		return fieldRevisionsMap;
	}
	/**
	 * Sets the fieldRevisionsMap.
	 */
	public void setFieldRevisionsMap(
			Map<String, FieldRevision> fieldRevisionsMap) {
		this.fieldRevisionsMap = fieldRevisionsMap;
	}
	
	public Map<String, Field> getFieldsMap() {
		initFieldsMap();
		return fieldsMap;
	}
	
	public Map<String, Field> getFieldsMapByPathValue() {
		initFieldsMap();
		return fieldsMapByPathValue;
	}


	private void initFieldsMap() {
		// Both maps are built together and only while both are null. After setFieldsMap,
		// getFieldsMapByPathValue returns null until it is set some other way.
		if (fieldsMap == null && fieldsMapByPathValue == null) {
			fieldsMap = new HashMap<String, Field>();
			fieldsMapByPathValue = new HashMap<String, Field>();
			constructFieldMap(getFields(), fieldsMap, fieldsMapByPathValue);
		}
	}

	public void setFieldsMap(Map<String, Field> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}

	protected <N extends IField> void constructIFieldMap(
			List<N> iFields, Map<String, N> iFieldsMap) {
		
		for (N iField : iFields) {
			// The key is the xpath followed by the string form of its indices. Duplicate keys keep
			// the last field.
			iFieldsMap.put(iField.getTtvXPath() + iField.getIndices(), iField);
		}
	}
	
	protected <N extends IField> void constructFieldMap(
			List<N> iFields,
			Map<String, N> iFieldsMap,
			Map<String, N> iFieldsMapByTTVXpath) {
		
		for (N iField : iFields) {
			iFieldsMap.put(iField.getTtvXPath() + iField.getIndices(), iField);
			// Fields with the same xpath and value collapse to one entry, the last one.
			iFieldsMapByTTVXpath.put(iField.getTtvXPath() + iField.getValue(), iField);
		}
	}
	
	/*
	 * This method (hack) makes for the proxy tree to be made ready for the show, 
	 * by traversing through each nodes, sticking to good etiquette of being lazy by Hibernate.
	 * Needs to be used (avoided) only in certain situations.
	 */
	public void loadCompleteTree(){
		// Calling size() forces lazily loaded collections to load. Every relation is followed
		// recursively.
		if(this.getFields() != null)
			this.getFields().size();
		
		if(this.getAllDescendantAssetFields() != null)
			this.getAllDescendantAssetFields().size();
		
		if(this.getFieldRevisions() != null)
			this.getFieldRevisions().size();
		
		for(Relation r : this.getRelations()){
			r.getTargetAsset().loadCompleteTree();
		}
	}
	
	
	private final  static class FieldTreeNodeComparator implements Comparator<FieldTreeNode> {

		@Override
		public int compare(FieldTreeNode o1, FieldTreeNode o2) {
			// Name first, then index, so "Title" index 1 sorts before "Title" index 2, and both
			// sort after "Rating".
			int compare = o1.getName().compareTo(o2.getName());
			if(compare == 0){
				compare = o1.getCurrentIndex().compareTo(o2.getCurrentIndex());
			}
			return compare;
		}

	}
}
