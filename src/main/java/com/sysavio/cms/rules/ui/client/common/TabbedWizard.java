package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a rule set: one tab a step (TabItem), a message area above the tabs and a bar of
 * buttons common to all tabs below them. The tabs fill the window height left by the widgets
 * given to addHeightOffsettingWidget.
 */
public class TabbedWizard extends VerticalContainer implements IMessageListener {

	private static final int BOTTOM_MARGIN = 60;

	private final MessageArea messageArea = new MessageArea();
	private final TabPanel tabPanel = new TabPanel();
	private final HorizontalContainer commonBottom = new HorizontalContainer();
	private final List<TabItem> items = new ArrayList<TabItem>();
	private final List<String> labels = new ArrayList<String>();
	private final List<ScrollContainer> scrollers = new ArrayList<ScrollContainer>();
	private final List<Widget> heightOffsettingWidgets = new ArrayList<Widget>();
	private final List<String> validationMessages = new ArrayList<String>();

	/**
	 * @param firstItem the first step
	 * @param label the tab label of the first step
	 * @param styleName an extra style name of the wizard, or empty
	 */
	public TabbedWizard(TabItem firstItem, String label, String styleName) {
		setStyleName("rules-TabbedWizard");
		if (styleName != null && !styleName.isEmpty()) {
			addStyleName(styleName);
		}
		commonBottom.setStyleName("rules-TabbedWizard-bottom");
		commonBottom.setSpacing(5);
		add(messageArea);
		add(tabPanel);
		add(commonBottom);
		addTab(firstItem, label);
		Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				updateHeight();
			}
		});
	}

	public void addTab(TabItem item, String label) {
		ScrollContainer scroller = new ScrollContainer();
		scroller.add(item);
		items.add(item);
		labels.add(label);
		scrollers.add(scroller);
		tabPanel.add(scroller, label);
	}

	/**
	 * The index of the tab with this label, or -1.
	 */
	public int getTabIndex(String label) {
		return labels.indexOf(label);
	}

	public void setTabEnabled(int index, boolean enabled) {
		tabPanel.getTabBar().setTabEnabled(index, enabled);
	}

	public HandlerRegistration addSelectionHandler(SelectionHandler<Integer> handler) {
		return tabPanel.addSelectionHandler(handler);
	}

	/**
	 * Adds a widget (a button) to the bar below the tabs.
	 */
	public void addCommonBottomWidget(Widget w) {
		commonBottom.add(w);
	}

	/**
	 * Shows or hides all the widgets of the bar below the tabs; with resize, the tabs then take the
	 * height again.
	 */
	public void setAllCommonBottomVisibility(boolean visible, boolean resize) {
		for (int i = 0; i < commonBottom.getWidgetCount(); i++) {
			commonBottom.getWidget(i).setVisible(visible);
		}
		if (resize) {
			updateHeight();
		}
	}

	/**
	 * A widget above the wizard whose height the tabs leave free.
	 */
	public void addHeightOffsettingWidget(Widget w) {
		heightOffsettingWidgets.add(w);
	}

	/**
	 * Shows the wizard on its first tab with the common buttons. A new or copied rule set starts
	 * with its messages cleared.
	 */
	public void show(boolean isNew, boolean isCopy) {
		if (isNew || isCopy) {
			reset();
		}
		tabPanel.selectTab(0);
		setAllCommonBottomVisibility(true, true);
	}

	/**
	 * Validates the content of every tab, shows the messages of those that fail and selects the
	 * first of them. True when all are valid.
	 */
	public boolean validateAllItems() {
		validationMessages.clear();
		int firstInvalid = -1;
		for (int i = 0; i < items.size(); i++) {
			Widget content = items.get(i).getContent();
			if (content instanceof Validatable) {
				Validatable v = (Validatable) content;
				if (!v.validate()) {
					validationMessages.addAll(v.getValidationMessages());
					if (firstInvalid < 0) {
						firstInvalid = i;
					}
				}
			}
		}
		if (firstInvalid < 0) {
			messageArea.reset();
			return true;
		}
		tabPanel.selectTab(firstInvalid);
		StringBuilder html = new StringBuilder();
		for (String message : validationMessages) {
			if (html.length() > 0) {
				html.append("<br>");
			}
			html.append(message);
		}
		messageArea.setErrorHTML(html.toString());
		return false;
	}

	/**
	 * The messages of the last validateAllItems.
	 */
	public List<String> getValidationMessages() {
		return validationMessages;
	}

	@Override
	public void setErrorMessage(String message) {
		messageArea.setErrorMessage(message);
	}

	@Override
	public void setErrorHTML(String html) {
		messageArea.setErrorHTML(html);
	}

	@Override
	public void setInfoMessage(String message) {
		messageArea.setInfoMessage(message);
	}

	@Override
	public void reset() {
		messageArea.reset();
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		updateHeight();
	}

	private void updateHeight() {
		int height = Window.getClientHeight() - BOTTOM_MARGIN - commonBottom.getOffsetHeight() - messageArea.getOffsetHeight();
		for (Widget w : heightOffsettingWidgets) {
			height -= w.getOffsetHeight();
		}
		if (height > 100) {
			for (ScrollContainer scroller : scrollers) {
				scroller.setHeight(height + "px");
			}
		}
	}
}
