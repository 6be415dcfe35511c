package com.sysavio.cms.portal.content.client.title.view.history;

import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Base class for panels on the title history tab.
 */
abstract class HistoryPanel extends SimpleContainer {

	/** The parent tab. */
	private TitleHistoryTab parent;
	
	
	/**
	 * Constructor.
	 * 
	 * @param parent The parent container.
	 */
	public HistoryPanel(TitleHistoryTab parent) {
		// parent is assigned before initialize() runs, so subclasses can call getTab() inside
		// initialize().
		this.parent = parent;
		setStylePrimaryName("content-HistoryPanel");
		
		// initialize() runs from this constructor, before subclass field initializers. Subclass
		// implementations must not depend on their own initialized fields.
		initialize();
	}

	
	/**
	 * Get the parent container.
	 * 
	 * @return The tab.
	 */
	protected TitleHistoryTab getTab() {
		return parent;
	}

	
	/**
	 * Initialize the panel. To be implemented by subclasses.
	 */
	protected abstract void initialize();

	
	/**
	 * Refresh the panel's data.
	 */
	public abstract void refresh();
}
