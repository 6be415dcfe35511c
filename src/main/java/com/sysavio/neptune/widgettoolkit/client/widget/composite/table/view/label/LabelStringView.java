package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label;

/**
 * A cell that shows a text.
 */
public class LabelStringView extends LabelView<String> {

    public LabelStringView(String text) {
        super(text);
    }
}
