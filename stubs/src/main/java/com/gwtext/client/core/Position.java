// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.core;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;

/**
 * Where the buttons of a panel go.
 */
public class Position {

    public static final Position LEFT = new Position(HasHorizontalAlignment.ALIGN_LEFT);

    public static final Position CENTER = new Position(HasHorizontalAlignment.ALIGN_CENTER);

    public static final Position RIGHT = new Position(HasHorizontalAlignment.ALIGN_RIGHT);

    private final HasHorizontalAlignment.HorizontalAlignmentConstant alignment;

    private Position(HasHorizontalAlignment.HorizontalAlignmentConstant alignment) {
        this.alignment = alignment;
    }

    public HasHorizontalAlignment.HorizontalAlignmentConstant getAlignment() {
        return alignment;
    }
}
