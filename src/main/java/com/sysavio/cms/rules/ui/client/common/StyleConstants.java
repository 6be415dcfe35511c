/*
 * CSS class names marking a rule as reorderable or fixed in order.
 */
package com.sysavio.cms.rules.ui.client.common;

public class StyleConstants {

    public static final String REORDERABLE_RULE = "rule-order-editable";
    public static final String NONREORDERABLE_RULE = "rule-order-noneditable";
}
