/*
 * Builds the dashboard grid from the portlet factories and remembers every portlet it placed,
 * paired with the factory that made it, so the next build or a release can hand each one back.
 * getInstance first clears what the previous build placed. It then asks each factory for a
 * portlet, skips nulls, wraps each portlet in a captioned box and fills the cells row by row,
 * COLUMNS to a row. The shown and shownFactories lists stay parallel: the portlet at position i
 * came from the factory at position i, which clearPortal relies on.
 */
package com.sysavio.neptune.ui.framework.client.application;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;

/**
 * The dashboard of the console: the portlets of every component, two a row, each under its
 * title (else its display name).
 */
public class HomeWidgetFactory implements WidgetFactory {

    /**
     * Cells per row. Each cell gets 100 / COLUMNS percent of the width (integer division), so 2
     * gives 50%.
     */
    private static final int COLUMNS = 2;

    private final List<PortletFactory> portletFactories;

    /**
     * Portlets placed by the last getInstance, in the same order as shownFactories.
     */
    private final List<Portlet> shown = new ArrayList<Portlet>();

    private final List<PortletFactory> shownFactories = new ArrayList<PortletFactory>();

    public HomeWidgetFactory(List<PortletFactory> portletFactories) {
        this.portletFactories = portletFactories;
    }

    public Widget getInstance() {
        // Releasing first means a repeated call hands back the previous grid's portlets before
        // their factories are asked again.
        clearPortal();
        FlexTable grid = new FlexTable();
        grid.setStylePrimaryName("nwt-Dashboard");
        grid.setWidth("100%");
        // Counts only placed portlets, so a null portlet leaves no gap in the grid.
        int index = 0;
        for (PortletFactory factory : portletFactories) {
            final Portlet portlet = factory.getInstance();
            if (portlet == null) {
                continue;
            }
            VerticalPanel box = new VerticalPanel();
            box.setStylePrimaryName("nwt-Dashboard-portlet");
            box.setWidth("100%");
            final Label caption = new Label(caption(portlet));
            caption.setStylePrimaryName("nwt-Dashboard-portletTitle");
            // The caption is recomputed when the portlet runs its update command, so a later title
            // change shows in the label.
            portlet.setUpdateCommand(new Command() {
                public void execute() {
                    caption.setText(caption(portlet));
                }
            });
            box.add(caption);
            box.add(portlet);
            // Row is index / COLUMNS and column is index % COLUMNS; the fourth placed portlet
            // (index 3) lands at row 1, column 1.
            grid.setWidget(index / COLUMNS, index % COLUMNS, box);
            grid.getCellFormatter().setWidth(index / COLUMNS, index % COLUMNS, (100 / COLUMNS) + "%");
            grid.getCellFormatter().setVerticalAlignment(index / COLUMNS, index % COLUMNS,
                    com.google.gwt.user.client.ui.HasVerticalAlignment.ALIGN_TOP);
            shown.add(portlet);
            shownFactories.add(factory);
            index++;
        }
        // Nothing was placed, either because the list is empty or because every factory returned
        // null.
        if (index == 0) {
            grid.setWidget(0, 0, new Label("No portlets are available."));
        }
        return grid;
    }

    /**
     * @return the portlet's title, else its display name
     */
    private static String caption(Portlet portlet) {
        String title = portlet.getTitle();
        return (title == null || title.length() == 0) ? portlet.getDisplayName() : title;
    }

    public void release(Widget widget) {
        clearPortal();
    }

    /**
     * Hands the shown portlets back to their factories.
     */
    public void clearPortal() {
        // Walks both lists by one index, detaching each portlet before giving it back to its own
        // factory.
        for (int i = 0; i < shown.size(); i++) {
            shown.get(i).removeFromParent();
            shownFactories.get(i).release(shown.get(i));
        }
        shown.clear();
        shownFactories.clear();
    }
}
