/*
 * A simple field definition for floating-point values: it reports a FloatDataType, keeps a mutable
 * list of suggested float options, and dispatches to the float visit overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIFloatOption;

import java.util.ArrayList;
import java.util.List;

public class UIFloatFieldDefinition extends UISimpleFieldDefinition {
	
	private List<UIFloatOption> suggestedValues = new ArrayList<UIFloatOption>();
	/**
	 * Created per instance when the object is built; with no setter it always stays the
	 * FloatDataType.
	 */
	private UIFieldDataType datatype = new FloatDataType();
	
	@Override
	public UIFieldDataType getDatatype() {
		return datatype;
	}

	@Override
	public List<UIFloatOption> getSuggestedValues() {
		return suggestedValues;
	}

	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}
}
