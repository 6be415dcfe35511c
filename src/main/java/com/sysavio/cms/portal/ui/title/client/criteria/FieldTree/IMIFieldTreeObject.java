/*
 * A field tree node that can also return the node above it.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

public interface IMIFieldTreeObject extends IFieldTreeObject {

    public IFieldTreeObject getParent();

}
