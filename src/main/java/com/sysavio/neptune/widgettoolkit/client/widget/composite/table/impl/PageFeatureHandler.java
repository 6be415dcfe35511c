/*
 * Builds and drives a table's paging bar: previous and next buttons, a page label and a page size
 * list, placed in the table's pagination panel. A click or a size choice changes the PageFeature,
 * redraws the bar through refresh, and then sends the table a FeatureEvent that asks for an anchor
 * change. setAnchor and reset change the feature the same way but only redraw. The page number and
 * page size also travel in the anchor under their tokens.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Draws the paging bar of a table (previous, "page n of m", next, page size) and turns its clicks
 * into page changes.
 */
public class PageFeatureHandler extends FeatureHandler<PageFeature> {

    public static final String PAGE_TOKEN = "page";

    public static final String PAGE_SIZE_TOKEN = "pageSize";

    /**
     * Sizes offered in the list; a size in use that is not among them is added to the end of the
     * list.
     */
    private static final int[] PAGE_SIZES = { 10, 20, 50, 100 };

    private final InternalTable<?, ?> table;

    private final Button previous = new Button("&lt;");

    private final Button next = new Button("&gt;");

    private final Label pageLabel = new Label();

    private final ListBox pageSize = new ListBox();

    public PageFeatureHandler(InternalTable<?, ?> table, PageFeature feature) {
        super(feature);
        this.table = table;
    }

    @Override
    public void initialize() {
        HorizontalPanel bar = new HorizontalPanel();
        bar.setSpacing(3);
        bar.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
        bar.add(previous);
        bar.add(pageLabel);
        bar.add(next);
        bar.add(pageSize);
        pageLabel.setStyleName("nwt-Table-pageLabel");
        // Example: a feature page size of 25 matches none of the four sizes, so a fifth item "25"
        // is added and selected.
        boolean listed = false;
        for (int size : PAGE_SIZES) {
            pageSize.addItem(String.valueOf(size));
            if (size == getFeature().getPageSize()) {
                pageSize.setSelectedIndex(pageSize.getItemCount() - 1);
                listed = true;
            }
        }
        if (!listed) {
            pageSize.addItem(String.valueOf(getFeature().getPageSize()));
            pageSize.setSelectedIndex(pageSize.getItemCount() - 1);
        }
        previous.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The button is disabled on page 1, and PageFeatureImpl raises any number below 1
                // to 1.
                goTo(getFeature().getPageNumber() - 1);
            }
        });
        next.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                goTo(getFeature().getPageNumber() + 1);
            }
        });
        pageSize.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // A new size restarts from page 1, because the old page number may lie past the
                // end once pages are larger.
                getFeature().setPageSize(Integer.parseInt(pageSize.getItemText(pageSize.getSelectedIndex())));
                goTo(1);
            }
        });
        table.getPaginationPanel().setWidget(bar);
        // Draws the bar at once from the feature's current state, including a page number or size
        // loaded before initialize.
        refresh();
    }

    private void goTo(int pageNumber) {
        getFeature().setPageNumber(pageNumber);
        refresh();
        // The feature is changed and the bar redrawn before the table is told, so the table
        // already reads the new page.
        table.handleFeatureEvent(new FeatureEvent(true));
    }

    @Override
    public Map<String, String> getAnchorTokens() {
        Map<String, String> tokens = new HashMap<String, String>();
        // Both values are written every time, even when they are the defaults.
        tokens.put(PAGE_TOKEN, String.valueOf(getFeature().getPageNumber()));
        tokens.put(PAGE_SIZE_TOKEN, String.valueOf(getFeature().getPageSize()));
        return tokens;
    }

    @Override
    public void setAnchor(TableAnchor anchor) {
        try {
            // The size is read first; if its text is not a number, the page token is never read,
            // while a valid size followed by a broken page number keeps the new size.
            String size = anchor.getTokens().get(PAGE_SIZE_TOKEN);
            if (size != null) {
                getFeature().setPageSize(Integer.parseInt(size));
            }
            String page = anchor.getTokens().get(PAGE_TOKEN);
            if (page != null) {
                getFeature().setPageNumber(Integer.parseInt(page));
            }
        } catch (NumberFormatException e) {
            // a broken anchor leaves the paging as it is
        }
        // Only redraws: no FeatureEvent is sent from here, unlike a click.
        refresh();
    }

    @Override
    public void refresh() {
        PageFeature feature = getFeature();
        int count = feature.getRecordCount();
        String text = "Page " + feature.getPageNumber();
        if (count >= 0) {
            // Ceiling division with at least one page: 45 records at 20 a page give (45 + 19) / 20
            // = 3 pages, and 0 records still give 1.
            int pages = Math.max(1, (count + feature.getPageSize() - 1) / feature.getPageSize());
            text += " of " + pages;
        }
        pageLabel.setText(text);
        selectPageSize();
        previous.setEnabled(feature.getPageNumber() > 1);
        // Next follows hasMorePages, which in PageFeatureImpl uses the record count when it is
        // known and the outside flag otherwise.
        next.setEnabled(feature.hasMorePages());
    }

    @Override
    public void reset() {
        getFeature().reset();
        refresh();
    }

    private void selectPageSize() {
        String size = String.valueOf(getFeature().getPageSize());
        for (int i = 0; i < pageSize.getItemCount(); i++) {
            if (pageSize.getItemText(i).equals(size)) {
                pageSize.setSelectedIndex(i);
                return;
            }
        }
        // Reached when no item matches, for example a size from an anchor or a cookie; adding it
        // lets the list show the size in use.
        pageSize.addItem(size);
        pageSize.setSelectedIndex(pageSize.getItemCount() - 1);
    }
}
