package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Represents the type of a field.
 */
public enum UIFieldType implements IsSerializable {

    /** Regular asset field */
    ASSET, 
    /**
     * Each condition node records one of these for its left-hand field. UITitleFilterRHSFieldNode
     * also records one for its right-hand field.
     */
    PMM_TITLE, 
    SITE, 
    LICENSE, 
    ENHANCEMENT,
    INSIGHTS
    ;
}
