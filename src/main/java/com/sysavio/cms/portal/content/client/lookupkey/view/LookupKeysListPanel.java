/*
 * Shows lookup keys as a paged, sortable table inside a vertical container, with a header above it
 * and error and success panels that start hidden. LookupKeysDataProvider feeds the table, and its
 * busy callbacks show or hide a busy indicator. A view-change handler on the table changes the
 * header text for the list view, the create view and the view/edit view. Sort, bookmark and detail
 * features are attached before the table is initialized, and any initialization failure is shown
 * in the error panel. refresh rebuilds the layout, returns the table to page one of the list view,
 * reloads it and then shows the message.
 */
package com.sysavio.cms.portal.content.client.lookupkey.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.tab.SucessPanel;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class LookupKeysListPanel extends Composite implements IView {

	private LookupKeysDataProvider dataProvider = null;;
	private SortFeatureImpl<Long, UiLookupKeyRecord> sortFeature = null;;
	private BookmarkFeature bookmarkFeature = null;
	private WidgetMenuItem.AnchorChangeListener anchorChangeListener = null;;
	private LookupKeyDetailFeature detailFeature = null;
	private VerticalContainer mainContainer = null;
	private Table<Long, UiLookupKeyRecord> table = null;
	private ButtonWidget goButton = null;
	private ListBoxWidget<String> parameterListBox = null;

	/**
	 * Set where the field is declared, so it already exists when the constructor passes it to the
	 * busy-notifier callbacks.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();
	private ErrorPanel errorMessagePanel;
	private SucessPanel successMessagePanel;
	private HeaderPanel header;
	private static final int SPACING = 2;
	private static final String STYLE_NAME = "content-LookupKeysPanel";
	private ContentConstants constants = (ContentConstants) GWT.create(ContentConstants.class);

	public LookupKeysListPanel() {
		dataProvider = new LookupKeysDataProvider();
		// The indicator is centered when the provider starts loading and hidden when it finishes.
		dataProvider.setBusyNotifier(new LookupKeysDataProvider.IBusyNotifier() {

			@Override
			public void doneBeingBusy() {
				busyIndicator.hide();
			}

			@Override
			public void startingToBeBusy() {
				busyIndicator.center();
			}

		});
		// Runs after the provider is set up, because initWidgets passes dataProvider to the Table
		// constructor.
		init();
	}

	private void init() {
		initWidgets();
		setContainers();
	}

	/**
	 * The order of these calls sets the top-to-bottom layout. The method runs at start-up and
	 * again in refresh, after the container has been cleared.
	 */
	private void setContainers() {
		mainContainer.add(header);
		mainContainer.add(errorMessagePanel);
		mainContainer.add(successMessagePanel);
		mainContainer.add(table);
	}

	private void initWidgets() {

		mainContainer = new VerticalContainer();
		mainContainer.setSpacing(SPACING);
		mainContainer.setStylePrimaryName(STYLE_NAME);
		// The container becomes the widget this Composite wraps. It gets its children later, in
		// setContainers.
		this.initWidget(mainContainer);

		header = new HeaderPanel("");
		errorMessagePanel = new ErrorPanel();
		errorMessagePanel.setVisible(false);
		successMessagePanel = new SucessPanel();
		successMessagePanel.setVisible(false);
		table = new Table<Long, UiLookupKeyRecord>(dataProvider);
		table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiLookupKeyRecord>() {
			@Override
			public void onShowDetailView(TableDetailViewEvent<Long, UiLookupKeyRecord> event) {
				// A create view has no record, so only the heading is shown. Otherwise the lookup
				// key's name follows the heading after a single space.
				boolean createView = event.isCreateView();
				if (createView) {
					header.setLabel(constants.lookupKeyCreateHeading());
				} else {
					header.setLabel(constants.lookupKeyViewEditHeading() + " " + event.getRecord().getLookupKey().getName());
				}
			}

			@Override
			public void onShowListView(TableViewEvent event) {
				header.setLabel(constants.lookupKeyListHeading());
			}
		});
		// The table first sorts by the provider's default column in ascending order, and each
		// column from getSortColumns can be sorted.
		sortFeature = new SortFeatureImpl<Long, UiLookupKeyRecord>(dataProvider.getDefaultSortColumn(), SortOrder.ASCENDING);
		for (Column<?, UiLookupKeyRecord> col : dataProvider.getSortColumns()) {
			sortFeature.addSortableColumn(col);
		}
		// The provider gets a reference to the same sort feature that the table uses.
		dataProvider.setParentSortFeature(sortFeature);
		bookmarkFeature = new BookmarkFeatureImpl();
		detailFeature = new LookupKeyDetailFeature(this);
		table.addSortFeature(sortFeature);
		table.addBookmarkFeature(bookmarkFeature);
		table.addDetailFeature(detailFeature);
		// Success needs no action. On failure, the error message goes to the error panel and the
		// success panel is hidden.
		table.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				reportFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(Void result) {
			}
		});

		anchorChangeListener = new LookupKeyAnchorChangeListener(this);
	}

	Table<Long, UiLookupKeyRecord> getLookupKeysTable() {
		return this.table;
	}

	/**
	 * Shows the throwable's message and hides the success panel, so the two panels are never
	 * visible together after this call.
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
	 * Clears the text in both panels and hides them.
	 */
	public void cleanup() {
		errorMessagePanel.reset();
		errorMessagePanel.setVisible(false);
		successMessagePanel.reset();
		successMessagePanel.setVisible(false);
	}

	@Override
	public IActionInput getInputToExecution() {
		return null;
	}

	public Widget getParentContainer() {
		return mainContainer;
	}

	@Override
	public List<Long> getSeletedRecordIds() {
		// Returns the keys of the selected records, in the same order as the list the table
		// returns. No selection gives an empty list.
		List<UiLookupKeyRecord> selectedIds = table.getSelectedRecords();
		List<Long> ids = new ArrayList<Long>();
		for (UiLookupKeyRecord tr : selectedIds) {
			ids.add(tr.getKey());
		}
		return ids;
	}

	@Override
	public void refresh(String infoMessage) {
		// The same widget instances are added back in the order set in setContainers.
		mainContainer.clear();
		setContainers();
		// The page is set to 1 before the list view is shown and reloaded, so the reload starts at
		// the first page.
		table.getPageFeature().setPageNumber(1);
		table.showListView();
		table.refresh();
		table.updateAnchor();
		show(infoMessage);
	}

	@Override
	public void show(String infoMessage) {
		// A null or empty message hides the success panel. In both branches the error panel is
		// then hidden.
		if (infoMessage != null && !infoMessage.isEmpty()) {
			successMessagePanel.setVisible(true);
			// The panel's width follows the table's current rendered width. For example, an offset
			// width of 800 gives "800px".
			successMessagePanel.setWidth(String.valueOf(table.getOffsetWidth()) + "px");
			successMessagePanel.showSuccessMessage(infoMessage);
		} else {
			successMessagePanel.setVisible(false);
		}
		errorMessagePanel.setVisible(false);
	}

	@Override
	public void show(boolean readOnly) {
		if (goButton != null) {
			goButton.setEnabled(readOnly);
		}
		if (parameterListBox != null) {
			parameterListBox.setEnabled(readOnly);
		}
	}

	public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
		// The table receives the given listener as its anchor change notifier.
		table.setAnchorChangeNotifier(reverseAnchorChangeListener);
	}

}
