/*
 * Callback with one visit overload per field-definition kind.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

public interface IUIFieldDefinitionVisitor
{
	public void visit(UIComplexFieldDefinition fd);
	public void visit(UIBooleanFieldDefinition fd);
	public void visit(UIIntegerFieldDefinition fd);
	public void visit(UIFloatFieldDefinition fd);
	public void visit(UIDateFieldDefinition fd);
	public void visit(UITimeFieldDefinition fd);
	public void visit(UIStringFieldDefinition fd);
	/**
	 * Chosen at compile time when UITimeCodeFieldDefinition.accept calls visit(this).
	 */
	public void visit(UITimeCodeFieldDefinition fd);
}
