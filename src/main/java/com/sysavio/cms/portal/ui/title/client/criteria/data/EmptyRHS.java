/*
 * Stands in where no value is entered. validate always passes, setValue and setErrorState do
 * nothing, and getValue returns the value field, which setValue never assigns.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

public class EmptyRHS extends SingleValueWidget {

    String value;

    public EmptyRHS(){
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void setErrorState() {
    }
}
