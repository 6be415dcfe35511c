/*
 * Polls the resources service for active resources and redraws a five-column table from each
 * result, but only while the portlet is attached to the document. Attach starts a repeating timer
 * and loads at once, and detach cancels the timer. A non-empty result shows the table and adds the
 * total to the title. A null or empty result hides the table and shows the no-data label instead.
 */
package com.sysavio.cms.ui.workflow.client.portlet;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.ui.workflow.client.IListResources;
import com.sysavio.cms.ui.workflow.client.IListResourcesAsync;
import com.sysavio.cms.ui.workflow.client.PortletConstants;
import com.sysavio.cms.ui.workflow.client.model.ActiveResource;
import com.sysavio.cms.ui.workflow.client.model.ActiveResources;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

/**
 * Portlet that lists the resources busy with a work order: resource, title, work order (linked to
 * its search page), current node and progress.
 */
public class ActiveResourcesPortlet extends Portlet {

	private FlexTableContainer table;
	private SimplePanel empty;
	private IListResourcesAsync service;
	private PortletConstants constants;
	private Timer refreshTimer;
	private int refreshPeriod;

	public ActiveResourcesPortlet(int refreshTimeMillis) {
		super("ACTIVE_RESOURCES");
		refreshPeriod = refreshTimeMillis;
		service = GWT.create(IListResources.class);
		constants = GWT.create(PortletConstants.class);
		setTitle(constants.activeProcesses());
		setDisplayName(constants.activeProcesses());
		table = new FlexTableContainer();
		table.setStyleName("portlet-activeResources-table");
		add(table);
		// Placeholder shown in place of the table whenever the last successful load had no
		// resources.
		empty = new SimplePanel(new LabelWidget(constants.activeProcessesNoData()));
		add(empty);

		// The timer only reloads; the attach and detach handlers start and stop it.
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
		service.getActiveResources(new NeptuneAsyncCallback<ActiveResources>() {

			// On failure the table, label and title keep what the last successful load set.
			public void onNeptuneFailure(Throwable caught) {
			}

			public void onNeptuneSuccess(ActiveResources result) {
				if (result != null && result.getResources() != null && !result.getResources().isEmpty()) {
					table.clear();
					// The total is the count the server puts on the result, e.g. three active
					// resources give a title ending in " (3)".
					setTitle(constants.activeProcesses() + " (" + result.getTotal() + ")");
					// There is no header row, so the first resource goes in row 0.
					int row = 0;
					for (ActiveResource resource : result.getResources()) {
						table.setWidget(row, 0, new LabelWidget(resource.getName()));
						table.setWidget(row, 1, new LabelWidget(resource.getTitleDisplayName()));
						// The work order link targets its search page by process id, e.g. process
						// 42 gives "Workflow.Work Orders.Search.Id=42".
						table.setWidget(row, 2, new HyperlinkWidget(resource.getTemplate(),
								"Workflow.Work Orders.Search.Id=" + resource.getProcessId()));
						table.setWidget(row, 3, new LabelWidget(resource.getNode()));
						table.setWidget(row, 4, new LabelWidget(resource.getProgress()));
						row++;
					}
					table.setVisible(true);
					empty.setVisible(false);
				} else {
					// The plain title replaces any count left over from an earlier load.
					setTitle(constants.activeProcesses());
					table.setVisible(false);
					empty.setVisible(true);
				}
				update();
			}
		});
	}

	private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

		@Override
		public void onAttach(DocumentAttachEvent event) {
			// The first repeat fires only after one full period, so reload is also called here to
			// fill the table at once.
			refreshTimer.scheduleRepeating(refreshPeriod);
			reload();
		}

		@Override
		public void onDetach(DocumentDetachEvent event) {
			// A later attach schedules the timer again.
			refreshTimer.cancel();
		}
	}
}
