/*
 * Builds a GWT panel that lists the rule sets of one package in a table and offers buttons, chosen
 * by the user's roles, to enable, disable, create and delete rule sets and to save their order.
 * The constructor creates the table and buttons, calls the subclass's refreshTable to load data
 * (which is expected to fill the table through populateTable), and lays the widgets out either
 * directly or inside a single hidden-header tab with a scroll area. Each action reads the table's
 * selected ids, calls the asynchronous rules service, and on success reloads the table and posts
 * an info message, while failures go to the message area. The scroll area's height is recomputed
 * whenever a message is shown and, through a handler registered in onLoad and removed in onUnload,
 * whenever the window resizes.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.error.ErrorMessageBuilder;
import com.sysavio.cms.rules.ui.client.error.RuleServiceException;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the search panel and the data loading, and share the protected widgets and
 * service proxy; the anchor listener method is a no-op here.
 */
public abstract class RulesListingPanelBase extends VerticalContainer implements WidgetMenuItem.AnchorChangeListener {
	private static final String DISABLED_RULE_IMAGE_URL = "cms_rules_ui/images/disabled_rule.png";
	private static final String ENABLED_RULE_IMAGE_URL = "cms_rules_ui/images/enabled_rule.png";
	private static final String WARNING_RULE_IMAGE_URL = "cms_rules_ui/images/warning.png";
	private static final String TAB_CONTAINER_STYLE = "rules-tabContainer";

	/**
	 * Pixel height reserved above the listing; updateScrollPanelSize subtracts it together with
	 * the message area, the button bar and a further 90 px.
	 */
	protected static final int CMS_HEADER_MENU_SIZE_PX = 115;

	
	/**
	 * GWT.create yields the asynchronous proxy for the service interface; every server call in
	 * this panel goes through it.
	 */
	protected UiRulesServiceAsync rulesService = GWT
	        .create(UiRulesService.class);
	protected I18nRulesConstants constants = RulesComponent.getInstance().getConstants();
	protected I18nRulesMessages messages = new I18nRulesMessages();
	
	protected OrderableTable table;
	protected ScrollContainer scrollPanel;
	protected TabContainer tabContainer;
	protected MessageArea messageArea;
	protected Packages pkgType;
	protected HorizontalContainer buttonContainer;
	protected BusyIndicator busyIndicator;
	protected ButtonWidget saveOrdbutton;
	/**
	 * Set in onLoad and cleared in onUnload so the window resize handler lives only while the
	 * panel is attached.
	 */
	protected HandlerRegistration windowRegistration = null;
	protected LabelWidget countWidget;
	
	/**
	 * The table must exist before createAndAddButtons runs, because the save-order button checks
	 * table.isReorderable(), reads its dirty flag and registers a move handler on it;
	 * buttonContainer must exist for the same reason.
	 */
	public RulesListingPanelBase(final Packages packages, final boolean isOrderable,  boolean hasTab, boolean showHeaderAndSearch) {

		setStylePrimaryName("rules-RulesListingPanel");

		
	
		this.pkgType = packages;
		
		messageArea = new MessageArea();

		buttonContainer = new HorizontalContainer();
		table = createTable(isOrderable);
		
	

		scrollPanel = new ScrollContainer();
		tabContainer = new TabContainer();
		createAndAddButtons();
		
		buttonContainer.setStylePrimaryName("cms_button_container");
		
		busyIndicator = new BusyIndicator();
		busyIndicator.center();


		// Data loading starts before any widget is added to the panel; the subclass decides how
		// rows are fetched.
		refreshTable();
		
		// The message area is always added, and sits between the optional header and the optional
		// search panel.
		if(showHeaderAndSearch)
			add(buildHeader(packages));
		add(messageArea);
		
		if(showHeaderAndSearch)
			add(buildSearchPanel());

		// With tabs, the table sits in the scroll panel under a count label, with the buttons
		// below, all in one tab; without tabs the table and buttons are added directly and the
		// scroll panel is never attached.
		if (hasTab) {
			countWidget = new LabelWidget("");
			countWidget.getElement().getStyle().setMarginBottom(6,Style.Unit.PX);
			scrollPanel.setWidget(table);
			VerticalContainer mainPanel = new VerticalContainer();
			mainPanel.add(countWidget);
			mainPanel.add(scrollPanel);
			mainPanel.add(buttonContainer);
			tabContainer.add(mainPanel, getTabText());
			tabContainer.selectTab(0);
			
			tabContainer.addStyleName(TAB_CONTAINER_STYLE);
			// No need to show tab-header if only one will be shown
			tabContainer.getTabBar().setVisible(false);
			add(tabContainer);
			// Deferred so the offset heights of the message area and button bar are measured after
			// the browser has laid them out; measured earlier they would not reflect the rendered
			// widgets.
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
				@Override
				public void execute() {
					updateScrollPanelSize();
				}
			});
		}
		else {
			add(table);
			add(buttonContainer);
		}
	}
	

	/**
	 * The search section is different for each rule listing panel so is left to the implementations.
	 */
	abstract protected Widget buildSearchPanel();
	
	
	protected Widget buildHeader(Packages packages) {
		String headerTxt = getHeaderText(packages);
		HeaderPanel hp = new HeaderPanel(headerTxt);
		hp.getLabel().setStyleName("rules-header-style");
		return hp;
	}

	/**
	 * Maps each known package to its header constant; a package not listed here yields an empty
	 * header.
	 */
	private String getHeaderText(Packages packages) {
		String headerTxt = "";
		if (packages.equals(Packages.NORMALIZATION))
			headerTxt = constants.normalizationRuleListingHeader();
		else if (packages.equals(Packages.VALIDATION))
			headerTxt = constants.validationRuleListingHeader();
		else if (packages.equals(Packages.PROCESSING))
			headerTxt = constants.contentProccRuleListingHeader();
		else if (packages.equals(Packages.TARGETING))
			headerTxt = constants.targetingRuleListingHeader();
		else if (packages.equals(Packages.PRIORITIZATION))
			headerTxt = constants.prioritizationRuleListingHeader();
		else if (packages.equals(Packages.LICENSING))
			headerTxt = constants.licensingRuleListingHeader();
		else if (packages.equals(Packages.MSOOVERRIDE))
			headerTxt = constants.msoOverideListingHeader();
		return headerTxt;
	}
	
	private String getTabText() {
		return constants.rulesListingTabHeader();
	}
	
	/**
	 * Rows are keyed by the "id" column, and the checkbox column appears only for users with
	 * MODIFY or DELETE, the roles whose buttons act on the selection.
	 */
	protected OrderableTable createTable(boolean isOrderable) {
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

		boolean hasChkBox = (security.isUserInRole(Permissions.MODIFY) || security.isUserInRole(Permissions.DELETE));
		OrderableTable tbl = new OrderableTable("id", isOrderable, hasChkBox, 0);


		// These column keys must match the keys used in populateTable and saveListOrder.
		tbl.addColumn(constants.ruleListViewRuleSetId(), "id");
		tbl.addColumn(constants.enabledLabel(), "enabled");
		tbl.addColumn(constants.ruleListViewRuleSetName(), "name");
		tbl.addColumn(constants.updateDate(), "updateDate");

		return tbl;
	}
	
	protected void createAndAddButtons() {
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
		// Buttons are added in the order of these checks: save order (MODIFY and a reorderable
		// table), enable, create, disable, delete; each one appears only when its role check
		// passes.
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

		if (security.isUserInRole(Permissions.MODIFY) && table.isReorderable())
			createSaveOrderButton();
		if (security.isUserInRole(Permissions.MODIFY))
			addButton(constants.enable(), "enable_button_icon", createEnable);
		if (security.isUserInRole(Permissions.CREATE))
			addButton(constants.createRuleSetButtonLabel(), "ebBtn_color_green create_button_icon", createClick);
		if (security.isUserInRole(Permissions.MODIFY))
			addButton(constants.disable(), "disable_button_icon", createDisable);
		if (security.isUserInRole(Permissions.DELETE))
			addButton(constants.delete(), "delete_button_icon", deleteClick);
	}
	
	private void createSaveOrderButton() {
		ClickHandler saveOrderHandler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				saveListOrder();
			}

		};

		saveOrdbutton = new ButtonWidget(constants.saveOrder(), saveOrderHandler);
		saveOrdbutton.removeStyleName("gwt-Button");
		saveOrdbutton.addStyleName("ebBtn");
		saveOrdbutton.addStyleName("ebBtn_color_green");
		saveOrdbutton.addStyleName("save_button_icon");
		buttonContainer.add(saveOrdbutton);
		// The button starts visible only if the table already has unsaved moves; after any row
		// move it is shown, and for the normalization package its enabled state follows the
		// component's self-user-partner flag.
		saveOrdbutton.setVisible(table.isDirty());

		// Add TableRowMoveHandler to change visibility to true when any move happen
		TableRowMoveHandler handler = new TableRowMoveHandler() {
			@Override
			public void onBeforeRowMove(TableRowBeforeMoveEvent event) {
			}

			@Override
			public void onRowMove(TableRowMoveEvent event) {
				saveOrdbutton.setVisible(true);
				if (isNormalizationPackage()) {
					saveOrdbutton.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
				}
			}
		};
		table.addMoveHandler(handler);
	}

	protected void enableRuleSets() {

		// An empty selection only shows the no-selection error and makes no server call.
		List<Integer> ids = table.getSelectedIds();
		if (!ids.isEmpty()) {
			rulesService.enableRuleSets(ids, new NeptuneAsyncCallback<Object>() {

				@Override
				public void onNeptuneFailure(Throwable caught) {
					// A RuleServiceException is expanded into its list of messages; any other
					// failure becomes one message carrying the exception's localized text.
					if (caught instanceof RuleServiceException) {
						List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
						setErrorMessages(msgs);
					} else {
						setErrorMessage(messages.errEnableRuleSets(caught.getLocalizedMessage()));
					}
				}

				@Override
				public void onNeptuneSuccess(Object o) {
					refreshTable();
					setInfoMessage(messages.ruleSetsEnabled());
				}
			});
		} else {
			setErrorMessage(constants.noRuleSelected());
		}
	}
	
	/**
	 * Mirrors enableRuleSets: same empty-selection check and failure handling, with the disable
	 * service call and messages.
	 */
	protected void disableRuleSets() {

		List<Integer> ids = table.getSelectedIds();
		if (!ids.isEmpty()) {
			rulesService.disableRuleSets(ids, new NeptuneAsyncCallback<Object>() {

				public void onNeptuneFailure(Throwable caught) {
					if (caught instanceof RuleServiceException) {
						List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
						setErrorMessages(msgs);
					} else {
						setErrorMessage(messages.errDisableRuleSets(caught.getLocalizedMessage()));
					}
				}

				public void onNeptuneSuccess(Object o) {
					refreshTable();
					setInfoMessage(messages.ruleSetsDisabled());
				}
			});
		} else {
			setErrorMessage(constants.noRuleSelected());
		}
	}

	/**
	 * Replaces the default gwt-Button style with ebBtn plus the given style. For the normalization
	 * package, and only once the user has been checked, the button's enabled state follows the
	 * self-user-partner flag; otherwise it stays enabled.
	 */
	protected ButtonWidget addButton(String title, String style, ClickHandler click) {

		ButtonWidget button = new ButtonWidget(title, click);
		button.removeStyleName("gwt-Button");
		button.addStyleName("ebBtn");
		button.addStyleName(style);
		if (isNormalizationPackage() && RulesComponent.getInstance().isUserChecked()) {
			button.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
		}
		buttonContainer.add(button);

		return button;
	}
	
	/**
	 * On success the save button is hidden until the next row move; on failure it stays as it was
	 * and only an error is shown.
	 */
	private NeptuneAsyncCallback<Object> getSaveOrderCallback() {
		return new NeptuneAsyncCallback<Object>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				setErrorMessage(constants.unableToSaveRuleOrder());
			}

			@Override
			public void onNeptuneSuccess(Object o) {
				saveOrdbutton.setVisible(false);
				setInfoMessage(constants.orderSaved());
			}
		};
	}
	
	/**
	 * Success reloads the table so deleted rows disappear; failures are reported like those of
	 * enable and disable, but with a fixed message.
	 */
	private NeptuneAsyncCallback<List<UIRuleSet>> getDeleteCallback() {
		return new NeptuneAsyncCallback<List<UIRuleSet>>() {

			public void onNeptuneFailure(Throwable caught) {
				if (caught instanceof RuleServiceException) {
					List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
					setErrorMessages(msgs);
				} else {
					setErrorMessage(messages.errDeleteRuleset());
				}

			}

			@Override
			public void onNeptuneSuccess(List<UIRuleSet> result) {
				refreshTable();
				setInfoMessage(messages.ruleSetsDeleted());
			}
		};
	}

	/**
	 * Different strategies for obtaining the rule sets for populating the table are required for each of the rule listing
	 * panels.
	 */
	protected abstract void refreshTable();
	
	/**
	 * Row i of the result becomes table row i, with one cell per column key. The name is
	 * HTML-escaped because HTMLWidget renders markup; a null name is passed through as null. Id
	 * and name become detail links only for users with VIEW. An exception while building a row
	 * shows an error and the loop moves on to the next item.
	 */
	protected void populateTable(OrderableTable table, List<UIRuleListItem> result) {
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		for (int i=0; i < result.size(); ++i) {
			UIRuleListItem item = result.get(i);
			try {
				ImageWidget enabledImage = getEnabledImage(item.isEnabled());
				HTMLWidget id = new HTMLWidget(Integer.toString(item.getId()));
				String itemName = item.getName();
				HTMLWidget name = new HTMLWidget(itemName == null ? null : SafeHtmlUtils.htmlEscape(itemName));
				HTMLWidget updateDate = new HTMLWidget(item.getUpdateDate());
				if (security.isUserInRole(Permissions.VIEW)) {
					id.addClickHandler(getDetailHandler(item.getId()));
					name.addClickHandler(getDetailHandler(item.getId()));
					id.setStyleName("table-data-link");
					name.setStyleName("table-data-link");
				}
				table.addItem(i, "id", id, "nwt-TableColumnPanel-dataCell-numeric");
				HorizontalContainer hc = new HorizontalContainer();
				hc.add(enabledImage);
				table.addItem(i, "enabled", hc, "nwt-TableColumnPanel-dataCell-icon");
				table.addItem(i, "name", name, "nwt-TableColumnPanel-dataCell-text");
				table.addItem(i, "updateDate", updateDate, "nwt-TableColumnPanel-dataCell-date");
			} catch (Exception e) {
				String msg = "Error populating table: ";
				setErrorMessage(msg + e.getMessage());
			}
		}
	}

	public boolean isNormalizationPackage() {
		return this.pkgType.equals(Packages.NORMALIZATION);
	}
	
	/**
	 * Picks both the icon and its tooltip from the same flag, so an enabled rule shows the enabled
	 * image titled with the enabled label.
	 */
	protected ImageWidget getEnabledImage(boolean enabled) {
		
		String enabledUrl ;
		if(enabled){
			enabledUrl = ENABLED_RULE_IMAGE_URL;
		}
		else{
			enabledUrl = DISABLED_RULE_IMAGE_URL;
		}
		
		ImageWidget widget = new ImageWidget(enabledUrl);
		if (enabled) {
			widget.setTitle(constants.enabledCheckboxLabel());
		} else {
			widget.setTitle(constants.disableCheckboxLabel());
		}
		
		return widget;
	}
	
	/**
	 * Helper for subclasses: a 13 px square warning icon whose tooltip carries the message.
	 */
	protected ImageWidget getWarningImage(String message){
		
		ImageWidget warningImage = new ImageWidget(WARNING_RULE_IMAGE_URL);
		warningImage.setTitle(message);
		warningImage.setSize("13px", "13px");
		
		return warningImage;
	}
	
	/**
	 * The handler captures the rule set id, and a click navigates through the component's anchor
	 * to that rule set's view page.
	 */
	protected ClickHandler getDetailHandler(final int ruleSetId)
	{
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				RulesComponent.getInstance().setViewExistingAnchor(pkgType,ruleSetId);
			}
		};
	}
	
	
	/**
	 * Rebuilds the order from what is on screen, reading rows i+1, so data rows are taken as
	 * starting after row 0. The id is parsed back from the id cell text that populateTable wrote.
	 * Orders are numbered from 0 in display order; for example, rows showing ids 7, 3 and 5 are
	 * sent as 7→0, 3→1, 5→2.
	 */
	private void saveListOrder() {
		List<UIRuleListItem> list = new ArrayList<UIRuleListItem>();
		int order = 0;
		for (int i=0; i < table.getRowCount(); ++i) {
			HTMLWidget idWidget = (HTMLWidget) table.getWidget(i+1, "id");
			HTMLWidget nameWidget = (HTMLWidget) table.getWidget(i+1, "name");
			UIRuleListItem item = new UIRuleListItem();
			item.setId(Integer.parseInt(idWidget.getText().trim()));
			item.setOrder(order++);
			item.setName(nameWidget.getText().trim());
			list.add(item);
		}
		
		// Display information message
		setInfoMessage(constants.savingOrder() + "...");
		// The package is identified to the server by its enum constant name.
		rulesService.saveRuleSetOrder(this.pkgType.name(), list, getSaveOrderCallback());
		// Resetting dirty bit
		table.resetDirty();
	}
	
	/**
	 * Deletion needs a non-empty selection and a browser confirmation; cancelling the dialog does
	 * nothing.
	 */
	private void deleteIds() {
		List<Integer> ids = table.getSelectedIds();
		if (!ids.isEmpty()) {
			String msg = constants.confirmRuleDelete();
			if (Window.confirm(msg)) {
				setInfoMessage(constants.delete() + "...");
				rulesService.deleteRuleSet(ids, getDeleteCallback());
			}
		} else {
			setErrorMessage(constants.noRuleSelected());
		}
	}
	
	/**
	 * Anchor changes are ignored at this level.
	 */
	@Override
	public void anchorChanged(String anchor) {
	}
	
	/**
	 * Every message change recomputes the scroll height, because the message area's height changes
	 * with its content.
	 */
	protected void setErrorMessage(String errMsg) {
		messageArea.setErrorMessage(errMsg);
		updateScrollPanelSize();
	}
	
	public void setInfoMessage(String infoMsg) {
		messageArea.setInfoMessage(infoMsg);
		updateScrollPanelSize();
	}
	
	/**
	 * Each message is followed by a newline. A null or empty list sets a null error message.
	 */
	protected void setErrorMessages(List<String> msgs) {
		// For example, ["a", "b"] becomes "a\nb\n".
		String errMsg = null;
		if(msgs != null && !msgs.isEmpty()) {
			errMsg = "";
			for (String msg : msgs) {
				errMsg += msg + "\n";
			}
		}
		setErrorMessage(errMsg);
	}
	
	protected void updateScrollPanelSize() {
	    // For example, a 900 px window with a 40 px message area and a 30 px button bar gives 900
	    // − 115 − 40 − 30 − 90 = 625 px.
	    int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX - messageArea.getOffsetHeight() - buttonContainer.getOffsetHeight() - 90;
	    scrollPanel.setHeight(height + "px");
	}
	
	@Override
	protected void onLoad() {
	    super.onLoad();
	    // Registered on attach so resizing the browser window keeps the table's scroll area fitted
	    // to the window.
	    windowRegistration = Window.addResizeHandler(new ResizeHandler() {
	        @Override
	        public void onResize(ResizeEvent event) {
	            updateScrollPanelSize();
	        }
	    });
	}
	
	@Override
	protected void onUnload() {
		// Clears the self-user-partner flag on the shared RulesComponent, the value that addButton
		// and the row-move handler read to enable buttons.
		RulesComponent.getInstance().setIsSelfUserPartner(null);
	    // Removes the resize handler registered in onLoad, so a detached panel no longer reacts to
	    // window resizes.
	    windowRegistration.removeHandler();
	    windowRegistration = null;
	    // Hides the busy indicator if it is still showing when the panel is detached.
	    if (busyIndicator != null) {
	    	busyIndicator.hide();
	    }
	    super.onUnload();
	}

}
