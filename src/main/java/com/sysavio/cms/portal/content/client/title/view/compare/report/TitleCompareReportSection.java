package com.sysavio.cms.portal.content.client.title.view.compare.report;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Abstract base class for a report section within the {@link TitleCompareReportWidget}. A report
 * section contains a disclosure container within which the contents are rendered. Section classes
 * extending this class will need to provide the desired header to the disclosure container.
 * 
 */
abstract class TitleCompareReportSection extends Composite
{

    /**
     * Root widget wrapped by the Composite; it holds only the disclosure panel.
     */
    private SimpleContainer container;

    private DisclosureContainer panel;

    private final TitleCompareReportWidget reportWidget;

    private final static String STYLE_NAME = "content-TitleCompareReportSection";

    private final static String STYLE_DISCLOSURE =
            "content-TitleCompareReportSection-disclosure";

    /**
     * Constructs a report section that is rendered within a parent report widget.
     * 
     * @param widget the parent widget
     */
    public TitleCompareReportSection(TitleCompareReportWidget widget)
    {
        // Must be set before initialize(), because getSectionHeading() overrides reach the
        // messages through this field.
        this.reportWidget = widget;
        container = new SimpleContainer();
        // Must come before any style call. A Composite has no element until initWidget runs, so
        // addStyleName would fail.
        initWidget(container);
        initialize();
    }

    /**
     * Initializes the UI.
     */
    private void initialize()
    {
        addStyleName(STYLE_NAME);
        // An overridden method called from the base constructor. Subclass constructors have not
        // run yet, so the heading may depend only on the report widget's messages.
        panel = new RoundedDisclosureContainer(getSectionHeading());
        panel.addStyleName(STYLE_DISCLOSURE);
        // Sections start expanded.
        panel.setOpen(true);
        container.add(panel);
    }

    /**
     * @return the originating report widget
     */
    protected TitleCompareReportWidget getReportWidget()
    {
        return reportWidget;
    }

    /**
     * @return the compare input
     */
    protected TitleCompareViewInput getInput()
    {
        return reportWidget.getInput();
    }

    /**
     * @return the container of all UI messages
     */
    protected TitleCompareViewMessages getMessages()
    {
        return reportWidget.getMessages();
    }

    /**
     * @return the disclosure container
     */
    protected DisclosureContainer getContainer()
    {
        return panel;
    }

    /**
     * Returns the header text for the report section.
     * 
     * @return the header text
     */
    protected abstract String getSectionHeading();

    /**
     * Forces a refresh of all data representing the contents of the section.
     */
    public abstract void refresh();
}
