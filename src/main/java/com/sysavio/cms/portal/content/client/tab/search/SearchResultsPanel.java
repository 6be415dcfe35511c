/*
 * Builds the search-results screen: a title list inside a resizable container, topped by a header
 * and a message area, with a bottom bar for choosing an action, optionally a parameter, and
 * applying it to the listed titles. The constructor lays out the widgets and creates the go-button
 * listener. buildActionsListWidgets then fills the action list from an ActionListDataProvider and
 * wires a change handler. That handler asks the chosen service for its parameters asynchronously,
 * shows the single-select or multi-select parameter box, and tells the go listener which box to
 * read. The action list, the go listener and the change handler share serviceMap, looking services
 * up by display name.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.goButton.TitleListButtonClickListener;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IResizable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;

import java.util.List;

/** Search Results panel. This provides common buttons, etc that are available on the title list.
 */
public class SearchResultsPanel extends Composite {

    private static final String STYLE_NAME_SEARCH_RESULTS_PANEL = "search-results-panel";

    /** Main container for the panel */
    private VerticalContainer mainContainer;

    /** Header panel */
    HeaderPanel headerPanel;

    /** Title list panel */
    TitleListPanel titleListPanel;

    /** True if the titles being searched are series */
    private boolean isSeries;

    /** Asset action 'GO' button. */
    ButtonWidget goButton;

    /** Cancel button to go back to search panel. */
    private ButtonWidget cancelButton;

    /** Available Title or Series action services to execute in a list. */
    ListBoxWidget<String> actionsListBox;

    /** List of various Title parameters. Some actions need it and some do not */
    ListBoxWidget<String> parameterListBox;

    /** Multi-select list of Title parameters, used by some actions */
    ListBoxWidget<String> multiSelectParameterListBox;

    /** Button click handler. */
    TitleListButtonClickListener actionButtonHandler = null;

    /** True if the MultiselectParameterListBox should be used in the current context */
    boolean useMultiSelectParameters = false;

    /** Maps display names to the action services. */
    ServiceMap serviceMap = new ServiceMap();

    /** Loader for the UI services. */
    private ServiceLoader serviceLoader;

    /** Standard GWT I18N Constants interface. */
    ContentConstants contentConstants = (ContentConstants) GWT.create(ContentConstants.class);

    public SearchResultsPanel(TitleListPanel titleListPanel, final boolean isSeries) {
        this.titleListPanel = titleListPanel;
        this.isSeries = isSeries;

        // The loader must be set before buildActionsListWidgets runs, because the action data
        // provider is built from it.
        serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
        // In this class, isSeries only chooses which header label is shown.
        if (!isSeries) {
            headerPanel = new HeaderPanel(contentConstants.advancedSearchResultsLabel());
        } else {
            headerPanel = new HeaderPanel(contentConstants.seriesSearchResultsLabel());
        }

        headerPanel.setStyleName("content-header-style");
        final String tabTitle = contentConstants.searchResultsTabTitle();
        final String anchorPrefix = "Content.Search.Results";
        // The title list's messages (an action's result or refusal) show under the header.
        final MessageArea messageArea = new MessageArea();
        final ResizableContainer resizableContainer = new ResizableContainer(titleListPanel, tabTitle, anchorPrefix, messageArea);
        // The header and the message area are registered with the container because they sit above
        // it in mainContainer and take vertical space.
        resizableContainer.addHeightOffsettingWidget(headerPanel);
        resizableContainer.addHeightOffsettingWidget(messageArea);
        // The container holds a single tab here, so its tab bar is hidden.
        resizableContainer.getTabContainer().getTabBar().setVisible(false);

        mainContainer = new VerticalContainer();

        // Add a new css style to this container
        mainContainer.addStyleName(STYLE_NAME_SEARCH_RESULTS_PANEL);

        mainContainer.add(headerPanel);
        mainContainer.add(messageArea);
        mainContainer.add(resizableContainer);

        // Composite requires initWidget before the panel is used; the remaining widgets go into
        // resizableContainer, which is already part of mainContainer.
        initWidget(mainContainer);

        // The action list is single-select, and so is the plain parameter box; the true flag makes
        // the multi-select box allow several picks. Both parameter boxes start hidden until an
        // action's parameters arrive.
        actionsListBox = new ListBoxWidget<String> (false);
        parameterListBox = new ListBoxWidget<String> (false);
        parameterListBox.setVisible(false);
        multiSelectParameterListBox = new ListBoxWidget<String> (true);
        multiSelectParameterListBox.setVisible(false);

        cancelButton = new ButtonWidget(contentConstants.cancelButtonName());
        cancelButton.removeStyleName("gwt-Button");
        cancelButton.addStyleName("ebBtn");
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                cancelClickedAction();
            }
        });
        goButton = new ButtonWidget(contentConstants.applyButton());
        // The listener starts out reading parameterListBox; the change handler later swaps in
        // whichever parameter box the selected action needs.
        actionButtonHandler = new TitleListButtonClickListener(actionsListBox, parameterListBox, titleListPanel, serviceMap);
        goButton.addClickHandler(actionButtonHandler);
        goButton.removeStyleName("gwt-Button");
        goButton.addStyleName("ebBtn");
        goButton.addStyleName("ebBtn_color_green");

        // This must come after goButton and actionButtonHandler exist, because
        // setWidgetsForNoAction and the change handler use both.
        buildActionsListWidgets(resizableContainer);

        // Widgets are registered under the same tabTitle the container was created with, in bar
        // order: cancel, action list, both parameter boxes, then go.
        resizableContainer.addButton(tabTitle, cancelButton);
        resizableContainer.addBottomWidget(tabTitle, actionsListBox);
        resizableContainer.addBottomWidget(tabTitle, parameterListBox);
        resizableContainer.addBottomWidget(tabTitle, multiSelectParameterListBox);
        resizableContainer.addButton(tabTitle, goButton);
        resizableContainer.updateSize();
    }

    /** Build actions list and parameter list widgets. */
    private void buildActionsListWidgets(final IResizable resizable) {
        // Add list of actions to listBox.
        final ActionListDataProvider<ITitleService> listItemProvider = new ActionListDataProvider<ITitleService>(ITitleService.class, serviceLoader, titleListPanel.getCriteriaMode());
        // Each item shows its name and carries its class name as the list value; the same
        // serviceMap is passed in and later queried by display name.
        for (UiServiceItem item : listItemProvider.getItems(serviceMap)) {
            actionsListBox.addItem(item.getName(), item.getClassName());
        }
        // Set initially selected service.
        actionsListBox.setSelectedIndex(listItemProvider.getSelectedItemIndex(serviceMap, titleListPanel.getInput()));
        final String displayName = actionsListBox.getItemText(actionsListBox.getSelectedIndex());
        // A blank display name is the "no action" entry. For a non-blank starting selection, no
        // parameters are requested until the selection changes.
        if (displayName.trim().isEmpty()) {
            setWidgetsForNoAction();
        }
        // Add change listener
        actionsListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Both parameter boxes are hidden and go is disabled on every change, so go cannot
                // run with the previous action's parameters while the new reply is pending.
                parameterListBox.setVisible(false);
                multiSelectParameterListBox.setVisible(false);
                goButton.setEnabled(false);
                // The index is captured so the callbacks below can tell whether the user has since
                // picked something else.
                final int selectedIndex = actionsListBox.getSelectedIndex();
                final String displayName = actionsListBox.getItemText(selectedIndex);
                if (displayName.trim().isEmpty()) {
                    setWidgetsForNoAction();
                    // The resize is deferred so it measures the layout after the visibility
                    // changes take effect.
                    Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() { // Resize after the widgets have changed
                        @Override
                        public void execute() {
                            resizable.updateSize();
                        }
                    });
                    return;
                }

                final ITitleActionService selectedAction = serviceMap.getService(displayName);

                // These five services take several parameters, so they use the multi-select box.
                // Their names are compared with the localized constant names.
                if (selectedAction.getName().equals(contentConstants.runTargetSitesServiceName()) ||
                        selectedAction.getName().equals(contentConstants.satelitePitchBottomServiceName()) ||
                        selectedAction.getName().equals(contentConstants.satelitePitchTopServiceName()) ||
                        selectedAction.getName().equals(contentConstants.terrestrialPitchBottomServiceName()) ||
                        selectedAction.getName().equals(contentConstants.terrestrialPitchTopServiceName()) ) {
                    useMultiSelectParameters = true;
                    actionButtonHandler.setParameterList(multiSelectParameterListBox);
                } else {
                    useMultiSelectParameters = false;
                    actionButtonHandler.setParameterList(parameterListBox);
                }

                // The reply arrives later; until then go stays disabled.
                selectedAction.getServiceParameters(titleListPanel.getInputToExecution(), new NeptuneAsyncCallback<List<String>>() {

                    @Override
                    public void onNeptuneFailure(final Throwable caught) {
                        // A reply for an action that is no longer selected is ignored.
                        if (actionsListBox.getSelectedIndex() != selectedIndex) {
                            return;
                        }
                        // Both boxes are hidden on failure; go stays disabled because it was
                        // turned off when the selection changed.
                        parameterListBox.setVisible(false);
                        multiSelectParameterListBox.setVisible(false);
                        titleListPanel.reportFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(final List<String> result) {
                        // A reply for an action that is no longer selected is ignored.
                        if (actionsListBox.getSelectedIndex() != selectedIndex) {
                            return;
                        }
                        // With a null result no parameter box is shown, but go is still enabled,
                        // so the action can run without parameters.
                        if (result != null) {
                            // The field is read when the reply arrives and reflects the latest
                            // selection, which the index check has just confirmed.
                            if (!useMultiSelectParameters) {
                                setParameterList(parameterListBox, result);
                                parameterListBox.setVisible(true);
                                multiSelectParameterListBox.setVisible(false);
                            } else {
                                setParameterList(multiSelectParameterListBox, result);
                                parameterListBox.setVisible(false);
                                multiSelectParameterListBox.setVisible(true);
                            }
                        }
                        goButton.setEnabled(true);
                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() { // Resize after the widgets have changed
                            @Override
                            public void execute() {
                                resizable.updateSize();
                            }
                        });
                    }

                    // Each entry is either a plain string, used as both text and value, or
                    // "nameParamSeparatorvalue". For example, "HDParamSeparator42" gives text "HD"
                    // and value "42". Because split drops trailing empty strings,
                    // "HDParamSeparator" gives ["HD"], so the value stays the whole entry.
                    // "ParamSeparatorX" gives the text "" and the value "X".
                    final void setParameterList(final ListBoxWidget<String> listBox, final List<String> parameters) {
                        // Clearing first keeps items from a previously selected action out of the
                        // box.
                        listBox.clear();
                        for (String p: parameters) {
                            String name = p;
                            String value = p;
                            if (p != null && p.contains("ParamSeparator")) {
                                String[] pArray = p.split("ParamSeparator");
                                if (pArray.length > 0) {
                                    name = pArray[0];
                                }
                                if (pArray.length > 1) {
                                    value = pArray[1];
                                }
                            }
                            listBox.addItem(name, value);
                        }
                    }
                });
            }
        });

        // This sizes the container once the list widgets exist; later changes resize through the
        // deferred commands.
        resizable.updateSize();
    }

    /** Cancel button click action. */
    private void cancelClickedAction() {
        // An empty anchor drops the results view from the page anchor before the cancel event is
        // fired.
        titleListPanel.getAnchorChangeNotifier().anchorChanged("");
        // The event is fired on the title list panel, so handlers registered there react to the
        // cancel.
        titleListPanel.fireEvent(new ViewCancelEvent());
    }

    /** Set specific actions list widgets when GO-Action is no-action. */
    final void setWidgetsForNoAction() {
        // This selects the blank entry, clears and hides the plain parameter box, and leaves only
        // cancel usable. The multi-select box is not touched here; the change handler hides it
        // before calling this method.
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        goButton.setEnabled(false);
        cancelButton.setEnabled(true);
    }
}
