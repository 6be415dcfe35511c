/*
 * Supplies a set of field tree objects, which NormalizationRule exposes as its variables.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.Set;

public interface IMatchedItemProvider {
	Set<IFieldTreeObject> getVariables();
}
