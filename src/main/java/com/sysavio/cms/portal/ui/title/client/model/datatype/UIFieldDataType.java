/*
 * Base of the field data types. Each type names itself, gives a display label and accepts a
 * visitor, and all types share one static DataTypeNames instance.
 */
package com.sysavio.cms.portal.ui.title.client.model.datatype;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UIFieldDataType implements IsSerializable
{
	protected static final DataTypeNames NAMES = getDataTypeNames();
	private static final DataTypeNames getDataTypeNames()
	{
		DataTypeNames names = null;
		// GWT.create runs only on the client. Elsewhere NAMES stays null, and each getDisplayName
		// falls back to getName().
		if (GWT.isClient())
		{
			names = GWT.create(DataTypeNames.class);
		}
		return names;
	}
	
	public abstract String getName();
	public abstract String getDisplayName();

	public abstract void accept(IUIFieldDataTypeVisitor visitor);
}
