/*
 * Builds GWT tree items for choosing criteria fields from an asset specification, and copies such
 * trees. populateTree calls traverseAssets for each asset definition. That adds field items from
 * traverseFields, then recurses into the child assets of group assets, and finally PMM title items
 * are appended. A node survives only if it supports the criteria type or keeps at least one
 * descendant, so branches are pruned bottom-up. The clone methods copy nodes recursively and share
 * user objects by reference; the root-asset-type variants keep only children whose asset type
 * matches the root's.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.ui.TreeItem;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMTitleTreeObject;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIFieldDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIBooleanFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIDateFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFloatFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIIntegerFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UITimeFieldDefinition;

import java.util.ArrayList;
import java.util.List;

public class TreeCreator
	{

		/**
		 * Add in children
		 * @param fields
		 * @param critType
		 * @return the list of tree items
		 */
		private static List<TreeItem> traverseFields(List<UIFieldDefinition> fields, final CriteriaType critType)
			{
				// The anonymous visitor below appends into this list, so the result follows the
				// order of the input fields.
				final List<TreeItem> items = new ArrayList<TreeItem>();
				for (final UIFieldDefinition fieldDefn : fields)
					{
						// accept dispatches to the visit overload for the field's concrete type:
						// complex fields recurse, and all six simple kinds go through
						// visitSimpleDefinition.
						fieldDefn.accept(new IUIFieldDefinitionVisitor()
							{
								@Override
								public void visit(UIComplexFieldDefinition fieldDef)
									{
										AssetFieldTreeObject usrObj = new AssetFieldTreeObject(fieldDef);
										// Children are built first so that the keep decision below
										// can depend on whether any of them survived.
										List<TreeItem> children = traverseFields(fieldDef.getChildren(), critType);
										// A complex field is dropped when nothing below it
										// survived and it does not itself support critType. For
										// example, a complex field whose three leaves all fail
										// supportsCriteriaType produces no item, and if that was
										// its parent's only content the parent is dropped too.
										if (children.size() > 0 || usrObj.supportsCriteriaType(critType))
											{
												TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
												item.setUserObject(usrObj);
												for (TreeItem cItem : children)
													{
														item.addItem(cItem);
													}
												items.add(item);
											}
									}
								@Override
								public void visit(UIBooleanFieldDefinition fieldDefinition)
									{
										visitSimpleDefinition(fieldDefinition);
									}
								@Override
								public void visit(UIIntegerFieldDefinition fieldDefinition)
									{
										visitSimpleDefinition(fieldDefinition);
									}
								@Override
								public void visit(UIFloatFieldDefinition fieldDefinition)
									{
										visitSimpleDefinition(fieldDefinition);
									}
								@Override
								public void visit(UIDateFieldDefinition fieldDefinition)
									{
										visitSimpleDefinition(fieldDefinition);
									}
								@Override
								public void visit(UITimeFieldDefinition fieldDefinition)
									{
										visitSimpleDefinition(fieldDefinition);
									}
								@Override
								public void visit(UIStringFieldDefinition fieldDefinition)
									{
										visitSimpleDefinition(fieldDefinition);
									}

								// Leaf fields have no children, so support for critType alone
								// decides whether an item is created.
								private void visitSimpleDefinition(UISimpleFieldDefinition fieldDef)
									{
										AssetFieldTreeObject usrObj = new AssetFieldTreeObject(fieldDef);
										if (usrObj.supportsCriteriaType(critType))
											{
												TreeItem item = new TreeItem(usrObj.getSimpleDisplayName());
												item.setUserObject(usrObj);
												items.add(item);
											}
									}
							});
					}
				return items;
			}

		private static TreeItem traverseAssets(UIAssetDefinition assetDefn, CriteriaType critType)
			{
				// Only assets with a parent definition get supportsActions set to true.
				boolean supportsActions = assetDefn.getParentDefinition() != null;

				AssetTreeObject treeObject = new AssetTreeObject(assetDefn, supportsActions);

				TreeItem item = new TreeItem(treeObject.getSimpleDisplayName());
				item.setUserObject(treeObject);
				// Field items are added before any child asset items, so fields always appear
				// first under an asset node.
				List<TreeItem> children = traverseFields(assetDefn.getRootFieldDefinition().getChildren(), critType);
				for (TreeItem child : children)
					{
						item.addItem(child);
					}
				if (assetDefn instanceof UIGroupAssetDefinition)
					{
						assetDefn = (UIGroupAssetDefinition) assetDefn;
						// Group assets recurse into their child assets; a child that prunes itself
						// to null is skipped.
						for (UIAssetDefinition childAssetDef : ((UIGroupAssetDefinition) assetDefn).getChildren())
							{
								TreeItem childAsset = traverseAssets(childAssetDef, critType);
								if (childAsset != null)
									{
										item.addItem(childAsset);
									}
							}
					}
				// An asset with any surviving field or child-asset node is kept even if it does
				// not support critType itself.
				if (item.getChildCount() == 0 && !treeObject.supportsCriteriaType(critType))
					{
						item = null; // impossible node, no subnodes and not a criteria tree
					}

				return item;
			}

		/**
		 * create a full tree
		 */
		public static List<TreeItem> populateTree(UIAssetSpecification spec, CriteriaType critType)
			{
				List<TreeItem> items = new ArrayList<TreeItem>();
				for (UIAssetDefinition assetDefn : spec.getAssetDefinitions())
					{
						// A null result means the whole asset subtree was pruned for this criteria
						// type.
						TreeItem asset = traverseAssets(assetDefn, critType);
						if (asset != null)
							{
								items.add(asset);
							}
					}
				// PMM title items are flat leaves and always follow all asset nodes in the
				// returned list.
				items.addAll(getPMMTitleItems(critType));
				return items;
			}

		/**
		 * add PMM title data to tree
		 */
		private static List<TreeItem> getPMMTitleItems(CriteriaType critType)
			{
				List<TreeItem> items = new ArrayList<TreeItem>();
				// Each predefined PMM object is filtered on its own against critType.
				for (PMMTitleTreeObject treeObj : PMMTitleTreeObject.getPMMTreeObjects())
					{
						if (treeObj.supportsCriteriaType(critType))
							{
								TreeItem item = new TreeItem(treeObj.getSimpleDisplayName());
								item.setUserObject(treeObj);
								items.add(item);
							}
					}
				return items;
			}

		public static TreeItem clone(TreeItem item)
			{
				// Only the root's text and user object are copied; the user object is the same
				// instance, not a copy. Children below also get their title copied.
				TreeItem newOne = new TreeItem(item.getText());
				newOne.setUserObject(item.getUserObject());
				clone(newOne, item);
				return newOne;
			}

		private static void clone(TreeItem newOne, TreeItem oldOne)
			{
				// Depth-first copy that keeps child order; leaves skip the recursive call.
				for (int i = 0; i < oldOne.getChildCount(); i++)
					{
						TreeItem oldChild = oldOne.getChild(i);
						TreeItem newChild = new TreeItem();
						newChild.setText(oldChild.getText());
						newChild.setTitle(oldChild.getTitle());
						newChild.setUserObject(oldChild.getUserObject());
						newOne.addItem(newChild);

						if (oldChild.getChildCount() > 0)
							{
								clone(newChild, oldChild);
							}
					}
			}

		public static TreeItem cloneRootAssetType(TreeItem item)
			{
				TreeItem newOne = new TreeItem(item.getText());
				newOne.setUserObject(item.getUserObject());
				// The root's user object must implement IFieldTreeObject, or the cast throws
				// ClassCastException.
				cloneRootAssetType(newOne, item, ((IFieldTreeObject) item.getUserObject()).getAssetType());
				return newOne;
			}

		private static void cloneRootAssetType(TreeItem newOne, TreeItem oldOne, String rootAssetType)
			{
				for (int i = 0; i < oldOne.getChildCount(); i++)
					{
						TreeItem oldChild = oldOne.getChild(i);
						// A child whose asset type differs from the root's is dropped together
						// with its whole subtree, because recursion happens only inside this
						// branch. For example, under a root of type "A", a child of type "B" and
						// everything below it is omitted. Every child visited must carry an
						// IFieldTreeObject user object.
						if (((IFieldTreeObject) oldChild.getUserObject()).getAssetType().equals(rootAssetType))
							{
								TreeItem newChild = new TreeItem();
								newChild.setText(oldChild.getText());
								newChild.setTitle(oldChild.getTitle());
								newChild.setUserObject(oldChild.getUserObject());
								newOne.addItem(newChild);

								if (oldChild.getChildCount() > 0)
									{
										cloneRootAssetType(newChild, oldChild, rootAssetType);
									}
							}
					}
			}

		public static TreeItem cloneMatchedItemRootAssetType(TreeItem item)
			{
				// The root label uses the full display name rather than the item's text. The
				// root's wrapper pairs the root object with itself.
				TreeItem newOne = new TreeItem(((IFieldTreeObject) item.getUserObject()).getFullDisplayName());
				newOne.setUserObject(new MatchedItemTreeObj((IFieldTreeObject) item.getUserObject(),
						(IFieldTreeObject) item.getUserObject()));
				cloneMatchedItemRootAssetType(newOne, item, (IFieldTreeObject) item.getUserObject(),
						((IFieldTreeObject) item.getUserObject()).getAssetType());
				return newOne;
			}

		private static void cloneMatchedItemRootAssetType(TreeItem newOne, TreeItem oldOne, IFieldTreeObject root,
				String rootAssetType)
			{
				for (int i = 0; i < oldOne.getChildCount(); i++)
					{
						TreeItem oldChild = oldOne.getChild(i);
						if (((IFieldTreeObject) oldChild.getUserObject()).getAssetType().equals(rootAssetType))
							{
								TreeItem newChild = new TreeItem();
								newChild.setText(oldChild.getText());
								newChild.setTitle(oldChild.getTitle());
								// Each copied child gets a new MatchedItemTreeObj that pairs its
								// original object with the root object. The same asset-type filter
								// as cloneRootAssetType applies.
								newChild.setUserObject(new MatchedItemTreeObj((IFieldTreeObject) oldChild.getUserObject(),
										root));
								newOne.addItem(newChild);

								if (oldChild.getChildCount() > 0)
									{
										cloneMatchedItemRootAssetType(newChild, oldChild, root, rootAssetType);
									}
							}
					}
			}

	}
