package com.sysavio.watchpoint.pmm.assetlist;

/**
 * Asset list properties that search criteria filter and sort on; toString gives the property name.
 */
public enum AssetListSearchKey
{
    ACTIVE("isActive"),
    NAME("name");

    private final String property;

    private AssetListSearchKey(String property)
    {
        this.property = property;
    }

    @Override
    public String toString()
    {
        return property;
    }
}
