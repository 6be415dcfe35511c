/*
 * Visitor for asset definitions, with one overload each for group and item assets.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

public interface IUIAssetDefinitionVisitor {

	void visit(UIGroupAssetDefinition definition);

	void visit(UIItemAssetDefinition definition);
}
