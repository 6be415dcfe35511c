/*
 * Request parameter names in pairs: the bare name for reading a request parameter, and an "&name="
 * prefix for appending to a query string. toString returns the key, so the constants can be
 * appended straight into URLs.
 */
package com.sysavio.watchpoint.pmm.web.title;

public enum TitleRequest {
    START_PARAMETER("start"),
    START("&start="),
    PAGE_SIZE_PARAMETER("pageSize"),
    PAGE_SIZE("&pageSize="),
    SORT_COLUMN_PARAMETER("sortingColumnName"),
    SORT_COLUMN("&sortingColumnName="),
    SORT_ORDER_PARAMETER("sortingOrder"),
    SORT_ORDER("&sortingOrder="),
    VIEW("&view="),
    VIEW_PARAMETER("view"),
    TITLE_EXTERNAL_KEY_PARAMETER("titleExternalKey");

    /**
     * The text that toString returns; it is set once per constant and never changed.
     */
    private String key;

    private TitleRequest(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
