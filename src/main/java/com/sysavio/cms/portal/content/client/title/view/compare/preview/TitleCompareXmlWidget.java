/*
 * Shows two XML previews side by side in frames loaded from URLs, under a drop-down of
 * specifications. showXmlView rebuilds the drop-down from the view's input, creates fresh frames,
 * sets their headings, and queues a deferred resize. While attached, a window resize handler
 * queues the same resize. The handler is removed on detach or by removeResizeHandler. Choosing
 * another specification sends its name to the view's controller.
 */
package com.sysavio.cms.portal.content.client.title.view.compare.preview;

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
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

public class TitleCompareXmlWidget extends Composite {
    /**
     * The owning view supplies the input, the messages and the controller. Nothing here is stored
     * apart from it.
     */
    private TitleCompareView view;

    private SimpleContainer container;

    // Controls
    private ListBoxWidget<UIAssetSpecificationListItem> specificationBox;
    private SimpleContainer previewContents;
    private HorizontalContainer previewsContainer;
    private Label preview1HeadingLabel;
    private Label preview2HeadingLabel;
    private SimpleContainer preview1Widget;
    private SimpleContainer preview2Widget;
    private FrameWidget previewFrame1;
    private FrameWidget previewFrame2;

    private BusyIndicator busyIndicator;
    /**
     * One command instance is reused, so both showXmlView and window resizes queue the same
     * resizeFrame call.
     */
    private Command resizeCommand;
    /**
     * Set by showXmlView and read later by the deferred resize, including the resizes triggered by
     * the window.
     */
    private boolean fixedSize;

    /**
     * Set in onLoad; removed in onUnload or by removeResizeHandler.
     */
    private HandlerRegistration windowRegistration = null;

    // Styles
    private static final String STYLE_NAME = "content-TitleComparePreviewWidget";
    private static final String STYLE_SPECIFICATION_BOX = "content-TitleComparePreviewWidget-specificationsBox";
    private static final String STYLE_PREVIEWS_SECTION = "content-TitleComparePreviewWidget-previews";
    private static final String STYLE_PREVIEW_PANEL = "content-TitleComparePreviewWidget-previewPanel";
    private static final String STYLE_PREVIEW_HEADING_LABEL = "content-TitleComparePreviewWidget-previewLabel";
    private static final String STYLE_PREVIEW_WIDGET = "content-TitleComparePreviewWidget-previewWidget";
    private static final String STYLE_PREVIEW_CONTENTS = "content-TitleComparePreviewWidget-previewFrame";

    public TitleCompareXmlWidget(TitleCompareView view) {
        super();

        this.view = view;

        container = new SimpleContainer();
        initWidget(container);

        initialize();
    }

    private void initialize() {
        addStyleName(STYLE_NAME);

        busyIndicator = new BusyIndicator();

        DockPanel contents = new DockPanel();
        container.setWidget(contents);

        specificationBox = new ListBoxWidget<UIAssetSpecificationListItem>();
        specificationBox.addStyleName(STYLE_SPECIFICATION_BOX);
        specificationBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                handleSpecificationChange();
            }
        });

        // The drop-down sits above the previews, and resizeFrame subtracts its height from the
        // frame height.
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

        // Wrapping resizeFrame in a Command lets it be queued with DeferredCommand.
        resizeCommand = new Command() {
            public void execute() {
                resizeFrame();
            }
        };
    }

    private Widget buildPreviewContainer(Label previewLabel, Widget previewWidget) {
        VerticalPanel previewPanel = new VerticalPanel();
        previewPanel.addStyleName(STYLE_PREVIEW_PANEL);
        previewPanel.add(previewLabel);
        previewPanel.add(previewWidget);

        return previewPanel;
    }

    private Label buildPreviewHeadingLabel() {
        Label label = new Label();
        label.addStyleName(STYLE_PREVIEW_HEADING_LABEL);
        return label;
    }

    private SimpleContainer buildPreviewWidget() {
        SimpleContainer panel = new SimpleContainer();
        panel.addStyleName(STYLE_PREVIEW_WIDGET);
        return panel;
    }

    private TitleCompareViewInput getInput() {
        return view.getInput();
    }

    private TitleCompareViewMessages getMessages() {
        return view.getMessages();
    }

    private void updateSpecifications() {
        // Clearing first keeps repeated showXmlView calls from adding duplicate entries. With no
        // compare data or no specifications, the box stays empty.
        specificationBox.clear();

        if (getInput().compareData == null) {
            return;
        }

        List<UIAssetSpecificationListItem> specs = getInput().compareData.getSpecifications();
        if (specs == null) {
            return;
        }

        String selectedSpecificationName = getInput().specName;

        // The first specification is the default. For specs A, B and C with specName "B", B is
        // selected. With specName "X" or null, A is selected. An empty list leaves nothing
        // selected.
        UIAssetSpecificationListItem selectedSpec = specs.size() == 0 ? null : specs.get(0);
        // Update the specification box contents
        for (UIAssetSpecificationListItem spec : specs) {
            specificationBox.addItem(spec.getDisplayName(), spec);

            // If several specifications share the name, the last match in the loop is the one
            // selected.
            if (spec.getName().equals(selectedSpecificationName)) {
                selectedSpec = spec;
            }
        }

        if (selectedSpec != null) {
            specificationBox.setSelectedItem(selectedSpec);
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // The handler is registered again on each attach. Since the owning view detaches and
        // reattaches this widget on every show, it is registered again each time.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            public void onResize(ResizeEvent event) {
                updateFrameSize();
            }
        });
    }

    @Override
    protected void onUnload() {
        // The handler is removed before the superclass unload, so resizes stop once the widget is
        // detached.
        removeResizeHandler();

        busyIndicator.hide();
        super.onUnload();
    }

    public void removeResizeHandler() {
        // The null check makes repeated calls harmless, for example removeResizeHandler followed
        // by onUnload.
        if (windowRegistration != null) {
            windowRegistration.removeHandler();
            windowRegistration = null;
        }
    }

    private void handleSpecificationChange() {
        // With nothing selected, a null name is passed to the controller.
        UIAssetSpecificationListItem specification = specificationBox.getSelectedItem();

        String name = specification != null ? specification.getName() : null;
        view.getController().onSpecChanged(name);
    }

    public void showXmlView(UITitleCompareXmlData preview, boolean fixedSize) {
        // Stored before the deferred resize is queued, so that resize uses the new mode.
        this.fixedSize = fixedSize;
        // Update controls
        preview1Widget.clear();
        preview2Widget.clear();

        updateSpecifications();

        // Retrieve the previews and update the controls
        previewFrame1 = buildPreviewFrame(preview1Widget, preview.preview1URL);
        previewFrame2 = buildPreviewFrame(preview2Widget, preview.preview2URL);

        String name = getInput().displayName1;
        preview1HeadingLabel.setText(getMessages().previewHeadingLabel(name));

        name = getInput().displayName2;
        preview2HeadingLabel.setText(getMessages().previewHeadingLabel(name));

        // The resize is deferred because the owning view reattaches the dock only after this
        // method returns. Running later, after the current event, lets the drop-down's offset
        // height be read once it is laid out.
        updateFrameSize();

        previewContents.setWidget(previewsContainer);

        busyIndicator.hide();
    }

    private FrameWidget buildPreviewFrame(SimpleContainer previewResultContainer, String url) {
        FrameWidget frame = new FrameWidget(url);
        frame.addStyleName(STYLE_PREVIEW_CONTENTS);
        previewResultContainer.setWidget(frame);
        return frame;
    }

    private void updateFrameSize() {
        // Each window resize queues another run, and each run sizes the frames from the window's
        // size at that moment.
        DeferredCommand.addCommand(resizeCommand);
    }

    private void resizeFrame() {
        // Before the first showXmlView the frames do not exist, so window resizes do nothing.
        if (previewFrame1 == null || previewFrame2 == null) {
            return;
        }

        // For example, with fixedSize false, a window 1400 wide and restrictedWidth 200, the width
        // is 1200. With fixedSize true and restrictedWidth 800, the width is 800.
        int width = fixedSize ? getInput().restrictedWidth : (Window.getClientWidth() - getInput().restrictedWidth);
        // For example, with fixedSize false, a window 900 high, restrictedHeight 100 and a
        // drop-down 30 high, the height is 900 - 100 - 30 - 60 = 710.
        int height = (fixedSize ? getInput().restrictedHeight : Window.getClientHeight() - getInput().restrictedHeight) - specificationBox.getOffsetHeight() - 60;
        // Both frames get the same size: half the width less 10. A width of 1200 gives 590 each.
        previewFrame1.setPixelSize((width / 2) - 10, height);
        previewFrame2.setPixelSize((width / 2) - 10, height);
    }
}
