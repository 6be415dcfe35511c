/*
 * Builds a tab that previews the title against a chosen specification. It fetches the title's
 * current metadata, sends it to the view service with the selected specification name, and shows
 * the returned text as escaped preformatted HTML. A refresh shows the busy indicator and a loading
 * label, loads the specification names into the list box once (cached in specificationNames), and
 * then runs performPreviewAction. That action fetches the metadata first and requests the preview
 * only inside that callback. A failure at any step swaps in an error panel, and each final handler
 * hides the busy indicator.
 */
package com.sysavio.cms.portal.content.client.title.view.preview;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.List;

/**
 * The Class TitlePreviewTab is the
 * tab that lets the user view a preview of the title generated for a selected specification.
 */
public class TitlePreviewTab extends TitleViewTab
{
    /** The main container widget for this tab. */
    private DockContainer container;
    
    /** The preview spec container. */
    private DockContainer previewSpecContainer;
    
    /** The spec list box. */
    private ListBoxWidget<String> specListBox;
    
    /** The preview result container. */
    private ScrollContainer previewResultContainer;
    
    /** The specification names. */
    private List<String> specificationNames;
    
    
    /**
     * Instantiates a new title preview tab.
     * @param parent the parent
     */
    public TitlePreviewTab(TitleView parent)
    {
        super(parent);
    }

    
    @Override
    protected void initialize()
    {
        // Only builds widgets; no data is requested until refresh runs.
        drawPanel();
    }
    
    /**
     * Draw the panel.
     */
    private void drawPanel()
    {
        // The built container is not shown here; the tab keeps the blank label until
        // handlePreviewSuccess swaps this container in.
        container = new DockContainer();
        container.setSize("100%", "100%");
        
        previewSpecContainer = new DockContainer();
        specListBox = new ListBoxWidget<String>();
        previewSpecContainer.add(specListBox, DockContainer.WEST);
        
        HorizontalContainer buttonContainer = new HorizontalContainer();
        String previewText = getViewMessages().previewButton();
        ButtonWidget previewButton = new ButtonWidget(previewText);
        previewButton.addStyleDependentName("commit-button");
        // A click previews with whatever specification is currently selected, skipping the loading
        // label and the name reload that refresh performs.
        previewButton.addClickHandler(new ClickHandler()
        {
            
            @Override
            public void onClick(ClickEvent event)
            {
                showBusyIndicator();
                performPreviewAction();
            }
        });
        buttonContainer.add(previewButton);
        
        previewSpecContainer.setSpacing(2);
        previewSpecContainer.add(buttonContainer, DockContainer.EAST);
        previewSpecContainer.setCellHorizontalAlignment(buttonContainer, DockContainer.ALIGN_LEFT);
        previewSpecContainer.setCellVerticalAlignment(buttonContainer, DockContainer.ALIGN_BOTTOM);
        
        previewResultContainer = new ScrollContainer();
        previewResultContainer.setStyleName("preview-result-container");
        // The width follows the tab width minus a 20px margin; for example, a tab width of 800
        // gives "780px".
        previewResultContainer.setWidth((super.getTabWidth() - 20) + "px");
        
        container.add(previewResultContainer, DockContainer.SOUTH);
        container.add(previewSpecContainer, DockContainer.NORTH);
        
        LabelWidget blankLabel = new LabelWidget();
        // Placeholder content until the first preview succeeds or an error panel replaces it.
        getContainer().setWidget(blankLabel);
    } 
    
    @Override
    public void refresh()
    {
        showBusyIndicator();
        showLoadingMessage();
        // Old preview output is removed before the new request, so a failed request never leaves
        // earlier output in the result area.
        previewResultContainer.clear();
        loadSpecificationNames();
    }
    
    
    /* (non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.title.view.TitleViewTab#onTabSelected()
     */
    @Override
    protected void onTabSelected()
    {
        // Refreshes only when isStale() returns false; otherwise the tab keeps what it last
        // showed.
        if (!isStale())
        {
            refresh();
        }
    }
    
    /**
     * Shows a loading message.
     */
    private void showLoadingMessage()
    {
        String message = getViewMessages().titlePreviewGenerating();
        getContainer().setWidget(new LabelWidget(message));
    }
    
    /**
     * Loads the specification names if not yet loaded, then performs the preview.
     */
    private void loadSpecificationNames()
    {
        // A non-empty cached list skips the service call. A null or empty list triggers a fetch,
        // so an empty result from the server is fetched again on every refresh.
        if (specificationNames != null && specificationNames.size() > 0)
        {
            performPreviewAction();
            return;
        }
        
        getViewService().getSpecificationNames(new NeptuneAsyncCallback<List<String>>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleGetSpecificationNameFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(List<String> result)
            {
                handleGetSpecificationNamesSuccess(result);
            }
        });
    }
    
    private void handleGetSpecificationNameFailure(Throwable caught)
    {
        // The list box and cache stay as they were, and the error panel replaces the tab content.
        String error = caught.getLocalizedMessage();
        String message = getViewMessages().specificationNamesFetchFailure(error);
        showErrorPanel(message);
        hideBusyIndicator();
    }
    
    private void handleGetSpecificationNamesSuccess(List<String> result)
    {
        // Caching the result lets later refreshes go straight to the preview. The list box is
        // cleared first so that a repeated load does not duplicate entries.
        specificationNames = result;
        specListBox.clear();
        for (String name : result)
        {
            specListBox.addItem(name, name);
        }
        
        performPreviewAction();
    }
    
    /**
     * Initiates a preview request.
     */
    private void performPreviewAction()
    {
        // Metadata is requested on every preview and never cached, unlike the specification names.
        getViewInput().getMetadata(new NeptuneAsyncCallback<UITitleMetadata>()
        {
            @Override
            public void onNeptuneSuccess(UITitleMetadata result)
            {
                handleGetTitleMetadataSuccess(result);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handleGetTitleMetadataFailure(caught);
            }
        });
    }
    
    private void handleGetTitleMetadataSuccess(UITitleMetadata result)
    {
        // The preview request carries a fresh UITitle whose only field set here is the metadata.
        UITitle title = new UITitle();
        title.setMetadata(result);
        // The selection is read when the metadata arrives, so a change made while that request is
        // pending is the one that gets used.
        String name = specListBox.getSelectedItem();
        getViewService().previewTitle(title, name, new NeptuneAsyncCallback<String>()
        {
            @Override
            public void onNeptuneSuccess(String result)
            {
                handlePreviewSuccess(result);
            }

            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                handlePreviewError(caught);
            }
        });
    }
    
    private void handleGetTitleMetadataFailure(Throwable caught)
    {
        String error = caught.getLocalizedMessage();
        String message = getViewMessages().metadataFetchError(error);
        showErrorPanel(message);
        hideBusyIndicator();
    }
    
    private void handlePreviewSuccess(String xmlText)
    {
        // The text is HTML-escaped and wrapped in pre, so markup shows literally with its
        // whitespace kept; for example, "<a>" becomes "&lt;a&gt;". A null result shows an empty
        // block.
        final HTML html = new HTML("<pre>"+SafeHtmlUtils.htmlEscape(xmlText != null ? xmlText : "")+"</pre>", true);
        final FlowPanel htmlWrapper = new FlowPanel();
        htmlWrapper.add(html);
        previewResultContainer.clear();
        previewResultContainer.add(html);
        // The dock container with the specification list, button and result first becomes visible
        // here.
        getContainer().setWidget(container);
        hideBusyIndicator();
    }
    
    private void handlePreviewError(Throwable caught)
    {
        String error = caught.getLocalizedMessage();
        String message = getViewMessages().previewError(error);
        showErrorPanel(message);
        // Hides the busy indicator after the error panel is shown, ending the chain started by
        // refresh or the button.
        hideBusyIndicator();
    }
}
