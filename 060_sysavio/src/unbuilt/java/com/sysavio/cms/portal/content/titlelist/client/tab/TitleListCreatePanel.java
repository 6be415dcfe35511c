/*
 * Form panel for creating a title list, stacked as a header, a hidden error panel and the form
 * with Save and Cancel buttons. Save first checks the form locally. Invalid input is reported in a
 * browser alert listing each field message. Valid input is sent through the asynchronous save RPC,
 * which either shows server validation error codes in the error panel or, on success, navigates by
 * history token to the view of the new list. Cancel navigates back to the title-list view. Both
 * tokens carry the spec given to the constructor.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.rpc.UiValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class TitleListCreatePanel extends VerticalContainer {

    private HeaderPanel headerPanel;
    private TitleListForm titleListForm;
    private ErrorPanel errorPanel;
    private TitleListConstants constants = GWT.create(TitleListConstants.class);

    /**
     * GWT.create yields the asynchronous RPC proxy used by the Save handler.
     */
    private ITitleListServiceAsync service = GWT.create(ITitleListService.class);

    /**
     * Constructor
     * 
     * @param spec
     *            the specification name
     */
    public TitleListCreatePanel(final String spec) {
        headerPanel = new HeaderPanel(constants.createTitleListHeader());
        titleListForm = new TitleListForm();

        errorPanel = new ErrorPanel();
        // The error panel stays hidden until the server rejects a save with validation errors.
        errorPanel.setVisible(false);

        ButtonWidget saveButton = new ButtonWidget(constants.saveTitleListButtonName());
        saveButton.addStyleDependentName("commit-button");

        saveButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                if (titleListForm.isValid()) {
                    service.save(titleListForm.getCurrentUiTitleList(), new NeptuneAsyncCallback<UiTitleList>() {

                        @Override
                        public void onNeptuneFailure(Throwable exception) {
                            // Only UiValidationException is handled here; any other failure type
                            // leaves this panel unchanged.
                            if (exception instanceof UiValidationException) {
                                errorPanel.showErrorCodeMessages(((UiValidationException) exception).getErrorCodes());
                                errorPanel.setVisible(true);
                            }
                        }

                        @Override
                        public void onNeptuneSuccess(UiTitleList result) {
                            // The new list's key id and the spec form the history token; for
                            // example, id 42 and spec "movies" give
                            // "Content.TitleLists.View?titleListId=42&spec=movies".
                            History.newItem("Content.TitleLists.View?titleListId=" + result.getKey().getId() + "&spec=" + spec);
                        }
                    });
                } else {
                    // The alert text starts with the generic invalid-data message, then puts each
                    // field message on its own line after " - "; for example, two messages give
                    // three lines.
                    StringBuffer sbInvalidMessage = new StringBuffer(constants.invalidFormData());
                    for (String invalidFieldMessage : titleListForm.getInvalidFieldsMessages()) {
                        sbInvalidMessage.append("\n");
                        sbInvalidMessage.append(" - ");
                        sbInvalidMessage.append(invalidFieldMessage);
                    }

                    Window.alert(sbInvalidMessage.toString());
                }
            }
        });

        titleListForm.addButton(saveButton);

        ButtonWidget cancelButton = new ButtonWidget(constants.cancelTitleListButtonName());
        cancelButton.addStyleDependentName("dataloss-button");

        cancelButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Cancel discards the form by navigating to the view listing without a
                // titleListId.
                History.newItem("Content.TitleLists.View?spec=" + spec);
            }
        });

        titleListForm.addButton(cancelButton);

        // The add order fixes the on-screen order: header, then errors above the form.
        add(headerPanel);
        add(errorPanel);
        add(titleListForm);
    }
}
