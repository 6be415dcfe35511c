package com.sysavio.cms.portal.content.client.title.view.activity;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.portlet.PortletConstants;
import com.sysavio.cms.portal.content.client.title.model.activity.UIActivityItem;
import com.sysavio.cms.portal.content.client.title.model.activity.UITitleActivity;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This class supplies the current activity items of a title to the current activity table.
 */
class CurrentActivityItemDataProvider implements DataProvider<Long, ActivityItemRecord> {

	/** List of Columns that the data provider supports. */
	private List<Column<?, ActivityItemRecord>> columns;

	/** The activity panel that holds the title activity shown in the table. */
	private ActivityPanel parent;

	/** Page feature. */
	private PageFeature parentPageFeature;

	/** String Constants associated with Portlet content. */
	private PortletConstants constants;

	/** Message bundle for currently active title view messages. */
	private TitleViewMessages messages;

	// ------------------------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------------------------

	/**
	 * Names of the columns supported by this data provider.
	 */
	/**
	 * Name of the Status column.
	 */
	public static final String STATUS_COLUMN_NAME = "status";

	/**
	 * Column names are programmatic identifiers; the labels shown come from the message bundle.
	 */
	public static final String WORKORDER_COLUMN_NAME = "workOrderId";

	public static final String CURRENT_TASK_COLUMN_NAME = "currentTask";

	public static final String TEMPLATE_COLUMN_NAME = "template";

	public static final String START_TIME_NAME = "startTime";

	/**
	 * Creates a new instance. Requires the parent panel associated with this data provider.
	 * 
	 * @param parent
	 *            the parent panel associated with this data provider
	 */
	public CurrentActivityItemDataProvider(ActivityPanel parent) {
		this.parent = parent;
		constants = GWT.create(PortletConstants.class);
		messages = (TitleViewMessages) GWT.create(TitleViewMessages.class);
		// Must run after messages is created, because every column label is read from it.
		initializeColumns();
	}

	/**
	 * Initializes the table's data columns.
	 */
	private void initializeColumns() {
		columns = new ArrayList<Column<?, ActivityItemRecord>>();

		String displayName = null;

		ActivityItemColumn column = null;

		// Final so the anonymous views below can capture it. The role is checked each time a cell
		// widget is built, not once here.
		final NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();

		// Status
		columns.add(prepareStatusColumn());

		// Work Order Id column
		displayName = messages.currentActivityTableWorkOrderIdColumn();
		column = new ActivityItemColumn(WORKORDER_COLUMN_NAME, displayName) {
			protected String getColumnText(ActivityItemRecord record) {
				// Every record needs a non-null work order id.
				return record.getActivityItem().getWorkOrderId().toString();
			}

			@Override
			public View<String> getView(final ActivityItemRecord record) {

				View<String> view = new View<String>() {

					@Override
					public String getStyleName() {
						return null;
					}

					/**
					 * Resolves the Work Order hyperlink if the user has some access rights to work-order View
					 * resource. Otherwise, displays the value as normal text.
					 *
					 */
					@Override
					public Widget getWidget() {
						Widget widget = null;

						if (security.isUserInRole("WorkOrderManagement_View")) {

							// The link target is built from the id. For example, id 42 gives
							// "Workflow.Work Orders.Search.Id=42".
							widget = new HyperlinkWidget(record.getActivityItem().getWorkOrderId().toString(),
									"Workflow.Work Orders.Search.Id=" + record.getActivityItem().getWorkOrderId());

						} else {
							// Without the role the same id is shown as plain text, so the column
							// stays in the table either way.
							widget = new LabelWidget(record.getActivityItem().getWorkOrderId().toString());
						}
						return widget;
					}

					public void release() {
					}
				};
				return view;
			}
		};

		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(column);

		// Current Task
		displayName = messages.currentActivityTableCurrentTaskColumn();
		column = new ActivityItemColumn(CURRENT_TASK_COLUMN_NAME, displayName) {
			protected String getColumnText(ActivityItemRecord record) {
				// Every record needs a non-null current task.
				return record.getActivityItem().getCurrentTask().toString();
			}
		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(column);

		// Template column
		displayName = messages.currentActivityTableTemplateColumn();
		column = new ActivityItemColumn(TEMPLATE_COLUMN_NAME, displayName) {
			protected String getColumnText(ActivityItemRecord record) {
				// The template string is shown as is, including null.
				return record.getActivityItem().getTemplate();
			}
		};
		column.setCellStyle("nwt-TableColumnPanel-dataCell-text");
		columns.add(column);

		// Start Date column.
		displayName = messages.currentActivityTableStartTimeColumn();
		column = new ActivityItemColumn(START_TIME_NAME, displayName) {
			protected String getColumnText(ActivityItemRecord record) {
				// The start time string is shown unformatted; a missing one stays null.
				return getStartDateValue(record.getActivityItem());
			}
		};

		column.setCellStyle("nwt-TableColumnPanel-dataCell-date");
		columns.add(column);
	}

	/**
	 * Creates the status column, which shows an image for the status of each activity item.
	 * 
	 * @return the status column
	 */
	private Column<String, ActivityItemRecord> prepareStatusColumn() {
		ColumnBase<String, ActivityItemRecord> column = null;

		String displayName = messages.currentActivityTableStatusColumn();

		column = new ColumnBase<String, ActivityItemRecord>(STATUS_COLUMN_NAME, displayName) {
			@Override
			public View<String> getView(final ActivityItemRecord activityItem) {

				View<String> value = new View<String>() {

					@Override
					public String getStyleName() {
						// No extra style on the status cell, unlike the status column of the
						// history table.
						return null;
					}

					@Override
					public Widget getWidget() {
						// The raw status string selects both the icon file and the tooltip key.
						String status = activityItem.getActivityItem().getStatus();

						ImageWidget image = getImage(status);

						return image;
					}

					@Override
					public void release() {
					}
				};
				return value;
			}
		};

		column.setCellStyle("nwt-TableColumnPanel-dataCell-icon");

		return column;
	}

	/**
	 * This method returns a static list of the table columns.
	 * 
	 * @return the list of supported columns
	 */
	public List<Column<?, ActivityItemRecord>> getColumns() {
		return columns;
	}

	/**
	 * This method creates a single activity item record for the given identifier.
	 * 
	 * @param key
	 *            the identifier
	 * @param callback
	 *            called on receipt of the result
	 * 
	 */
	public void getRecord(Long key, AsyncCallback<ActivityItemRecord> callback) {
		// Builds a record with only the id set. Nothing is fetched, and the callback runs before
		// this method returns.
		UIActivityItem activityItem = new UIActivityItem();
		activityItem.setId(key);
		callback.onSuccess(new ActivityItemRecord(activityItem));
	}

	/**
	 * This method fetches the list of current activity items from the parent panel.
	 * 
	 * @param callback
	 *            called on receipt of the result
	 * 
	 */
	public void getRecords(AsyncCallback<List<ActivityItemRecord>> callback) {
		// Reads the activity the parent panel already holds instead of calling the server, so the
		// panel must have received it first. The callback runs synchronously.
		UITitleActivity result = parent.getUITitleActivity();
		List<ActivityItemRecord> records = new ArrayList<ActivityItemRecord>();
		// Records keep the order of getCurrentItems().
		for (UIActivityItem activityItem : result.getCurrentItems()) {
			records.add(new ActivityItemRecord(activityItem));
		}
		callback.onSuccess(records);

	}

	/**
	 * This data provider needs no initialization; the callback is notified of success right away.
	 * 
	 * @param callback
	 *            notified on completion
	 * 
	 */
	public void initialize(AsyncCallback<Void> callback) {
		// Succeeds at once, so the table can go straight on to its columns and records.
		callback.onSuccess(null);
	}

	/**
	 * This method indicates whether or not a checkbox column should be displayed to the left of the
	 * table cells indicating whether or not each record is selected.
	 * 
	 * @return <code>true</code> if a checkbox column should be displayed, <code>false</code> otherwise
	 */
	public boolean isCheckboxEnabled() {
		return false;
	}

	/**
	 * This method indicates whether or not a status bar section should be displayed indicating the total
	 * number of records.
	 * 
	 * @return <code>true</code> if a record count panel should be displayed, <code>false</code>
	 *         otherwise
	 */
	public boolean isRecordCountEnabled() {
		return true;
	}

	/**
	 * Gets the value to be displayed in the Start Date column.
	 * 
	 * @return the value to be displayed
	 * @param activityItem
	 *            the record being translated into a column value
	 */
	private String getStartDateValue(UIActivityItem activityItem) {

		if (activityItem.getStartTime() == null) {
			return null;
		} else {
			return activityItem.getStartTime();
		}
	}

	/**
	 * Returns the page feature.
	 * 
	 * @return the page feature
	 */
	public PageFeature getParentPageFeature() {
		return parentPageFeature;
	}

	/**
	 * Sets the parent page feature.
	 * 
	 * @param parentPageFeature
	 *            the parent page feature to set
	 */
	public void setParentPageFeature(PageFeature parentPageFeature) {
		this.parentPageFeature = parentPageFeature;
	}

	/**
	 * Returns an appropriate image based on state. 
	 * 
	 * @param stateName
	 *            the logical name of the state
	 * @return the image widget
	 */
	private ImageWidget getImage(String stateName) {
		// For example, status "X" gives "images/icon_rect_X.gif". A null status gives
		// "images/icon_rect_null.gif".
		ImageWidget image = new ImageWidget("images/icon_rect_" + stateName + ".gif");
		image.setTitle(getLocalizedStateName(stateName));
		return image;
	}

	/**
	 * Returns the localized name of the specified state name.
	 * 
	 * @param stateName
	 *            the state name
	 * @return the localized state name
	 */
	private String getLocalizedStateName(String stateName) {
		// The key is "status" followed by the raw state name, e.g. "statusX". Each status needs a
		// matching entry in the constants.
		String message = constants.getString("status" + stateName);
		return message;
	}
}
