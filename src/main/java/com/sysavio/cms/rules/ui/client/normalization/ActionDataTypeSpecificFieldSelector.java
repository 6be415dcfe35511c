package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.user.client.ui.UIObject;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldSelectorHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;

import java.util.HashMap;
import java.util.Map;

/**
 * The field selector of the right-hand field of a normalization action: only the fields of the
 * data type that the action takes. One selector a data type is kept until clearCache.
 */
public class ActionDataTypeSpecificFieldSelector {

	private static final Map<String, ActionDataTypeSpecificFieldSelector> CACHE = new HashMap<String, ActionDataTypeSpecificFieldSelector>();

	private final UIDataType dataType;

	private final FieldSelector selector;

	private ActionDataTypeSpecificFieldSelector(UIDataType dataType) {
		this.dataType = dataType;
		this.selector = FieldSelector.getTypedTree(CriteriaType.ACTION_RHS, UiCriteriaMode.EPISODE, dataType);
	}

	/**
	 * The selector of the fields of this data type.
	 */
	public static ActionDataTypeSpecificFieldSelector get(UIDataType dataType) {
		String key = dataType.getDataTypeName();
		ActionDataTypeSpecificFieldSelector selector = CACHE.get(key);
		if (selector == null) {
			selector = new ActionDataTypeSpecificFieldSelector(dataType);
			CACHE.put(key, selector);
		}
		return selector;
	}

	/**
	 * Forgets the selectors, so that the next ones follow a new specification.
	 */
	public static void clearCache() {
		CACHE.clear();
	}

	public UIDataType getDataType() {
		return dataType;
	}

	public void show(UIObject target, IFieldTreeObject current, FieldSelectorHandler handler) {
		selector.show(target, current, handler);
	}
}
