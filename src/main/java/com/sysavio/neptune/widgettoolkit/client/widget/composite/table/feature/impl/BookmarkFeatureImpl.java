/*
 * Turns a table anchor into history text and back through an AnchorTokenizer. When building, the
 * view name goes first under the view token, then the anchor's own tokens in their map's order.
 * When parsing, the view token is taken out of the parsed map before the rest is copied into a
 * fresh anchor, so the view never shows up among the tokens.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;

/**
 * Writes the table's anchor as tokens (the view under "view") and reads it back.
 */
public class BookmarkFeatureImpl implements BookmarkFeature {

    public static final String VIEW_TOKEN = "view";

    private final AnchorTokenizer tokenizer = new AnchorTokenizer();

    public BookmarkFeatureImpl() {
    }

    public String buildAnchor(TableAnchor anchor) {
        if (anchor == null) {
            return "";
        }
        Map<String, String> tokens = new java.util.LinkedHashMap<String, String>();
        if (anchor.getViewName() != null && anchor.getViewName().length() > 0) {
            tokens.put(VIEW_TOKEN, anchor.getViewName());
        }
        // Put after the view, so an anchor token itself named "view" overwrites the view name's
        // value while keeping its first place in the text.
        tokens.putAll(anchor.getTokens());
        return tokenizer.buildAnchor(tokens);
    }

    public TableAnchor parseAnchor(String anchorText) {
        TableAnchor anchor = new TableAnchor();
        Map<String, String> tokens = tokenizer.parseAnchor(anchorText);
        // A text with no view token, or with "view" and no "=", gives a null view name.
        anchor.setViewName(tokens.remove(VIEW_TOKEN));
        anchor.getTokens().putAll(tokens);
        return anchor;
    }
}
