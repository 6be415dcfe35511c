package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Base class for all {@link TitleView} tabs. Tabs may be marked as <em>stale</em>, at which point (if they
 * are selected) they should re-fetch their data from the server. However, this marking is the
 * responsibility of the controlling {@link TitleView}.
 * 
 */
public abstract class TitleViewTab extends Composite {
	/** Flag indicating whether or not this tab is considered <em>stale</em>. */
	private boolean stale = true;
	/** This tab's main view container */
	private SimpleContainer mainContainer;
	/** The title view this tab is a child of. */
	protected TitleView titleView;
	/**
	 * Flag indicating whether or not this tab is considered <em>dirty</em>, i.e. the user entered some
	 * input that should prevent refreshing.
	 */
	private boolean dirty = false;

	/**
	 * Creates a new instance.
	 * 
	 * @param parent
	 *            the {@link TitleView} instance to which this tab belongs
	 */
	public TitleViewTab(TitleView parent) {
		// Assigned before initialize() runs below, because subclasses reach the parent view
		// through it from there.
		titleView = parent;
		mainContainer = new SimpleContainer();
		// Set before initialize() so subclass dependent style names build on it. For example,
		// "activity" becomes "content-TitleViewTab-activity".
		mainContainer.setStylePrimaryName(STYLE_NAME);
		// Must precede initialize(): style calls on this Composite act on the wrapped container's
		// element, which exists only after wrapping.
		initWidget(mainContainer);
		// Runs inside this constructor, before subclass field initializers. Subclass fields with
		// initializers are still unset here. A field assigned here keeps its value only if it has
		// no initializer of its own.
		initialize();
	}

	/**
	 * This method should be overridden by sub-classes to perform any initialization necessary when the
	 * tab is created.
	 */
	protected abstract void initialize();

	/**
	 * This method provides access to the container used for the main view of this tab.
	 * 
	 * @return the {@link SimpleContainer} instance that this tab uses for the main view
	 */
	protected SimpleContainer getContainer() {
		return mainContainer;
	}

	/**
	 * This method updates the tab's content.
	 * 
	 * Note: This method handles generic updating functionality, such as the clearing of the flag
	 * indicating that the tab contains "unsaved changes". {@link #refreshTab()} is called to get tab
	 * specific functionality.
	 * 
	 */
	public final void refresh() {
		// Dirty is cleared before the tab-specific reload. If the tab was dirty, the view is
		// notified before any new content arrives.
		clearDirty();
		refreshTab();
	}

	/**
	 * This is the method for refreshing the tab content.
	 * 
	 */
	protected abstract void refreshTab();

	/**
	 * This method returns the {@link TitleView} that this tab is a child of.
	 * 
	 * @return the {@link TitleView} that this tab is a child of.
	 */
	protected TitleView getTitleView() {
		return titleView;
	}

	/**
	 * This method returns this tab's {@link TitleViewInput view input object}.
	 * 
	 * @return this tab's {@link TitleViewInput view input object}
	 */
	public TitleViewInput getViewInput() {
		return titleView.getInput();
	}

	/**
	 * This method returns the {@link TitleView}'s service proxy.
	 * 
	 * @return the {@link TitleView}'s service proxy
	 */
	public ITitleViewServiceAsync getViewService() {
		return titleView.getViewService();
	}

	/**
	 * This method returns the view message resource bundle instance.
	 * 
	 * @return the view message resource bundle instance
	 */
	public TitleViewMessages getViewMessages() {
		return titleView.getViewMessages();
	}

	/**
	 * This method indicates whether or not this tab is stale.
	 * 
	 * @return <code>true</code> if the tab is stale
	 */
	public boolean isStale() {
		return stale;
	}

	/**
	 * This method sets the <em>staleness</em> state of this tab. A tab that is marked as
	 * <em>stale</em> should update its content when it is activated, i.e. re-read the underlying title
	 * data and refresh the UI. It also clears the <em>dirty</em> flag.
	 */
	public void markStale() {
		stale = true;
		// Marking stale also drops the dirty flag, so pending user input no longer holds back a
		// refresh.
		clearDirty();
	}

	/**
	 * This method is called by sub-classes after a refresh has completed successfully, to indicate that
	 * the tab is no longer <em>stale</em>.
	 */
	protected void markUpdated() {
		// Leaves the dirty flag untouched; only the stale flag is cleared.
		stale = false;
	}

	/**
	 * This method indicates whether or not this tab is dirty.
	 * 
	 * @return <code>true</code> if the tab is dirty
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Mark this view instance as dirty.
	 */
	protected void markDirty() {
		setDirty(true);
	}

	/**
	 * Mark this view instance as not dirty.
	 */
	protected void clearDirty() {
		setDirty(false);
	}

	/**
	 * This method sets the <em>dirtyness</em> state of this tab. Calls
	 * {@link TitleView#handleTabDirtyChange(TitleViewTab)} if the dirty state changes.
	 */
	private void setDirty(boolean dirty) {
		// The view is notified only on an actual change, so repeated markDirty() calls notify it
		// once.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			// The field is updated before the callback, so the view sees the new value through
			// isDirty().
			getTitleView().handleTabDirtyChange(this);
		}
	}

	/** Convenience method to handle a user cancelling out of the tab. */
	protected void onCancelled() {
		getTitleView().fireCancelled(this);
	}

	/** Convenience method to handle a title being created. */
	protected void onTitleCreated(UITitle title) {
		getTitleView().fireTitleCreated(this, title);
	}

	/** Convenience method to handle a title being updated. */
	protected void onTitleUpdated(UITitle title) {
		getTitleView().fireTitleUpdated(this, title);
	}

	/** Convenience method to handle a batch title update completing. */
	protected void onBatchTitleUpdated() {
		getTitleView().fireBatchTitleUpdated(this);
	}

	/** Convenience method to update the title header. */
	protected void updateTitleHeader(UITitleOverview titleOverview) {
		getTitleView().updateTitleHeader(titleOverview);
	}

	/** Convenience method to indicate a severe error has occurred! */
	protected void showSevereError(String message) {
		getTitleView().showSevereError(message);
	}

	/** Convenience method for showing an error in the main content area. */
	protected void showErrorPanel(String message) {
		TitleErrorPanel errorPanel = new TitleErrorPanel(message);
		errorPanel.addEventListener(new TitleErrorPanel.EventListener() {
			@Override
			public void onRefreshClicked(TitleErrorPanel panel) {
				// Retries through refresh(), so a retry also clears the dirty flag.
				TitleViewTab.this.refresh();
			}
		});
		// Replaces whatever the container held, including the subclass's main panel. The subclass
		// must put its panel back after a successful reload.
		getContainer().setWidget(errorPanel);
	}

	/** Indicates that this tab is being selected. */
	protected void onTabSelected() {
	}

	/** Indicates that this tab is being unselected. */
	protected void onTabUnselected() {
	}

	protected BusyIndicator getBusyIndicator() {
		return getTitleView().getBusyIndicator();
	}

	/** Shows the busy indicator. */
	protected void showBusyIndicator() {
		getTitleView().showBusyIndicator();
	}

	/** Hides the busy indicator. */
	protected void hideBusyIndicator() {
		getTitleView().hideBusyIndicator();
	}

	/** Convenience method to get the underlying Tab width. */
	protected int getTabWidth() {
		return getTitleView().getTabWidth();
	}

	/** Convenience method to get the underlying Tab height. */
	protected int getTabHeight() {
		return getTitleView().getTabHeight();
	}

	/**
	 * This method gets the height used by the header, footer, and view tabs.
	 * 
	 * @return The height used by the header, footer, and view tabs.
	 */
	protected int getUsedHeight() {
		return getTitleView().getUsedHeight();
	}

	/**
	 * This method gets the width used by the header, footer, and view tabs.
	 * 
	 * @return The width used by the header, footer, and view tabs.
	 */
	protected int getUsedWidth() {
		return getTitleView().getUsedWidth();
	}

	/** Gets the name of this tab (for programmatic use). */
	protected abstract String getTabName();

	/** Gets the name of this tab (for user-display). */
	public abstract String getTabDisplayName();

	// ---------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------

	/** Style name. */
	private static final String STYLE_NAME = "content-TitleViewTab";
}
