/*
 * Builds a GWT panel that lists title lists in a paged, sortable table with a detail view, topped
 * by an action bar (action list box, optional parameter list box and Go button) whose actions come
 * from services found through the service loader. The constructor gives the data provider a busy
 * notifier, then creates all widgets and adds them to one vertical container in a fixed order.
 * Picking an action asks that service for its parameters asynchronously, and Go is enabled only
 * once the answer arrives. reportFailure and show toggle the error and success panels, and refresh
 * rebuilds the container and returns the table to page one of its list view.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.tab.SucessPanel;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.rpc.UiValidationException;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.ResizableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself as the view to its data provider, detail feature, Go button listener and anchor
 * change listener, so they can call back into the methods below.
 */
public class TitleListsPanel extends Composite implements IView{

    /**
     * Specification string handed to the detail feature and wrapped in every TitleListActionInput
     * built by getInputToExecution.
     */
    private String spec;
    private ServiceLoader serviceLoader;
    private NeptuneSecurity security;
    private TitleListsDataProvider dataProvider;
    private PageFeature pageFeature;
    private SortFeatureImpl<UiTitleListKey, UiTitleListRecord> sortFeature;
    private BookmarkFeature bookmarkFeature;
    private TitleListDetailFeature detailFeature;
    private WidgetMenuItem.AnchorChangeListener anchorChangeListener;

    private VerticalContainer mainContainer;
    private Table<UiTitleListKey, UiTitleListRecord> table;
    /**
     * Package-private and set in buildActionsListWidget; setWidgetsForNoAction, show(boolean) and
     * hasActions rely on them being non-null.
     */
    ListBoxWidget<String> actionsListBox;
    ButtonWidget goButton;
    ListBoxWidget<String> parameterListBox;
    private HorizontalContainer actionListContainer;

    /**
     * Created at field initialisation so it exists before the busy notifier set in the constructor
     * can fire.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    private ErrorPanel errorMessagePanel;
    private SucessPanel successMessagePanel;
    private HeaderPanel header;
    /** messages of the title list detail view, shown above its tabs */
    private MessageArea messageArea = new MessageArea();
    /** the tabs of the title list detail view, while one is shown */
    private ResizableContainer resizableContainer;

    /**
     * Localised strings resolved through GWT deferred binding.
     */
    private TitleListConstants constants = (TitleListConstants) GWT.create(TitleListConstants.class);
    private static final int SPACING = 2;
    private static final String STYLE_NAME = "content-TitleListsPanel";

    public TitleListsPanel(String specification, NeptuneSecurity security, ServiceLoader serviceLoader) {
        spec = specification;
        this.serviceLoader = serviceLoader;
        this.security = security;

        // The provider must exist before init, because initWidgets builds the table and the page
        // and sort features from it.
        dataProvider = new TitleListsDataProvider(this);
        dataProvider.setBusyNotifier(new TitleListsDataProvider.IBusyNotifier() {

            @Override
            public void startingToBeBusy() {
                busyIndicator.center();
            }

            @Override
            public void doneBeingBusy() {
                busyIndicator.hide();
            }
        });

        init();
    }

    private void init() {
        initWidgets();
        setContainers();
    }

    /**
     * Adding order fixes the vertical layout: header, error, success, message area, table, then
     * detail tabs if present. refresh clears the container and calls this again, so it must only
     * add existing widgets, never create them.
     */
    private void setContainers() {
        mainContainer.add(header);
        mainContainer.add(errorMessagePanel);
        mainContainer.add(successMessagePanel);
        mainContainer.add(messageArea);
        // The action bar is not added here directly but handed to the table, which places it in
        // its own action area.
        table.registerWidgetOnActionContainer(actionListContainer);
        mainContainer.add(table);
        // Detail tabs exist only while a title list detail view is shown, so they are re-added
        // only when still set.
        if (resizableContainer != null) {
            mainContainer.add(resizableContainer);
        }
    }

    private void initWidgets() {
        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);

        // Makes the vertical container the root widget of this composite.
        initWidget(mainContainer);

        header = new HeaderPanel("");
        errorMessagePanel = new ErrorPanel();
        errorMessagePanel.setVisible(false); // by default false
        successMessagePanel = new SucessPanel();
        successMessagePanel.setVisible(false); // by default false

        buildActionsListWidget();

        table = new Table<UiTitleListKey, UiTitleListRecord>(dataProvider);

        table.addTableViewChangeHandler(new TableViewChangeHandler<UiTitleListKey, UiTitleListRecord>() {
            @Override
            public void onShowDetailView(TableDetailViewEvent<UiTitleListKey, UiTitleListRecord> event) {
                if (event.isCreateView()) {
                    header.setLabel(constants.titleListCreateHeading());
                } else {
                    // Edit heading followed by one space and the record's title list name.
                    header.setLabel(constants.titleListViewEditHeading() + " " + event.getRecord().getTitleList().getName());
                }
            }

            @Override
            public void onShowListView(TableViewEvent event) {
                header.setLabel(constants.titleListListHeading());
            }
        });
        // Paging state is kept in a store keyed by "cms-titlelists", and the provider gets the
        // same feature object the table uses.
        pageFeature = new CookieStoreBasedPageFeatureImpl("cms-titlelists");
        dataProvider.setParentPageFeature(pageFeature);

        // Sorts by the provider's default column in ascending order; each column the provider
        // reports as sortable is registered before the feature is shared with the provider.
        sortFeature = new SortFeatureImpl<UiTitleListKey, UiTitleListRecord>(dataProvider.getDefaultSortColumn(),
                SortOrder.ASCENDING);
        for (Column<?, UiTitleListRecord> col : dataProvider.getSortColumns()) {
            sortFeature.addSortableColumn(col);
        }
        dataProvider.setParentSortFeature(sortFeature);

        bookmarkFeature = new BookmarkFeatureImpl();

        detailFeature = new TitleListDetailFeature(spec, security, this);

        table.addSortFeature(sortFeature);
        table.addPageFeature(pageFeature);
        table.addDetailFeature(detailFeature);
        table.addBookmarkFeature(bookmarkFeature);

        // Both outcomes of table initialisation are ignored, so a failure here shows no error.
        table.initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                // Failures are ignored.
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // Nothing to do.
            }
        });

        anchorChangeListener = new TitleListAnchorChangeListener(this);

    }

    private void buildActionsListWidget() {
        actionListContainer = new HorizontalContainer();
        actionsListBox = new ListBoxWidget<String>(false);
        parameterListBox = new ListBoxWidget<String>(false);
        parameterListBox.setVisible(false);
        // Filled by getItems and shared with the change handler and the Go button listener, so
        // both resolve the same display names to the same services.
        final ServiceMap serviceMap = new ServiceMap();

        // populate the action list from the "registered" actions via the service loader.
        ActionListDataProvider<ITitleListService> listItemProvider;
        // Actions are loaded for ITitleListService in EPISODE criteria mode.
        listItemProvider = new ActionListDataProvider<ITitleListService>(ITitleListService.class, serviceLoader, UiCriteriaMode.EPISODE);
        for (UiServiceItem item : listItemProvider.getItems(serviceMap)) {
            // The entry text is the service's display name and its value the service class name.
            actionsListBox.addItem(item.getName(), item.getClassName());
        }
        goButton = new ButtonWidget(constants.titleListsGoButtonName());
        goButton.addClickHandler(new ButtonClickListener(actionsListBox, parameterListBox, this, serviceMap));
        goButton.addStyleDependentName("action-button");

        setWidgetsForNoAction();

        actionsListBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // Every change first hides the parameters and disables Go, so they stay that way
                // until the service answers; on failure Go stays disabled.
                parameterListBox.setVisible(false);
                goButton.setEnabled(false);
                int selectedIndex = actionsListBox.getSelectedIndex();
                String displayName = actionsListBox.getItemText(selectedIndex);
                // A blank display name counts as choosing no action and resets the bar without
                // asking any service.
                if (displayName.trim().isEmpty()) {
                    setWidgetsForNoAction();
                    return;
                }
                // The service is found by the display name shown in the list, using the map filled
                // above.
                ITitleActionService selectedAction = serviceMap.getService(displayName);
                selectedAction.getServiceParameters(getInputToExecution(), new NeptuneAsyncCallback<List<String>>() {

                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        parameterListBox.setVisible(false);
                        reportFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(List<String> result) {
                        // A null result means the action takes no parameters: the parameter list
                        // stays hidden but Go is still enabled.
                        if (result != null) {
                            setParameterList(result);
                            parameterListBox.setVisible(true);
                        }
                        goButton.setEnabled(true);

                    }
                });
            }

            // Clears first so parameters of the previously chosen action do not remain; each
            // parameter is both the text and the value of its entry.
            final void setParameterList(List<String> parameters) {
                parameterListBox.clear();
                for (String p : parameters) {
                    parameterListBox.addItem(p, p);
                }
            }
        });

        actionListContainer.add(actionsListBox);
        actionListContainer.add(parameterListBox);
        actionListContainer.add(goButton);
    }

    /**
     * Resets the action bar to its empty state; used after building it, when a blank entry is
     * chosen and at the end of refresh.
     */
    final void setWidgetsForNoAction() {
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        goButton.setEnabled(false);

    }

    Table<UiTitleListKey, UiTitleListRecord> getTitleListsTable() {
        return table;
    }

    /**
     * For a UiValidationException each error code is followed by a newline, e.g. codes A and B
     * give "A\nB\n"; any other throwable shows its own message. The success panel is hidden so
     * only the error is visible.
     */
    public void reportFailure(Throwable caught) {
        if (caught instanceof UiValidationException) {
            String messages = "";
            for (String message : ((UiValidationException) caught).getErrorCodes()) {
                messages += message + "\n";
            }
            errorMessagePanel.showErrorMessage(messages);
        } else {
            errorMessagePanel.showErrorMessage(caught.getMessage());
        }
        errorMessagePanel.setVisible(true);
        successMessagePanel.setVisible(false);
    }

    public MessageArea getMessageArea() {
        return messageArea;
    }

    public ResizableContainer getResizableContainer() {
        return resizableContainer;
    }

    /**
     * Setting the field to null also keeps the next setContainers call from adding the tabs back.
     */
    public void removeResizableContainer() {
        if (resizableContainer != null) {
            mainContainer.remove(resizableContainer);
            resizableContainer = null;
        }
    }

    /**
     * Keeps the reference so removeResizableContainer can remove it and refresh re-adds it below
     * the table.
     */
    public void addResizableContainer(ResizableContainer container) {
        resizableContainer = container;
        mainContainer.add(container);
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    /**
     * Empties and hides both message panels.
     */
    public void cleanup() {
        errorMessagePanel.reset();
        errorMessagePanel.setVisible(false);
        successMessagePanel.reset();
        successMessagePanel.setVisible(false);
    }

    /**
     * Builds a new input carrying the specification on every call, e.g. for each action's
     * parameter lookup.
     */
    public IActionInput getInputToExecution() {
        return new TitleListActionInput(spec);
    }

    public Widget getParentContainer() {
        return mainContainer;
    }

    /**
     * Returns the ids of the selected records in the order the table gives them; with nothing
     * selected the list is empty.
     */
    public List<Long> getSeletedRecordIds() {
        List<UiTitleListRecord> selectedIds = table.getSelectedRecords();
        List<Long> ids = new ArrayList<Long>();
        for (UiTitleListRecord tr : selectedIds) {
            ids.add(tr.getKey().getId());
        }
        return ids;
    }

    @Override
    public void refresh(String infoMessage) {
        // Rebuilding the container re-adds all widgets, including detail tabs still set; the table
        // is then reset to page 1 of its list view, reloaded and its anchor updated.
        mainContainer.clear();
        setContainers();
        table.getPageFeature().setPageNumber(1);
        table.showListView();
        table.refresh();
        table.updateAnchor();
        // The message is shown after the reload so the success panel width follows the table.
        show(infoMessage);
        setWidgetsForNoAction();
    }

    /**
     * A non-empty message shows the success panel sized to the table's current pixel width, e.g. a
     * table 800 px wide gives "800px"; null or empty hides it. The error panel is hidden either
     * way.
     */
    public void show(String infoMessage) {
        if ((infoMessage != null) && (!infoMessage.isEmpty())) {
            successMessagePanel.setVisible(true);
            successMessagePanel.setWidth(String.valueOf(table.getOffsetWidth()) + "px");
            successMessagePanel.showSuccessMessage(infoMessage);
        } else {
            successMessagePanel.setVisible(false);
        }
        errorMessagePanel.setVisible(false);
    }

    /**
     * The flag is passed straight through as the enabled state, so true enables the Go button and
     * both list boxes, and false disables them.
     */
    public void show(boolean readOnly) {
        goButton.setEnabled(readOnly);
        actionsListBox.setEnabled(readOnly);
        parameterListBox.setEnabled(readOnly);
    }

    /**
     * Forwards the listener to the table, which uses it as its anchor change notifier.
     */
    public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
        table.setAnchorChangeNotifier(reverseAnchorChangeListener);
    }

    public boolean hasActions() {
        // True once at least one action was loaded into the list while the bar was built.
        return (actionsListBox.getItemCount() > 0);
    }
}
