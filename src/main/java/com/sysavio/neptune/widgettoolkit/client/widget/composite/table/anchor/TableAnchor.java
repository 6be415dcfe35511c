package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a table as the history anchor keeps it: the view shown and the tokens of its
 * features (page, sort, record).
 */
public class TableAnchor {

    private String viewName;

    private final Map<String, String> tokens = new LinkedHashMap<String, String>();

    public TableAnchor() {
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    /**
     * @return the live map of the tokens
     */
    public Map<String, String> getTokens() {
        return tokens;
    }
}
