package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HyperlinkWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserTaskListPortlet extends Portlet {

	private NeptuneSecurity security;
	private VerticalContainer container;
	private IListUserTasksAsync service;
	private PortletConstants constants;
	private Timer refreshTimer;
	private int refreshPeriod;

	/**
	 * The portlet builds its content once and then only repaints it from the server on a timer
	 * while it is attached.
	 */
	public UserTaskListPortlet(NeptuneSecurity security, int refreshTimeMillis) {
		super();
		this.security = security;
		refreshPeriod = refreshTimeMillis;
		service = GWT.create(IListUserTasks.class);
		constants = GWT.create(PortletConstants.class);
		setTitle(constants.userTaskTitle());
		
		//create widget content for portlet
		container = new VerticalContainer();
		add(container);

		//create refresh timer
		refreshTimer = new Timer() {
			
			@Override
			public void run() {
				reload();
			}
		};
		//enable refresh timer when portlet is added to DOM
		//and disable when it is removed
		EventHandler handler = new EventHandler();
		addDocumentAttachHandler(handler);
		addDocumentDetachHandler(handler);
	}
	
	//fetch status list from the server and display in portlet
	private void reload() {
	    // Each call issues a new request, so a slow response can arrive after a newer one and
	    // overwrite it.
	    service.getUserTasks(new NeptuneAsyncCallback<UserTaskList>() {
	    	@Override
	    	public void onNeptuneFailure(Throwable caught) {
	    		//could not fetch data - render blank
	    	}

	    	@Override
	    	public void onNeptuneSuccess(UserTaskList userTaskList) {
	    		container.clear();
	    		// Add the number of total user tasks and returned user tasks to the portlet 
				setTitle(constants.userTaskTitle() + " (" + userTaskList.getNumUserTasks() + "/" + userTaskList.getTotalNumUserTasks() + ")");
				
				// Sort the list
	    		List<UserTask> userTasks = userTaskList.getUserTasks();
	    		// Sorts the received list in place by task name.
	    		Collections.sort(userTasks, new Comparator<UserTask>() {

					@Override
					public int compare(UserTask t1, UserTask t2) {
						return t1.getName().compareTo(t2.getName());
					}
				});
				
				// Add each list element to the portlet
				for(UserTask userTask : userTasks) {
					// Ended tasks are skipped here but still included in the counts in the title.
					if(userTask.hasEnded()) {
						// Do not add end items
						continue;
					}
					
					if(security.isUserInRole("UserTasks_PerformTask")) {
						// Display a link if the user has the correct role
						String historyToken = "Workflow.User Tasks.Perform?id=" + userTask.getProcessId() + ":" + userTask.getTaskInstanceId();
						HyperlinkWidget link = new HyperlinkWidget(userTask.getName(), historyToken);
						link.setStyleName("portlet-userTasks-link");
						container.add(link);
					} else {
						// Display a plain label otherwise
						LabelWidget label = new LabelWidget(userTask.getName());
						label.setStyleName("portlet-userTasks-text");
						container.add(label);
					}
				}    		
	    	}
	    });
	  }

	//class to handle onAttach/onDetach events
	private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

		@Override
		public void onAttach(DocumentAttachEvent event) {
			// Reloads at once on attach so the portlet does not stay empty for a full refresh
			// period.
			refreshTimer.scheduleRepeating(refreshPeriod);
			reload();
		}

		@Override
		public void onDetach(DocumentDetachEvent event) {
			// Stops polling while the portlet is off the page; a later attach schedules the timer
			// again.
			refreshTimer.cancel();
		}
	}
		
}
