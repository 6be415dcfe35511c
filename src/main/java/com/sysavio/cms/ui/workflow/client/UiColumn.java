/*
 * Serializable holder for the settings of one table column, passed through GWT RPC. Each property
 * is both a public field and reachable through a getter and a setter, so callers may use either.
 * The public no-argument constructor is needed for GWT to rebuild the object during
 * deserialization.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Column descriptor.
 */
public class UiColumn implements IsSerializable
{

	/**
	 * Constructor for a serializable object. It does nothing.
	 */
	public UiColumn()
	{
		// do nothing
	}

	/**
	 * Method name used to extract data from item in the row.
	 */
	public String methodName;
	
	/**
	 * Column size/width.
	 */
	public String width;
	
	/**
	 * No field has a default beyond Java's own, so strings start as null and booleans as false.
	 */
	public String columnName;
	
	public String parameter;
	
	public String sortingColumnName;
	
	public boolean isCheckBox;
	
	public boolean isUrl;
	
	public String url;
	
	public boolean isUrlProperty;
	
	public String urlProperty;
	
	public boolean isCollection;
	
	public String collection;
	
	public String sortingProperty;
	
	
	public String titleSection;
	
	
	public boolean isResource;
	
	public String permission;
	
	public boolean selectedByDefault;
	
	public boolean isMultiValued;

	public String getMethodName()
	{
		return methodName;
	}

	public void setMethodName(String methodName)
	{
		this.methodName = methodName;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public String getParameter()
	{
		return parameter;
	}

	public void setParameter(String parameter)
	{
		this.parameter = parameter;
	}

	public String getSortingColumnName()
	{
		return sortingColumnName;
	}

	public void setSortingColumnName(String sortingColumnName)
	{
		this.sortingColumnName = sortingColumnName;
	}

	/**
	 * Boolean accessors reuse the field name, so field isCheckBox pairs with isCheckBox() and
	 * setCheckBox.
	 */
	public boolean isCheckBox()
	{
		return isCheckBox;
	}

	public void setCheckBox(boolean isCheckBox)
	{
		this.isCheckBox = isCheckBox;
	}

	public boolean isUrl()
	{
		return isUrl;
	}

	/**
	 * setUrl is overloaded: this boolean form sets the isUrl flag, while setUrl(String) sets the
	 * url text, so the argument type decides which field changes.
	 */
	public void setUrl(boolean isUrl)
	{
		this.isUrl = isUrl;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public boolean isUrlProperty()
	{
		return isUrlProperty;
	}

	/**
	 * Same overload pattern as setUrl: the boolean form sets isUrlProperty and the String form
	 * sets urlProperty.
	 */
	public void setUrlProperty(boolean isUrlProperty)
	{
		this.isUrlProperty = isUrlProperty;
	}

	public String getUrlProperty()
	{
		return urlProperty;
	}

	public void setUrlProperty(String urlProperty)
	{
		this.urlProperty = urlProperty;
	}

	public boolean isCollection()
	{
		return isCollection;
	}

	/**
	 * The boolean overload sets isCollection, while setCollection(String) below sets the
	 * collection value.
	 */
	public void setCollection(boolean isCollection)
	{
		this.isCollection = isCollection;
	}

	public String getCollection()
	{
		return collection;
	}

	public void setCollection(String collection)
	{
		this.collection = collection;
	}

	public String getSortingProperty()
	{
		return sortingProperty;
	}

	public void setSortingProperty(String sortingProperty)
	{
		this.sortingProperty = sortingProperty;
	}

	public String getTitleSection()
	{
		return titleSection;
	}

	public void setTitleSection(String titleSection)
	{
		this.titleSection = titleSection;
	}

	public boolean isResource()
	{
		return isResource;
	}

	public void setResource(boolean isResource)
	{
		this.isResource = isResource;
	}

	public String getPermission()
	{
		return permission;
	}

	public void setPermission(String permission)
	{
		this.permission = permission;
	}

	public boolean isSelectedByDefault()
	{
		return selectedByDefault;
	}

	public void setSelectedByDefault(boolean selectedByDefault)
	{
		this.selectedByDefault = selectedByDefault;
	}

	public boolean isMultiValued()
	{
		return isMultiValued;
	}

	public void setMultiValued(boolean isMultiValued)
	{
		this.isMultiValued = isMultiValued;
	}
}
