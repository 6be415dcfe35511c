package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Hyperlink;

/**
 * A link to a history token of the console, e.g. Workflow.Resources.Queue?id=5.
 */
public class HyperlinkWidget extends Hyperlink {

    public HyperlinkWidget() {
        super();
    }

    public HyperlinkWidget(String text, String targetHistoryToken) {
        super(text, targetHistoryToken);
    }

    public HyperlinkWidget(String text, boolean asHTML, String targetHistoryToken) {
        super(text, asHTML, targetHistoryToken);
    }
}
