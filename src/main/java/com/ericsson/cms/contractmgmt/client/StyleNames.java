package com.ericsson.cms.contractmgmt.client;

/**
 * This is a list of unique strings, that are used to identify class names in CSS.
 *
 */
public interface StyleNames {
    /**
     * Each value has to equal a class name in the stylesheet, so renaming one here alone drops
     * that style.
     */
    public static final String EXPIRED_DATE_STYLE = "cell-Expired";

    public static final String NORMAL_TABL_CELL_STYLE = "table-data-text";
}
