package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.RulesMessages;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.Permissions;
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
 * This widget provides a user interface for viewing rules, creating a rule and deleting a Rule.
 * 
 */

public class RulesListingPanelBase extends VerticalContainer implements
		WidgetMenuItem.AnchorChangeListener
{

	private static final String DISABLED_RULE_IMAGE_URL = "cms_rules_ui/images/disabled_rule.png";
	private static final String ENABLED_RULE_IMAGE_URL = "cms_rules_ui/images/enabled_rule.png";
	private static final String WARNING_RULE_IMAGE_URL = "cms_rules_ui/images/warning.png";
	private static final String TAB_CONTAINER_STYLE = "rules-tabContainer";
	private static final int CMS_HEADER_MENU_SIZE_PX = 115;

	protected UiRulesServiceAsync rulesService = GWT
			.create(UiRulesService.class);
	protected RulesConstants constants = RulesComponent.getInstance()
			.getConstants();
	protected RulesMessages messages = GWT.create(RulesMessages.class);

	protected OrderableTable table;
	protected ScrollContainer scrollPanel;
	protected TabContainer tabContainer;
	protected MessageArea messageArea;
	protected Packages pkgType;
	protected HorizontalContainer buttonContainer;
	protected BusyIndicator busyIndicator;
	protected ButtonWidget saveOrdbutton;
	protected HandlerRegistration windowRegistration = null;
	protected boolean hasTab = false;

	/**
	 * Constructor
	 * 
	 * @param packageType
	 *            the rule package shown by this listing
	 * @param orderable
	 *            If the rows in the table view can be dragged and dropped.
	 * 
	 */
	public RulesListingPanelBase(Packages packageType, boolean orderable)
	{
		this(packageType, orderable, false);
	}

	/**
	 * Constructor
	 * 
	 * @param packageType
	 *            the rule package shown by this listing
	 * @param orderable
	 *            If the rows in the table view can be dragged and dropped.
	 * @param tab
	 *            If the table view needs to be enclosed in a tab container
	 * 
	 */
	public RulesListingPanelBase(Packages packageType,
			boolean orderable,
			boolean tab)
	{
		setStylePrimaryName("rules-RulesListingPanel");
		pkgType = packageType;

		messageArea = new MessageArea();

		buttonContainer = new HorizontalContainer();

		table = createTable(orderable);
		scrollPanel = new ScrollContainer();
		tabContainer = new TabContainer();

		createAndAddButtons();
		buttonContainer.setStylePrimaryName("cms_button_container");

		busyIndicator = new BusyIndicator();
		busyIndicator.center();

		// Only sends the request; rows arrive later in the callback. The busy indicator shown
		// above is hidden on both success and failure of that request.
		refreshTable();

		add(buildHeader(packageType));
		add(messageArea);
		if (tab)
		{
			scrollPanel.setWidget(table);

			// Create a vertical container and add the table to the scrollpanel
			// and
			// then the scrollpanel to the master vertical container. This makes
			// sure
			// that the buttons will always be shown even if the screen is too
			// short.
			VerticalContainer mainPanel = new VerticalContainer();
			mainPanel.add(scrollPanel);
			mainPanel.add(buttonContainer);
			tabContainer.add(mainPanel, getTabText());
			tabContainer.selectTab(0);
			tabContainer.addStyleName(TAB_CONTAINER_STYLE);
			tabContainer.getTabBar().setVisible(false);

			add(tabContainer);

			// Need to defer setting this so other all items get added to the DOM
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
			{

				@Override
				public void execute()
				{
					updateScrollPanelSize();
				}

			});
		}
		else
		{
			add(table);
			add(buttonContainer);
		}
	}

	private Widget buildHeader(Packages packageType)
	{
		String headerTxt = buildHeaderText(packageType);
		HeaderPanel hp = new HeaderPanel(headerTxt);
		hp.getLabel().setStyleName("rules-header-style");
		return hp;
	}

	/**
	 * Creates the text to show at the top of the panel along the lines of
	 * RuleSets
	 * 
	 * @param packageType
	 * @return
	 */
	private String buildHeaderText(Packages packageType)
	{
		// Falls back to an empty header for any package not listed. packageType must not be null,
		// because equals is called on it.
		String headerTxt = "";
		if (packageType.equals(Packages.NORMALIZATION))
		{
			headerTxt = constants.normalizationRuleListingHeader();
		}
		else if (packageType.equals(Packages.VALIDATION))
		{
			headerTxt = constants.validationRuleListingHeader();
		}
		else if (packageType.equals(Packages.PROCESSING))
		{
			headerTxt = constants.contentProccRuleListingHeader();
		}
		else if (packageType.equals(Packages.TARGETING))
		{
			headerTxt = constants.targetingRuleListingHeader();
		}
		else if (packageType.equals(Packages.PRIORITIZATION))
		{
			headerTxt = constants.prioritizationRuleListingHeader();
		}
		else if (packageType.equals(Packages.LICENSING))
		{
			headerTxt = constants.licensingRuleListingHeader();
		}
		else if (packageType.equals(Packages.MSOOVERRIDE))
		{
			headerTxt = constants.msoOverideListingHeader();
		}
		return headerTxt;
	}

	private String getTabText()
	{
		return constants.rulesListingTabHeader();
	}

	/**
	 * Method to create the table with the required columns, the columns for the
	 * table will be the same irrespective of the type of the table.
	 * 
	 * The rows are keyed by the rule set id.
	 * 
	 * @return {@link OrderableTable}
	 */
	protected OrderableTable createTable(boolean orderable)
	{
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		// user needs either or modify or delete permission to see the checkbox
		boolean hasChkBox = security.isUserInRole(Permissions.MODIFY)
				|| security.isUserInRole(Permissions.DELETE);
		// Rows are keyed by the "id" column, which populateTable fills with the rule set id.
		OrderableTable tbl = new OrderableTable("id", orderable,
				hasChkBox, 0);

		tbl.addColumn(constants.ruleListViewRuleSetId(), "id");
		tbl.addColumn(constants.enabledLabel(), "enabled");
		tbl.addColumn(constants.ruleListViewRuleSetName(), "name");
		tbl.addColumn("Update Date", "updateDate");

		return tbl;
	}

	/**
	 * Method to create and add the buttons to the button container
	 * 
	 */
	protected void createAndAddButtons()
	{

		ClickHandler deleteClick = new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				deleteIds();
			}
		};

		ClickHandler createClick = new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				RulesComponent.getInstance().setNewRuleAnchor(pkgType);
			}
		};

		ClickHandler createEnable = new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				enableRuleSets();
			}
		};

		ClickHandler createDisable = new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				disableRuleSets();
			}
		};

		// Only show the applicable buttons to the user based on their roles.
		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
		// Buttons are added in this order and appear left to right: save order, enable, create,
		// disable, delete. Each one appears only if the user has the matching role.
		if (security.isUserInRole(Permissions.MODIFY)
				&& table.isReorderable())
		{
			createSaveOrderButton();
		}
		if (security.isUserInRole(Permissions.MODIFY))
		{
			addButton(constants.enable(), "enable_button_icon", createEnable);
		}
		if (security.isUserInRole(Permissions.CREATE))
		{
			addButton(constants.createRuleSetButtonLabel(),
					"ebBtn_color_green create_button_icon",
					createClick);
		}
		if (security.isUserInRole(Permissions.MODIFY))
		{
			addButton(constants.disable(), "disable_button_icon", createDisable);
		}
		if (security.isUserInRole(Permissions.DELETE))
		{
			addButton(constants.delete(), "delete_button_icon", deleteClick);
		}
	}

	/**
	 * Method to create the save order button properly with all of the required
	 * formatting then add to the button container
	 */
	private void createSaveOrderButton()
	{
		ClickHandler saveOrderHandler = new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				saveListOrder();
			}
		};

		saveOrdbutton = new ButtonWidget(constants.saveOrder(),
				saveOrderHandler);
		saveOrdbutton.removeStyleName("gwt-Button");
		saveOrdbutton.addStyleName("ebBtn");
		saveOrdbutton.addStyleName("ebBtn_color_green");
		saveOrdbutton.addStyleName("save_button_icon");
		buttonContainer.add(saveOrdbutton);
		// Starts hidden unless the table is already dirty. A row move shows it and a successful
		// save hides it again.
		saveOrdbutton.setVisible(table.isDirty());

		TableRowMoveHandler handler = new TableRowMoveHandler()
		{
			public void onRowMove(TableRowMoveEvent e)
			{
				// if one of the rows is moved, we display the save button
				saveOrdbutton.setVisible(true);
				// For the normalization package the button is shown on a move but only enabled
				// when the shared partner flag allows it.
				if (isNormalizationPackage())
				{
					saveOrdbutton.setEnabled(RulesComponent.getInstance()
							.getIsSelfUserPartner());
				}
			}

			public void onBeforeRowMove(TableRowBeforeMoveEvent e)
			{

			}
		};

		// add the handler to the table
		table.addMoveHandler(handler);
	}

	/**
	 * Method to enable a Rule Set, user has to make a valid selection to enable
	 * or else an error message is shown.
	 */
	protected void enableRuleSets()
	{
		List<Integer> ids = table.getSelectedIds();
		// With an empty selection no request is sent and only an error message is shown.
		if (ids.size() > 0)
		{

			rulesService.enableRuleSets(ids, new NeptuneAsyncCallback<Object>()
			{
				public void onNeptuneFailure(Throwable caught)
				{
					if (caught instanceof RuleServiceException)
					{
						List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
						setErrorMessages(msgs);
					}
					else
					{
						setErrorMessage(messages.errEnableRuleSets(caught.getLocalizedMessage()));
					}
				}

				public void onNeptuneSuccess(Object o)
				{
					// refreshTable resets the message area, so the info message must be set after
					// it. In the other order the message would be cleared at once. The same order
					// is kept in the disable and delete callbacks.
					refreshTable();
					setInfoMessage(messages.ruleSetsEnabled());
				}
			});
		}
		else
		{
			setErrorMessage("No rules selected!");
		}
	}

	/**
	 * Method to disable a Rule Set, user has to make a valid selection to
	 * disable or else an error message is shown.
	 */
	protected void disableRuleSets()
	{
		List<Integer> ids = table.getSelectedIds();
		if (ids.size() > 0)
		{

			rulesService.disableRuleSets(ids,
					new NeptuneAsyncCallback<Object>()
					{
						public void onNeptuneFailure(Throwable caught)
						{
							if (caught instanceof RuleServiceException)
							{
								List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
								setErrorMessages(msgs);
							}
							else
							{
								setErrorMessage(messages.errDisableRuleSets(caught.getLocalizedMessage()));
							}
						}

						public void onNeptuneSuccess(Object o)
						{
							refreshTable();
							setInfoMessage(messages.ruleSetsDisabled());
						}
					});
		}
		else
		{
			setErrorMessage("No rules selected!");
		}
	}

	/**
	 * Method to create the required button with correct styles and put it in
	 * the button area. TODO - Might need to get this into the base Panel at
	 * some point.
	 */
	protected ButtonWidget addButton(String title,
			String style,
			ClickHandler click)
	{
		ButtonWidget button = new ButtonWidget(title, click);
		button.removeStyleName("gwt-Button");
		button.addStyleName("ebBtn");
		button.addStyleName(style);

		// Normalization buttons follow the partner flag, but only once the user has been checked.
		// Otherwise they stay enabled.
		if (isNormalizationPackage()
				&& RulesComponent.getInstance().isUserChecked())
		{
			button.setEnabled(RulesComponent.getInstance()
					.getIsSelfUserPartner());
		}

		buttonContainer.add(button);

		return button;
	}

	/**
	 * Method to implement the actions that needs to be performed once the rule
	 * set order is saved. This hides the save order button and displays the
	 * confirmation back to the user.
	 */
	private NeptuneAsyncCallback<Object> getSaveOrderCallback()
	{
		return new NeptuneAsyncCallback<Object>()
		{
			public void onNeptuneFailure(Throwable caught)
			{
				setErrorMessage("Unable to save error");
			}

			public void onNeptuneSuccess(Object o)
			{
				// Success hides the button but does not reload the table, so the rows stay as the
				// user arranged them.
				saveOrdbutton.setVisible(false);
				setInfoMessage("Order Saved");
			}
		};
	}

	/**
	 * Method to implement the actions that needs to be performed once a rule
	 * set is deleted. This method refreshes the table and displays the
	 * confirmation back to the user.
	 * 
	 * @return {@link NeptuneAsyncCallback}
	 */
	private NeptuneAsyncCallback<List<UIRuleSet>> getDeleteCallback()
	{
		return new NeptuneAsyncCallback<List<UIRuleSet>>()
		{
			public void onNeptuneFailure(Throwable caught)
			{
				if (caught instanceof RuleServiceException)
				{
					List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught);
					setErrorMessages(msgs);
				}
				else
				{
					setErrorMessage("Error Deleting");
				}
			}

			public void onNeptuneSuccess(List<UIRuleSet> result)
			{
				refreshTable();
				setInfoMessage(messages.ruleSetsDeleted());
			}
		};
	}

	/**
	 * This method clears the message area, empties the table, and re-sends the
	 * message to get the table contents. It also hides the save order button.
	 */
	protected void refreshTable()
	{
		messageArea.reset();
		table.clear();

		// send the RPC for this listing page
		rulesService.getRuleSetsByPackage(pkgType.toString(),
				getDataRetrieveCallback());

		// The save order button exists only for users with MODIFY on a reorderable table, so it
		// can be null here.
		if (saveOrdbutton != null)
		{
			saveOrdbutton.setVisible(false);
		}
	}

	/**
	 * If the rule set items ( {@link UIRuleListItem} ) are retrieved then this
	 * method sets them in the appropriate columns of the
	 * {@link OrderableTable}
	 * 
	 */
	private NeptuneAsyncCallback<List<UIRuleListItem>> getDataRetrieveCallback()
	{
		return new NeptuneAsyncCallback<List<UIRuleListItem>>()
		{
			public void onNeptuneFailure(Throwable caught)
			{
				setErrorMessage("Data could not be retrieved");
				busyIndicator.hide();
			}

			public void onNeptuneSuccess(List<UIRuleListItem> result)
			{
				populateTable(table, result);
				busyIndicator.hide();
			}
		};
	}

	protected void populateTable(OrderableTable table,
			List<UIRuleListItem> result)
	{

		NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

		for (int i = 0; i < result.size(); i++)
		{
			UIRuleListItem item = result.get(i);
			// Each row has its own try block. A failing row shows an error and skips its remaining
			// cells, and the loop goes on with the next item.
			try
			{
				// get the enabled image
				ImageWidget enabledImage = getEnabledImage(item.isEnabled());

				HTMLWidget id = new HTMLWidget("" + item.getId());
				// The name is escaped because HTMLWidget renders its text as HTML.
				HTMLWidget name = new HTMLWidget(SafeHtmlUtils.htmlEscape(item.getName()));
				HTMLWidget updateDate = new HTMLWidget(item.getUpdateDate());

				// Id and name act as links to the detail page only for users with the VIEW role.
				// Without it they are plain text.
				if (security.isUserInRole(Permissions.VIEW))
				{
					id.addClickHandler(getDetailHandler(item.getId()));
					name.addClickHandler(getDetailHandler(item.getId()));

					// add styling for the link appearance
					id.setStyleName("table-data-link");
					name.setStyleName("table-data-link");
				}

				table.addItem(i, "id", id,
						"nwt-TableColumnPanel-dataCell-numeric");

				HorizontalContainer hc = new HorizontalContainer();
				hc.add(enabledImage);
				table.addItem(i, "enabled", hc,
						"nwt-TableColumnPanel-dataCell-icon");

				table.addItem(i, "name", name,
						"nwt-TableColumnPanel-dataCell-text");

				table.addItem(i, "updateDate", updateDate,
						"nwt-TableColumnPanel-dataCell-date");
			}
			catch (Exception e)
			{
				String msg = "Error populating table: ";
				setErrorMessage(msg + e.getMessage());
			}
		}
	}

	public boolean isNormalizationPackage()
	{
		return pkgType.equals(Packages.NORMALIZATION);
	}

	protected ImageWidget getEnabledImage(boolean enabled)
	{
		String enabledUrl;
		if (enabled)
		{
			enabledUrl = ENABLED_RULE_IMAGE_URL;
		}
		else
		{
			enabledUrl = DISABLED_RULE_IMAGE_URL;
		}
		ImageWidget enabledImage = new ImageWidget(enabledUrl);
		return enabledImage;
	}

	/**
	 * @param warnMsg
	 *            message to show/popup when hovering over the warning icon
	 */
	protected ImageWidget getWarningImage(String warnMsg)
	{
		ImageWidget warningImage = new ImageWidget(WARNING_RULE_IMAGE_URL);
		warningImage.setTitle(warnMsg);
		warningImage.setSize("13px", "13px");
		return warningImage;
	}

	protected ClickHandler getDetailHandler(final int ruleSetId)
	{
		return new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				// send user to the details page for this rule
				RulesComponent.getInstance().setViewExistingAnchor(pkgType,
						ruleSetId);
			}
		};
	}

	/**
	 * Method to save the rules set order into the db table. The table ui is
	 * converted into an internal data model, for which the updated order is
	 * calculated and saved to DB.
	 * 
	 */
	private void saveListOrder()
	{
		// TODO - need an enabled field for reference on this updated list
		List<UIRuleListItem> list = new ArrayList<UIRuleListItem>();

		int order = 0;

		// Widgets are read from row i + 1 for the i-th entry. Order values start at 0 and follow
		// the on-screen order, so the third row on screen is saved with order 2.
		for (int i = 0; i < table.getRowCount(); i++)
		{
			HTMLWidget idWidget = (HTMLWidget) table.getWidget(i + 1, "id");
			HTMLWidget nameWidget = (HTMLWidget) table.getWidget(i + 1, "name");

			UIRuleListItem item = new UIRuleListItem();
			// The id cell holds only the number written by populateTable, so trimming and parsing
			// gives back the rule set id. Text that is not a number throws NumberFormatException
			// and nothing is sent.
			item.setId(Integer.parseInt(idWidget.getText().trim()));
			item.setOrder(order++);
			item.setName(nameWidget.getText().trim());

			list.add(item);
		}

		setInfoMessage("Saving order...");

		rulesService.saveRuleSetOrder(pkgType.name(),
				list,
				getSaveOrderCallback());

		// reset the table to allow another save of order
		table.resetDirty();
	}

	/**
	 * Method to delete the rule set from DB.
	 */
	private void deleteIds()
	{
		List<Integer> ids = table.getSelectedIds();
		if (ids.size() > 0)
		{

			String msg = "Are you sure you want to delete?";
			// Window.confirm blocks until the user answers. Cancelling sends nothing and leaves
			// the message area unchanged.
			if (Window.confirm(msg))
			{
				setInfoMessage("Deleting...");

				rulesService.deleteRuleSet(ids, getDeleteCallback());
			}
		}
		else
		{
			setErrorMessage("No rules selected!");
		}
	}

	public void anchorChanged(String anchor)
	{
	}

	/**
	 * Simple method to set the value of the error message. Since the table may
	 * be later added and the client area of this panel changed, post the fact
	 * update the size of the table as needed.
	 * 
	 * @param errMsg
	 */
	protected void setErrorMessage(String errMsg)
	{
		messageArea.setErrorMessage(errMsg);
		// Showing a message changes the message area's height, so the scroll panel height is
		// recomputed after every message.
		updateScrollPanelSize();
	}

	protected void setInfoMessage(String infoMsg)
	{
		messageArea.setInfoMessage(infoMsg);
		updateScrollPanelSize();
	}

	protected void setErrorMessages(List<String> msgs)
	{
		// For a null or empty list, null is passed on to the message area. Otherwise each message
		// is followed by the separator string.
		String errMsg = null;
		if (msgs != null && msgs.size() > 0)
		{
			errMsg = "";
			for (String msg : msgs)
			{
				errMsg = errMsg + msg + "\n";
			}
		}
		setErrorMessage(errMsg);
	}

	/**
	 * Adjust the size of the table to fill the screen.
	 */
	private void updateScrollPanelSize()
	{
		// Subtracts the fixed header menu height, the current message and button heights, and a
		// further 90px. For example, a 900px window with a 40px message area and 50px buttons
		// gives 900 - 115 - 40 - 50 - 90 = 605px.
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
				- messageArea.getOffsetHeight() - buttonContainer.getOffsetHeight()
				- 90;
		if (hasTab)
		{
			height -= tabContainer.getTabBar().getOffsetHeight();
		}
		scrollPanel.setHeight(height + "px");
	}

	@Override
	protected void onLoad()
	{
		super.onLoad();
		// Registered on every attach and removed in onUnload, so the window does not keep a
		// handler for a detached panel.
		windowRegistration = Window.addResizeHandler(new ResizeHandler()
		{

			@Override
			public void onResize(ResizeEvent event)
			{
				updateScrollPanelSize();
			}

		});
	}

	@Override
	protected void onUnload()
	{
		// Clears the partner flag on the shared RulesComponent instance when this panel leaves the
		// page, so the value does not carry over to a panel loaded later.
		RulesComponent.getInstance().setIsSelfUserPartner(null);
		windowRegistration.removeHandler();
		windowRegistration = null;
		// Hides the indicator in case the panel is removed while a load request is still pending.
		if (busyIndicator != null)
		{
			busyIndicator.hide();
		}

		super.onUnload();
	}
}
