package com.sysavio.cms.portal.content.client.title.view.compare.report;

import com.sysavio.cms.portal.content.client.title.view.compare.table.asset.AssetCompareRecordClickEvent;
import com.sysavio.cms.portal.content.client.title.view.compare.table.asset.AssetCompareRecordClickHandler;
import com.sysavio.cms.portal.content.client.title.view.compare.table.asset.AssetCompareTable;

/**
 * Widget for showing compare report data for a Neptune asset, that is a comparison of each asset
 * that is involved with a title (either associated directly or indirecty through a component title).
 * 
 */
class AssetCompareWidget extends TitleCompareReportSection
{
    private AssetCompareTable compareTable;

    private final static String STYLE_NAME = "content-AssetCompareWidget";

    /**
     * {@inheritDoc}
     */
    public AssetCompareWidget(TitleCompareReportWidget reportWidget)
    {
        super(reportWidget);
        // Runs after the section constructor has already built the disclosure panel, so
        // getContainer() is non-null here.
        initialize();
    }

    /**
     * Initializes the widget.
     */
    private void initialize()
    {
        addStyleName(STYLE_NAME);

        // Called during construction. An override runs before the subclass's own fields are
        // initialized, so it may use only what the section already holds, such as getMessages().
        compareTable = buildCompareTable();
        compareTable.addRecordClickHandler(new AssetCompareRecordClickHandler()
        {
            public void onRecordClicked(AssetCompareRecordClickEvent event)
            {
                handleRecordClicked(event);
            }
        });
        // The table is the only content of the disclosure panel created by the section
        // constructor.
        getContainer().setContent(compareTable);
    }

    /**
     * Builds the {@link AssetCompareTable} that is contained within the container.
     * 
     * @return the table
     */
    protected AssetCompareTable buildCompareTable()
    {
        return new AssetCompareTable(getMessages(), false);
    }

    /**
     * {@inheritDoc}
     */
    protected String getSectionHeading()
    {
        return getMessages().assetCompareWidgetHeading();
    }

    /**
     * {@inheritDoc}
     */
    public void refresh()
    {
        // The input is read from the report widget on every refresh, so the table always reflects
        // the parent view's current input rather than a copy taken at construction.
        compareTable.setInput(getInput());
        compareTable.refresh();
    }

    AssetCompareTable getTable()
    {
        return compareTable;
    }

    /**
     * Handles when a record in the table has been selected.
     * 
     * @param event the click event
     */
    private void handleRecordClicked(AssetCompareRecordClickEvent event)
    {
        // The metadata widget is looked up at click time. The report widget creates it after this
        // widget, so it cannot be read during construction.
        getReportWidget().getMetadataCompareWidget().showWidgetForRecord(
                event.getRecord());
    }
}
