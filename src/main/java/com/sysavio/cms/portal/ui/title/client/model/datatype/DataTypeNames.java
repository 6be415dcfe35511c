/*
 * Localized display labels for the six field data types, which each type's getDisplayName reads
 * through UIFieldDataType.NAMES.
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.gwt.i18n.client.Constants;

public interface DataTypeNames extends Constants 
{
		public String booleanName();
		public String integerName();
		public String floatName();
		public String dateName();
		public String timeName();
		public String stringName();
}
