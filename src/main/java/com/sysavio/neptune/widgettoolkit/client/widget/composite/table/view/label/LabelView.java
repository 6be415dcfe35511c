package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

/**
 * A cell that shows its value as text.
 */
public class LabelView<T> implements View<T> {

    private final T value;

    private LabelWidget label;

    private String styleName;

    public LabelView(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * @return the text of the value; empty for no value
     */
    protected String getText() {
        return (value == null) ? "" : value.toString();
    }

    public LabelWidget getWidget() {
        if (label == null) {
            label = new LabelWidget(getText());
        }
        return label;
    }

    /**
     * @return the style that the table gives the cell, null for its default
     */
    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public void release() {
        label = null;
    }
}
