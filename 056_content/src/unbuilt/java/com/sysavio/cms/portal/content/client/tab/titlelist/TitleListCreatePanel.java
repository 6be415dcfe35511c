/*
 * Builds a form for creating a title list, with a name box, a description area, an error panel
 * hidden at first, and save and cancel buttons. Save sends the typed values to the remote title
 * list service. Success navigates to the new list's view; validation failures list their error
 * codes above the form. Cancel returns to the list view without contacting the service, carrying
 * the same spec string given to the constructor.
 */
package com.sysavio.cms.portal.content.client.tab.titlelist;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiTitleList;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListService;
import com.sysavio.cms.portal.content.client.rpc.titlelist.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.client.rpc.titlelist.UiValidationException;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class TitleListCreatePanel extends VerticalContainer {

    private HeaderPanel headerPanel;
    private FormContainer formContainer;
    private final TextBoxWidget nameWidget;
    private TextAreaWidget descriptionWidget;
    /**
     * The description area shows 5 lines of about 50 characters each; both values are read only in
     * the constructor.
     */
    private int DESCRIPTION_VISIBLE_COUNT = 5;
    private int DESCRIPTION_CHAR_WIDTH = 50;

    private ButtonWidget saveButton;
    private ButtonWidget cancelButton;
    private ErrorPanel errorPanel;

    /**
     * GWT deferred binding supplies the localized labels and the asynchronous RPC proxy used by
     * the save button.
     */
    private ContentConstants constants = GWT.create(ContentConstants.class);
    private ITitleListServiceAsync service = GWT.create(ITitleListService.class);

    public TitleListCreatePanel(final String spec) {
        //Create elements
        headerPanel = new HeaderPanel(constants.createTitleListHeader());
        formContainer = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
        nameWidget = new TextBoxWidget();

        descriptionWidget = new TextAreaWidget();
        descriptionWidget.setCharacterWidth(DESCRIPTION_CHAR_WIDTH);
        descriptionWidget.setVisibleLines(DESCRIPTION_VISIBLE_COUNT);

        formContainer.addRow(constants.titleListNameLabel(), nameWidget, true);
        formContainer.addRow(constants.titleListDescriptionLabel(), descriptionWidget);

        errorPanel = new ErrorPanel();
        // Stays hidden until a save is rejected with validation errors.
        errorPanel.setVisible(false);

        saveButton = new ButtonWidget(constants.saveTitleListButtonName());
        saveButton.addStyleDependentName("commit-button");
        saveButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Name and description are read at click time, so each save sends whatever is
                // typed at that moment; no check runs on the client before the call.
                service.save(new UiTitleList(nameWidget.getValue(), descriptionWidget.getValue()), new NeptuneAsyncCallback<UiTitleList>() {

                    @Override
                    public void onNeptuneFailure(final Throwable caught) {
                        // Only validation errors are shown; any other failure type leaves the
                        // panel unchanged in this handler.
                        if (caught instanceof UiValidationException) {
                            errorPanel.showErrorCodeMessages(((UiValidationException) caught).getErrorCodes());
                            errorPanel.setVisible(true);
                        }
                    }

                    @Override
                    public void onNeptuneSuccess(final UiTitleList result) {
                        // The token combines the saved list's id with the constructor's spec, e.g.
                        // id 42 and spec "x" give Content.TitleLists.View?titleListId=42&spec=x.
                        History.newItem("Content.TitleLists.View?titleListId=" + result.getKey().getId() + "&spec=" + spec);
                    }
                });
            }

        });
        formContainer.addButton(saveButton);

        cancelButton = new ButtonWidget(constants.cancelTitleListButtonName());
        cancelButton.addStyleDependentName("dataloss-button");
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                // Typed values are dropped and the list view opens with the same spec.
                History.newItem("Content.TitleLists.View?spec=" + spec);
            }
        });
        formContainer.addButton(cancelButton);

        // Adding order sets screen order: header first, then errors, then the form with its
        // buttons.
        add(headerPanel);
        add(errorPanel);
        add(formContainer);
    }

}
