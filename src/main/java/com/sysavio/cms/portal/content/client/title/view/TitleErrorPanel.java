/*
 * Shows an error message above a toolbar with a refresh button and, if asked for at construction,
 * a cancel button. Refresh clicks go to plain listeners held in a list and called in the order
 * they were added. Cancel clicks are fired as a ViewCancelEvent through the widget's handler
 * system, so callers subscribe to the two actions in different ways. The whole widget tree is
 * built once in initialize, which the constructor calls, so errorMessage and showCancel must be
 * set before it runs, and later changes to them would not be shown.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.HasViewCancelHandlers;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.ArrayList;
import java.util.List;

public class TitleErrorPanel extends Composite
		implements HasViewCancelHandlers {
	private static final String STYLE_NAME = "content-TitleErrorPanel";
	private static final String STYLE_LABEL = "content-TitleErrorPanel-message";
	private static final String STYLE_BUTTON = "content-TitleErrorPanel-button";

	private String errorMessage;
	/**
	 * addEventListener rejects null, so fireRefreshClicked can call each entry without a null
	 * check.
	 */
	private List<EventListener> listeners = new ArrayList<TitleErrorPanel.EventListener>();

	private SimpleContainer rootContainer;
	private HorizontalContainer buttonContainer;
	private VerticalContainer container;
	private boolean showCancel = false;

	public TitleErrorPanel(
			String errorMessage) {
		this(errorMessage, false);
	}
	
	public TitleErrorPanel(
			String errorMessage, boolean showCancel) {
		this.errorMessage = errorMessage;
		// Must be assigned before initialize, which reads it to decide whether to build the cancel
		// button.
		this.showCancel = showCancel;
		initialize();
	}

	protected void initialize() {
		TitleViewMessages messages = GWT.create(TitleViewMessages.class);

		rootContainer = new SimpleContainer();
		rootContainer.addStyleName(STYLE_NAME);
		// Makes rootContainer the widget this Composite wraps; the children are then added inside
		// it.
		initWidget(rootContainer);

		container = new VerticalContainer();
		rootContainer.setWidget(container);

		// error message
		LabelWidget label = new LabelWidget(errorMessage);
		label.addStyleName(STYLE_LABEL);
		container.add(label);

		// toolbar
		buttonContainer = new HorizontalContainer();
		container.add(buttonContainer);

		// refresh
		String text = messages.refreshButtonLabel();
		ButtonWidget button = new ButtonWidget(text);
		button.addStyleDependentName("action-button");
		button.addStyleName(STYLE_BUTTON);
		button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				fireRefreshClicked();
			}
		});
		buttonContainer.add(button);
		
		// cancel - only shown if requested
		if (showCancel) {
			String cancelText = messages.cancelButton();
			ButtonWidget cancelButton = new ButtonWidget(cancelText);
			cancelButton.addStyleDependentName("dataloss-button");
			cancelButton.addStyleName(STYLE_BUTTON);
			cancelButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					fireCancelClicked();
				}
			});
			buttonContainer.add(cancelButton);
		}
	}

	private void fireRefreshClicked() {
		// Each listener receives this panel as the source, so one listener can serve several
		// panels.
		for (EventListener listener : listeners) {
			listener.onRefreshClicked(this);
		}
	}
	
	private void fireCancelClicked() {
		fireEvent(new ViewCancelEvent());
	}

	@Override
	public HandlerRegistration addViewCancelHandler(ViewCancelHandler handler) {
		// Stored in the Composite's own handler manager; the returned registration removes the
		// handler again.
		return addHandler(handler, ViewCancelEvent.getType());
	}

	public void addEventListener(EventListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeEventListener(EventListener listener) {
		// Removes only the first matching entry, so a listener added twice stays registered once.
		listeners.remove(listener);
	}

	/**
	 * Callback for the refresh button only; cancel is reported separately through
	 * ViewCancelHandler.
	 */
	public static interface EventListener {
		public void onRefreshClicked(TitleErrorPanel source);
	}
}
