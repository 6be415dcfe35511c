/*
 * Shows the rule sets of one package in a reorderable table with role-dependent action buttons,
 * and sends user actions to the asynchronous rules service. The constructor builds the header,
 * message area, table and buttons, then requests the package's rule sets; the retrieval callback
 * fills the table row by row and hides the busy indicator. Enable, disable and delete act on the
 * table's selected ids and, on success, call refreshTable, which clears messages and rows and
 * requests the data again. Moving a row reveals the save-order button; saving numbers the rows
 * from zero in their displayed order.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RulesUiException;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleServiceException;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registered as an anchor change listener, but anchorChanged ignores every anchor it receives.
 */
public class RulesListingPanel extends VerticalContainer implements WidgetMenuItem.AnchorChangeListener {

	private static final String DISABLED_RULE_IMAGE_URL = "cms_rules_ui/images/disabled_rule.png";

	private static final String ENABLED_RULE_IMAGE_URL = "cms_rules_ui/images/enabled_rule.png";

	/**
	 * Service proxy created by GWT deferred binding; every call answers through a callback after
	 * the calling method has returned.
	 */
	private UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);
	private RulesConstants constants = RulesComponent.getInstance().getConstants();

	private OrderableTable table;
	private MessageContainer messageContainer;
	/**
	 * Package whose rule sets are listed; used for loading, saving order, deleting and building
	 * navigation anchors.
	 */
	private Packages pkgType;

	private HorizontalContainer buttonContainer;

	private BusyIndicator busyIndicator;
	/**
	 * Stays null unless the user holds the MODIFY role, which is why refreshTable checks it before
	 * use.
	 */
	private ButtonWidget saveOrdbutton;

	public RulesListingPanel(Packages packages) {
		setStylePrimaryName("rules-RulesListingPanel");
		pkgType = packages;

		messageContainer = new MessageContainer();
		buttonContainer = new HorizontalContainer();
		// The table must exist before the buttons are made, because createSaveOrderButton reads
		// its dirty state and registers a move handler on it.
		table = createTable();
		createAndAddButtons();
		setCellHorizontalAlignment(messageContainer, ALIGN_RIGHT);
		buttonContainer.setStylePrimaryName("rules-RulesListingPanel-buttonContainer");

		// Shown at construction and hidden by the retrieval callback on success or failure, or
		// when the panel unloads.
		busyIndicator = new BusyIndicator();
		busyIndicator.center();

		// The request starts before the widgets are added, but the callback runs asynchronously,
		// so the table is already attached when rows arrive.
		rulesService.getRuleSetsByPackage(packages.toString(),
				getDataRetrieveCallback());

		add(buildHeader(packages));
		add(messageContainer);
		add(table);
		add(buttonContainer);

	}

	private Widget buildHeader(Packages packages) {
		String headerTxt = "";
		// A package outside these four gets an empty header text.
		if (packages.equals(Packages.NORMALIZATION)) {
			headerTxt = constants.normalizationRuleListingHeader();
		} else if (packages.equals(Packages.VALIDATION)) {
			headerTxt = constants.validationRuleListingHeader();
		} else if (packages.equals(Packages.PROCESSING)) {
			headerTxt = constants.contentProccRuleListingHeader();
		} else if (packages.equals(Packages.TARGETING)) {
			headerTxt = constants.targetingRuleListingHeader();
		}
		return new HeaderPanel(headerTxt);
	}

	private OrderableTable createTable() {
		// Each column's second argument is the key that addItem and row.getValue use to address
		// its cells; "id" is passed as the table's key column.
		OrderableTable tbl = new OrderableTable("id");
		tbl.addColumn(constants.ruleListViewRuleSetId(), "id");
		tbl.addColumn("Enabled", "enabled");
		tbl.addColumn(constants.ruleListViewRuleSetName(), "name");
		tbl.addColumn("Update Date", "updateDate");
		return tbl;
	}

	private void createAndAddButtons() {
		String style = "action-button";
		String lossStyle = "dataloss-button";

		ClickHandler deleteClick = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				deleteIds();
			}
		};
		ClickHandler createClick = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				RulesComponent.getInstance().setNewRuleAnchor(pkgType);
			}
		};

		ClickHandler createEnable = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				enableRuleSets();
			}
		};
		ClickHandler createDisable = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				disableRuleSets();
			}
		};

		final NeptuneSecurity security = RulesComponent.getInstance()
				.getSecurity();
		// Buttons are added in this order: save order, enable and disable for MODIFY, create for
		// CREATE, and delete, in the data-loss style, for DELETE.
		if (security.isUserInRole(Permissions.MODIFY)) {
			createSaveOrderButton(style);
			addButton(constants.enable(), style, createEnable);
			addButton(constants.disable(), style, createDisable);
		}
		if (security.isUserInRole(Permissions.CREATE)) {
			addButton(constants.createRuleSetButtonLabel(), style,
					createClick);
		}
		if (security.isUserInRole(Permissions.DELETE)) {
			addButton(constants.delete(), lossStyle, deleteClick);
		}

	}

	private void createSaveOrderButton(String style) {
		ClickHandler saveOrderHandler = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveListOrder();
			}
		};
		saveOrdbutton = new ButtonWidget(constants.saveOrder(),
				saveOrderHandler);
		saveOrdbutton.addStyleDependentName(style);
		buttonContainer.add(saveOrdbutton);

		// The table was just created, so the button starts visible only if the table already
		// reports itself dirty.
		saveOrdbutton.setVisible(table.isDirty());
		// Only a completed move matters: it shows the button, which is hidden again after a
		// successful save or a refresh.
		TableRowMoveHandler handler = new TableRowMoveHandler() {
			@Override
			public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
			}

			@Override
			public void onRowMove(TableRowMoveEvent event) {
				saveOrdbutton.setVisible(true);
			}
		};
		table.addMoveHandler(handler);
	}

	protected void enableRuleSets() {
		// The selected ids are sent with no empty-selection check; on success the whole table is
		// reloaded, so the enabled icons show the server's state.
		List<Integer> ids = table.getSelectedIds();
		rulesService.enableRuleSets(ids, new NeptuneAsyncCallback<Object>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageContainer.addErrorMessage(constants.errEnableRuleSets(),
						true);
			}

			@Override
			public void onNeptuneSuccess(Object o) {
				refreshTable();
			}
		});
	}

	protected void disableRuleSets() {
		// Same flow as enableRuleSets, with its own error text on failure.
		List<Integer> ids = table.getSelectedIds();
		rulesService.disableRuleSets(ids, new NeptuneAsyncCallback<Object>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageContainer.addErrorMessage(constants.errDisableRuleSets(),
						true);
			}

			@Override
			public void onNeptuneSuccess(Object o) {
				refreshTable();
			}
		});
	}

	private void addButton(String title, String style, ClickHandler click) {
		ButtonWidget button = new ButtonWidget(title, click);
		button.addStyleDependentName(style);
		buttonContainer.add(button);
	}

	private NeptuneAsyncCallback<Object> getSaveOrderCallback() {
		return new NeptuneAsyncCallback<Object>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				// Only success hides the save-order button, so after a failure it stays visible
				// and the save can be tried again.
				messageContainer.addErrorMessage("Unable to save error", true);
			}

			@Override
			public void onNeptuneSuccess(Object o) {
				saveOrdbutton.setVisible(false);
				messageContainer.addMessage("Order Saved", true);
			}

		};
	}

	private NeptuneAsyncCallback<List<UIRuleSet>> getDeleteCallback() {
		return new NeptuneAsyncCallback<List<UIRuleSet>>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				// A RuleServiceException is turned into a list of messages by ErrorMessageBuilder;
				// any other failure gets one generic message.
				if (caught instanceof RuleServiceException) {
					List<String> msgs = ErrorMessageBuilder
							.getErrorMessages((RuleServiceException) caught);
					messageContainer.addErrorMessages(msgs, true);
				} else {
					messageContainer.addErrorMessage("Error Deleting", true);
				}
			}

			@Override
			public void onNeptuneSuccess(List<UIRuleSet> result) {
				// The returned list is not used; the table is simply reloaded.
				refreshTable();
			}

		};
	}

	private void refreshTable() {
		// Messages and rows are cleared first so the reloaded data does not join the old rows; the
		// save-order button is hidden because the reloaded order is the server's.
		messageContainer.clear();
		table.clear();
		rulesService.getRuleSetsByPackage(pkgType.toString(),
				getDataRetrieveCallback());
		// the save order button only exists for users with modify permission
		if (saveOrdbutton != null) {
			saveOrdbutton.setVisible(false);
		}
	}

	private NeptuneAsyncCallback<List<UIRuleListItem>> getDataRetrieveCallback() {
		return new NeptuneAsyncCallback<List<UIRuleListItem>>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				messageContainer.addErrorMessage("Data could not be retrieved",
						true);
				busyIndicator.hide();
			}

			@Override
			public void onNeptuneSuccess(List<UIRuleListItem> result) {
				// Row index i follows the order of the returned list, so the table shows rule sets
				// in the server's order, four cells per item.
				for (int i = 0; i < result.size(); i++) {
					UIRuleListItem item = result.get(i);

					// A RulesUiException while building or adding one row adds an error message
					// and moves on, so one bad item does not stop the rest from loading.
					try {
						ImageWidget enabledImage = getEnabledImage(item.isEnabled());
						Widget id = new HTMLWidget(Integer.toString(item.getId()));
						// The name is HTML-escaped before it goes into the HTMLWidget; the id is
						// plain digits from Integer.toString.
						Widget name = new HTMLWidget(SafeHtmlUtils.htmlEscape(item.getName()));
						Widget updateDate = new HTMLWidget(item.getUpdateDate());
						
						((HTMLWidget) id).addClickHandler(getDetailHandler(item.getId()));
						((HTMLWidget) name).addClickHandler(getDetailHandler(item.getId()));
						
						((HTMLWidget) id).setStyleName("table-data-link");
						((HTMLWidget) name).setStyleName("table-data-link");
						
						table.addItem(i, "id", id,
								"nwt-TableColumnPanel-dataCell-numeric");
						table.addItem(i, "enabled", enabledImage,
								"nwt-TableColumnPanel-dataCell-icon");
						table.addItem(i, "name", name,
								"nwt-TableColumnPanel-dataCell-text");
						table.addItem(i, "updateDate", updateDate,
								"nwt-TableColumnPanel-dataCell-date");
					} catch (RulesUiException e) {
						String msg = "Error populating table: ";
						messageContainer.addErrorMessage(
								msg + e.getMessage(), true);
					}

				}
				// Hidden once all items have been processed, including items that failed.
				busyIndicator.hide();
			}
		};
	}

	private ImageWidget getEnabledImage(boolean enabled) {

		String enabledUrl;
		if (enabled) {
			enabledUrl = ENABLED_RULE_IMAGE_URL;
		} else {
			enabledUrl = DISABLED_RULE_IMAGE_URL;
		}
		ImageWidget enabledImage = new ImageWidget(enabledUrl);
		return enabledImage;
	}

	/**
	 * The id is captured as final, so each row's handler navigates to its own rule set.
	 */
	private ClickHandler getDetailHandler(final int ruleSetId) {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				RulesComponent.getInstance().setViewExistingAnchor(pkgType,
						ruleSetId);
			}
		};
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Hides the indicator if the panel is removed before the data request has answered.
		busyIndicator.hide();
	}

	private void saveListOrder() {
		Iterator<TableRow> rows = table.rowIterator();
		List<UIRuleListItem> list = new ArrayList<UIRuleListItem>();
		// Orders count from zero in displayed order; for example rows shown as ids 7, 3, 5 are
		// sent as 7 with order 0, 3 with 1 and 5 with 2.
		int order = 0;
		while (rows.hasNext()) {
			TableRow row = rows.next();
			UIRuleListItem item = new UIRuleListItem();

			// The id is parsed back from the row's "id" cell value, which was written with
			// Integer.toString when the row was filled.
			item.setId(Integer.parseInt(row.getValue("id")));
			item.setOrder(order++);
			item.setName(row.getValue("name"));

			list.add(item);
		}
		messageContainer.addMessage("Saving order...", true);
		rulesService.saveRuleSetOrder(pkgType.name(), list,
				getSaveOrderCallback());
		// The dirty flag is reset as soon as the request is sent, before the server answers; the
		// button's visibility is left to the callback.
		table.resetDirty();
	}

	private void deleteIds() {
		List<Integer> ids = table.getSelectedIds();
		// An empty selection shows an error without contacting the server; if the user cancels the
		// confirmation dialog, nothing happens.
		if (ids.size() > 0) {
			String msg = "Are you sure you want to delete?";
			if (Window.confirm(msg)) {
				messageContainer.addMessage("Deleting...", true);
				rulesService.deleteRuleSet(ids, getDeleteCallback());
			}
		} else {
			messageContainer.addErrorMessage("No rules selected!", true);
		}
	}

	@Override
	public void anchorChanged(String anchor) {
		// Anchor changes do not affect this panel.
		return;
	}

}
