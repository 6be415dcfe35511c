/*
 * A simple field definition for boolean values: it reports a BooleanDataType, keeps a mutable list
 * of suggested boolean options, and dispatches to the boolean visit overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIBooleanOption;

import java.util.ArrayList;
import java.util.List;

public class UIBooleanFieldDefinition extends UISimpleFieldDefinition {
	
	private List<UIBooleanOption> suggestedValues = new ArrayList<UIBooleanOption>();
	private UIFieldDataType datatype = new BooleanDataType();
	
	@Override
	public UIFieldDataType getDatatype() {
		return datatype;
	}

	@Override
	public List<UIBooleanOption> getSuggestedValues() {
		// Returns the live list, so callers add suggestions by mutating it directly.
		return suggestedValues;
	}

	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}
}
