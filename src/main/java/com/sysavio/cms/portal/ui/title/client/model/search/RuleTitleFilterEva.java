/*
 * Extends the base class's operator list for complex-type fields with EVALCHILDFIELDS; lookup by
 * name goes straight to the base class.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

public class RuleTitleFilterEva extends BaseOperator {

	public static BaseOperator lookup(String name) {
		return BaseOperator.lookup(name);
	}

	@Override
	protected List<BaseOperator> complexDataType(IFieldTreeObject source) {
		// The cast requires the inherited result to be an SoArrayList, and EVALCHILDFIELDS is
		// appended after the inherited operators.
		SoArrayList result = (SoArrayList) super.complexDataType(source);
		result.add(EVALCHILDFIELDS);
		return result;
	}
}
