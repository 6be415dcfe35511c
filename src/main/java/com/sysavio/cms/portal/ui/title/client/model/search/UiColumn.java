package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One column of a title search result: the field it shows (name, section and field type), its
 * label and data type, and how the console treats it (sortable, shown by default, selected).
 * Columns are matched by their internal name: "section#name" with the section in lower case, or
 * the bare name for a column without a section (the form TableColumnNameHelper gives).
 */
public class UiColumn implements IsSerializable
{
    public enum DataType implements IsSerializable
    {
        STRING, INTEGER, FLOAT, BOOLEAN, DATE, TIME
    }

    private static final String COLUMN_NAME_DELIMITER = "|";

    private String name;
    private String displayName;
    private String internalName;
    private String sectionName;
    private UIFieldType fieldType;
    private DataType dataType;
    private boolean sortable;
    private boolean rootMetadata;
    private boolean isMetadata;
    private boolean selectedByDefault;
    private boolean selected;
    private boolean quickInfoField;
    private boolean isMultiValued;

    public UiColumn()
    {
    }

    public UiColumn(String name, String displayName, boolean sortable, String sectionName, UIFieldType fieldType,
            boolean rootMetadata, DataType dataType, boolean selectedByDefault, boolean isMultiValued)
    {
        this.name = name;
        this.displayName = displayName;
        this.sortable = sortable;
        this.sectionName = sectionName;
        this.fieldType = fieldType;
        this.rootMetadata = rootMetadata;
        this.dataType = dataType;
        this.selectedByDefault = selectedByDefault;
        this.isMultiValued = isMultiValued;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * The internal name set on this column, else the one made of its section and name, as the
     * results table names its metadata columns (TableColumnNameHelper: SECTION|name).
     */
    public String getInternalName()
    {
        if (internalName != null)
        {
            return internalName;
        }
        if (sectionName == null || sectionName.length() == 0)
        {
            return name;
        }
        return sectionName + COLUMN_NAME_DELIMITER + name;
    }

    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }

    public String getSectionName()
    {
        return sectionName;
    }

    public void setSectionName(String sectionName)
    {
        this.sectionName = sectionName;
    }

    public UIFieldType getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(UIFieldType fieldType)
    {
        this.fieldType = fieldType;
    }

    public DataType getDataType()
    {
        return dataType;
    }

    public void setDataType(DataType dataType)
    {
        this.dataType = dataType;
    }

    public boolean isSortable()
    {
        return sortable;
    }

    public void setSortable(boolean sortable)
    {
        this.sortable = sortable;
    }

    public boolean isRootMetadata()
    {
        return rootMetadata;
    }

    public void setRootMetadata(boolean rootMetadata)
    {
        this.rootMetadata = rootMetadata;
    }

    public boolean isMetadata()
    {
        return isMetadata;
    }

    public void setIsMetadata(boolean isMetadata)
    {
        this.isMetadata = isMetadata;
    }

    public boolean isSelectedByDefault()
    {
        return selectedByDefault;
    }

    public void setSelectedByDefault(boolean selectedByDefault)
    {
        this.selectedByDefault = selectedByDefault;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isQuickInfoField()
    {
        return quickInfoField;
    }

    public void setQuickInfoField(boolean quickInfoField)
    {
        this.quickInfoField = quickInfoField;
    }

    public boolean isMultiValued()
    {
        return isMultiValued;
    }

    public void setIsMultiValued(boolean isMultiValued)
    {
        this.isMultiValued = isMultiValued;
    }

    /**
     * Two columns are equal when their internal names are.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof UiColumn))
        {
            return false;
        }
        String mine = getInternalName();
        String other = ((UiColumn) obj).getInternalName();
        return mine == null ? other == null : mine.equals(other);
    }

    @Override
    public int hashCode()
    {
        String internal = getInternalName();
        return internal == null ? 0 : internal.hashCode();
    }
}
