/*
 * Shows the form for creating a title list, with a header, a message area, and Save and Cancel
 * buttons below the form in a resizable container. Save first checks the form on the client. If
 * that passes, it sends the form's title list to the title list service asynchronously. A returned
 * validation error is shown in the message area, while success moves browser history to the view
 * of the new list. Cancel moves history to the view without an id, and the spec passed in is
 * appended to both history tokens.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.titlelist.client.i18n.I18nTitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.i18n.I18nTitleListMessages;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.rpc.UiValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Iterator;
import java.util.List;

public class TitleListCreatePanel extends VerticalContainer {

	private HeaderPanel headerPanel;
	private TitleListForm titleListForm;
	private MessageArea messageArea;
	private static final I18nTitleListMessages MESSAGES = new I18nTitleListMessages();
	private I18nTitleListConstants constants = new I18nTitleListConstants();
	private I18nContentConstants contentConstants = new I18nContentConstants("content");
	/**
	 * GWT.create builds the async proxy for the RPC interface.
	 */
	private ITitleListServiceAsync service = GWT.create(ITitleListService.class);
	/**
	 * Assigned near the end of the constructor; the click handlers read it only when clicked,
	 * after construction has finished.
	 */
	private ResizableContainer resizableContainer;

	public TitleListCreatePanel(final String spec) {
		headerPanel = new HeaderPanel(constants.createTitleListHeader());
		titleListForm = new TitleListForm();
		setWidth("100%");

		messageArea = new MessageArea();
		messageArea.reset();

		final ButtonWidget saveButton = new ButtonWidget(constants.saveTitleListButtonName());
		saveButton.removeStyleName("gwt-Button");
		saveButton.addStyleName("ebBtn");
		saveButton.addStyleName("ebBtn_color_green");
		saveButton.addStyleName("save_button_icon");
		saveButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				// An invalid form never reaches the service; each field message is appended after
				// a "<br> - " break, giving one HTML line per invalid field.
				if (!titleListForm.isValid()) {
					final StringBuffer sbInvalidMessage = new StringBuffer(constants.invalidFormData());
					for (String invalidFieldMessage : titleListForm.getInvalidFieldsMessages()) {
						sbInvalidMessage.append("<br>");
						sbInvalidMessage.append(" - ");
						sbInvalidMessage.append(invalidFieldMessage);
					}
					messageArea.setErrorHTML(sbInvalidMessage.toString());
					// The message area has just changed, so the container's size is recomputed to
					// match.
					resizableContainer.updateSize();
					return;
				}

				service.save(titleListForm.getCurrentUiTitleList(), new NeptuneAsyncCallback<UiTitleList>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						// Only a UiValidationException produces a message here; this override
						// leaves the message area unchanged for any other failure.
						if (caught instanceof UiValidationException)
						{
							messageArea.setErrorHTML(getErrorMessageFromList(((UiValidationException) caught).getErrorCodes()));
							resizableContainer.updateSize();
						}
					}

					@Override
					public void onNeptuneSuccess(final UiTitleList result) {
						// A saved list with id 42 and spec "x" gives the token
						// "Content.TitleLists.View?titleListId=42&spec=x".
						History.newItem(new StringBuilder("Content.TitleLists.View?titleListId=").append(result.getKey().getId()).append("&spec=").append(spec).toString());
					}
				});

			}
		});

		final ButtonWidget cancelButton = new ButtonWidget(constants.cancelTitleListButtonName());
		cancelButton.removeStyleName("gwt-Button");
		cancelButton.addStyleName("ebBtn");
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				History.newItem(new StringBuilder("Content.TitleLists.View?spec=").append(spec).toString());
			}
		});

		resizableContainer = new ResizableContainer(titleListForm, MESSAGES.tabTitleLists(), null);
		// The header and message area are added to this panel beside the container rather than
		// inside it, and are registered with it as height-offsetting widgets.
		resizableContainer.addHeightOffsettingWidget(headerPanel);
		resizableContainer.addHeightOffsettingWidget(messageArea);

		// Both buttons go into the bottom area under the same tab label that the container was
		// built with.
		resizableContainer.addBottomWidget(MESSAGES.tabTitleLists(), saveButton);
		resizableContainer.addBottomWidget(MESSAGES.tabTitleLists(), cancelButton);

		add(headerPanel);
		add(messageArea);
		add(resizableContainer);
	}

	/**
	 * Builds an HTML message from the given error codes, one message per line.
	 */
	private String getErrorMessageFromList(final List<String> errorCodes) {
		// A null list gives an empty string. Each code is looked up in the content constants and
		// joined with "<br>", with none after the last, so ["A", "B"] gives the text for A,
		// "<br>", then the text for B.
		String message="";
		if(errorCodes != null){	
			for (final Iterator<String> i = errorCodes.iterator(); i.hasNext();) {
				final String code = i.next(); 
				message = message + contentConstants.getString(code);
				if (i.hasNext()) {
					message += "<br>";
				}
			}
		}
		return message;
	}

}
