package com.sysavio.cms.portal.ui.title.client.model.search;

/**
 * Search key values used for title search.
 * <br/>
 */
public enum TitleSearchKey {

    /** Search the title id field for the specified value. */
    TITLE_ID("id"),
    /** Search the title is_active flag for the specified value. */
    TITLE_STATE("isActive"),
    /** Search the title status for the specified title status. */
    TITLE_STATUS("status");

    /** Search key value. */
    private String key;

    /**
     * Constructor.
     * 
     * @param key Key value.
     */
    TitleSearchKey(String key) {
        this.key = key;
    }

    /**
     * Returns the search key rather than the constant name, e.g. TITLE_STATE gives "isActive"; use
     * name() to get the constant name.
     */
    @Override
    public String toString() {
        return key;
    }
}
