/*
 * Lists the kinds of values the UI tells apart, from booleans to images.
 */
package com.sysavio.cms.portal.content.titlelist.client.model;

public enum UiDataType {

    BOOLEAN,
    INTEGER,
    FLOAT,
    STRING,
    DATE,
    TIME,
    IMAGE
}
