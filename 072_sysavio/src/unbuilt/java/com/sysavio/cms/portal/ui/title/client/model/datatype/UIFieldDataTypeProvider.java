package com.sysavio.cms.portal.ui.title.client.model.datatype;

import java.util.ArrayList;
import java.util.List;

/**
 * ***IF YOU ARE ADDING A NEW DATA TYPE, YOU SHOULD LOOK AT THE
 * IUIFIELDDATATYPEVISITOR CLASS. IT HAS BEEN IMPLEMENTED TO GIVE THE COMPILER 
 * SOME STRICTER RULES ON THE IMPLEMENTATION*** 
 */
public class UIFieldDataTypeProvider
{
	/**
	 * Returns a new list of fresh instances on each call, in fixed order: boolean, integer, float,
	 * date, time, string.
	 */
	public List<UIFieldDataType> getAll()
	{
		List<UIFieldDataType> dataTypes = new ArrayList<UIFieldDataType>();
		dataTypes.add(new BooleanDataType());
		dataTypes.add(new IntegerDataType());
		dataTypes.add(new FloatDataType());
		dataTypes.add(new DateDataType());
		dataTypes.add(new TimeDataType());
		dataTypes.add(new StringDataType());

		return dataTypes;
	}

}
