/*
 * Shows the workflow resources in a three-column table that is refreshed by a repeating timer only
 * while the portlet is attached to the document. Attaching schedules the timer with refreshPeriod
 * and loads at once, and detaching cancels the timer. Each load calls getResources asynchronously.
 * On success it either rewrites the rows or hides the table in favour of the no-data label, then
 * calls update. A failed call changes nothing, so the last shown content stays.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.List;

/**
 * Portlet that lists the workflow resources (sorted by name on the server) with an image of their
 * state and a mark on those currently in use.
 */
public class ResourceListPortlet extends Portlet {

	private FlexTableContainer table;
	private SimplePanel empty;
	private IListResourcesAsync service;
	private PortletConstants constants;
	private Timer refreshTimer;
	private int refreshPeriod;

	public ResourceListPortlet(int refreshTimeMillis) {
		super("RESOURCE_LIST");
		refreshPeriod = refreshTimeMillis;
		// GWT.create builds the client proxy for IListResources, which the field holds through its
		// async interface.
		service = GWT.create(IListResources.class);
		constants = GWT.create(PortletConstants.class);
		setTitle(constants.resTitle());
		setDisplayName(constants.resTitle());
		table = new FlexTableContainer();
		table.setStyleName("portlet-resourceList-table");
		add(table);
		// Both the table and the no-data label stay in the portlet; reload only switches which one
		// is visible.
		empty = new SimplePanel(new LabelWidget(constants.resNoData()));
		add(empty);

		// The timer only triggers reload and does nothing until onAttach schedules it.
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
		service.getResources(new NeptuneAsyncCallback<List<Resource>>() {

			public void onNeptuneFailure(Throwable caught) {
			}

			public void onNeptuneSuccess(List<Resource> result) {
				// An empty result does not clear the table but hides it, so old rows come back
				// only after a later non-empty load rewrites them.
				if (!result.isEmpty()) {
					// Clears the earlier widgets before the rows are written again from row 0.
					table.clear();
					int row = 0;
					for (Resource resource : result) {
						table.setWidget(row, 0, getImage(resource.getState()));
						table.getCellFormatter().setStyleName(row, 0, "portlet-resourceList-statusImgCol");
						table.setWidget(row, 1, new LabelWidget(resource.getName()));
						table.getCellFormatter().setStyleName(row, 1, "portlet-resourceList-nameCol");
						// The third column has no style set and holds an empty label for resources
						// not in use.
						table.setWidget(row, 2, new LabelWidget(resource.isCurrentlyUsed() ? constants.resCurrentlyUsed() : ""));
						row++;
					}
					table.setVisible(true);
					empty.setVisible(false);
				} else {
					table.setVisible(false);
					empty.setVisible(true);
				}
				update();
			}
		});
	}

	/** The image comes from the state name, e.g. images/icon_circ_ONLINE.png; its title is res&lt;STATE&gt;. */
	private ImageWidget getImage(Resource.State state) {
		// A null state throws here. HEARTBEAT_ERROR, for instance, gives
		// images/icon_circ_HEARTBEAT_ERROR.png with the title looked up under resHEARTBEAT_ERROR.
		ImageWidget image = new ImageWidget("images/icon_circ_" + state.name() + ".png");
		image.setTitle(constants.getString("res" + state.name()));
		return image;
	}

	private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

		@Override
		public void onAttach(DocumentAttachEvent event) {
			// Loading right away avoids waiting a whole period. With WorkflowComponent's floor of
			// 60000, the first timer run comes a minute later.
			refreshTimer.scheduleRepeating(refreshPeriod);
			reload();
		}

		@Override
		public void onDetach(DocumentDetachEvent event) {
			// Stops polling while detached; a later attach schedules it again and reloads.
			refreshTimer.cancel();
		}
	}
}
