package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

/**
 * Visitor over the concrete asset types.
 */
public interface IUIAssetVisitor {

	void visit(UIGroupAsset groupAsset);

	void visit(UIItemAsset itemAsset);
}
