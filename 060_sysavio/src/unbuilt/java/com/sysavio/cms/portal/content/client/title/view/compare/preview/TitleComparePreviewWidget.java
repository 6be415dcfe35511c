/*
 * Shows the previews of two titles side by side in frames, with a list box at the top that picks
 * the specification used to fetch them. refresh() resets the widget from the owning view's input,
 * fills the specification list and writes the column headings. initializePreview() then asks the
 * title view service for the two preview URLs and shows a busy indicator until the callback either
 * builds frames or swaps in an error panel whose refresh button calls refresh(). Frame sizes
 * follow the browser window through a resize handler that is registered in onLoad and removed in
 * onUnload.
 */
package com.sysavio.cms.portal.content.client.title.view.compare.preview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleComparePreview;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.TitleErrorPanel;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Contains the main preview widget for the title compare view.
 */
public class TitleComparePreviewWidget
    extends Composite
{
    /**
     * Owning compare view; input and messages are read from it on each use rather than cached
     * here.
     */
    private TitleCompareView view;
    private SimpleContainer container;
    private ListBoxWidget<UIAssetSpecificationListItem> specificationBox;
    private SimpleContainer previewContents;
    private HorizontalContainer previewsContainer;
    private Label preview1HeadingLabel;
    private Label preview2HeadingLabel;
    private SimpleContainer preview1Widget;
    private SimpleContainer preview2Widget;
    private FrameWidget previewFrame1;
    private FrameWidget previewFrame2;
    /**
     * Set true only after a successful fetch, and cleared by refresh and by a specification
     * change; it stops repeated initializePreview calls from fetching again.
     */
    private boolean previewInitialized = false;
    private ITitleViewServiceAsync service = null;
    private BusyIndicator busyIndicator;
    /**
     * Built once in initialize and reused for every deferred resize.
     */
    private Command resizeCommand;
    /**
     * Held between onLoad and onUnload so the window resize handler can be removed when the widget
     * is detached.
     */
    private HandlerRegistration windowRegistration = null;
    
    private static final String STYLE_NAME = "content-TitleComparePreviewWidget";
    private static final String STYLE_SPECIFICATION_BOX = "content-TitleComparePreviewWidget-specificationsBox";
    private static final String STYLE_PREVIEWS_SECTION = "content-TitleComparePreviewWidget-previews";
    private static final String STYLE_PREVIEW_PANEL = "content-TitleComparePreviewWidget-previewPanel";
    private static final String STYLE_PREVIEW_HEADING_LABEL = "content-TitleComparePreviewWidget-previewLabel";
    private static final String STYLE_PREVIEW_WIDGET = "content-TitleComparePreviewWidget-previewWidget";
    private static final String STYLE_PREVIEW_CONTENTS = "content-TitleComparePreviewWidget-previewFrame";
    
    /**
     * initWidget comes before initialize because initialize adds a style name to this composite,
     * which applies to the wrapped container.
     */
    public TitleComparePreviewWidget(TitleCompareView widget)
    {
    	this.view = widget;

        container = new SimpleContainer();
        initWidget(container);
        
        initialize();
    }

    /**
     * Builds a dock layout with the specification list to the north and, in the centre, a
     * horizontal row of two columns, each holding a heading label above a container for a frame.
     */
    private void initialize()
    {
        addStyleName(STYLE_NAME);
        
        busyIndicator = new BusyIndicator();
        
        DockPanel contents = new DockPanel();
        container.setWidget(contents);

        specificationBox = new ListBoxWidget<UIAssetSpecificationListItem>();
        specificationBox.addStyleName(STYLE_SPECIFICATION_BOX);
        // Each user selection triggers a new preview fetch for the chosen specification.
        specificationBox.addChangeHandler(new ChangeHandler()
            {
                public void onChange(ChangeEvent event)
                {
                    handleSpecificationChange();
                }
            });
        contents.add(specificationBox, DockPanel.NORTH);
        
        previewContents = new SimpleContainer();
        previewContents.addStyleName(STYLE_PREVIEWS_SECTION);
        contents.add(previewContents, DockPanel.CENTER);
        
        previewsContainer = new HorizontalContainer();
        previewContents.setWidget(previewsContainer);
        
        preview1HeadingLabel = buildPreviewHeadingLabel();
        preview1Widget = buildPreviewWidget();
        previewsContainer.add(buildPreviewContainer(preview1HeadingLabel, preview1Widget));
        
        preview2HeadingLabel = buildPreviewHeadingLabel();
        preview2Widget = buildPreviewWidget();
        previewsContainer.add(buildPreviewContainer(preview2HeadingLabel, preview2Widget));

        resizeCommand = new Command()
            {
                public void execute()
                {
                    resizeFrame();
                }
            };
    }
    
    private Widget buildPreviewContainer(Label previewLabel, Widget previewWidget)
    {
        VerticalPanel previewPanel = new VerticalPanel();
        previewPanel.addStyleName(STYLE_PREVIEW_PANEL);
        previewPanel.add(previewLabel);
        previewPanel.add(previewWidget);

        return previewPanel;
    }

    private Label buildPreviewHeadingLabel()
    {
        Label label = new Label();
        label.addStyleName(STYLE_PREVIEW_HEADING_LABEL);
        return label;
    }

    private SimpleContainer buildPreviewWidget()
    {
        SimpleContainer panel = new SimpleContainer();
        panel.addStyleName(STYLE_PREVIEW_WIDGET);
        return panel;
    }
    
	private TitleCompareViewInput getInput()
	{
	    return view.getInput();
	}

    private TitleCompareViewMessages getMessages()
    {
        return view.getMessages();
    }
    
    /**
     * The async service proxy is created on first use and then kept for later calls.
     */
    private ITitleViewServiceAsync getService()
    {
        if (service == null)
        {
            service = GWT.create(ITitleViewService.class);
        }
        
        return service;
    }
    
    /**
     * Clears the frame references so resizeFrame does nothing until new frames exist. It does not
     * fetch previews; with null input the widget is left empty.
     */
    public void refresh()
    {
    	specificationBox.clear();
    	
    	preview1HeadingLabel.setText("");
    	preview1Widget.clear();
    	previewFrame1 = null;
    	
    	preview2HeadingLabel.setText("");
    	preview2Widget.clear();
    	previewFrame2 = null;
        
    	// Puts the previews row back in case a failed fetch had replaced it with an error panel.
    	previewContents.setWidget(previewsContainer);
    	previewInitialized = false;
        
        if (getInput() == null)
        {
            return;
        }
        
        addSpecifications();
        
        String name = getInput().getDisplayName1();
        preview1HeadingLabel.setText(getMessages().previewHeadingLabel(name));
        
        name = getInput().getDisplayName2();
        preview2HeadingLabel.setText(getMessages().previewHeadingLabel(name));
    }

    /**
     * The first item is the default selection, and any item whose name matches the input's
     * selected name overrides it. If several items match, the last one wins. With items A, B, C
     * and selected name "B", B is selected; with "X", A is selected; an empty list leaves nothing
     * selected.
     */
    private void addSpecifications()
    {
        int specificationCount = getInput().getSpecifications().size();
        String selectedSpecificationName = getInput().getSelectedSpecification();
        UIAssetSpecificationListItem selectedSpecification = (specificationCount == 0) ? null : getInput().getSpecifications().get(0);
        
        for (UIAssetSpecificationListItem specification : getInput().getSpecifications())
        {
            specificationBox.addItem(specification.getDisplayName(), specification);
            
            //Check to see if the selected specification is part of this list
            if (specification.getName().equals(selectedSpecificationName))
            {
                selectedSpecification = specification;
            }
        }
        
        if (selectedSpecification != null)
        {
            specificationBox.setSelectedItem(selectedSpecification);
        }
    }
    
    /**
     * Returns at once after a successful fetch. A failed fetch leaves the flag false, so a later
     * call retries. The specification name is sent as null when the list has no selection.
     */
    public void initializePreview()
    {
        if (previewInitialized)
        {
            return;
        }
        
        // Discards the frames of any earlier fetch before the new request is sent.
        previewContents.setWidget(previewsContainer);
        preview1Widget.clear();
        preview2Widget.clear();
        if (getInput() == null)
        {
            return;
        }
        UIActionTitle title1 = getInput().getTitle1();
        UIActionTitle title2 = getInput().getTitle2();
        UIAssetSpecificationListItem specification = specificationBox.getSelectedItem();
        String name = (specification != null) ? specification.getName() : null;
        
        // The indicator is hidden again by the success and failure handlers, and by onUnload.
        busyIndicator.center();
        
        getService().compareTitlePreviews(
            title1,
            title2,
            name,
            new NeptuneAsyncCallback<UITitleComparePreview>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    handleCompareTitlePreviewsFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(UITitleComparePreview result)
                {
                    handleCompareTitlePreviewsSuccess(result);
                }
            });
    }
    
    @Override
    protected void onLoad()
    {
        super.onLoad();

        // Every window resize queues a frame-size recalculation.
        windowRegistration = Window.addResizeHandler(new ResizeHandler()
            {
                public void onResize(ResizeEvent event)
                {
                    updateFrameSize();
                }
            });
    }
    
    @Override
    protected void onUnload()
    {
        // This assumes onLoad ran first and set the registration.
        windowRegistration.removeHandler();
        windowRegistration = null;
        
        // Hides the indicator so it does not stay on screen when the widget is detached while a
        // request is pending.
        busyIndicator.hide();
        
        super.onUnload();
    }

    private void handleSpecificationChange()
    {
        // Clearing the flag first makes initializePreview fetch again instead of returning early.
        previewInitialized = false;
        initializePreview();
    }
    
    /**
     * Places a frame in each column, marks the preview as initialized and queues a resize so the
     * new frames get their pixel sizes.
     */
    private void handleCompareTitlePreviewsSuccess(UITitleComparePreview preview)
    {
        previewFrame1 = buildPreviewFrame(preview1Widget, preview.getPreview1URL());
        previewFrame2 = buildPreviewFrame(preview2Widget, preview.getPreview2URL());

        previewInitialized = true;
        updateFrameSize();
        
        busyIndicator.hide();
    }

    private FrameWidget buildPreviewFrame(SimpleContainer previewResultContainer, String url)
    {
        FrameWidget frame = new FrameWidget(url);
        frame.addStyleName(STYLE_PREVIEW_CONTENTS);
        previewResultContainer.setWidget(frame);

        return frame;
    }

    /**
     * Replaces the whole previews section with an error panel built from the failure's localized
     * message. Its refresh button calls refresh(), which restores the layout and specifications
     * but does not fetch previews itself.
     */
    private void handleCompareTitlePreviewsFailure(Throwable error)
    {
        String message = getMessages().previewErrorMessage(error.getLocalizedMessage());
        
        TitleErrorPanel errorPanel = new TitleErrorPanel(message);
        errorPanel.addEventListener(new TitleErrorPanel.EventListener()
            {
                @Override
                public void onRefreshClicked(TitleErrorPanel panel)
                {
                    refresh();
                }
            });
        previewContents.setWidget(errorPanel);
        
        busyIndicator.hide();
    }
    
    /**
     * The command is deferred so it runs after the current event handling, once newly attached
     * frames and the list box have been laid out and can be measured.
     */
    private void updateFrameSize()
    {
        DeferredCommand.addCommand(resizeCommand);
    }
    
    /**
     * Returns early until both frames exist. The width left after the input's restricted width is
     * split between the two frames, with 10 pixels taken from each half. The height is the window
     * height minus the restricted height, the list box height and a fixed 60. Example: a 1200 by
     * 800 window, restricted width 200, restricted height 100 and a list box 24 high give each
     * frame 490 by 616.
     */
    private void resizeFrame()
    {
        if ( (previewFrame1 == null) || (previewFrame2 == null) )
        {
            return;
        }
        
        int width = Window.getClientWidth() - getInput().getRestrictedWidth();
        int height = Window.getClientHeight() 
            - getInput().getRestrictedHeight() 
            - specificationBox.getOffsetHeight()
            - 60;
        
        previewFrame1.setPixelSize((width / 2) - 10, height);
        previewFrame2.setPixelSize((width / 2) - 10, height);
    }
}
