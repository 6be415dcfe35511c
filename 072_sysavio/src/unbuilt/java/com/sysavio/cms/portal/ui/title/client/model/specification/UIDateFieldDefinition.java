/*
 * A simple field definition for dates: it reports a DateDataType, keeps mutable suggested date
 * options, carries an optional display format, and dispatches to the date visit overload.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIDateOption;

import java.util.ArrayList;
import java.util.List;

public class UIDateFieldDefinition extends UISimpleFieldDefinition {
	
        private List<UIDateOption> suggestedValues = new ArrayList<UIDateOption>();
	private UIFieldDataType datatype = new DateDataType();
	private String displayFormat;

	
	/**
	 * SimpleDateFormat-style pattern: four-digit year, month and day, a literal T, then 24-hour
	 * time to seconds with no zone; it is separate from displayFormat.
	 */
	public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	
	@Override
	public UIFieldDataType getDatatype() {
		return datatype;
	}

	@Override
	public List<UIDateOption> getSuggestedValues() {
		return suggestedValues;
	}


        public String getDisplayFormat() {
                return this.displayFormat;
        }

        public void setDisplayFormat(String format) {
                this.displayFormat = format;
        }


	@Override
	public void accept(IUIFieldDefinitionVisitor visitor) {
		visitor.visit(this);
	}
	
}
