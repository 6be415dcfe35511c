package com.sysavio.cms.portal.content.client.title.view.referencedtitles;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The panel showing the referenced titles of an asset.
 */
public class RefTitlesPanel extends Composite implements HasViewChangeHandlers {

    /** The data provider. */
    RefTitleTableDataProvider dataProvider;

    /** The main container. */
    private VerticalContainer mainContainer;

    /** The search quick popup. */
    private SearchPopup searchPopup = new SearchPopup(this);

    /** The parent view. */
    private AssetPanel parentView;

    /** The assets' table. */
    private RefTitlesTable refTitleTable;

    /** The busy indicator. */
    private final BusyIndicator busyIndicator = new BusyIndicator();

    /** The root asset info. */
    private final AssetTree.AssetInfo asset;

    /** The widget for displaying the number of the records. */
    private LabelWidget numRecordsLabel;

    /** The widget containing the record count and the message. */
    private HorizontalContainer topPanel;

    /** The total count of records fetched after search. */
    public Integer totalRecordCount = null;

    /** The message indicator. */
    protected RefTitleValidationView messageView = new RefTitleValidationView();

    /** The resize registration. */
    private HandlerRegistration windowRegistration;

    /** Scroll Panel. */
    private ScrollPanel scrollPanel;

    private static final String STYLE_NAME = "content-AssetContent";

    /** style for referenced asset panel. */
    private static final String REF_ASSET_PANEL_STYLE = "ref-AssetPanel";

    /** Button Container style */
    private static final String REF_BUTTON_CONTAINER_STYLE =
        "ref-AssetPanel-button-container";

    /** Search button style. */
    private static final String REF_SEARCH_BUTTON_STYLE =
        "ref-AssetPanel-search-button";

    /** Count's style for referenced table */
    private static final String REF_TABLE_COUNT_STYLE =
        "ref-OrdertableTable-count";

    /** Count label's style for referenced table */
    private static final String REF_TABLE_COUNT_LABEL_STYLE =
        "ref-OrdertableTable-count-label";

    /** ContentConstants. */
    private ContentConstants displayConstants =
        GWT.create(ContentConstants.class);

    /** contentMessages. */
    private ContentMessages contentMessages = GWT.create(ContentMessages.class);

    /**
     * Creates a new instance of the {@link RefTitlesPanel}.
     *
     * @param assetInfo
     *            the asset as this panel's input
     * @param parentView
     *            the parent view
     */
    public RefTitlesPanel(final AssetTree.AssetInfo assetInfo, final AssetPanel parentView) {
        // No widgets are built here; initDataProvider must succeed before the panel has any
        // content.
        this.asset = assetInfo;
        this.parentView = parentView;
    }

    /**
     * Initializes all widgets.
     */
    private void initWidgets() {

        // Needs dataProvider to be set, which holds because this runs only from the success path
        // of initDataProvider.
        this.refTitleTable = new RefTitlesTable(this, dataProvider);

        mainContainer = new VerticalContainer();
        mainContainer.addStyleName(STYLE_NAME);
        mainContainer.setWidth("100%");
        // Composite allows initWidget only once, so initDataProvider must succeed only once per
        // panel.
        initWidget(mainContainer);

        initTopPanel();
        mainContainer.add(topPanel);

        scrollPanel = new ScrollPanel(refTitleTable);
        scrollPanel.setWidth("96%");
        scrollPanel.addStyleName(REF_ASSET_PANEL_STYLE);
        // updateSize is deferred, and scrollPanel is assigned just above, so the deferred command
        // finds it set.
        updateSize();
        mainContainer.add(scrollPanel);

        mainContainer.add(createItemsButtonPanel());

    }

    /**
     * Initializes the top panel with the table record count.
     */
    private void initTopPanel() {
        numRecordsLabel = new LabelWidget("");
        numRecordsLabel.setStyleName(REF_TABLE_COUNT_STYLE);

        Label numRecordsLabelFront =
            new Label(displayConstants.referencedTitlesCount());
        numRecordsLabelFront.setStyleName(REF_TABLE_COUNT_LABEL_STYLE);

        HorizontalContainer recordCountContainer = new HorizontalContainer();
        recordCountContainer.add(numRecordsLabelFront);
        recordCountContainer.add(numRecordsLabel);

        topPanel = new HorizontalContainer();
        topPanel.add(recordCountContainer);
        topPanel.add(messageView);

        topPanel.setStylePrimaryName("nwt-TableListViewPanel-recordCount");
    }

    /**
     * Sets a validate message.
     *
     * @param message
     *            the message
     */
    public void showMessage(UITitleValidationMessage message) {
        messageView.showMessage(message);
    }

    /**
     * Retrieves the record count.
     *
     * @return the record count, or null when not set
     */
    public Integer getTotalRecordCount() {
        return this.totalRecordCount;
    }

    /**
     * Sets the new record count, also updating the count label.
     *
     * @param recordCount
     *            the new record count
     */
    public void setTotalRecordCount(Integer recordCount) {
        // A null or negative count clears the label instead of showing a number.
        if (recordCount == null || recordCount.intValue() < 0) {
            resetTotalRecordCount();
        } else {
            this.totalRecordCount = recordCount;
            updateRecordCountLabel();
        }
    }

    /**
     * Updates the text of the label containing the record count.
     */
    private void updateRecordCountLabel() {
        if (this.totalRecordCount == null) {
            this.numRecordsLabel.setText("");
        } else {
            // For example, a count of 12 shows as "(12)".
            this.numRecordsLabel.setText("("
                + this.totalRecordCount + ")");
        }
    }

    /**
     * Reset recordCount as being initialized.
     */
    protected void resetTotalRecordCount() {
        this.totalRecordCount = null;

        updateRecordCountLabel();
    }

    /**
     * Creates the panel containing the {@code Quick search} and {@code Advance Search} buttons.
     *
     * @return the panel
     */
    private Widget createItemsButtonPanel() {
        SimplePanel buttonPanel = new SimplePanel();

        HorizontalContainer buttonContainer = new HorizontalContainer();
        buttonContainer.addStyleName(REF_BUTTON_CONTAINER_STYLE);

        buttonContainer.add(createQuickSearchButton());
        buttonContainer.add(createAdvancedSearchButton());

        buttonPanel.add(buttonContainer);
        return buttonPanel;
    }

    /**
     * Creates the {@code Advance Search} button.
     *
     * @return the widget
     */
    private Widget createAdvancedSearchButton() {

        ButtonWidget advanceSearchButton =
            new ButtonWidget(displayConstants.advanceSearch(),
                    new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            // Navigates by history token. For example, title id 42 gives
                            // "Content.Search?offerTitleId=42".
                            History.newItem("Content.Search?offerTitleId="
                                    + asset.getInput().getTitleId());
                        }
                    });

        // The default gwt-Button style is swapped for the ebBtn styles.
        advanceSearchButton.removeStyleName("gwt-Button");
        advanceSearchButton.addStyleName("ebBtn");
        advanceSearchButton.addStyleName("search_button_icon");
        advanceSearchButton.addStyleName(REF_SEARCH_BUTTON_STYLE);

        // Disabled for a title with no id yet, or for a site title. The state is set only here, so
        // it does not change until the buttons are rebuilt.
        if (asset.getInput().getTitleId() == null
            || asset.getInput().isSiteTitle()) {
            advanceSearchButton.setEnabled(false);
        } else {
            advanceSearchButton.setEnabled(true);
        }
        return advanceSearchButton;
    }

    /**
     * Creates the {@code Quick Search} button.
     *
     * @return the widget
     */
    private Widget createQuickSearchButton() {

        ButtonWidget quickSearchButton =
            new ButtonWidget(displayConstants.quickSearchesLabel(),
                    new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            // Reset before showing, so the popup never shows the previous search.
                            searchPopup.reset();
                            searchPopup.center();
                            searchPopup.show();
                        }
                    });

        quickSearchButton.removeStyleName("gwt-Button");
        quickSearchButton.addStyleName("ebBtn");
        quickSearchButton.addStyleName("ebBtn_color_darkBlue");
        quickSearchButton.addStyleName("search_button_icon");
        quickSearchButton.addStyleName(REF_SEARCH_BUTTON_STYLE);

        if (asset.getInput().getTitleId() == null
            || asset.getInput().isSiteTitle()) {
            quickSearchButton.setEnabled(false);
        } else {
            quickSearchButton.setEnabled(true);
        }
        return quickSearchButton;
    }

    /**
     *
     * Provides a data to table for ui rendering.
     *
     * @param callback
     *            the async callback
     */
    public void initDataProvider(final AsyncCallback<Void> callback) {
        this.dataProvider = new RefTitleTableDataProvider(this);

        this.dataProvider.init(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // On failure no widgets are built and the popup is never initialized.
                Window.alert(caught.getLocalizedMessage());
                callback.onFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // Widgets come first. The caller's callback is handed to the popup, so the caller
                // hears of success only once the popup's data provider is ready.
                initWidgets();
                searchPopup.initDataProvider(callback);
            }
        });
    }

    /**
     * Shows the busy indicator.
     */
    public void showBusyIndicator() {
        busyIndicator.center();
    }

    /**
     * Hides the busy indicator.
     */
    public void hideBusyIndicator() {
        busyIndicator.hide();
    }

    /**
     * Refreshes the whole view.
     */
    public void refresh() {
        // Clears any earlier message before the save-first notice may be shown.
        if (messageView.getMessage() != null) {
            messageView.showMessage(null);
        }

        // A title without an id has not been saved, so the user is asked to save first.
        if (asset.getInput().getTitleId() == null) {
            UITitleValidationMessage message =
                new UITitleValidationMessage(
                        contentMessages.notifySaveOfferFirst(),
                        UITitleValidationMessageType.Information);

            this.showMessage(message);
        }

        // Before initDataProvider succeeds there is no table, so a refresh only updates the
        // message.
        if (refTitleTable == null) {
            return;
        }
        refTitleTable.setVisible(true);
        if (!refTitleTable.isInitialized()) {
            refTitleTable = new RefTitlesTable(this, dataProvider);
            scrollPanel.setWidget(refTitleTable);
        } else {
            // An initialized table reloads its records through the data provider.
            refTitleTable.refresh();
        }
    }

    /**
     * Getter for {@code rootAssetInfo}
     *
     * @return the rootAssetInfo
     */
    public AssetTree.AssetInfo getRootAssetInfo() {
        return asset;
    }

    /**
     * @param handler
     *            the handler to add
     *
     * @return the handler's registration
     *
     * @see com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers#addViewChangeHandler(com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler)
     */
    @Override
    public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler) {
        return addHandler(handler, ViewChangeEvent.getType());
    }

    /**
     * Proxy handler that re-fires view change events from this panel.
     */
    private class EventHandler implements ViewChangeHandler {

        /**
         * @param event
         *            the event
         *
         * @see com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler#onViewChange(com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent)
         */
        @Override
        public void onViewChange(ViewChangeEvent event) {
            // Re-fires the event on this panel, so handlers added through addViewChangeHandler
            // receive it.
            fireEvent(event);
        }
    }

    /**
     * Register listener for resize.
     *
     * @see com.google.gwt.user.client.ui.Widget#onLoad()
     */
    @Override
    protected void onLoad() {
        super.onLoad();
        // Registered on every load and removed in onUnload, so a detached panel gets no resize
        // calls.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                updateSize();
            }
        });
    }

    /**
     * Remove the window resize handler on unload.
     *
     * @see com.google.gwt.user.client.ui.Widget#onUnload()
     */
    @Override
    protected void onUnload() {
        // onUnload always follows onLoad, so the registration exists here.
        windowRegistration.removeHandler();
        windowRegistration = null;

        super.onUnload();
    }

    /**
     * Re-centers the search popup and fits the scroll panel height to the parent view, deferred.
     */
    public void updateSize() {
        // Deferred so it runs after the current event, when the parent's height reflects the new
        // layout.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                if (searchPopup.isShowing()) {
                    searchPopup.center();
                }

                // For example, a parent height of 600 px gives a scroll height of 489 px. The
                // value is not clamped, so a parent under 111 px gives a negative height.
                int height = parentView.getHeight() - 111;
                scrollPanel.setHeight(height + "px");
            }
        });

    }
}
