package com.sysavio.cms.portal.ui.title.client.criteria.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-hand side for a range of dates: the first and the last day.
 */
public class RHSDateRangeWidget extends RHSValueWidget {

    private final ValueDateBox from = new ValueDateBox();

    private final ValueDateBox to = new ValueDateBox();

    public RHSDateRangeWidget() {
        add(from);
        add(to);
    }

    /**
     * The first and the last day, in that order.
     */
    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        values.add(from.getValue());
        values.add(to.getValue());
        return values;
    }

    @Override
    public boolean validate() {
        boolean fromValid = from.validate();
        return to.validate() && fromValid;
    }

    /**
     * "first,last"; a value without a comma sets the first day only.
     */
    @Override
    public void setValues(String values) {
        String[] parts = values.split(",", 2);
        from.setValue(parts[0].trim());
        if (parts.length > 1) {
            to.setValue(parts[1].trim());
        }
    }
}
