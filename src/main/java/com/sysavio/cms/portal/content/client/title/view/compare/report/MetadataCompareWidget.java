package com.sysavio.cms.portal.content.client.title.view.compare.report;

import com.sysavio.cms.portal.content.client.title.view.compare.table.asset.AssetCompareRecord;
import com.sysavio.cms.portal.content.client.title.view.compare.table.field.FieldCompareTable;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

/**
 * Section of the comparison report that shows the field differences of the asset row that the
 * user clicked in the asset or file section.
 */
class MetadataCompareWidget extends TitleCompareReportSection
{
    private final static String STYLE_NAME = "content-MetadataCompareWidget";

    public MetadataCompareWidget(TitleCompareReportWidget reportWidget)
    {
        super(reportWidget);
        addStyleName(STYLE_NAME);
    }

    protected String getSectionHeading()
    {
        return getMessages().metadataCompareWidgetHeading();
    }

    /**
     * Clears the section until a row is clicked.
     */
    public void refresh()
    {
        getContainer().setContent(new LabelWidget(""));
    }

    /**
     * Shows the field differences of the asset of the given row.
     */
    public void showWidgetForRecord(AssetCompareRecord record)
    {
        FieldCompareTable table = new FieldCompareTable(getMessages(), getInput(), record.getKey());
        table.refresh();
        getContainer().setContent(table);
        getContainer().setOpen(true);
    }
}
