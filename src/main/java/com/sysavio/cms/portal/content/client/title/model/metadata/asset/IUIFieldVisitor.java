/*
 * Declares one visit overload per field type. A field's accept calls visitor.visit(this), and Java
 * overload resolution picks the method for that field's class.
 */
package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Common interface to visit UIField
 */
public interface IUIFieldVisitor extends IsSerializable
{
    void visit(UIComplexField complexField);
    void visit(UIBooleanField booleanField);
    void visit(UIIntegerField integerField);
	void visit(UIFloatField doubleField);
	void visit(UIDateField dateField);
	void visit(UITimeField timeField);
	void visit(UIStringField stringField);
	void visit(UITimeCodeField timeCodeField);
}
