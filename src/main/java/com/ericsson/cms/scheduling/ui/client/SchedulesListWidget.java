/*
 * Builds the schedules list page: a header, a message area, one tab holding a scrollable, sortable
 * table of schedules, and a row of action buttons chosen by the user's roles. The constructor lays
 * out the panels, wires each button and starts load(). load() fetches all jobs asynchronously and
 * hands them to buildTable(), which fills rowCheckBoxes, the shared list that getSelected() reads
 * when a button is clicked. Activate, inactivate and delete reload the table through load() on
 * success, while run now only clears the checkboxes. The table container's height is recomputed
 * from the window height and the heights of the other panels whenever the window resizes or a
 * message is shown.
 */
package com.ericsson.cms.scheduling.ui.client;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DialogBoxContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Widget for the Schedules List page.
 */
public class SchedulesListWidget extends Composite
{
    /**
     * Row checkbox that carries the row it was created for, so getSelected() can turn checked
     * boxes back into SchedulesListRow objects without reading table cells.
     */
    private static class CheckBox extends CheckBoxWidget
    {
        /**
         * Row behind this checkbox; null only when the box is built with the no-argument
         * constructor and setData is never called.
         */
        private SchedulesListRow data;

        public CheckBox()
        {
        }

        /**
         * The only constructor buildTable() uses; it passes the job being rendered in that row.
         */
        public CheckBox(SchedulesListRow data)
        {
            this();
            this.data = data;
        }

        public SchedulesListRow getData()
        {
            return this.data;
        }

        public void setData(SchedulesListRow data)
        {
            this.data = data;
        }
    }

    /**
     * Image paths for the Active column, chosen per row from isActive().
     */
    private static final String ENABLED_IMAGE = "cms_scheduling_ui/images/enabled.png";
    private static final String DISABLED_IMAGE = "cms_scheduling_ui/images/disabled.png";

    /**
     * Style class names for the tab container, the table, header row 0 and each data row
     * respectively.
     */
    private static final String TAB_CONTAINER_STYLE = "scheduler-tabContainer";
    private static final String TABLE_STYLE = "scheduler-schedulesList";
    private static final String HEADER_ROW_STYLE = "scheduler-schedulesList-header";
    private static final String DATA_ROW_STYLE = "scheduler-schedulesList-data";

    /**
     * Pixels subtracted from the window height in updateTableContainerSize(), on top of the
     * measured panel heights.
     */
    private static int CMS_HEADER_MENU_SIZE_PX = 115;

    /**
     * DOM id given to the ID header cell in buildTable(); load() looks the cell up by this id in
     * order to click it.
     */
    private static final String ID_COLUMN_HEADER_CELL_ID = "schedulesListIdHeader";

    /**
     * Async proxy for the scheduler service, produced by GWT deferred binding; every server call
     * in this class goes through it.
     */
    private IUISchedulerServiceAsync service = ((IUISchedulerServiceAsync) GWT.create(IUISchedulerService.class));

    private I18nSchedulingConstants constants = new I18nSchedulingConstants();
    private I18nSchedulingMessages messages = new I18nSchedulingMessages();
    /**
     * Centred while load() waits for the job list, and hidden on either result and on unload.
     */
    private BusyIndicator busyIndicator = new BusyIndicator(true);
    private VerticalContainer mainPanel = new VerticalContainer();
    private HeaderPanel headerPanel = new HeaderPanel(this.constants.viewSchedules());
    private MessageArea messageArea = new MessageArea();
    private TabContainer tabContainer = new TabContainer();
    /**
     * Holds the table; its height is set in pixels by updateTableContainerSize(), so the table
     * scrolls while the button row stays in view.
     */
    private ScrollContainer tableContainer = new ScrollContainer();
    private HorizontalContainer buttonPanel = new HorizontalContainer();
    
    /**
     * Set in onLoad() and cleared in onUnload(), so it is non-null only while the widget is
     * attached.
     */
    private HandlerRegistration resizeHandlerRegistration;
    /**
     * Checkboxes of the editable rows in the current table, in row order. Each successful load
     * replaces the list. It is read by getSelected(), the select-all box and the run now handler.
     */
    private List<CheckBox> rowCheckBoxes = new ArrayList<CheckBox>();

    /**
     * Without the view role the constructor alerts and returns before any panel is built.
     * Otherwise it adds each action button only when the user holds that button's role, starts the
     * first load, initializes the widget and defers the sizing.
     */
    public SchedulesListWidget(NeptuneSecurity security)
    {
        if(!security.isUserInRole("Scheduler_View"))
        {
            Window.alert(this.constants.viewSchedulesNoPermission());
            return;
        }

        this.mainPanel.setWidth("100%");
        this.mainPanel.add(this.headerPanel);

        // Reset before it is added, so the page opens with no message shown.
        this.messageArea.reset();
        this.mainPanel.add(this.messageArea);

        this.tabContainer.addStyleName(TAB_CONTAINER_STYLE);
        this.mainPanel.add(this.tabContainer);

        // Tab panel
        VerticalContainer tabPanel = new VerticalContainer();
        // A single tab is added and selected and its tab bar is hidden, so the tab container only
        // frames the table and buttons.
        this.tabContainer.add(tabPanel, this.constants.tabTextSchedules());
        this.tabContainer.selectTab(0);
        this.tabContainer.getTabBar().setVisible(false);
  
        this.headerPanel.getLabel().setStyleName("schedule-header-style");

        // The table is in a scroll panel, so that the buttons don't scroll out of view
        this.tableContainer.setHeight("0px"); // default size to 0, will be updated later
        this.tableContainer.setWidth("100%");
        tabPanel.add(this.tableContainer);

        this.buttonPanel.addStyleName("cms_button_container");
        tabPanel.add(this.buttonPanel);

        // Activate button
        if(security.isUserInRole("Scheduler_Modify"))
        {
            ButtonWidget activateButton = new ButtonWidget(this.constants.buttonLabelActivate());
            activateButton.removeStyleName("gwt-Button");
            activateButton.addStyleName("ebBtn");
            activateButton.addStyleName("enable_button_icon");
            
            // Checks run in this order. Every selected row must be inactive, and the first active
            // one stops with an error. At least one row must be selected. The user must be
            // authorized on every row. Only then is setActive called with true.
            activateButton.addClickHandler(new ClickHandler()
            {
                public void onClick(ClickEvent event)
                {
                    // Sized to the number of row checkboxes, the most rows that can be selected;
                    // the set collapses duplicate ids.
                    Set<Long> selectedIds = new HashSet<Long>(SchedulesListWidget.this.rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for(SchedulesListRow schedule : selected)
                    {
                        if(schedule.isActive())
                        {
                            SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.onlyInactiveSchedulesCanBeActivated());
                            return;
                        }

                        // Activate, inactivate and delete send getWoJobId() values.
                        selectedIds.add(schedule.getWoJobId());
                    }

                    if(selectedIds.isEmpty())
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.constants.noScheduleSelected());
                        return;
                    }
                    
                    if(!isUserAuthorized(selected, Action.ACTIVATE))
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.notAuthorizedActivateSchedules());
                        return;
                    }

                    // On success the table is reloaded so the Active images show the new state; on
                    // failure only an error appears and the table is unchanged.
                    SchedulesListWidget.this.service.setActive(selectedIds, true, new NeptuneAsyncCallback<Void>()
                    {
                        public void onNeptuneFailure(Throwable caught)
                        {
                            SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.failedActivateSchedule(Common.getFailureMessageSuffix(caught)));
                        }

                        public void onNeptuneSuccess(Void result)
                        {
                            SchedulesListWidget.this.setInfoMessage(SchedulesListWidget.this.messages.successActivateSchedule());
                            SchedulesListWidget.this.load();
                        }
                    });
                }
            });

            this.buttonPanel.add(activateButton);
        }

        // Run Now button
        if(security.isUserInRole("Scheduler_Execute"))
        {
            ButtonWidget runNowButton = new ButtonWidget(this.constants.buttonLabelRunNow());
            runNowButton.removeStyleName("gwt-Button");
            runNowButton.addStyleName("ebBtn");
            runNowButton.addStyleName("ebBtn_color_green");
            runNowButton.addStyleName("runnow_button_icon");
            
            // Same checks as activate, except that every selected row must be active.
            runNowButton.addClickHandler(new ClickHandler()
            {
                public void onClick(ClickEvent event)
                {
                    Set<Long> selectedIds = new HashSet<Long>(SchedulesListWidget.this.rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for(SchedulesListRow schedule : selected)
                    {
                        if(!schedule.isActive())
                        {
                            SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.onlyActiveSchedulesCanBeRun());
                            return;
                        }

                        // Run now sends getId() values, unlike the other actions, which send
                        // getWoJobId().
                        selectedIds.add(schedule.getId());
                    }

                    if(selectedIds.isEmpty())
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.constants.noScheduleSelected());
                        return;
                    }

                    if(!isUserAuthorized(selected, Action.EXECUTE))
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.notAuthorizedRunSchedules());
                        return;
                    }

                    SchedulesListWidget.this.service.runNow(selectedIds, new NeptuneAsyncCallback<Void>()
                    {
                        public void onNeptuneFailure(Throwable caught)
                        {
                            SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.failedRunSchedule(Common.getFailureMessageSuffix(caught)));
                        }

                        // The table is not reloaded here; the boxes are unchecked with events
                        // suppressed, so no row handlers run.
                        public void onNeptuneSuccess(Void result)
                        {
                            SchedulesListWidget.this.setInfoMessage(SchedulesListWidget.this.messages.successTriggerSchedules());
                            // Un-check the boxes after execution
                            for (CheckBox cb : rowCheckBoxes)
                            {
                                cb.setValue(false, false);
                            }
                        }
                    });
                }
            });

            this.buttonPanel.add(runNowButton);
        }

        // Create button
        if(security.isUserInRole("Scheduler_Create"))
        {
            ButtonWidget createButton = new ButtonWidget(this.constants.buttonLabelCreate());
            createButton.removeStyleName("gwt-Button");
            createButton.addStyleName("ebBtn");
            createButton.addStyleName("ebBtn_color_green");
            createButton.addStyleName("create_button_icon");
            
            createButton.addClickHandler(new ClickHandler()
            {
                public void onClick(ClickEvent event)
                {
                    // Navigates by pushing a history token; whatever handles that token shows the
                    // create page, not this widget.
                    History.newItem("Scheduler.View.Create");
                }
            });

            this.buttonPanel.add(createButton);
        }

        // InActivate button
        if(security.isUserInRole("Scheduler_Modify"))
        {
            ButtonWidget inactivateButton = new ButtonWidget(this.constants.buttonLabelInactivate());
            inactivateButton.removeStyleName("gwt-Button");
            inactivateButton.addStyleName("ebBtn");
            inactivateButton.addStyleName("disable_button_icon");
            
            inactivateButton.addClickHandler(new ClickHandler()
            {
                // Mirror of activate: every selected row must be active, and setActive is called
                // with false. The table reloads on success.
                public void onClick(ClickEvent event)
                {
                    Set<Long> selectedIds = new HashSet<Long>(SchedulesListWidget.this.rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for(SchedulesListRow schedule : selected)
                    {
                        if(!schedule.isActive())
                        {
                            SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.onlyActiveSchedulesCanBeInactivate());
                            return;
                        }

                        selectedIds.add(schedule.getWoJobId());
                    }

                    if(selectedIds.isEmpty())
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.constants.noScheduleSelected());
                        return;
                    }

                    if(!isUserAuthorized(selected, Action.INACTIVATE))
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.notAuthorizedInactivateSchedules());
                        return;
                    }

                    SchedulesListWidget.this.service.setActive(selectedIds, false, new NeptuneAsyncCallback<Void>()
                    {
                        public void onNeptuneFailure(Throwable caught)
                        {
                            SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.failedInactivateSchedules(Common.getFailureMessageSuffix(caught)));
                        }

                        public void onNeptuneSuccess(Void result)
                        {
                            SchedulesListWidget.this.setInfoMessage(SchedulesListWidget.this.messages.successInactivateSchedules());
                            SchedulesListWidget.this.load();
                        }
                    });
                }
            });

            this.buttonPanel.add(inactivateButton);
        }

        // Delete button
        if(security.isUserInRole("Scheduler_Delete"))
        {
            ButtonWidget deleteButton = new ButtonWidget(this.constants.buttonLabelDelete());
            deleteButton.removeStyleName("gwt-Button");
            deleteButton.addStyleName("ebBtn");
            deleteButton.addStyleName("delete_button_icon");
            
            deleteButton.addClickHandler(new ClickHandler()
            {
                // No active-state check applies here. After the empty and authorization checks,
                // the user must confirm in a dialog before delete() runs. Choosing no does
                // nothing, because the no command is null.
                public void onClick(ClickEvent event)
                {
                    Set<Long> selectedIds = new HashSet<Long>(SchedulesListWidget.this.rowCheckBoxes.size());
                    List<SchedulesListRow> selected = getSelected();
                    for(SchedulesListRow schedule : selected)
                    {
                        selectedIds.add(schedule.getWoJobId());
                    }

                    if(selectedIds.isEmpty())
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.constants.noScheduleSelected());
                        return;
                    }
                    
                    if(!isUserAuthorized(selected, Action.DELETE))
                    {
                        SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.notAuthorizedDeleteSchedules());
                        return;
                    }
                    
                    // The command captures selectedIds, so the ids deleted are those checked at
                    // click time, even if the boxes change while the dialog is open.
                    confirm(SchedulesListWidget.this.constants.confirmMultipleDelete(), new Command()
                    {
                        public void execute()
                        {
                            delete(selectedIds);
                        }
                    },
                    null);
                }
            });
            this.buttonPanel.add(deleteButton);
        }

        // RPC callbacks arrive later, so the table is built after initWidget() below has run.
        load();

        initWidget(this.mainPanel);
        
        // Update the table container size
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
        {
            public void execute()
            {
                updateTableContainerSize();
            }
        });
    }

    /**
     * Gives the table container the window height left after the fixed header allowance, the
     * header panel, the message area, the tab bar, the button row and a further 14 pixels.
     * Example: a 900px window, a 40px header panel, an empty message area, a hidden tab bar
     * measuring 0 and a 30px button row give 900 - 115 - 40 - 0 - 0 - 30 - 14 = 701px.
     */
    private void updateTableContainerSize()
    {
        int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
                                              - this.headerPanel.getOffsetHeight()
                                              - this.messageArea.getOffsetHeight()
                                              - this.tabContainer.getTabBar().getOffsetHeight()
                                              - this.buttonPanel.getOffsetHeight() - 14;
        this.tableContainer.setHeight(height + "px");
    }

    /**
     * Returns the rows whose checkboxes are checked, in table order. The list is empty when
     * nothing is checked or no table has loaded yet. Rows without edit permission have no checkbox
     * and never appear.
     */
    private List<SchedulesListRow> getSelected()
    {
        List<SchedulesListRow> selected = new ArrayList<SchedulesListRow>(this.rowCheckBoxes.size());
        for(CheckBox rowCB : this.rowCheckBoxes)
        {
            if(rowCB.getValue())
                selected.add(rowCB.getData());
        }

        return selected;
    }
    
    /**
     * True only if the user is authorized for the action on every selected row's associated entity
     * type. It stops at the first refusal, and an empty list yields true; the callers rule that
     * case out beforehand.
     */
    private boolean isUserAuthorized(List<SchedulesListRow> selected, Action action)
    {
        for(SchedulesListRow schedule : selected)
        {
            if(!Common.isUserAuthorized(schedule.getAssociatedEntityType(), action))
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Fetches all jobs and rebuilds the table. The busy indicator is centred first and hidden in
     * both outcomes. A failure alerts the user and leaves the previous table and checkbox list in
     * place.
     */
    private void load()
    {
        this.busyIndicator.center();
        this.service.getAllJobs(new NeptuneAsyncCallback<List<SchedulesListRow>>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                SchedulesListWidget.this.busyIndicator.hide();
                Window.alert(SchedulesListWidget.this.messages.failedLoadSchedules(Common.getFailureMessageSuffix(caught)));
            }

            public void onNeptuneSuccess(List<SchedulesListRow> schedules)
            {   
                // A new list on every successful load, so checkboxes from the previous table are
                // dropped. The field stays empty until the first load succeeds.
                SchedulesListWidget.this.rowCheckBoxes = new ArrayList<CheckBox>(schedules.size());
                SchedulesListWidget.this.buildTable(schedules);
                SchedulesListWidget.this.busyIndicator.hide();
                
                // Ensure that the ID column is sorted by default.
                Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
                {
                    public void execute()
                    {
                        Document.get().getElementById(SchedulesListWidget.ID_COLUMN_HEADER_CELL_ID).dispatchEvent(
                                Document.get().createClickEvent(0, 0, 0, 0, 0, false, false, false, false));
                    }
                });
            }
        });
    }

    /**
     * Replaces the container's contents with a new table. Header row 0 holds the select-all box
     * and the column titles, then one row per job follows from row 1, and the table is made
     * sortable last. Must run after rowCheckBoxes has been replaced, because the editable rows'
     * checkboxes are appended to it.
     */
    private void buildTable(List<SchedulesListRow> jobs)
    {
        FlexTable table = new FlexTable();
        table.addStyleName(TABLE_STYLE);

        // Set into the container before any measuring, so getOffsetWidth() below reads the table
        // as placed in the container.
        this.tableContainer.setWidget(table);

        // Add the header
        table.getRowFormatter().addStyleName(0, HEADER_ROW_STYLE);
        final CheckBoxWidget allCB = new CheckBoxWidget();
  
        // Checking or unchecking select-all sets every row checkbox with events fired, so each
        // row's own handler runs too; rows without a checkbox are not touched.
        allCB.addValueChangeHandler(new ValueChangeHandler<Boolean>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event)
            {
                if(rowCheckBoxes != null)
                {
                    for( CheckBoxWidget cb : rowCheckBoxes)
                    {
                       cb.setValue(event.getValue(), true);
                    }
                }
            }
        });
        table.setWidget(0, 0, allCB);
        
        table.setText(0, 1, this.constants.columnLabelId());
        table.setText(0, 2, this.constants.columnLabelActive());
        table.setText(0, 3, this.constants.columnLabelName());
        table.setText(0, 4, this.constants.columnLabelAssociation());
        table.setText(0, 5, this.constants.columnLabelTemplateName());
        table.setText(0, 6, this.constants.columnLabelJobScheduleRule());
        table.getCellFormatter().addStyleName(0, 0, "sorttable_nosort");
        table.getCellFormatter().getElement(0, 1).setId(ID_COLUMN_HEADER_CELL_ID); // Used by automatic ID sorting in load().
        
        // Header widths add up to 100%: 1, 3, 10, 12, 20, 19 and 35 percent across the seven
        // columns.
        table.getCellFormatter().setWidth(0, 0, "1%");
        table.getCellFormatter().setWidth(0, 1, "3%");
        table.getCellFormatter().setWidth(0, 2, "10%");
        table.getCellFormatter().setWidth(0, 3, "12%");
        table.getCellFormatter().setWidth(0, 4, "20%");
        table.getCellFormatter().setWidth(0, 5, "19%");
        table.getCellFormatter().setWidth(0, 6, "35%");
        
        int tableWidth = table.getOffsetWidth();
        // Width handed to the truncation helper: four tenths of the table width with integer
        // division. A 1005px table gives 4020 / 10 = 402px.
        int associationDescriptionCellWidth = (tableWidth * 4) / 10 ;

        // Row 0 is the header, so data rows start at 1 and advance once per job, whether or not
        // the job gets a checkbox.
        int rowIndex = 1;
        for(final SchedulesListRow job : jobs)
        {
            table.getRowFormatter().addStyleName(rowIndex, DATA_ROW_STYLE);

           // Only editable jobs get a checkbox and join rowCheckBoxes. Other rows leave column 0
           // empty and cannot be selected for any action.
           if(job.isEditAllowed())
            {
                CheckBox cb = new CheckBox(job);
                cb.addValueChangeHandler(new ValueChangeHandler<Boolean>()
                {
                    @Override
                    public void onValueChange(ValueChangeEvent<Boolean> event)
                    {
                    	// Unchecking a row clears select-all with events suppressed, so the
                    	// select-all handler does not uncheck the other rows. Checking a row never
                    	// checks select-all.
                    	if(!event.getValue().booleanValue())
                    	{
                    		allCB.setValue(false, false);
                    	}
                    }
                });
                
                table.setWidget(rowIndex, 0, cb);
    
                this.rowCheckBoxes.add(cb);
            }

            // ID
            Widget idWidget = new LabelWidget(Long.toString(job.getId()));

            // With a history token, the ID becomes a link to that token; otherwise it is plain
            // text.
            if(job.getHistoryToken() != null)
            {
                idWidget = new HyperlinkWidget(Long.toString(job.getId()), job.getHistoryToken());
            }

            table.setWidget(rowIndex, 1, idWidget);
            table.getCellFormatter().setAlignment(rowIndex, 1, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);

            // Enabled
            ImageWidget enabledImageWidget =  new ImageWidget((job.isActive() ? ENABLED_IMAGE : DISABLED_IMAGE));
            // The tooltip repeats the active state in words, since the image alone shows it only
            // as a picture.
            enabledImageWidget.setTitle((job.isActive() ? this.constants.enabledLabel() : this.constants.disabledLabel()));
            // This cell would sort lexigraphically, not by enabled/disabled.
            // So include a hidden label in the cell with data about the enabled/disable status.
            LabelWidget hiddenLabelWidget = new LabelWidget((job.isActive() ? "1" : "0"));
            hiddenLabelWidget.setVisible(false);
            
            HorizontalPanel imagePanel = new HorizontalPanel();
            imagePanel.add(hiddenLabelWidget);
            imagePanel.add(enabledImageWidget);
            table.setWidget(rowIndex, 2, imagePanel);

            table.getCellFormatter().setAlignment(rowIndex, 2, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
            // Name
            table.setWidget(rowIndex, 3, new LabelWidget(job.getName()));
            // Association Description
            String truncatedAssociatedDescription = SchedulesListUtils.getTruncatedAssociationDescription(job.getAssociationDescription(), associationDescriptionCellWidth);
            table.setWidget(rowIndex, 4, new LabelWidget(truncatedAssociatedDescription));
            // Template Name
            table.setWidget(rowIndex, 5, new LabelWidget(job.getTemplateName()));
            // Schedule Rule Information
            job.getScheduleInfo().setMetadataField(Common.getMetadataFieldDisplayName(SchedulerComponent.metadataTreeCache.get(job.getAssociatedEntityType()),
                    job.getScheduleInfo().getMetadataField()));
            table.setWidget(rowIndex, 6, new LabelWidget(SchedulingWidget.getScheduleInfoString(job.getScheduleInfo())));

            // Next row
            rowIndex++;
        }

        
        // Runs once per rebuild on the new table element, after all rows are in place.
        enableSort(table.getElement()); // Set table to be sortable
    }

    /**
     * Reached only after the user confirms in the dialog. Success shows a message and reloads the
     * table; failure only shows an error.
     */
    private void delete(Set<Long> ids)
    {
        this.service.delete(ids, new NeptuneAsyncCallback<Void>()
        {
            public void onNeptuneFailure(Throwable caught)
            {
                SchedulesListWidget.this.setErrorMessage(SchedulesListWidget.this.messages.failedDeleteSchedules(Common.getFailureMessageSuffix(caught)));
            }

            public void onNeptuneSuccess(Void result)
            {
                SchedulesListWidget.this.setInfoMessage(SchedulesListWidget.this.messages.successDeleteSchedules());
                SchedulesListWidget.this.load();
            }
        });
    }

    /**
     * Shows a dialog whose caption is the question, with yes and no buttons. Each button hides the
     * dialog before running its command, and a null command is skipped, so the dialog closes
     * either way.
     */
    private void confirm(String questionText, final Command yesCommand, final Command noCommand)
    {
        final DialogBoxContainer dialogBox = new DialogBoxContainer(false, true);
        dialogBox.setText(questionText);

        ButtonWidget yesButton = new ButtonWidget(this.constants.yes());
        yesButton.removeStyleName("gwt-Button");
        yesButton.addStyleName("ebBtn");
        yesButton.addStyleName("ebBtn_color_green");
        yesButton.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                dialogBox.hide();

                if(yesCommand != null)
                    yesCommand.execute();
            }
        });

        ButtonWidget noButton = new ButtonWidget(this.constants.no());
        noButton.removeStyleName("gwt-Button");
        noButton.addStyleName("ebBtn");
        noButton.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                dialogBox.hide();

                if(noCommand != null)
                    noCommand.execute();
            }
        });

        HorizontalContainer buttonPanel = new HorizontalContainer();
        buttonPanel.addStyleName("cms_button_container");
        // The button row is the dialog's only widget, so the question appears only as the dialog
        // text.
        dialogBox.setWidget(buttonPanel);
        buttonPanel.add(yesButton);
        buttonPanel.setCellHorizontalAlignment(yesButton, HorizontalPanel.ALIGN_RIGHT);
        buttonPanel.add(noButton);
        buttonPanel.setCellHorizontalAlignment(noButton, HorizontalPanel.ALIGN_LEFT);
        dialogBox.center();
        dialogBox.show();
    }
    
    /**
     * Both message setters resize the table container afterwards, because a shown message changes
     * the message area's height.
     */
    private void setInfoMessage(String message)
    {
        this.messageArea.setInfoMessage(message);
        updateTableContainerSize();
    }
    
    /**
     * Same as setInfoMessage(), but the message is shown as an error.
     */
    private void setErrorMessage(String message)
    {
        this.messageArea.setErrorMessage(message);
        updateTableContainerSize();
    }

    /**
     * Native function used to allow sorting of the table while it is blank.
     * <p>
     * Used if a table is loaded with data that was not immediately available. Once the
     * table is loaded using this call, the table can be sorted.
     * 
     * @param table The HTML element representing the table that should be sortable.
     */
    private static native void enableSort(Element table) /*-{
        $wnd.ts_makeSortable(table);
    }-*/;
    
    /**
     * Registers the window resize handler each time the widget is attached, keeping the table
     * container fitted to the window.
     */
    protected void onLoad()
    {
        super.onLoad();
        this.resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler()
        {
            public void onResize(ResizeEvent event)
            {
                updateTableContainerSize();
            }
        });
    }

    /**
     * Removes the resize handler registered in onLoad(). It also hides the busy indicator, so it
     * does not stay visible when the widget is detached while a load is pending.
     */
    protected void onUnload()
    {
        this.resizeHandlerRegistration.removeHandler();
        this.resizeHandlerRegistration = null;
        this.busyIndicator.hide();
        super.onUnload();
    }
}
