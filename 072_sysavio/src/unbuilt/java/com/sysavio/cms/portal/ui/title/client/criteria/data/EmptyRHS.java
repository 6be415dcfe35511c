/*
 * A right-hand widget for conditions that take no value: it always validates and ignores any value
 * set.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

public class EmptyRHS extends SingleValueWidget {
    String value;
    
    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void setValue(String value) {
    }

}
