/*
 * Builds GWT tree items for picking fields, from static state, keeping each node only when it or a
 * descendant supports the given criteria type and mode. getTreeItems appends four sources in
 * order: specification fields, the contract subtree (only with ContractManager_View, in episode
 * mode and for other types than the two LHS ones), PMM title items, and a "Metadata Enhancement"
 * root of subscription profiles. Each setter replaces one source with its date and then calls
 * FieldSelector.clearCache. The clone methods copy a built tree, either whole or keeping only
 * descendants of the root's asset type, the latter optionally wrapping every user object in a
 * MatchedItemTreeObj.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionFields;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfile;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Builds GWT tree items for the fields that can be picked for a criteria type and mode. It works
 * from static state (the field tree of the specifications, the contract fields, the subscription
 * profiles, each with the date the server last changed it), which the setters must fill before a
 * tree is built.
 */
public class TreeCreator {
	/**
	 * Starts as an empty list, so getTreeItems before setSpec yields no specification items.
	 * setSpec may replace it with whatever the result holds, null included, which
	 * convertToTreeItems accepts.
	 */
	private static List<IFieldTreeObject> spec = new ArrayList<IFieldTreeObject>();
	private static Date specLastUpdateDate;
	private static LicenseTreeObject contractData;
	private static Date contractLastUpdateDate;
	private static Collection<UiSubscriptionProfile> subsProfiles;
	private static Date meLastUpdateDate;

	public static void setSpec(FieldProviderResults result) {
		spec = result.getMdmFields();
		specLastUpdateDate = result.getLastUpdateDate();
		// Each of the three setters ends with this call after replacing its data and date.
		FieldSelector.clearCache();
	}

	public static List<IFieldTreeObject> getSpec() {
		return spec;
	}

	/**
	 * The date of the field tree held, sent to the server so that it answers with a newer one
	 * only; null while none is held.
	 */
	public static Date getSpecLastUpdateDate() {
		return specLastUpdateDate;
	}
	
	public static void setContractData(LicenseTreeObject data, Date lastUpdateDate) {
		contractData = data;
		contractLastUpdateDate = lastUpdateDate;
		FieldSelector.clearCache();
	}
	
	public static LicenseTreeObject getContractData() {
		return contractData;
	}

	public static Date getContractLastUpdateDate() {
		return contractLastUpdateDate;
	}
	
	public static void setSubscriptionProfiles(Collection<UiSubscriptionProfile> subscriptionProfiles, Date lastUpdateDate) {
		subsProfiles = subscriptionProfiles;
		meLastUpdateDate = lastUpdateDate;
		FieldSelector.clearCache();
	}

	public static Date getMeLastUpdateDate() {
		return meLastUpdateDate;
	}

	/**
	 * The item of the node with the items of its children that are kept. A node is kept when it
	 * supports the criteria type or keeps children; otherwise null.
	 */
	public static TreeItem convertToTreeItem(IFieldTreeObject treeObj, CriteriaType critType, UiCriteriaMode critMode) {
		TreeItem item = new TreeItem(SafeHtmlUtils.fromString(treeObj.getSimpleDisplayName()));
		item.setTitle(treeObj.getExtendedDisplayName());
		item.setUserObject(treeObj);
		// Children are converted before the support check below, so a group node that itself
		// doesn't support the type survives when any descendant does. Example: a group with one
		// supported leaf is kept with one child; with none supported it yields null and the caller
		// drops it.
		for (IFieldTreeObject child : treeObj.getChildren()) {
			TreeItem childItem = convertToTreeItem(child, critType, critMode);
			if (childItem != null) {
				item.addItem(childItem);
			}
		}
		if (item.getChildCount() == 0 && !treeObj.supportsCriteriaType(critType, critMode)) {
			return null;
		}
		return item;
	}

	private static List<TreeItem> convertToTreeItems(Collection<? extends IFieldTreeObject> treeObjs, CriteriaType critType, UiCriteriaMode critMode) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		// A null collection gives an empty list rather than failing, which covers a null spec.
		if (treeObjs == null) {
			return items;
		}
		for (IFieldTreeObject treeObj : treeObjs) {
			TreeItem item = convertToTreeItem(treeObj, critType, critMode);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	public static List<TreeItem> getTreeItems(CriteriaType critType, UiCriteriaMode critMode) {
		List<TreeItem> items = convertToTreeItems(spec, critType, critMode);
		// All five conditions must hold; even then convertToTreeItem may return null when nothing
		// under the contract supports the type, so the null check follows.
		if(contractData != null && ClientAuthorizationManager.isAuthorized(new String[] { "ContractManager_View" }) && critMode.equals(UiCriteriaMode.EPISODE) && !critType.equals(CriteriaType.SEARCH_CONDITION_LHS) && !critType.equals(CriteriaType.RULE_CONDITION_LHS_LICRULE)) {
			TreeItem contract = convertToTreeItem(contractData, critType, critMode);
			if (contract != null) {
				items.add(contract);
			}
		}
		// PMM items always go after the spec and contract items, keeping the order of the returned
		// list stable.
		items.addAll(getPMMTitleItems(critType, critMode));
		if(ClientAuthorizationManager.isAuthorized(new String[] { "MetadataEnhancement_View" })) {
			TreeItem enhancement = getEnhancementTreeItems(critType, critMode);
			// The enhancement root is never null but may be empty; it is shown only when at least
			// one profile kept a field.
			if(enhancement.getChildCount() > 0) {
				items.add(enhancement);
			}
		}
		
		return items;
	}

	private static TreeItem getEnhancementTreeItems(CriteriaType critType,
			UiCriteriaMode critMode) {
		TreeItem metaDataEnhancementRoot = new TreeItem(SafeHtmlUtils.fromString("Metadata Enhancement"));
		// With no profiles set, the empty root is returned and getTreeItems leaves it out.
		if(subsProfiles == null) {
			return metaDataEnhancementRoot;
		}
		for(UiSubscriptionProfile sp : subsProfiles) {
			TreeItem spItem = new TreeItem(SafeHtmlUtils.fromString(sp.getSimpleDisplayName()));
			spItem.setUserObject(sp);
			for(UiSubscriptionFields field : sp.getSubscriptionFields()) {
				// Profile fields are filtered one level deep only; a field that fails the check is
				// skipped, and a profile left with no fields is dropped below.
				if(!field.supportsCriteriaType(critType, critMode)) 
					continue;
				
				TreeItem fieldItem = new TreeItem(SafeHtmlUtils.fromString(field.getSimpleDisplayName()));
				fieldItem.setUserObject(field);
				spItem.addItem(fieldItem);
			}
			if(spItem.getChildCount() > 0) {
				metaDataEnhancementRoot.addItem(spItem);
			}
		}
		return metaDataEnhancementRoot;
	}

	private static List<TreeItem> getPMMTitleItems(CriteriaType critType,
			UiCriteriaMode critMode) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		// The provider is asked for the objects of critMode, while support is checked with EPISODE
		// whatever critMode is.
		for(PMMTitleTreeObject treeObj : PMMFieldProvider.getPMMTreeObjects(critMode)) {
			if(treeObj.supportsCriteriaType(critType, UiCriteriaMode.EPISODE)) {
				TreeItem item = new TreeItem(SafeHtmlUtils.fromString(treeObj.getSimpleDisplayName()));
				item.setUserObject(treeObj);
				items.add(item);
			}
		}
		return items;
	}
	
	public static TreeItem clone(TreeItem item) {
		// The root is rebuilt from its text and user object; the overload below copies its
		// descendants, title included.
		TreeItem newOne = new TreeItem(SafeHtmlUtils.fromString(item.getText()));
		newOne.setUserObject(item.getUserObject());
		clone(newOne, item);
		return newOne;
	}
	
	private static void clone(TreeItem newOne, TreeItem oldOne) {
		// Walks the children by index, so the copy keeps the child order of the source tree.
		for(int i = 0; i < oldOne.getChildCount(); i++) {
			TreeItem oldChild = oldOne.getChild(i);
			// Every copied node is a new TreeItem, so the copy can be attached to another tree
			// while the source stays where it is.
			TreeItem newChild = new TreeItem();
			newChild.setText(oldChild.getText());
			newChild.setTitle(oldChild.getTitle());
			
			// shares the user object of the old item
			newChild.setUserObject(oldChild.getUserObject());
			newOne.addItem(newChild);
			if(oldChild.getChildCount() > 0) {
				clone(newChild, oldChild);
			}
		}
	}
	

	public static TreeItem cloneRootAssetType(TreeItem item) {
		TreeItem newOne = new TreeItem(SafeHtmlUtils.fromString(item.getText()));
		newOne.setUserObject(item.getUserObject());
		// The root's user object must be an IFieldTreeObject, since it is cast here; its asset
		// type becomes the filter for the whole copy.
		cloneRootAssetType(newOne, item, ((IFieldTreeObject) item.getUserObject()).getAssetType());
		return newOne;
	}
	
	private static void cloneRootAssetType(TreeItem newOne, TreeItem oldOne, String rootAssetType) {
		for(int i = 0; i < oldOne.getChildCount(); i++) {
			TreeItem oldChild = oldOne.getChild(i);
			// A child with another asset type is skipped together with its whole subtree, since
			// recursion happens only inside this branch; a matching grandchild under a
			// non-matching child is not copied.
			if(((IFieldTreeObject) oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				TreeItem newChild = new TreeItem();
				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				
				// shares the user object of the old item
				newChild.setUserObject(oldChild.getUserObject());
				newOne.addItem(newChild);
				if(oldChild.getChildCount() > 0) {
					cloneRootAssetType(newChild, oldChild, rootAssetType);
				}
			}
		}
	}
	
	public static TreeItem cloneMatchedItemRootAssetType(TreeItem item) {
		// The root's text comes from the full display name of its field object, not from the item
		// text as in the other clones.
		TreeItem newOne = new TreeItem(SafeHtmlUtils.fromString(((IFieldTreeObject) item.getUserObject()).getFullDisplayName()));
		// For the root, the field object and the root it is matched under are the same object.
		newOne.setUserObject(new MatchedItemTreeObj((IFieldTreeObject) item.getUserObject(), (IFieldTreeObject) item.getUserObject()));
		cloneMatchedItemRootAssetType(newOne, item, (IFieldTreeObject) item.getUserObject(), ((IFieldTreeObject) item.getUserObject()).getAssetType());
		return newOne;
	}
	
	private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root, String rootAssetType) {
		for(int i = 0; i < oldOne.getChildCount(); i++) {
			TreeItem oldChild = oldOne.getChild(i);
			if(((IFieldTreeObject) oldChild.getUserObject()).getAssetType().equals(rootAssetType)) {
				TreeItem newChild = new TreeItem();
				newChild.setText(oldChild.getText());
				newChild.setTitle(oldChild.getTitle());
				
				// Each kept descendant wraps its own field object with the root, so any selected
				// node carries the root it was found under.
				newChild.setUserObject(new MatchedItemTreeObj((IFieldTreeObject) oldChild.getUserObject(), root));
				newOne.addItem(newChild);
				if(oldChild.getChildCount() > 0) {
					cloneMatchedItemRootAssetType(newChild, oldChild, root, rootAssetType);
				}
			}
		}
	}
}
