package com.ericsson.cms.contractmgmt.client.table;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.ProvidesKey;

import java.util.List;

/**
 * A table whose cells edit the records of a list in place, with a button that adds an empty
 * record. Subclasses make the columns and say which records count (getCollapsedRecordList); an
 * edit marks the table dirty.
 *
 * @param <T> the record type
 */
public abstract class AbstractEditableTable<T> extends Composite {

    private static final int PAGE_SIZE = 10;

    protected final I18nContractComponentConstants constants = new I18nContractComponentConstants();

    /** The edited records; the data provider shows this list. */
    protected List<T> recordList;

    protected final ListDataProvider<T> dataProvider;

    protected final CellTable<T> cellTable;

    private final String recordDisplayName;

    private boolean dirty;

    /**
     * @param records the records to edit
     * @param keyProvider gives the key of a record, or null to use the record itself
     * @param recordDisplayName name of a record, shown on the add button
     * @param paged whether the table shows its records a page at a time
     */
    public AbstractEditableTable(List<T> records, ProvidesKey<T> keyProvider, String recordDisplayName, boolean paged) {
        this.recordDisplayName = recordDisplayName;
        dataProvider = new ListDataProvider<T>(records, keyProvider);
        recordList = dataProvider.getList();
        cellTable = keyProvider == null ? new CellTable<T>(paged ? PAGE_SIZE : Integer.MAX_VALUE)
                : new CellTable<T>(paged ? PAGE_SIZE : Integer.MAX_VALUE, keyProvider);
        createTable(cellTable);
        dataProvider.addDataDisplay(cellTable);

        VerticalPanel panel = new VerticalPanel();
        panel.setWidth("100%");
        Button addButton = new Button(constants.addRecordButtonName() + " " + recordDisplayName);
        addButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                addNewRecord();
                dataProvider.refresh();
                setDirty();
            }
        });
        panel.add(addButton);
        panel.add(cellTable);
        if (paged) {
            SimplePager pager = new SimplePager();
            pager.setDisplay(cellTable);
            panel.add(pager);
        }
        initWidget(panel);
    }

    /**
     * @return the shown records, including those added empty; changes show on the next refresh
     */
    public List<T> getRecords() {
        return recordList;
    }

    /**
     * @return the records to save, without the empty ones
     */
    public abstract List<T> getCollapsedRecordList();

    /**
     * Adds an empty record to getRecords().
     */
    public abstract void addNewRecord();

    /**
     * Adds the columns to the table.
     */
    protected abstract void createTable(CellTable<T> table);

    public String getRecordDisplayName() {
        return recordDisplayName;
    }

    /**
     * Marks the records as edited since they were loaded.
     */
    public void setDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }
}
