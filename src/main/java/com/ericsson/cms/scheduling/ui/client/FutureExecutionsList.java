/*
 * Shows a scheduler tab listing upcoming job executions as a checkbox table, and lets users with
 * the edit role enable or disable the ticked ones. Selecting the tab through setSelected resets
 * the message area, records a history token and calls load, which fetches records from the async
 * service, clears the selection and rebuilds the table. Row checkboxes add and remove records in
 * the shared selectedRecords set, which the enable and disable handlers check and send to the
 * service before reloading. The scroll panel height is recomputed from the window height, message
 * area and button panel whenever a message is posted, the window resizes or data arrives.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FutureExecutionsList extends Composite implements ISchedulerTab {

	private static final String ENABLED_IMAGE = "cms_scheduling_ui/images/enabled.png";
	private static final String DISABLED_IMAGE = "cms_scheduling_ui/images/disabled.png";

	private static final String TABLE_STYLE = "scheduler-schedulesList";
	private static final String HEADER_ROW_STYLE = "scheduler-schedulesList-header";
	private static final String DATA_ROW_STYLE = "scheduler-schedulesList-data";
	
	/**
	 * Pixels reserved for the page header menu above this tab, subtracted in
	 * updateScrollPanelSize.
	 */
	private static final int CMS_HEADER_MENU_SIZE_PX = 115;
	
	private IUISchedulerServiceAsync service = GWT
			.create(IUISchedulerService.class);
	private I18nSchedulingConstants constants = new I18nSchedulingConstants();
	private I18nSchedulingMessages messages = new I18nSchedulingMessages();

	private BusyIndicator busyIndicator = new BusyIndicator(true);
	
	private VerticalContainer mainPanel = new VerticalContainer();
	/**
	 * One checkbox per data row in table order; null until the first successful load and replaced
	 * on each reload, so select-all only toggles the current rows.
	 */
	private List<CheckBoxWidget> rowCheckBoxes;
	private MessageArea messageArea = new MessageArea();
	VerticalContainer tabPanel = new VerticalContainer();
	private ScrollContainer scrollPanel = new ScrollContainer();
	/**
	 * Its rendered height is subtracted from the window height when sizing the scroll panel.
	 */
	HorizontalContainer buttonPanel = new HorizontalContainer();
	
	/**
	 * Set in onLoad and removed in onUnload; null while the widget is detached.
	 */
	private HandlerRegistration windowRegistration = null;
	/**
	 * Records whose row checkbox is ticked, kept in step by the row handlers and cleared on each
	 * successful load because the rows are rebuilt.
	 */
	private Set<UIExecutionRecord> selectedRecords = new HashSet<UIExecutionRecord>();

	/**
	 * Builds only the layout and buttons; no data is fetched until setSelected(true) calls load.
	 */
	public FutureExecutionsList(final Map<String, String> info,
			NeptuneSecurity security) {

		mainPanel.setWidth("100%");

		// Add a button panel, to contain buttons related to the list of executions
		buttonPanel.addStyleName("cms_button_container");

		// Main panel: first widget: table, second widget: buttons
		mainPanel.add(scrollPanel);
		mainPanel.add(buttonPanel);

		// The enable button is added only for users in the edit role.
		if (security.isUserInRole(Permissions.EDIT)) {
			ButtonWidget enableButton = new ButtonWidget(constants
					.buttonLabelEnable());
			enableButton.removeStyleName("gwt-Button");
			enableButton.addStyleName("ebBtn");
			enableButton.addStyleName("enable_button_icon");
			enableButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {

					// Checks run in order (empty selection, current state, authorization), and the
					// first failure posts an error and returns before any service call.
					if (selectedRecords.isEmpty()) {
						setErrorMessage(messages.atLeastSelectedOne());
						return;
					}

					// A single already-enabled record rejects the whole request, so mixed
					// selections are never partly applied.
					for (UIExecutionRecord r : selectedRecords) {
						if (r.isEnabled()) {
							setErrorMessage(messages
									.onlyDisabledExecutionsCanBeEnabled());
							return;
						}
					}

					if (!isAuthorized(selectedRecords, Action.ENABLE_EXECUTION)) {
						setErrorMessage(messages
								.notAutherizedEnableExecutions());
						return;
					}					
					
					// Sends the whole selection with true; on success the reload also clears
					// selectedRecords and rebuilds the checkboxes.
					service.setFutureExecutionsEnabled(selectedRecords, true,
							new NeptuneAsyncCallback<Void>() {
								public void onNeptuneSuccess(Void result) {
									setInfoMessage(messages.successEnableExecutions());
									load(); // need to reload data in order to update the grid
								}
								public void onNeptuneFailure(Throwable caught) {
									setErrorMessage(messages.failedEnableExecutions(Common.getFailureMessageSuffix(caught)));
								}
							});
				}
			});

			buttonPanel.add(enableButton);
		}

		// Same role gate as the enable button, so both buttons appear together or not at all.
		if (security.isUserInRole(Permissions.EDIT)) {
			ButtonWidget disableButton = new ButtonWidget(constants
					.buttonLabelDisable());
			disableButton.removeStyleName("gwt-Button");
			disableButton.addStyleName("ebBtn");
			disableButton.addStyleName("disable_button_icon");
			disableButton.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {

					if (selectedRecords.isEmpty()) {
						setErrorMessage(messages.atLeastSelectedOne());
						return;
					}

					// Mirror of the enable check: one already-disabled record rejects the request.
					for (UIExecutionRecord r : selectedRecords) {
						if (!r.isEnabled()) {
							setErrorMessage(messages.onlyEnabledExecutinosCanBeDisabled());
							return;
						}
					}
					
					if (!isAuthorized(selectedRecords, Action.DISABLE_EXECUTION)) {
						setErrorMessage(messages.notAuthorizedDisableExecutions());
						return;
					}
					
					service.setFutureExecutionsEnabled(selectedRecords, false,
							new NeptuneAsyncCallback<Void>() {
								public void onNeptuneSuccess(Void result) {
									setInfoMessage(messages.successDisabledExecutions());
									load(); // need to reload data in order to update the grid
								}
								public void onNeptuneFailure(Throwable caught) {
									setErrorMessage(messages.failedDisableExecutions(
											Common.getFailureMessageSuffix(caught)));
								}
							});
				}
			});

			buttonPanel.add(disableButton);
		}

		// The composite must be initialized with its root panel before it can be attached.
		initWidget(mainPanel);
		
        // update the size after the parent field get (and set) UI elements
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {			
			public void execute() {
            	updateScrollPanelSize();
			}
		});
	}

	/**
	 * Shows the busy indicator, then fetches asynchronously; on failure the indicator is hidden,
	 * an alert shows the error suffix, and the previous table stays in place.
	 */
	private void load() {

		//Display a busy indicator while loading the executions
		busyIndicator.center();
		
		service.getFutureExecutions(
				new NeptuneAsyncCallback<List<UIExecutionRecord>>() {

					public void onNeptuneSuccess(List<UIExecutionRecord> records) {

						// Must exist before buildTable appends to it; a fresh list drops
						// checkboxes of the discarded rows.
						rowCheckBoxes = new ArrayList<CheckBoxWidget>(records
								.size());
						// The old rows are thrown away, so selections left here would be sent with
						// records no longer shown.
						selectedRecords.clear();
						
						buildTable(records);
						// Runs after the new table is set, since the button and message heights
						// may have changed since the last sizing.
						updateScrollPanelSize();

						busyIndicator.hide();
					}

					public void onNeptuneFailure(Throwable caught) {

						busyIndicator.hide();
						
						Window.alert(messages.failedLoadFutureExecutions(
								Common.getFailureMessageSuffix(caught)));
					}
				});

	}

	/**
	 * Replaces the scroll panel content with a new table: row 0 is the header with a select-all
	 * box, then one row per record from row 1 in list order, with columns checkbox, enabled icon,
	 * time, id, name and association. An empty list leaves only the header.
	 */
	private void buildTable(List<UIExecutionRecord> records) {

		final FlexTable table = new FlexTable();
		table.addStyleName(TABLE_STYLE);

		VerticalContainer tablePanel = new VerticalContainer();
		tablePanel.setWidth("100%");
		tablePanel.add(table);
		
		scrollPanel.setWidget(tablePanel);		
		
		table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
		final CheckBoxWidget allCB = new CheckBoxWidget();
		// Each row box is set with events fired, so its own handler updates selectedRecords rather
		// than this loop.
		allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (rowCheckBoxes != null) {
					for (CheckBoxWidget cb : rowCheckBoxes) {
						cb.setValue(event.getValue(), true);
					}
				}
			}
		});
		table.setWidget(0, 0, allCB);
		table.setWidget(0, 1, new LabelWidget(constants.columnLabelEnabled()));
		table.setWidget(0, 2, new LabelWidget(constants
				.columnLabelExecutionTime()));
		table.setWidget(0, 3, new LabelWidget(constants.columnLabelId()));
		table.setWidget(0, 4, new LabelWidget(constants.columnLabelName()));
		table.setWidget(0, 5, new LabelWidget(constants.columnLabelAssociation()));

		table.getCellFormatter().setWidth(0, 4, "25%");
		table.getCellFormatter().setWidth(0, 5, "35%");
		
		// Association column width in pixels, 35% of the window to match the header; a 1200 px
		// window gives 1200 * 35 / 100 = 420. Multiplying first keeps integer precision.
		int associationDescriptionCellWidth = Window.getClientWidth() * 35 / 100;

		int rowIndex = 1;
		for (final UIExecutionRecord r : records) {

			table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);

			final CheckBoxWidget cb = new CheckBoxWidget();
			cb.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
				public void onValueChange(ValueChangeEvent<Boolean> event) {

					// Unticking also clears the select-all box without firing its event, so the
					// other rows stay ticked.
					if (event.getValue() == true) {
						selectedRecords.add(r);
					} else {
						allCB.setValue(false, false);
						selectedRecords.remove(r);
					}
				}
			});
			table.setWidget(rowIndex, 0, cb);
			table.getCellFormatter().setAlignment(rowIndex, 0,
					HasHorizontalAlignment.ALIGN_CENTER,
					HasVerticalAlignment.ALIGN_MIDDLE);
			rowCheckBoxes.add(cb);

			ImageWidget enabledImageWidget = new ImageWidget(r.isEnabled() ? ENABLED_IMAGE
					: DISABLED_IMAGE);
			enabledImageWidget.setTitle(r.isEnabled() ?
					constants.enabledLabel() :
					constants.disabledLabel());
			table.setWidget(rowIndex, 1, enabledImageWidget);
			table.getCellFormatter().setAlignment(rowIndex, 1,
					HasHorizontalAlignment.ALIGN_CENTER,
					HasVerticalAlignment.ALIGN_MIDDLE);
			
			table.setWidget(rowIndex, 2, new LabelWidget(r
					.getExecutionTimeString()));

			Widget idWidget = null;
			// A record with a history token gets a link to that token; otherwise the id is plain
			// text.
			if (r.getHistoryToken() != null) {
				idWidget = new HyperlinkWidget(String.valueOf(r
						.getJobId()),
						r.getHistoryToken());
			} else {
				idWidget = new LabelWidget(String.valueOf(r
						.getJobId()));
			}

			table.setWidget(rowIndex, 3, idWidget);
			table.getCellFormatter().setAlignment(rowIndex, 3,
					HasHorizontalAlignment.ALIGN_CENTER,
					HasVerticalAlignment.ALIGN_MIDDLE);
			
			table.setWidget(rowIndex, 4, new LabelWidget(r.getJobName()));    
			
			// Shortened to fit the computed column width, since the full association text may be
			// long.
			String truncatedAssociatedDescription =
					SchedulesListUtils.getTruncatedAssociationDescription(r.getAssociation(), associationDescriptionCellWidth);
			
			table.setWidget(rowIndex, 5, new LabelWidget(
						truncatedAssociatedDescription));

			rowIndex++;
		}

	}

	/**
	 * True only if the user may perform the action on every record's entity type, stopping at the
	 * first refusal; an empty collection gives true, though both handlers reject empty selections
	 * before calling this.
	 */
	private boolean isAuthorized(Collection<UIExecutionRecord> records, Action action) {
		for (UIExecutionRecord r : records) {
			if (!Common.isUserAuthorized(r.getAssociatedEntityType(), action)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Replaces the area created by the field initializer; messages and the height calculation use
	 * whichever area is current.
	 */
	public void setMessageArea(MessageArea messageArea) {
		this.messageArea = messageArea;
	}

	/**
	 * Resizes after posting because the message area's height changes the space left for the
	 * table.
	 */
	private void setInfoMessage(String message) {
		messageArea.setInfoMessage(message);
		updateScrollPanelSize();
	}

	private void setErrorMessage(String message) {
		messageArea.setErrorMessage(message);
		updateScrollPanelSize();
	}
	
    /** update the scroll panel size in response (basically) to info/error messages */
    private void updateScrollPanelSize() {
	    // Example: a 900 px window with a 40 px message area and 35 px button panel gives 900 -
	    // 115 - 40 - 35 - 92 = 618 px.
	    int height = 	Window.getClientHeight() - 
	    				CMS_HEADER_MENU_SIZE_PX -
	    				messageArea.getOffsetHeight() -
						buttonPanel.getOffsetHeight() -
						92;
	    scrollPanel.setHeight(height + "px");
	}
    
	/**
	 * Registers the resize handler each time the widget is attached.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		
      	// set the scroll panel height when the windows resize
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {	
			public void onResize(ResizeEvent event) {
	        	updateScrollPanelSize();
			}
		});
	}	
		
	@Override
	protected void onUnload() {
		// Relies on onLoad having run first, since the registration is only set there.
		windowRegistration.removeHandler();
		windowRegistration = null;
		
		// Hides the indicator in case the tab is detached while a load is still running.
		if (busyIndicator != null) {
			busyIndicator.hide();
		}
		
		super.onUnload();
	}
	
	/**
	 * Deselection does nothing; selection clears old messages, adds a history token without firing
	 * a history event, and reloads so each visit shows current data.
	 */
	public void setSelected(boolean selected) {
		if (!selected) {
			return;
		
		}
		
		messageArea.reset();

		History.newItem("Scheduler.Executions", false);
		load();
	}
}
