/*
 * Extends the inherited operator lists by also offering EVALCHILDFIELDS on complex fields.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

public class RulesOperatorFull extends RulesOperatorLimited {
	public static BaseOperator lookup(String operator) {
		return BaseOperator.lookup(operator);
	}

	protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
		// The cast works only if the inherited builder returns a SoArrayList.
		SoArrayList result = (SoArrayList) super.complexDataType(obj);
		result.add(EVALCHILDFIELDS);
		return result;
	}
}
