package com.ericsson.cms.contractmgmt.client;

import com.google.gwt.cell.client.TextInputCell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

/**
 * Text input cell whose input takes at most a given number of characters (by default 50, the
 * length of a contact name).
 */
public class MaxLenTextInputCell extends TextInputCell {

    private static final int DEFAULT_MAX_LENGTH = 50;

    private final int maxLength;

    public MaxLenTextInputCell() {
        this(DEFAULT_MAX_LENGTH);
    }

    public MaxLenTextInputCell(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void render(Context context, String value, SafeHtmlBuilder sb) {
        // The value still being edited in the cell wins over the record's value.
        Object key = context.getKey();
        ViewData viewData = getViewData(key);
        if (viewData != null && viewData.getCurrentValue().equals(value)) {
            clearViewData(key);
            viewData = null;
        }
        String text = (viewData != null) ? viewData.getCurrentValue() : value;
        SafeHtml escaped = SafeHtmlUtils.fromString(text == null ? "" : text);
        sb.appendHtmlConstant("<input type=\"text\" value=\"" + escaped.asString() + "\" maxlength=\"" + maxLength
                + "\" tabindex=\"-1\"></input>");
    }
}
