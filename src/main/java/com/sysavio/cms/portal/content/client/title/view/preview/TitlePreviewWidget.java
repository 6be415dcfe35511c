/*
 * Preview screen for a title. It takes the specification list from the input or fetches it from
 * the specification manager, shows the list in a list box with a version description, then asks
 * the title view service for a preview URL for the selected specification and shows it in a frame
 * sized to the browser window. Callers set an input and then call refresh(); changing the list box
 * reruns only the preview request. A failure shows an error panel whose refresh starts over from
 * refresh(). Cancel fires a ViewCancelEvent to registered handlers.
 */
package com.sysavio.cms.portal.content.client.title.view.preview;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.cms.portal.content.client.title.view.TitleErrorPanel;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManagerAsync;
import com.sysavio.cms.portal.ui.title.client.service.specification.UISpecificationClientManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DockContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.List;

/**
 * The widget tree is built once in initialize(); refresh() and the async callbacks only swap what
 * container and previewResultContainer show.
 */
public class TitlePreviewWidget extends Composite implements HasViewCancelHandlers {
    
    /**
     * Root widget passed to initWidget; it holds the dock layout, an error panel, or nothing while
     * the specifications load.
     */
    private final SimpleContainer container;
    private final TitleViewMessages messages;
    private DockContainer contents;
    private HorizontalContainer controlsContents;
    private ListBoxWidget<UIAssetSpecificationListItem> specificationBox;
    private LabelWidget descriptionLabel;
    private SimpleContainer previewResultContainer;
    private FrameWidget previewFrame;
    private SimpleContainer buttonsContents;
    private ButtonWidget cancelButton;
    private BusyIndicator busyIndicator;
    private ITitleViewServiceAsync service = null;
    /**
     * Set in onLoad and removed in onUnload, so it is non-null only while the widget is attached.
     */
    private HandlerRegistration windowRegistration = null;
    /**
     * Created once and reused, so every updateFrameSize call defers the same resize step.
     */
    private Command resizeCommand;
    /**
     * Supplied by the caller; while it is null, refresh() only clears the view. A fetched
     * specification list is written back into it so that later refreshes reuse it.
     */
    private TitlePreviewWidgetInput input;
    private IUISpecificationManagerAsync specificationManager;
    
    private static final String STYLE_NAME = "content-TitlePreviewWidget";
    private static final String STYLE_CONTROLS_PANEL = "content-TitlePreviewWidget-controls";
    private static final String STYLE_BUTTONS_PANEL = "content-TitlePreviewWidget-buttons";
    private static final String STYLE_SPEC_LISTBOX = "content-TitlePreviewWidget-specificationListBox";
    private static final String STYLE_DESCRIPTION_LABEL = "content-TitlePreviewWidget-descriptionLabel";
    private static final String STYLE_PREVIEW_RESULT_CONTAINER = "content-TitlePreviewWidget-resultContainer";
    private static final String STYLE_PREVIEW_LOADING_LABEL = "content-TitlePreviewWidget-previewLoadingLabel";
    private static final String STYLE_PREVIEW_FRAME_HOLDER = "content-TitlePreviewWidget-frameContainer";
    private static final String STYLE_PREVIEW_FRAME = "content-TitlePreviewWidget-frame";
    
    /**
     * Builds the full widget tree at once, but nothing is shown until refresh() runs with an input
     * set.
     */
    public TitlePreviewWidget(TitleViewMessages messages) {
        this.messages = messages;
        container = new SimpleContainer();
        initWidget(container);
        initialize();
    }
    
    public TitlePreviewWidgetInput getInput() {
        return input;
    }
    
    public void setInput(TitlePreviewWidgetInput input) {
        this.input = input;
    }
    
    private void initialize() {
    	service = GWT.create(ITitleViewService.class);
		specificationManager = UISpecificationClientManager.getInstance();
        addStyleName(STYLE_NAME);
        busyIndicator = new BusyIndicator();
        
        contents = new DockContainer();
        controlsContents = new HorizontalContainer();
        controlsContents.addStyleName(STYLE_CONTROLS_PANEL);
        // Controls go north, the preview area in the center and the cancel button south;
        // resizeFrame subtracts the north and south panel heights from the frame height.
        contents.add(controlsContents, DockPanel.NORTH);
        
        specificationBox = new ListBoxWidget<UIAssetSpecificationListItem>();
        specificationBox.addStyleName(STYLE_SPEC_LISTBOX);
        specificationBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				handleSpecificationChange();
			}
		});
        controlsContents.add(specificationBox);
        
        descriptionLabel = new LabelWidget();
        descriptionLabel.addStyleName(STYLE_DESCRIPTION_LABEL);
        controlsContents.add(descriptionLabel);
        
        previewResultContainer = new SimpleContainer();
        previewResultContainer.addStyleName(STYLE_PREVIEW_RESULT_CONTAINER);
        
        resizeCommand = new Command() {
			@Override
			public void execute() {
				resizeFrame();
			}
		};
        
        contents.add(previewResultContainer, DockPanel.CENTER);
        
        buttonsContents = new SimpleContainer();
        buttonsContents.addStyleName(STYLE_BUTTONS_PANEL);
        contents.add(buttonsContents, DockPanel.SOUTH);
        
        cancelButton = new ButtonWidget(messages.cancelButton());
        // addStyleDependentName adds the suffix to the button's primary style name, giving it a
        // style of its own on top of the standard one.
        cancelButton.addStyleDependentName("dataloss-button");
        cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handleCancelButtonClick();
			}
		});
        buttonsContents.setWidget(cancelButton);
    }
    
    /**
     * Everything is cleared first, so the list box and preview are empty even when the input is
     * null. Specifications cached in the input skip the server call; otherwise the busy indicator
     * stays centered until a callback hides it.
     */
    public void refresh() {
        // Removes the dock layout or an earlier error panel until the specifications arrive.
        container.clear();
        specificationBox.clear();
        descriptionLabel.setText("");
        hidePreviewFrame();
        
        if (getInput() == null) {
        	return;
        }
        
        if (getInput().getSpecifications() != null) {
			handleGetAllSpecificationsSuccess(getInput().getSpecifications());
		} else {
	    	busyIndicator.center();
	        specificationManager.getPreviewSpecs(new NeptuneAsyncCallback<List<UIAssetSpecificationListItem>>() {
				@Override
				public void onNeptuneSuccess(List<UIAssetSpecificationListItem> result) {
					handleGetAllSpecificationsSuccess(result);
				}
				
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    handleGetAllSpecificationsFailure(caught);
                }
            });
		}
    }

	/**
	 * Used on both the cached and the fetched path. The list box must be filled and its selection
	 * set before performPreviewAction reads the selected item. The list is stored in the input so
	 * a later refresh reuses it.
	 */
	private void handleGetAllSpecificationsSuccess(
			List<UIAssetSpecificationListItem> result) {
		getInput().setSpecifications(result);
		addSpecifications();
		updateDescriptionLabel();
		container.setWidget(contents);
		busyIndicator.hide();
		performPreviewAction();
	}
	
	/**
	 * Example: specs named TTV, A and B with selection B put A and B in the list box and select B.
	 * A selection of TTV or an unknown name leaves the selection as the list box set it.
	 */
	private void addSpecifications() {
		List<UIAssetSpecificationListItem> specs = getInput().getSpecifications();
		String selectedSpecificationName = getInput().getSelectedSpecification();
		
		UIAssetSpecificationListItem selectedSpecification = null;
		for (UIAssetSpecificationListItem spec : specs) {
			// Exclude special TTV specification
			if (!"TTV".equalsIgnoreCase(spec.getName())) {
				specificationBox.addItem(spec.getDisplayName(), spec);
				if (spec.getName().equals(selectedSpecificationName)) {
					selectedSpecification = spec;
				}
			}
		}
		
        // If we found the matching specification, select it
    	if (selectedSpecification != null) {
    		specificationBox.setSelectedItem(selectedSpecification);
    	}
	}
	
	/**
	 * Needs the input to have a title, since getVersion is called on it directly. A null version
	 * picks the plain description; any other value, empty included, goes into the versioned
	 * message.
	 */
	private void updateDescriptionLabel() {
		String version = getInput().getTitle().getVersion();
		String description = version == null ? 
				messages.previewTitleDescriptionLabel() :
					messages.previewTitleVersionDescriptionLabel(version);
		descriptionLabel.setText(description);
	}
    
    /**
     * This failure replaces the whole view. Its error panel offers cancel, which fires the same
     * ViewCancelEvent as the button, and refresh, which fetches again because the input still
     * holds no specifications.
     */
    private void handleGetAllSpecificationsFailure(Throwable error) {
        busyIndicator.hide();
        String msg = messages.specificationNamesFetchFailure(error.getLocalizedMessage());
        TitleErrorPanel errorPanel = new TitleErrorPanel(msg, true);
        errorPanel.addViewCancelHandler(new ViewCancelHandler() {
			@Override
			public void onCancel(ViewCancelEvent event) {
				handleCancelButtonClick();
			}
		});
        errorPanel.addEventListener(new TitleErrorPanel.EventListener() {
            @Override
            public void onRefreshClicked(TitleErrorPanel panel) {
                refresh();
            }
        });
        container.setWidget(errorPanel);
    }
    
    /**
     * Runs after the specifications load and on every list box change. It drops the old frame,
     * shows a loading label, and requests a preview for the title and the selected specification's
     * name. The name is null when nothing is selected.
     */
    private void performPreviewAction() {
    	hidePreviewFrame();
    	
    	if (getInput() == null) {
    		return;
    	}
    	LabelWidget previewLoadingLabel = new LabelWidget();
    	previewLoadingLabel.addStyleName(STYLE_PREVIEW_LOADING_LABEL);
    	previewLoadingLabel.setText(messages.previewTitleLoadingMessage());
    	previewResultContainer.setWidget(previewLoadingLabel);
    	
    	UIActionTitle title = getInput().getTitle();
    	UIAssetSpecificationListItem specification = specificationBox.getSelectedItem();
    	String name = (specification != null) ? specification.getName() : null;
    	busyIndicator.center();
    	service.previewTitle(title, name, new NeptuneAsyncCallback<String>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				handlePreviewTitleFailure(caught);				
			}

			@Override
			public void onNeptuneSuccess(String result) {
				handlePreviewTitleSuccess(result);
			}
    	});
    }
    
    /**
     * The frame is placed before the resize is queued, so the deferred resizeFrame finds
     * previewFrame non-null.
     */
    private void handlePreviewTitleSuccess(String url) {
        showPreviewFrame(url);
        updateFrameSize();
        busyIndicator.hide();
    }
    
    /**
     * Only the preview area shows this error, so the list box stays usable. Its refresh reruns
     * refresh(), which reuses the cached specifications and then requests the preview again.
     */
    private void handlePreviewTitleFailure(Throwable caught) {
        String error = caught.getLocalizedMessage();
        String message = messages.previewError(error);
        TitleErrorPanel errorPanel = new TitleErrorPanel(message);
        errorPanel.addEventListener(new TitleErrorPanel.EventListener() {
			@Override
			public void onRefreshClicked(TitleErrorPanel panel) {
				refresh();
			}
        });
        previewResultContainer.setWidget(errorPanel);
        busyIndicator.hide();
    }
    
    /**
     * A new frame is created on each success and replaces whatever the preview area held, the
     * loading label included.
     */
    private void showPreviewFrame(String previewURL) {
        previewFrame = new FrameWidget();
        previewFrame.addStyleName(STYLE_PREVIEW_FRAME);
        previewFrame.setUrl(previewURL);
        
        SimpleContainer frameHolder = new SimpleContainer();
        frameHolder.addStyleName(STYLE_PREVIEW_FRAME_HOLDER);
        frameHolder.setWidget(previewFrame);
		previewResultContainer.setWidget(frameHolder);
    }
    
    /**
     * Setting previewFrame to null makes any pending resizeFrame return without doing anything.
     */
    private void hidePreviewFrame() {
        previewResultContainer.clear();
        previewFrame = null;
    }
    
    public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler) {
        return addHandler(handler, ViewCancelEvent.getType());
    }
    
    @Override
    protected void onLoad() {
        super.onLoad();
        // One window resize handler is added per attach and released in onUnload.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
        	public void onResize(ResizeEvent event) {
        		updateFrameSize();
        	}
        });
    }
    
    @Override
    protected void onUnload() {
        // Depends on onLoad having run, since windowRegistration is set only there. Hiding the
        // busy indicator keeps it off screen once the widget is removed.
        windowRegistration.removeHandler();
        windowRegistration = null;
        busyIndicator.hide();
        super.onUnload();
    }
    
    private void handleSpecificationChange() {
    	performPreviewAction();
    }
    
    /**
     * Defers the resize until the current event handling finishes, so it measures panels that were
     * just added.
     */
    private void updateFrameSize() {
    	DeferredCommand.addCommand(resizeCommand);
    }
    
    /**
     * Example: a 1200x900 window with restricted width 200, restricted height 100, and button and
     * control panels 40 and 30 pixels tall gives a frame 1200-200-5 = 995 wide and 900-100-10-70 =
     * 720 high.
     */
    private void resizeFrame() {
    	if (previewFrame == null) {
    		return;
    	}
    	int width = Window.getClientWidth() - getInput().getRestrictedWidth() - 5;
		int height = Window.getClientHeight() - getInput().getRestrictedHeight() - 10;
		
		// Account for the controls and buttons panels
		height = height - (buttonsContents.getOffsetHeight() + controlsContents.getOffsetHeight());

		previewFrame.setPixelSize(width, height);
    }
    
    /**
     * Shared by the cancel button and the specification-failure error panel; it reaches the
     * handlers added through addViewCancelHandler.
     */
    private void handleCancelButtonClick() {
    	fireEvent(new ViewCancelEvent());
    }
}
