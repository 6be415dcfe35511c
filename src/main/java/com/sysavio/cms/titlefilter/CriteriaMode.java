package com.sysavio.cms.titlefilter;

/**
 * CriteriaMode determines which Title table is being searched
 */
public enum CriteriaMode {

    /**
     * The int values are set explicitly, so reordering the constants changes ordinal() but not
     * getIntValue().
     */
    MASTER(0), SERIES(1), SITE(2);

    /**
     * Integer flag which corresponds to the enum value
     */
    private final int intValue;

    private CriteriaMode(final int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }
}
