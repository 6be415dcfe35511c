/*
 * Holds the target of one alias: a FieldType, a field path and, for ASSET fields only, the asset
 * type split out of that path. FieldAliases builds these from its data file.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.FieldType;

public class FieldAlias
{
    private FieldType fieldType;
    private String field;
    private String assetType;

    /**
     * For ASSET, a remainder such as movie/Fields/Name gives assetType movie and field
     * /Fields/Name, with /Fields/ kept. A path without /Fields/, or one shorter than the prefix,
     * throws StringIndexOutOfBoundsException, and a null fieldType throws NullPointerException.
     */
    public FieldAlias(FieldType fieldType, String field)
    {
        this.fieldType = fieldType;
        if (fieldType.equals(FieldType.ASSET))
        {
            // Drop the fixed 10-character prefix, then split the asset type from the part starting at /Fields/
            field = field.substring(10);
            int startOfFields = field.indexOf("/Fields/");
            setAssetType(field.substring(0, startOfFields));
            this.field = field.substring(startOfFields);
        }
        else
        {
            this.field = field;
        }
    }

    public FieldType getFieldType()
    {
        return fieldType;
    }

    public void setFieldType(FieldType fieldType)
    {
        this.fieldType = fieldType;
    }

    public String getField()
    {
        return field;
    }

    public void setField(String field)
    {
        this.field = field;
    }

    public String getAssetType()
    {
        return assetType;
    }

    public void setAssetType(String assetType)
    {
        this.assetType = assetType;
    }
}
