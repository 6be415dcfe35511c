package com.sysavio.cms.portal.ui.title.client.criteria.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-hand side holding a single value editor.
 */
public class SimpleRHSValueWidget extends RHSValueWidget {

    private final SingleValueWidget valueWidget;

    public SimpleRHSValueWidget(SingleValueWidget valueWidget) {
        this.valueWidget = valueWidget;
        add(valueWidget);
    }

    /**
     * The editor's value as the only entry; none while the editor has no value.
     */
    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<String>();
        String value = valueWidget.getValue();
        if (value != null) {
            values.add(value);
        }
        return values;
    }

    @Override
    public boolean validate() {
        return valueWidget.validate();
    }

    @Override
    public void setValues(String values) {
        valueWidget.setValue(values);
    }

    public SingleValueWidget getValueWidget() {
        return valueWidget;
    }
}
