package com.sysavio.cms.portal.content.client.title.view.compare.table;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

/**
 * Base class for {@link Table} widgets rendered within a report of a set of titles being compared.
 * 
 * @param <K> the data type of the record IDs in the table
 * @param <R> the type of record used by the table
 */
public abstract class TitleCompareTable<K, R extends TitleCompareRecord<K>> extends Composite
{

    private final SimpleContainer mainContainer;

    private TitleCompareDataProvider<K, R> dataProvider;

    private Table<K, R> tableWidget;

    private TitleCompareViewInput input;

    private LabelWidget blankLabel;

    private final TitleCompareViewMessages messages;

    /**
     * Read by buildTable(), so changing it has effect only from the next refresh().
     */
    private boolean sortingEnabled = true;

    private final static String STYLE_NAME = "content-TitleCompareTable";

    private final static String STYLE_TABLE = STYLE_NAME + "-table";

    private final static String STYLE_BLANK_LABEL = STYLE_NAME + "-blankLabel";

    private final static String STYLE_ERROR_LABEL = STYLE_NAME + "-errorLabel";

    /**
     * Constructs the table.
     * 
     * @param messages the container for all the UI messages
     */
    public TitleCompareTable(TitleCompareViewMessages messages)
    {
        this.messages = messages;
        mainContainer = new SimpleContainer();
        initWidget(mainContainer);
        initialize();
    }

    /**
     * @return the input
     */
    public TitleCompareViewInput getInput()
    {
        return input;
    }

    /**
     * @param input the input to set
     */
    public void setInput(TitleCompareViewInput input)
    {
        this.input = input;
    }

    /**
     * @return the messages
     */
    public TitleCompareViewMessages getMessages()
    {
        return messages;
    }

    /**
     * @return the sortingEnabled
     */
    public boolean isSortingEnabled()
    {
        return sortingEnabled;
    }

    /**
     * @param sortingEnabled the sortingEnabled to set
     */
    public void setSortingEnabled(boolean sortingEnabled)
    {
        this.sortingEnabled = sortingEnabled;
    }

    /**
     * @return the columns
     */
    public List<Column<?, R>> getTableColumns()
    {
        // dataProvider is null until a refresh() with non-null input has built it.
        return getDataProvider().getColumns();
    }

    /**
     * Refreshes the table. This method clears the main container, and if there is an input, sets
     * up a new table with data which is added to the main container once initialized.
     */
    public void refresh()
    {
        // clear out the container
        getContainer().setWidget(blankLabel);

        // With no input the blank label stays, and any previous table and provider are left in
        // their fields but not shown.
        if (getInput() == null)
        {
            return;
        }
        // build the data provider and the table using it
        dataProvider = buildDataProvider();
        // buildTable() reads getDataProvider(), so the provider must be assigned first.
        tableWidget = buildTable();

        // The blank label stays visible until initialization ends: success swaps in the table,
        // failure swaps in an error label.
        getTable().initialize(new NeptuneAsyncCallback<Void>()
        {

            @Override
            public void onNeptuneSuccess(Void result)
            {
                handleTableInitializationSuccess();
            }

            public void onNeptuneFailure(Throwable caught)
            {
                handleTableInitializationFailure(caught);
            }
        });
    }

    /**
     * Initializes all UI components within the main container.
     */
    private void initialize()
    {
        // Sets the primary style, replacing any earlier one, rather than adding another name.
        setStylePrimaryName(STYLE_NAME);

        // Created once and reused as the placeholder on every refresh.
        blankLabel = new LabelWidget();
        blankLabel.addStyleName(STYLE_BLANK_LABEL);
        getContainer().setWidget(blankLabel);
    }

    /**
     * @return the mainContainer
     */
    protected SimpleContainer getContainer()
    {
        return mainContainer;
    }

    /**
     * @return the tableWidget
     */
    protected Table<K, R> getTable()
    {
        return tableWidget;
    }

    /**
     * @return the dataProvider
     */
    protected TitleCompareDataProvider<K, R> getDataProvider()
    {
        return dataProvider;
    }

    /**
     * Builds the {@link TitleCompareDataProvider} used by the table. This data provider supplies
     * records to the table.
     * 
     * @return the data provider
     */
    protected abstract TitleCompareDataProvider<K, R> buildDataProvider();

    /**
     * Builds the {@link Table} to be shown within the main container of the widget.
     * 
     * @return the table
     */
    protected Table<K, R> buildTable()
    {
        Table<K, R> table = new Table<K, R>(getDataProvider());
        if (isSortingEnabled())
        {
            table.addSortFeature(getDataProvider().getSortFeature());
        }
        table.addStyleName(STYLE_TABLE);
        return table;
    }

    /**
     * Handles when the table has been successfully initialized. By default, the table is refreshed
     * and set as the contents of the container. May be overriden. Subclasses must call super method
     * when overriding.
     */
    protected void handleTableInitializationSuccess()
    {
        // The table loads its records before being placed in the container, replacing the
        // placeholder.
        getTable().refresh();
        getContainer().setWidget(getTable());
    }

    /**
     * Handles when the table initialization has failed.
     * 
     * @param error the failure raised by the table
     */
    protected void handleTableInitializationFailure(Throwable error)
    {
        // getLocalizedMessage() can return null, and it is passed to the message unchanged.
        String msg = error.getLocalizedMessage();
        LabelWidget label = new LabelWidget();
        label.addStyleName(STYLE_ERROR_LABEL);
        // The error label replaces whatever the container showed. A later refresh() restores the
        // blank label.
        label.setText(messages.titleCompareTableInitializationError(msg));
        getContainer().setWidget(label);

    }

    /**
     * Called by the data provider after the records have been supplied to the table. Does nothing
     * by default.
     */
    protected void handleRecordsUpdated()
    {

    }
}
