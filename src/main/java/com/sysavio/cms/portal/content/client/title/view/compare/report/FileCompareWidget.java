package com.sysavio.cms.portal.content.client.title.view.compare.report;

import com.sysavio.cms.portal.content.client.title.view.compare.table.asset.AssetCompareTable;

/**
 * Widget for showing compare report data for a Neptune file, that is a comparison of each file
 * that is involved with a title (either associated directly or indirecty through a component title).
 * Note that this extends the class used for rendering Neptune assets and simply alters the
 * record data type rendered by a table.
 * 
 */
public class FileCompareWidget extends AssetCompareWidget
{
    private final static String STYLE_NAME = "content-FileCompareWidget";

    /**
     * {@inheritDoc}
     */
    public FileCompareWidget(TitleCompareReportWidget reportWidget)
    {
        super(reportWidget);
        // Added on top of the section and asset styles, so this widget carries all three style
        // names.
        super.addStyleName(STYLE_NAME);
    }

    /**
     * {@inheritDoc}
     */
    protected AssetCompareTable buildCompareTable()
    {
        // Passing true instead of false is the only difference from the asset table.
        return new AssetCompareTable(getMessages(), true);
    }

    /**
     * {@inheritDoc}
     */
    protected String getSectionHeading()
    {
        return getMessages().fileCompareWidgetHeading();
    }
}
