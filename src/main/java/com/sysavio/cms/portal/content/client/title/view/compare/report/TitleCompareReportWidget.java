package com.sysavio.cms.portal.content.client.title.view.compare.report;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The main container for contents of the report tab. Extends {@link Composite} and contains a
 * {@link SimpleContainer} that contains either:
 * <ul>
 * <li> The report view, containing a container with vertically stacked report sections
 * <li> A 'no differences' label indicating when two or more titles being compared actually have
 * identical configurations (no differences)
 * </ul>
 * 
 */
public class TitleCompareReportWidget extends Composite
{
    private final SimpleContainer container;

    private final TitleCompareView parentView;

    private AssetCompareWidget assetWidget;

    /**
     * Declared as the base type because FileCompareWidget extends AssetCompareWidget.
     */
    private AssetCompareWidget fileWidget;

    private MetadataCompareWidget metadataWidget;

    private VerticalContainer contents;

    private final static String STYLE_NAME = "content-TitleCompareReportWidget";

    private final static String STYLE_MESSAGE = STYLE_NAME + "-messageLabel";

    /**
     * Constructs the report widget.
     * 
     * @param parent the parent view
     */
    public TitleCompareReportWidget(TitleCompareView parent)
    {
        this.parentView = parent;
        container = new SimpleContainer();
        initWidget(container);
        initialize();
    }

    /**
     * Initializes the contents of the widget.
     */
    private void initialize()
    {
        addStyleName(STYLE_NAME);

        // The sections are built once and reused. refresh() only re-attaches this container and
        // refreshes its sections.
        contents = new VerticalContainer();

        // Order here sets the on-screen stacking order. Sections reach each other through this
        // widget's getters only after construction, so no section needs another to exist yet.
        assetWidget = new AssetCompareWidget(this);
        contents.add(assetWidget);

        fileWidget = new FileCompareWidget(this);
        contents.add(fileWidget);

        metadataWidget = new MetadataCompareWidget(this);
        contents.add(metadataWidget);
    }

    /**
     * @return the compare input
     */
    TitleCompareViewInput getInput()
    {
        return parentView.getInput();
    }

    /**
     * @return the container of all UI messages
     */
    TitleCompareViewMessages getMessages()
    {
        return parentView.getMessages();
    }

    /**
     * Gets the current compare data from the parent view's compare input and refreshes all of the
     * report UI components based on this data.
     */
    public void refresh()
    {
        // Cleared first, so missing data leaves the widget empty rather than showing stale
        // results.
        container.clear();
        UITitleCompareData data = getInput().compareData;
        // No compare data or no report yet: nothing is shown and no section is refreshed.
        if (data == null || data.getReport() == null)
        {
            return;
        }
        // Identical titles show only the message. The sections keep whatever data they held last,
        // but are detached.
        if (!data.getReport().isDifferent())
        {
            Label messageLabel = new Label();
            messageLabel.addStyleName(STYLE_MESSAGE);
            messageLabel.setText(getMessages()
                    .noTitleDifferencesMessage());
            container.setWidget(messageLabel);
        }
        else
        {
            // Attached before the sections refresh, so their tables build inside a container that
            // is already in place.
            container.setWidget(contents);
            assetWidget.refresh();
            fileWidget.refresh();
            metadataWidget.refresh();
        }
    }

    /**
     * @return the assetWidget
     */
    AssetCompareWidget getAssetCompareWidget()
    {
        return assetWidget;
    }

    /**
     * @return the fileCompareWidget
     */
    AssetCompareWidget getFileCompareWidget()
    {
        return fileWidget;
    }

    /**
     * @return the metadataCompareWidget
     */
    MetadataCompareWidget getMetadataCompareWidget()
    {
        return metadataWidget;
    }
}
