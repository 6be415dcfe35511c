/*
 * Fetches modified-title records through its RPC service and rebuilds a three-column table on each
 * successful load: title link, status and last change time. A repeating timer reloads the data
 * only while the portlet is attached. Attaching schedules it at refreshRateSecs and loads at once;
 * detaching cancels it. Each load writes a header and one row per record, or hides the table and
 * shows the no-data panel when nothing comes back. A record's link text is built from its
 * non-empty metadata values.
 */
package com.sysavio.cms.portal.content.client.portlet.modified;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.content.client.model.portlet.modified.ModifiedTitleRecord;
import com.sysavio.cms.portal.content.client.model.portlet.modified.ModifiedTitlesData;
import com.sysavio.cms.portal.content.client.model.portlet.modified.TitleMetadata;
import com.sysavio.cms.portal.content.client.portlet.PortletConstants;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.List;
import java.util.Map;

/**
 * Dashboard portlet listing the most recently modified titles of the user's partners: the title
 * (its configured metadata values, linked to the title), its status and the time of the last
 * change. It reloads every refresh period (seconds) while it is shown.
 */
public class LastModifiedPortlet extends Portlet
{
    private static final String MODIFIED_PORTLET_STYLE = "modified-portlet";
    /**
     * The title id is appended to form the link target, for example "Content.Search.Id=42".
     */
    private static final String HREF_TITLE_ID = "Content.Search.Id=";

    /**
     * The polling period in seconds, fixed when the portlet is constructed.
     */
    private final int refreshRateSecs;
    private final FlexTableContainer table;
    private final SimplePanel empty;
    private final Timer refreshTimer;
    private final PortletConstants constants;
    private final IModifiedTitlesListPortletServiceAsync portletService;

    public LastModifiedPortlet(NeptuneSecurity security, Map<String, String> info, int refreshRateSecs)
    {
        super("MODIFIED");
        this.refreshRateSecs = refreshRateSecs;
        this.constants = (PortletConstants) GWT.create(PortletConstants.class);
        this.portletService = (IModifiedTitlesListPortletServiceAsync) GWT.create(IModifiedTitlesListPortletService.class);
        setTitle(constants.modifiedTitle());
        setDisplayName(constants.modifiedTitle());

        table = new FlexTableContainer();
        table.setCellSpacing(0);
        table.setStyleName("portletTable");
        add(table);
        this.setStyleName(MODIFIED_PORTLET_STYLE, true);
        this.empty = new SimplePanel(new LabelWidget(constants.labelNoData()));
        add(empty);

        refreshTimer = new Timer()
        {
            @Override
            public void run()
            {
                reload();
            }
        };
        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }

    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler
    {
        public void onAttach(DocumentAttachEvent event)
        {
            // Converts to milliseconds, so 60 seconds gives 60000. Rescheduling a GWT Timer first
            // cancels its pending run.
            refreshTimer.scheduleRepeating(refreshRateSecs * 1000);
            // Loads at once instead of waiting a full period for the first data.
            reload();
        }

        public void onDetach(DocumentDetachEvent event)
        {
            // Polling stops while the portlet is off the page; the next attach starts it again.
            refreshTimer.cancel();
        }
    }

    private void reload()
    {
        // No record count is sent, so the number of rows is whatever the service returns.
        portletService.getData(new NeptuneAsyncCallback<ModifiedTitlesData>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                // A failed load empties the rows but keeps the table and no-data panel as the last
                // successful load left them.
                table.removeAllRows();
            }

            @Override
            public void onNeptuneSuccess(ModifiedTitlesData result)
            {
                // Clears first so rows left from an earlier, longer result cannot remain.
                table.removeAllRows();
                List<ModifiedTitleRecord> records = result.getRecords();
                // A null list counts as empty.
                boolean hasRecords = records != null && !records.isEmpty();
                if (hasRecords)
                {
                    createTableHeader();
                    for (int row = 0; row < records.size(); row++)
                    {
                        // Row 0 holds the header, so records start at row 1.
                        createTableRecord(row + 1, records.get(row));
                    }
                }
                table.setVisible(hasRecords);
                empty.setVisible(!hasRecords);
                update();
            }
        });
    }

    private void createTableHeader()
    {
        // There are three headings, one for each cell createTableRecord writes per row.
        String[] headers = { constants.modifiedTitle(), constants.titleStatus(), constants.lastUpdatedTime() };
        for (int col = 0; col < headers.length; col++)
        {
            table.setWidget(0, col, new LabelWidget(headers[col]));
            table.getCellFormatter().setStyleName(0, col, "portlet-tableHeader");
        }
    }

    private void createTableRecord(int row, ModifiedTitleRecord rec)
    {
        // Joins the metadata values into the link text with " - ", skipping null and empty values.
        // For example, the values "Movie", "" and "2" give "Movie - 2".
        StringBuilder text = new StringBuilder();
        if (rec.getMetadata() != null)
        {
            for (TitleMetadata metadata : rec.getMetadata())
            {
                if (metadata.getValue() != null && metadata.getValue().length() > 0)
                {
                    // The separator is added only before the second and later values, so the text
                    // never starts with " - ".
                    if (text.length() > 0)
                    {
                        text.append(" - ");
                    }
                    text.append(metadata.getValue());
                }
            }
        }
        // Falls back to the title id when there is no metadata or every value is empty. A null id
        // appends the text "null".
        if (text.length() == 0)
        {
            text.append(rec.getTitleId());
        }
        // The link text may come from metadata, but the link target always uses the title id.
        table.setWidget(row, 0, new HyperlinkWidget(text.toString(), HREF_TITLE_ID + rec.getTitleId()));
        table.setWidget(row, 1, new LabelWidget(rec.getStatus()));
        table.setWidget(row, 2, new LabelWidget(rec.getLastModifiedTime()));
        // The count 3 matches the three cells written above.
        for (int c = 0; c < 3; c++)
        {
            table.getCellFormatter().setStyleName(row, c, "portlet-table-icons");
        }
    }
}
