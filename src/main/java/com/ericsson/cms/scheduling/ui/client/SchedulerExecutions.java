package com.ericsson.cms.scheduling.ui.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.Map;

/**
 * 
 * Panel Factory class for the executions panel 
 */
public class SchedulerExecutions implements WidgetFactory {

	/**
	 * Both stay null until SchedulerComponent.listTabs sets them. respondToAnchor passes them to
	 * every new ExecutionsList.
	 */
	private NeptuneSecurity security;
	private Map<String, String> info;
   		 
    /** 
     * The Main panel (base)   
     */
    private SimpleContainer basePanel = new SimpleContainer();
    
    public SchedulerExecutions() {
        this.basePanel.setStyleName("scheduler-basePanel");        
    }
        
    /**
     * {@inheritdoc}
     */
    @Override
	public Widget getInstance() {
        // The same container is returned every time. Release clears its widget but keeps the
        // container for reuse.
        return this.basePanel;
    }
    
    /**
     * {@inheritdoc}
     */
    @Override
	public void release(Widget widget) {
        this.basePanel.clear();
    }

	public NeptuneSecurity getSecurity() {
		return this.security;
	}

	public void setSecurity(NeptuneSecurity security) {
		this.security = security;
	}

	public Map<String, String> getInfo() {
		return this.info;
	}

	public void setInfo(Map<String, String> info) {
		this.info = info;
	}

	/**
	 * Gets the anchor change listener for this instance of the executions panel.
	 * @return The anchor change listener.
	 */
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		return new WidgetMenuItem.AnchorChangeListener() {
			@Override
			public void anchorChanged(String anchor) {
				respondToAnchor(anchor);
			}			
		};
	}
	
	/**
	 * Responds to an anchor change by displaying an appropriate set of widgets.
	 * @param anchor The anchor change to respond to.
	 */
	private void respondToAnchor(String anchor) {
		// A fresh list replaces the previous one on every anchor change.
		ExecutionsList executionsList = new ExecutionsList(this.info, this.security);
		this.basePanel.setWidget(executionsList);
		// A blank or null anchor shows future executions, and a case-sensitive "Past" prefix shows
		// past ones. Any other anchor leaves the new list shown with neither method called.
		if ((anchor == null) || (anchor.trim().length() == 0)) {
			executionsList.showFutureExecutions();
		} else if (anchor.startsWith("Past")) {
			executionsList.showPastExecutions();
		}
	}

}
