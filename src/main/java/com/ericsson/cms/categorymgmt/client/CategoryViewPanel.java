/*
 * Builds the category management screen. It has a header on top, a button bar at the bottom, and a
 * split area in the middle with the category tree and its expand/collapse bar on the left and the
 * detail panel on the right. The constructor creates the tree, header, validation and button
 * widgets, hands them to the detail panel, and points the tree and header back at it. layout()
 * rebuilds the containers around these long-lived widgets and runs again on every window resize,
 * through a handler that is registered while the panel is attached. A feedback popup, built by
 * initFeedback, shows a message set through setFeedbackMessage once.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstantsWrapper;
import com.ericsson.cms.categorymgmt.client.validation.CategoryValidationView;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.Iterator;

public class CategoryViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {

	/**
	 * Dock panel that is also the window resize handler, so each resize runs layout() again.
	 */
	ResizeableDockLayoutPanel rootPanel;
	private TabPanel tabPanel;
	private final CategoryTreePanel treePanel;
	private final CategoryDetailPanel detailPanel;
	private final CategoryHeaderPanel headerPanel;
	private final FlowPanel buttonPanel;
	private final CategoryValidationView validationView;
	private LabelWidget feedbackLabel;
	private PopupContainer feedbackContainer;
	/**
	 * Column holding the expand/collapse bar above the tree; it outlives each layout() call and is
	 * re-added to a new tree box every time.
	 */
	private VerticalPanel panel = new VerticalPanel();
	/**
	 * Window resize registration; it is null after onUnload, which tells onLoad to register again.
	 */
	private HandlerRegistration resizeRegistration;
	/**
	 * Message for the next showFeedback call; showFeedback resets it to an empty string after use.
	 */
	private String feedbackMessage;
	private static final String DOWN_ICON = "cms_categorymgmt_ui/images/child-collapseAll-normalState.png";
	private static final String UP_ICON = "cms_categorymgmt_ui/images/child-expandAll-normalState.png";
	
	private static CategoryConstantsWrapper constants = new CategoryConstantsWrapper();
	public CategoryViewPanel(NeptuneSecurity security) {


		rootPanel = new ResizeableDockLayoutPanel(Style.Unit.PX);
		headerPanel = new CategoryHeaderPanel();
		// The validation view is given this panel; whether it has errors decides in layout() if a
		// validation strip is shown.
		validationView = new CategoryValidationView(this);
		buttonPanel = new FlowPanel();
		TreeResource image = new TreeResource();
		treePanel = new CategoryTreePanel(security,image);
		
		LabelWidget textLabelExpand = new LabelWidget(constants.categoryExpandAll());
		
		textLabelExpand.setStyleName("settings-view-expand-collapse-style");
		// Expand all: opens every item the tree's iterator returns; the expand arrow image does
		// the same.
		textLabelExpand.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Iterator<TreeItem> i = treePanel.treeItemIterator();
				TreeItem item;
				while(i.hasNext()){
					item=i.next();
					item.setState(true);
				}

			}
		});
		
		LabelWidget textLabelCollapse = new LabelWidget(constants.categoryCollapseAll());

		textLabelCollapse.setStyleName("settings-view-expand-collapse-style");
		// Collapse all: closes every item from the same iterator, like the collapse arrow's
		// handler.
		textLabelCollapse.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Iterator<TreeItem> i = treePanel.treeItemIterator();
				TreeItem item;
				while(i.hasNext()){
					item=i.next();
					item.setState(false);
					}

			}
		});
		ImageWidget dropDownImgCollapse= new ImageWidget(DOWN_ICON);
		dropDownImgCollapse.setStyleName("drop-arrow-asset-collapse-all");
	
		dropDownImgCollapse.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Iterator<TreeItem> i = treePanel.treeItemIterator();
				TreeItem item;
				while(i.hasNext()){
					item=i.next();
					item.setState(false);
					}

			}
		});
		ImageWidget dropDownImgExpand= new ImageWidget(UP_ICON);
		dropDownImgExpand.setStyleName("drop-arrow-expand-all");
	
		dropDownImgExpand.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Iterator<TreeItem> i = treePanel.treeItemIterator();
				TreeItem item;
				while(i.hasNext()){
					item=i.next();
					item.setState(true);
					}

			}
		});
		
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		horizontalPanel.add(dropDownImgExpand);
		horizontalPanel.add(textLabelExpand);
		horizontalPanel.add(dropDownImgCollapse);
		horizontalPanel.add(textLabelCollapse);
		
		panel.add(horizontalPanel);
		panel.add(treePanel);
		// Created only after the tree, header, validation view and button panel exist, because it
		// receives all of them; the tree and header are then pointed back at it.
		detailPanel = new CategoryDetailPanel(this, treePanel, headerPanel, validationView, buttonPanel);

		buttonPanel.addStyleName("cms_button_container");

		// The first registration happens here; onLoad registers again only if onUnload has removed
		// it.
		resizeRegistration = Window.addResizeHandler(rootPanel);

		treePanel.setDetailView(detailPanel);
		headerPanel.setDetailView(detailPanel);

		rootPanel.addStyleName("category-root-panel");
		layout();
		initWidget(rootPanel);

	}

	@Override
	public void anchorChanged(String anchor) {
		// Old validation messages are dropped before the detail panel handles the new anchor.
		validationView.clearMessages();
		detailPanel.anchorChanged(anchor);
	}

	protected String getFeedbackMessage() {
		return feedbackMessage;
	}

	protected void setFeedbackMessage(String message) {
		this.feedbackMessage = message;
	}

	/**
	 * Rebuilds every container from scratch while reusing the header, tree column, detail and
	 * button widgets, so it can run on every resize.
	 */
	public void layout() {

		SplitLayoutPanel metadata = new SplitLayoutPanel(4);
		HTMLWidget br = new HTMLWidget("<BR>");
		FlowPanel northPanel = new FlowPanel();
		ScrollPanel treeScroll = new ScrollPanel();
		FlowPanel treeBox = new FlowPanel();
		ScrollPanel dataScroll = new ScrollPanel();
		// Removes the previous layout's docks so a repeated call does not add a second north,
		// south and center.
		rootPanel.clear();

		// Window 800 x 1200 gives 675 x 1150. A resulting height under 400 or width under 900 is
		// raised to that value.
		long height = (Window.getClientHeight() - 125 < 400 ? 400 : Window.getClientHeight() - 125);
		long width = (Window.getClientWidth() - 50 < 900 ? 900 : Window.getClientWidth() - 50);
		rootPanel.setSize(width + "px", height + "px");
		
		northPanel.add(br);
		northPanel.add(headerPanel);
		northPanel.add(new HTMLWidget("<BR>"));
		treeBox.add(panel);
		treeScroll.add(treeBox);
		dataScroll.add(detailPanel);
		dataScroll.addStyleName("category-metadata-area");

		// The validation strip is added only if errors exist when layout runs; errors that arrive
		// later appear after the next layout.
		if (validationView.hasErrors()) {
			ScrollPanel validationScroll = new ScrollPanel();
			validationScroll.add(validationView);
			validationScroll.setHeight("100px");
			validationScroll.setWidth("100%");
			metadata.addNorth(validationScroll, 100);
		}

		metadata.addWest(treeScroll, 275);
		metadata.add(dataScroll);
		// The inner split area is 25px narrower and 123px shorter than the root, e.g. 1150 x 675
		// gives 1125 x 552.
		metadata.setSize(width - 25 + "px", height - 123 + "px");
		metadata.addStyleName("default-margin");
		treeBox.addStyleName("category-tree-panel");
		treeScroll.addStyleName("category-tree-panel");
		treeScroll.addStyleName("basic-border");

		// A TabPanel with one tab and a hidden tab bar, serving as a styled frame around the split
		// area.
		tabPanel = new TabPanel();
		tabPanel.add(metadata, "Metadata");
		tabPanel.selectTab(0);
		tabPanel.getTabBar().setVisible(false);

		tabPanel.getDeckPanel().setStyleName("category-main-panel");
		tabPanel.getDeckPanel().addStyleName("null-border");

		buttonPanel.setStyleName("cms_button_container");
		buttonPanel.addStyleName("float-left");

		// North 65px and south 35px are added before the center tab panel, which fills the space
		// that is left.
		rootPanel.addNorth(northPanel, 65);
		rootPanel.addSouth(buttonPanel, 35);
		rootPanel.add(tabPanel);

	}

	private class ResizeableDockLayoutPanel extends DockLayoutPanel implements ResizeHandler {

		public ResizeableDockLayoutPanel(Style.Unit unit) {
			super(unit);
		}

		@Override
		public void onResize(ResizeEvent event) {
			layout();
		}

	}

	// -------------- POPUP PANEL FOR SHOW MESSAGE FOLLOWING AN ACTION ------------- //

	public void initFeedback() {
		// initFeedback has to run before showFeedback, which uses the label and container created
		// here directly.
		feedbackLabel = new LabelWidget("");
		feedbackLabel.addStyleName("category-FeedbackLabel");

		feedbackContainer = new PopupContainer(true);
		feedbackContainer.addStyleName("category-FeedbackPopup");
		feedbackContainer.add(feedbackLabel);
		feedbackContainer.addAutoHidePartner(this.getElement());
	}

	public void showFeedback() {
		// Any popup still showing is hidden first. A null or empty message leaves it hidden, and
		// the message is cleared either way, so each message is shown only once.
		feedbackContainer.hide();
		String message = getFeedbackMessage();
		if (message != null && !message.isEmpty()) {
			feedbackLabel.setText(message);
			feedbackContainer.setPopupPositionAndShow(new FeedbackPositionCallback());
		}
		setFeedbackMessage("");
	}

	public void hideFeedback() {
		if (feedbackContainer != null)
			feedbackContainer.hide();
	}


	public class FeedbackPositionCallback implements PopupPanel.PositionCallback {

		public FeedbackPositionCallback() {
		}

		public void setPosition(int offsetWidth, int offsetHeight) {
			// offsetHeight is the popup's own height, e.g. root top 100 and popup height 30 give
			// top 170.
			int top = rootPanel.getAbsoluteTop() + offsetHeight + 40;
			int left = detailPanel.getAbsoluteLeft() + 600 + offsetWidth;

			// The horizontal position comes from the window width alone: client width 1200 and a
			// 300px popup give left 878.
			left = Window.getClientWidth() - feedbackContainer.getOffsetWidth() - 22;

			if (feedbackContainer != null) {
				feedbackContainer.setPopupPosition(left, top);
			}

		}
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Registers the resize handler again when the panel is reattached after onUnload removed
		// it.
		if (resizeRegistration == null)
			resizeRegistration = Window.addResizeHandler(rootPanel);
	}

	@Override
	protected void onUnload() {
		// Hides any open feedback popup and removes the resize handler, so a detached panel stops
		// laying itself out.
		if (feedbackContainer != null)
			feedbackContainer.hide();
		if (resizeRegistration != null) {
			resizeRegistration.removeHandler();
			resizeRegistration = null;
		}
		super.onUnload();
	}

}
