/*
 * Builds the page that lists reports. The constructor asks the service for report categories and,
 * once they arrive, fills a two-column table in which each category row is followed by rows for
 * its reports. It then shows the header and the table. Column 0 holds the visible title, and
 * column 1 holds a hidden widget carrying the report id as text. One click handler on the table
 * reads that id and asks the service for the report link, which it opens in a browser window. If
 * either service call fails, the header shows an error message instead.
 */
package com.sysavio.cms.portal.reports.client.tab.report;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.sysavio.cms.portal.reports.client.I18nReportComponentConstants;
import com.sysavio.cms.portal.reports.client.config.IUIReportConfigViewService;
import com.sysavio.cms.portal.reports.client.config.IUIReportConfigViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HiddenWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * Page for viewing the list of reports.
 */
public class ReportListTab extends VerticalContainer {
	private static final String CONTAINER_PANEL_STYLE_LIST = "reportListPanel";
	private static final String REPORT_HEADER_STYLE = "report-header-style";
	private static final String WIDGET_NAME = "reportId";
		
	private I18nReportComponentConstants constants = new I18nReportComponentConstants();	
	private FlexTable reportsTable;
	
	/**
	 * GWT RPC builds the proxy from the synchronous interface, and calls go through its async
	 * counterpart.
	 */
	private IUIReportConfigViewServiceAsync service = GWT.create(IUIReportConfigViewService.class);;

	private static final int REPORT_TITLE_COLUMN = 0;
	private static final int REPORT_ID_COLUMN = 1;

	/**
	 * Ctor.
	 * 
	 * @param eventSink
	 *            EventSink.
	 * @param eventListenerRegistry
	 *            EventListenerRegistry.
	 */
	public ReportListTab(final EventSink eventSink, final EventListenerRegistry eventListenerRegistry) {		
		setStyleName(CONTAINER_PANEL_STYLE_LIST);
        setSpacing(5);
        
		final HeaderPanel header = new HeaderPanel(constants.headerReports());
        // The header stays hidden until the categories arrive or a call fails, so nothing shows
        // while the request is pending.
        header.setVisible(false);
        header.getLabel().setStyleName(REPORT_HEADER_STYLE);
        this.add(header);

		reportsTable = new FlexTable();
		reportsTable.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				HTMLTable.Cell cell = reportsTable.getCellForEvent(event);
				// A click that does not land inside a table cell gives null and is ignored.
				if (cell == null) {
					return;
				}

				// The id is always read from column 1 of the clicked row, so clicking the visible
				// title in column 0 still finds it.
				HiddenWidget hiddenWidget = (HiddenWidget)reportsTable.getWidget(cell.getRowIndex(), REPORT_ID_COLUMN);
				// Category rows carry an empty hidden widget and open nothing
				if(hiddenWidget.getValue() != null && !"".equals(hiddenWidget.getValue())){
	                // Report rows store report.getId().toString(), so for example the text "42"
	                // becomes 42L here.
	                long reportId = Long.parseLong(hiddenWidget.getValue());
				
	                service.getReportLink(reportId, new NeptuneAsyncCallback<String>() {
		
						@Override
						public void onNeptuneFailure(Throwable caught) {
							// The error replaces the header text, and nothing restores it
							// afterwards, even if a later click succeeds.
							header.setLabel(constants.getReportLinkFailure());
							header.setVisible(true);
						}
						@Override
						public void onNeptuneSuccess(String reportLink) {
							// Because the window name is a fixed string, later reports load into
							// the same named browser window instead of opening a new one each
							// time.
							Window.open(reportLink, constants.getReportLinkName(), "");
						}
					});
				}
				
			}
		});
                
		service.getReportCategories(new NeptuneAsyncCallback<List<ReportCategory>>() {
			@Override
			public void onNeptuneSuccess(List<ReportCategory> result) {		
				// Running row index across all categories. With category A holding two reports and
				// category B holding one, A is row 0, its reports are rows 1 and 2, B is row 3 and
				// its report is row 4.
				int categoryRow = 0;
				for (ReportCategory category : result) {								
					reportsTable.setText(categoryRow, REPORT_TITLE_COLUMN, category.getName());
					reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "table-header-row" );
					reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "table-header-nonSortable-text" );
					reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "nwt-TableColumnPanel-dataCell" );
					// Every row needs a HiddenWidget in column 1, because the click handler casts
					// that cell without checking its type.
					reportsTable.setWidget(categoryRow, REPORT_ID_COLUMN, new HiddenWidget(WIDGET_NAME));					
					
					categoryRow++;
					
					for (Report report : category.getReports()) {

						reportsTable.setText(categoryRow, REPORT_TITLE_COLUMN, report.getTitle());
						// The id must be non-null, since toString is called on it.
						HiddenWidget hiddenWidget = new HiddenWidget(WIDGET_NAME, report.getId().toString());
						reportsTable.setWidget(categoryRow, REPORT_ID_COLUMN, hiddenWidget);
						reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "table-data-even-row" );
						reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "nwt-TableColumnPanel-dataCell" );
						reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "nwt-TableColumnPanel-dataCell-text" );
						reportsTable.getCellFormatter().addStyleName(categoryRow, REPORT_TITLE_COLUMN, "table-data-link" );
						categoryRow++;
					}
				}								
								
				header.setVisible(true);
				
				// The table is added only on success, so after a failure the page shows just the
				// error header. An empty result still shows the header above an empty table.
				add(reportsTable);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				header.setLabel(constants.getReportCategoriesFailure());
				header.setVisible(true);
			}
		});
	}

	public FlexTable getReportsTable() {
		return reportsTable;
	}

	/**
	 * The click handler and the load callback read this field when they run, so replacing it
	 * redirects them to the new table, while the handler stays registered on the old one.
	 */
	public void setReportsTable(FlexTable reportsTable) {
		this.reportsTable = reportsTable;
	}
}
