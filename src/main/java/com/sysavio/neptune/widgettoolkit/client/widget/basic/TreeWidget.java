/*
 * Extends the library Tree, built either with its default images or with the given resources
 * bundle.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Tree;

/**
 * A tree of the console.
 */
public class TreeWidget extends Tree {

    public TreeWidget() {
        super();
    }

    public TreeWidget(Tree.Resources resources) {
        super(resources);
    }
}
