package com.sysavio.cms.portal.content.client.title.view.history;

import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * This abstract class implements common methods for the panels inside a title history tab.
 */
abstract class HistoryPanel extends SimpleContainer
{
    private TitleHistoryTab parent;

    /**
     * Create a new panel inside the specified title history tab.
     * 
     * @param parent the parent history tab for this panel
     */
    public HistoryPanel(TitleHistoryTab parent)
    {
        super();
        // The parent must be set before initialize() runs, because subclass initialize() methods
        // call getTab(). Subclass field initializers run after this constructor, so they would
        // overwrite fields assigned in initialize().
        this.parent = parent;

        // Initialize the contents of the panel
        this.initialize();

        // Give this panel a 100% size
        this.setSize("100%", "100%");
    }

    /**
     * Get the history tab where this panel resides.
     * 
     * @return the history tab where this panel resides.
     */
    protected TitleHistoryTab getTab()
    {
        return this.parent;
    }

    /**
     * Initialize the contents of this history panel.
     */
    protected abstract void initialize();

    /**
     * Refresh the data in this panel from the server.
     */
    public abstract void refresh();
}
