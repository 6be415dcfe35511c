/*
 * Builds a client-side panel that shows title lists in a paged, sortable table, with an action bar
 * and error and success message panels above it. The constructor creates the data provider, then
 * initWidgets builds the action bar and the table with its page, sort, detail and bookmark
 * features, and setContainers stacks the messages and the table inside mainContainer. Picking an
 * action fetches that action's parameters asynchronously, and the Go button is enabled again once
 * they arrive. As an IView, the panel gives actions its specification and the selected record ids,
 * and refresh rebuilds the layout, returns to page one and reloads before it shows a message.
 */
package com.sysavio.cms.portal.content.client.tab.titlelist;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.tab.SucessPanel;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class TitleListsPanel extends VerticalContainer implements IView {

    private String spec;
    private ServiceLoader serviceLoader;
    private NeptuneSecurity security;

    // Data models
    private TitleListsDataProvider dataProvider;

    private PageFeature pageFeature;
    private SortFeatureImpl<UiTitleListKey, UiTitleListRecord> sortFeature;
    private BookmarkFeature bookmarkFeature;
    private TitleListDetailFeature detailFeature;
    private WidgetMenuItem.AnchorChangeListener anchorChangeListener;

    private VerticalContainer mainContainer;

    // Data views
    private Table<UiTitleListKey, UiTitleListRecord> table;

    /**
     * These three controls are package-private rather than private, so other classes in this
     * package can reach them.
     */
    ListBoxWidget<String> actionsListBox;
    ButtonWidget goButton;
    ListBoxWidget<String> parameterListBox;

    private HorizontalContainer actionListContainer;

    private ErrorPanel errorMessagePanel;
    private SucessPanel successMessagePanel;

    private ContentConstants constants = GWT.create(ContentConstants.class);

    private int SPACING = 2;

    public TitleListsPanel( String specification, NeptuneSecurity security, ServiceLoader serviceLoader) {
        this.spec = specification;
        this.serviceLoader = serviceLoader;
        this.security = security;
        // The provider is created before init because initWidgets passes it to the table and reads
        // its default and sortable columns.
        this.dataProvider = new TitleListsDataProvider(this);
        init();
    }

    private void init() {
        initWidgets();

        // Set the containers
        setContainers();
    }

    /**
     * Called from init and again from refresh after clear(), so it only adds widgets that already
     * exist and must not create new ones. The action bar is registered on the table's action
     * container rather than added to mainContainer directly.
     */
    private void setContainers() {
    	mainContainer.add(errorMessagePanel);
    	mainContainer.add(successMessagePanel);
        table.registerWidgetOnActionContainer(actionListContainer);
        mainContainer.add(table);
        add(mainContainer);
    }

    private void initWidgets() {
       
        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
                
        // Initialize the Error and Success message Panels
        errorMessagePanel = new ErrorPanel();
        errorMessagePanel.setVisible(false);
        successMessagePanel = new SucessPanel();
        successMessagePanel.setVisible(false);

        // Prepare the actions for Title list
        buildActionsListWidget();

        table = new Table<UiTitleListKey, UiTitleListRecord>(dataProvider);

        pageFeature = new PageFeatureImpl();
        // The provider gets the same page feature instance that the table uses, and below it gets
        // the same sort feature instance.
        dataProvider.setParentPageFeature(pageFeature);

        // Sorting starts on the provider's default column in ascending order. Only the columns
        // returned by getSortColumns are registered as sortable.
        sortFeature = new SortFeatureImpl<UiTitleListKey, UiTitleListRecord>(dataProvider.getDefaultSortColumn(), SortOrder.ASCENDING);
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

        // Initialize the sort, paging, bookmark features etc
        table.initialize(new AsyncCallback<Void> () {
			@Override
			public void onFailure(Throwable caught) { /* Ignore */}
			@Override
			public void onSuccess(Void result) { /* Ignore */}

        }); 

        // The listener keeps a reference to this panel and is handed out through
        // getAnchorChangeListener.
        anchorChangeListener = new TitleListAnchorChangeListener(this);
    }

    private void buildActionsListWidget() {

        actionListContainer = new HorizontalContainer();


        actionsListBox = new ListBoxWidget<String>(false);
        parameterListBox = new ListBoxWidget<String>(false);

        parameterListBox.setVisible(false);

        // The same map goes to getItems and then to the Go button listener and the change handler,
        // which look up a service by the item's display text.
        final ServiceMap serviceMap = new ServiceMap();

        ActionListDataProvider<ITitleListService> listItemProvider =
                new ActionListDataProvider<ITitleListService>(ITitleListService.class, serviceLoader);

        for (UiServiceItem item : listItemProvider.getItems(serviceMap)) {
            // Each action shows its name as the visible text and stores its class name as the item
            // value.
            actionsListBox.addItem(item.getName(),item.getClassName());
        }


        goButton = new ButtonWidget(constants.titleListsGoButtonName());
        // The click listener receives both list boxes, this panel as the view, and the shared
        // service map.
        goButton.addClickHandler(new ButtonClickListener(actionsListBox, parameterListBox, this, serviceMap));

        goButton.addStyleDependentName("action-button");

        // Attach change hanlder, that invokes the getServiceParameters() on the selected service and populate the
        // parameter List

        actionsListBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {

                // The parameter box is hidden and Go is disabled until the new action's parameters
                // arrive, so Go cannot run with parameters left over from the previous action.
                parameterListBox.setVisible(false);
                goButton.setEnabled(false);

                int selectedIndex = actionsListBox.getSelectedIndex();
                // The lookup key is the visible item text, not the class-name value stored with
                // it.
                String displayName = actionsListBox.getItemText(selectedIndex);

                ITitleActionService selectedAction = serviceMap.getService(displayName);

                selectedAction.getServiceParameters(new NeptuneAsyncCallback<List<String>>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
                        // Hide the parameter list box
                        parameterListBox.setVisible(false);

                        // After a failure Go stays disabled until another action is chosen, and
                        // the error panel shows the message while the success panel is hidden.
                        reportFailure(caught);        						
					}

					@Override
					public void onNeptuneSuccess(List<String> result) {

                        // A null result means the parameter box stays hidden but Go is still
                        // enabled. An empty list shows the box with no entries.
                        if (result != null) {
                            setParameterList(result);
                            parameterListBox.setVisible(true);
                        }
                        goButton.setEnabled(true);	
					}
				});
            }
            // The box is cleared first so that parameters from an earlier action do not pile up.
            // Each parameter is used as both its text and its value.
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

    Table<UiTitleListKey, UiTitleListRecord> getTitleListsTable() {
        return table;
    }

    /**
     * Only one message panel is visible at a time: the error panel is shown and the success panel
     * is hidden.
     */
    public void reportFailure(Throwable caught) {
        errorMessagePanel.showErrorMessage(caught.getMessage());
        errorMessagePanel.setVisible(true);
        successMessagePanel.setVisible(false);
    }


    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    /**
     * Both panels have their content reset and are hidden, leaving no message on screen.
     */
    public void cleanup() {
        errorMessagePanel.reset();
        errorMessagePanel.setVisible(false);
        successMessagePanel.reset();
        successMessagePanel.setVisible(false);
    }

	@Override
	public IActionInput getInputToExecution() {
		// A new input object is built from the specification string on every call.
		return new TitleListActionInput(spec);
	}

	public Widget getParentContainer() {
		return mainContainer;
	}

	@Override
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
    	//Re-add back
        clear();
        setContainers();

        //Need to position the table to the first list page
        table.getPageFeature().setPageNumber(1);
        //Need to show table list view
        table.showListView();
        //Need to reload data from server
        table.refresh();
        table.updateAnchor();

        //Should be at the last because sometimes the SuccessPanel might not be visible when we come here
        // Note: The successMessagePanel width is relative to table width and should be visible for setting the width
        show(infoMessage);
	}

	@Override
	public void show(String infoMessage) {
        // A null or empty message hides the success panel. In every case the error panel is
        // hidden.
        if((infoMessage != null) && (!infoMessage.isEmpty())) {
            successMessagePanel.setVisible(true);
            // The width copies the table's rendered width, for example a 640-pixel table gives
            // "640px". The panel is made visible first so that the width can take effect.
            successMessagePanel.setWidth(table.getOffsetWidth() + "px");
            successMessagePanel.showSuccessMessage(infoMessage);
        } else {
            successMessagePanel.setVisible(false);
        }
        errorMessagePanel.setVisible(false);

	}

	@Override
	public void show(boolean readOnly) {
		// The flag is used directly as the enabled state: true enables all three controls and
		// false disables them.
		goButton.setEnabled(readOnly);
		actionsListBox.setEnabled(readOnly);
		parameterListBox.setEnabled(readOnly);	

	}
	
	public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener){
		// The listener passed in becomes the table's anchor change notifier.
		table.setAnchorChangeNotifier(reverseAnchorChangeListener);
	}

	public boolean hasActions() {
		// True when at least one action was loaded into the actions list box.
		if (actionsListBox.getItemCount() > 0)
			return true;
		else
			return false;
	}
}
