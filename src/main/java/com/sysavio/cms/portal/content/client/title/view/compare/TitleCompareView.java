/*
 * Builds a comparison screen with three parts: a heading label, a deck holding two modes (a
 * difference report and a side-by-side XML preview), and a button bar whose clicks are all
 * forwarded to the controller. The controller drives the view. It must call setInput before
 * showDiffView or showXmlView, because both modes read the input through getInput, as do the child
 * widgets, which are given this view. Each show method takes the dock out of the root container,
 * updates it, and puts it back. showErrorView instead replaces the whole dock with an error panel.
 */
package com.sysavio.cms.portal.content.client.title.view.compare;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.view.TitleErrorPanel;
import com.sysavio.cms.portal.content.client.title.view.compare.preview.TitleCompareXmlWidget;
import com.sysavio.cms.portal.content.client.title.view.compare.report.TitleCompareReportWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

public class TitleCompareView extends Composite {
    // Controller Data
    private ITitleCompareViewController controller;

    private SimpleContainer mainContainer;

    // Layout
    DockPanel contents;

    // Messages
    private TitleCompareViewMessages messages;

    // The operational data for the view.
    private TitleCompareViewInput input;

    // Controls
    private Button switchViewButton;
    private Button showDiffButton;
    private Button showXmlButton;
    private Label compareSummaryLabel;
    private DeckPanel deckPanel;
    private TitleCompareReportWidget diffWidget;
    private TitleCompareXmlWidget xmlWidget;

    // Miscellaneous
    private BusyIndicator busyIndicator;

    // Constants
    private static final int DIFF_WIDGET_INDEX = 0;
    private static final int XML_WIDGET_INDEX = 1;

    // Styles
    private static final String STYLE_NAME = "content-TitleCompareView";
    private static final String STYLE_HEADINGPANEL = "content-TitleCompareView-headingPanel";
    private static final String STYLE_SUMMARY_LABEL = "content-TitleCompareView-summaryLabel";
    private static final String STYLE_DECKPANEL = "content-TitleCompareView-deckPanel";
    private static final String STYLE_BUTTONPANEL = "content-TitleCompareView-buttonPanel";
    private static final String STYLE_CANCEL_BUTTON = "content-TitleCompareView-cancelButton";

//
// Ctor and initialization.
//

    public TitleCompareView(ITitleCompareViewController controller) {
        // Delegates with both mode buttons visible.
        this(controller, true, true);
    }

    /**
     * The two flags tell whether the "Show Differences" and the "Show XML" buttons are shown.
     */
    public TitleCompareView(ITitleCompareViewController controller, boolean diffButtonShown, boolean xmlButtonShown) {
        super();

        // The click handlers created in initialize read this field only when a button is clicked.
        this.controller = controller;

        mainContainer = new SimpleContainer();
        // The root container is the one widget the composite wraps, and it stays fixed. The show
        // methods only swap what it holds, either the dock or an error panel.
        initWidget(mainContainer);

        initialize();
        // Visibility can only be set after initialize, because the buttons are created there.
        showDiffButton.setVisible(diffButtonShown);
        showXmlButton.setVisible(xmlButtonShown);
    }

    public ITitleCompareViewController getController() {
        return controller;
    }

    @Override
    protected void onUnload() {
        // Hides the busy indicator when the view is detached, before the superclass handles the
        // unload.
        busyIndicator.hide();
        super.onUnload();
    }

    private void initialize() {
        // GWT.create supplies the localized implementation of the messages interface. It must run
        // first here, because the cancel button label below is read from it.
        messages = GWT.create(TitleCompareViewMessages.class);

        busyIndicator = new BusyIndicator();

        addStyleName(STYLE_NAME);

        // Build main container
        contents = new DockPanel();

        // Build the heading panel
        HorizontalPanel headingPanel = new HorizontalPanel();
        headingPanel.addStyleName(STYLE_HEADINGPANEL);
        contents.add(headingPanel, DockPanel.NORTH);

        compareSummaryLabel = new LabelWidget();
        compareSummaryLabel.addStyleName(STYLE_SUMMARY_LABEL);
        headingPanel.add(compareSummaryLabel);

        // Build the main operational panel.
        // The deck contains the various modes of interaction.
        deckPanel = new DeckPanel();
        deckPanel.addStyleName(STYLE_DECKPANEL);
        contents.add(deckPanel, DockPanel.CENTER);

        diffWidget = new TitleCompareReportWidget(this);
        // The order of adding sets the deck indices: the report widget is card 0 and the XML
        // widget is card 1, matching DIFF_WIDGET_INDEX and XML_WIDGET_INDEX.
        deckPanel.add(diffWidget);

        xmlWidget = new TitleCompareXmlWidget(this);
        deckPanel.add(xmlWidget);

        // The difference report is the initial card. The dock is not placed in the root container
        // until a show method runs.
        deckPanel.showWidget(DIFF_WIDGET_INDEX);


        // Build the button panel
        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.addStyleName(STYLE_BUTTONPANEL);
        contents.add(buttonPanel, DockPanel.SOUTH);

        showDiffButton = new Button();
        showDiffButton.setText("Show Differences");
        showDiffButton.addStyleDependentName("act-towards-save-button");
        showDiffButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // The buttons only notify the controller. Switching modes happens when the
                // controller calls showDiffView or showXmlView back.
                controller.onShowDifferences();
            }
        });
        buttonPanel.add(showDiffButton);

        showXmlButton = new Button();
        showXmlButton.setText("Show XML");
        showXmlButton.addStyleDependentName("act-towards-save-button");
        showXmlButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                controller.onShowXml();
            }
        });
        buttonPanel.add(showXmlButton);

        Button cancelButton = new Button();
        cancelButton.setText(getMessages().cancelButtonLabel());
        cancelButton.addStyleDependentName("dataloss-button");
        cancelButton.addStyleName(STYLE_CANCEL_BUTTON);
        cancelButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                controller.onCancel();
            }
        });
        buttonPanel.add(cancelButton);
    }

//
// Input and controls
//

    public TitleCompareViewInput getInput() {
        return input;
    }

    /**
     * The input is held by reference, so the child widgets see later changes to its public fields
     * the next time they read it.
     */
    public void setInput(TitleCompareViewInput data) {
        input = data;
    }

    public TitleCompareViewMessages getMessages() {
        return messages;
    }

//
// Layout
//

    private void clear() {
        mainContainer.clear();
    }

    public void showBusyIndicator() {
        busyIndicator.center();
    }

    public void hideBusyIndicator() {
        busyIndicator.hide();
    }

    public void showDiffView() {
        // Taking the dock out and putting it back at the end detaches and reattaches the deck's
        // widgets. While the view is attached, this runs the XML widget's unload and load hooks
        // again.
        clear();
        showBusyIndicator();

        deckPanel.showWidget(DIFF_WIDGET_INDEX);
        // The heading is set only here, so in XML mode the label keeps the text from the last
        // difference view.
        compareSummaryLabel.setText(getInput().header);
        diffWidget.refresh();

        mainContainer.setWidget(contents);
        hideBusyIndicator();
    }

    public void showXmlView(UITitleCompareXmlData xmlData) {
        // With fixedSize false, each frame's size is the window size less the input's restricted
        // size.
        showXmlView(xmlData, false);
    }

    /**
     * As showXmlView(xmlData); with fixedSize the frames fill the input's restricted size (a popup
     * of that size) rather than the window less that size.
     */
    public void showXmlView(UITitleCompareXmlData xmlData, boolean fixedSize) {
        clear();
        showBusyIndicator();

        xmlWidget.showXmlView(xmlData, fixedSize);
        deckPanel.showWidget(XML_WIDGET_INDEX);

        mainContainer.setWidget(contents);
        hideBusyIndicator();
    }

    /**
     * Stops resizing the XML frames with the window, until the view is attached again.
     */
    public void removeResizeHandler() {
        // The XML widget registers the handler again in its load hook, which runs the next time
        // the dock is attached.
        xmlWidget.removeResizeHandler();
    }

    public void showErrorView(Throwable error) {
        // The error must be non-null, since its localized message is read for the text.
        String msg = getMessages().compareTitlesError(error.getLocalizedMessage());

        TitleErrorPanel errorPanel = new TitleErrorPanel(msg, true);

        // This replaces the dock. A later showDiffView or showXmlView puts the dock back with
        // setWidget.
        mainContainer.setWidget(errorPanel);
    }
}
