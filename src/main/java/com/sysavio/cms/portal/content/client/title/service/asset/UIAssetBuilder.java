package com.sysavio.cms.portal.content.client.title.service.asset;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIItemAsset;
import com.sysavio.cms.portal.ui.title.client.model.specification.IUIAssetDefinitionVisitor;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIGroupAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIItemAssetDefinition;

/**
 * Class responsible for building assets from the provided asset definition.
 */
class UIAssetBuilder implements IUIAssetDefinitionVisitor {

	/**
	 * Scratch state for a single build. getBuiltAsset clears it on return, so one instance can run
	 * builds one after another but holds the result of only one build at a time.
	 */
	private transient UIAsset builtAsset = null;
	private transient boolean buildRequiredChildren = true;
	private transient boolean batchEdit = false;

	public UIAssetBuilder() {
	}

	/**
	 * Method used to build the asset for the provided definition. The resulting
	 * asset will also have all required child assets.
	 * 
	 * @param assetDefinition
	 * 	The definition used to build the asset.
	 * @return
	 * 	The newly created asset.
	 */
	public UIAsset build(UIAssetDefinition assetDefinition) {
		return build(assetDefinition, true);
	}

	/**
	 * Method used to build the asset for the provided definition.
	 * 
	 * @param assetDefinition
	 * 	The definition used to build the asset.
	 * @param buildChildren
	 * 	If set to true will build all required child assets.
	 * @return
	 * 	The newly created asset.
	 */
	public UIAsset build(UIAssetDefinition assetDefinition, boolean buildChildren) {
		return build(assetDefinition, buildChildren, batchEdit);
	}

	public UIAsset build(UIAssetDefinition assetDefinition, boolean buildChildren, boolean batchEdit) {
		this.batchEdit = batchEdit;
		// Read once, by visit(UIGroupAssetDefinition), before its children loop starts.
		buildRequiredChildren = buildChildren;
		assetDefinition.accept(this);
		return getBuiltAsset();
	}

	@Override
	public void visit(UIGroupAssetDefinition assetDefinition) {
		UIGroupAsset asset = new UIGroupAsset();
		asset.setAssetType(assetDefinition.getAssetType());

		// Each child goes through build(childDefinition), which passes true, so required
		// descendants are created at every depth once the top level asks for them.
		if (buildRequiredChildren) {
			for (UIAssetDefinition childDefinition : assetDefinition.getChildren()) {
				// A minimum count of zero or less adds no child. A count of 2 adds two separate
				// instances built from the same definition.
				int requiredCount = batchEdit ? childDefinition.getBatchMinimumCount() : childDefinition.getMinimumCount();
				for (int i = 0; i < requiredCount; i++) {
					UIAsset childAsset = build(childDefinition);
					asset.addChild(childAsset);
				}
			}
		}

		// Stored only after the children loop, because every nested build call overwrites
		// builtAsset and then clears it.
		builtAsset = asset;
	}

	@Override
	public void visit(UIItemAssetDefinition assetDefinition) {
		UIItemAsset asset = new UIItemAsset();
		asset.setAssetType(assetDefinition.getAssetType());
		builtAsset = asset;
	}

	/**
	 * Method used to get the built asset and reset the builder state.
	 * 
	 * @return
	 * 	The newly created asset hierarchy.
	 */
	private UIAsset getBuiltAsset() {
		// Resetting both fields returns the builder to its defaults, so each recursive child build
		// hands back its own asset.
		UIAsset asset = builtAsset;
		builtAsset = null;
		buildRequiredChildren = true;
		return asset;
	}

}
