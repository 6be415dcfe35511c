package com.ericsson.cms.criteria;

/**
 * Where a predicate field is stored; stored and read back by enum name.
 */
public enum FieldType {
    /** A field of the title's metadata assets. */
    ASSET,
    /** A field of the title itself. */
    PMM_TITLE,
    /** A field of the title's licence. */
    LICENSE,
    /** A field of a site the title is distributed to. */
    SITE,
    /** A field of the metadata enhancement. */
    ENHANCEMENT,
    /** A field of the video insights. */
    INSIGHTS
}
