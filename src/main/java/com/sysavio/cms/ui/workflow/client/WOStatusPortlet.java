package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.Map;
import java.util.TreeMap;

/**
 * Portlet that shows in a table the amount of work orders that are in each of the possible status.
 * </p>
 * <p>
 * The amount of work orders can be clicked to direct the user to the work order search page in the
 * work order section on the workflow component. The page will have the proper parameters so a
 * search will be issued right away and the work orders that meet the criteria will be shown.
 * </p>
 * <p>
 * The data refreshment time is configurable through the property "workflow.portlets.refreshTime"
 * and the minimum value is one minute. Any value below it will be considered one.
 * </p>
 */
public class WOStatusPortlet extends Portlet {

    private FlexTableContainer table;
    private SimplePanel empty;
    private IWOStatusAsync service;
    private PortletConstants constants; 
    private Timer refreshTimer;
    private int refreshPeriod;

    /**
     * The period is used as given; the one-minute minimum is applied by WorkflowComponent before
     * this is built.
     */
    public WOStatusPortlet(int refreshTimeMillis) {
        super("WO_STATUS");
        refreshPeriod = refreshTimeMillis;
        service = GWT.create(IWOStatus.class);
        constants = GWT.create(PortletConstants.class);
        setTitle(constants.woTitle());
        setDisplayName(constants.woTitle());
        table = new FlexTableContainer();
        table.setStyleName("portlet-woStatus-table");
        add(table);
        empty = new SimplePanel(new LabelWidget(constants.woNoData()));
        add(empty);

        // The timer is started on attach and cancelled on detach, so a detached portlet issues no
        // status calls.
        refreshTimer = new Timer() {
            @Override
            public void run() {
                reload();
            }
        };

        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }

    private void reload() {

        service.getStatus(new NeptuneAsyncCallback<Map<WOState, Integer>>() {

            // Failures are ignored: whatever was last shown stays visible and the timer keeps
            // running.
            public void onNeptuneFailure(Throwable caught) {
            }

            public void onNeptuneSuccess(Map<WOState, Integer> result) {

                // An empty map hides the table and shows the no-data label.
                if (!result.isEmpty()) {

                    table.clear();
                    // Row 0 holds the header
                    int rowCount = 1;
                    table.setWidget(0, 0, new LabelWidget("Status"));
                    table.getCellFormatter().setStyleName(0, 0, "portlet-tableHeader");
                    table.setWidget(0, 1, new LabelWidget("Work Order Amount"));
                    table.getCellFormatter().setStyleName(0, 1, "portlet-tableHeader");
                    // A TreeMap orders enum keys by declaration order, so rows always run ACTIVE,
                    // COMPLETED, ERROR and so on, whatever order the service sends.
                    Map<WOState, Integer> sorted = new TreeMap<WOState, Integer>(result);
                    for (Map.Entry<WOState, Integer> statusEntry : sorted.entrySet()) {
                        table.setWidget(rowCount, 0, getImage(statusEntry.getKey()));
                        table.getCellFormatter().setStyleName(rowCount, 0, "portlet-woStatus-imgCol");
                        // The count links to the search page for that state, e.g. "Workflow.Work
                        // Orders.Search.Status=ERROR".
                        table.setWidget(rowCount, 1, new HyperlinkWidget(String.valueOf(statusEntry.getValue()),
                                "Workflow.Work Orders.Search.Status=" + statusEntry.getKey()));
                        table.getCellFormatter().setStyleName(rowCount, 1, "portlet-woStatus-nameCol");
                        rowCount++;
                    }
                    table.setVisible(true);
                    empty.setVisible(false);

                } else {
                    table.setVisible(false);
                    empty.setVisible(true);
                }

                // Runs for both empty and non-empty results, after visibility has been set.
                update();
            }
        });
    }

    private ImageWidget getImage(WOState state) {
    	// The path comes from the state name, e.g. images/icon_rect_QUEUED.png, so each new state
    	// needs a matching image.
    	ImageWidget image = new ImageWidget("images/icon_rect_" + state.name() + ".png");
        image.setTitle(getLocalizedStateName(state));
        return image;
    }

    private String getLocalizedStateName(WOState state) {
        // The key is "wo" plus the state name, e.g. "woPAUSED", so PortletConstants needs one
        // entry per state.
        return constants.getString("wo" + state.name());
    }

    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

        @Override
        public void onAttach(DocumentAttachEvent event) {
            // The repeating timer first fires one period after attach, so reload is also called at
            // once to fill the portlet straight away. Each re-attach restarts the schedule.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }

        @Override
        public void onDetach(DocumentDetachEvent event) {
            refreshTimer.cancel();
        }
    }
}
