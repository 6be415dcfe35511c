package com.sysavio.neptune.widgettoolkit.client.widget.basic;



/**
 * A label that shows a display text and keeps the internal name it stands for.
 */
public class LabelWithHiddenNameWidget extends LabelWidget {

    private String internalText;

    public LabelWithHiddenNameWidget(String internalText, String text) {
        super(text);
        this.internalText = internalText;
    }

    public String getInternalText() {
        return internalText;
    }

    public void setInternalText(String internalText) {
        this.internalText = internalText;
    }
}
