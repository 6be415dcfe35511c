/*
 * Names of the fixed search result columns (id, thumbnail, quick info and status), kept as
 * constants so every use shares one spelling.
 */
package com.sysavio.cms.portal.content.client.tab.search;

public class SearchSpecialColumns {
    public static final String ID_COLUMN = "id";
    public static final String THUMBNAIL_COLUMN = "thumbnail";
    public static final String QUICK_INFO_COLUMN = "quickInfo";
    public static final String STATUS = "status";
}
