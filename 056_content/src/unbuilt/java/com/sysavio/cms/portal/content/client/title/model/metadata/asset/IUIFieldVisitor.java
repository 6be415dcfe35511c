package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Visitor interface that allows operations to be performed on the different UIField object types
 * without requiring the types to contain code that specific to the visitor behavior itself.
 * This pattern enables code re-use around data structure traversal, separate from business logic.
 */
public interface IUIFieldVisitor extends IsSerializable {

    /**
     * One overload per concrete field type. A new field type needs its own overload here, and
     * every implementing visitor must handle it.
     */
    public void visit(UIComplexField field);
    public void visit(UIBooleanField field);
    public void visit(UIIntegerField field);
    public void visit(UIFloatField field);
    public void visit(UIDateField field);
    public void visit(UITimeField field);
    public void visit(UIStringField field);

}
