/*
 * Visitor over field definitions: a definition's accept calls the visit overload for its own type,
 * so a visitor handles each field kind separately.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

public interface IUIFieldDefinitionVisitor {

	void visit(UIComplexFieldDefinition definition);

	void visit(UIBooleanFieldDefinition definition);

	void visit(UIIntegerFieldDefinition definition);

	void visit(UIFloatFieldDefinition definition);

	void visit(UIDateFieldDefinition definition);
	
	void visit(UITimeFieldDefinition definition);

	void visit(UIStringFieldDefinition definition);
}
