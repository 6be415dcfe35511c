/*
 * Builds a rule-listing screen for one rule package type: an optional header and search panel, a
 * message area, a table that subclasses supply, and action buttons shown only when the user holds
 * the matching role. The constructor fixes the setup order: widgets, search panel, columns,
 * restored search criteria, then the subclass table, then init, which adds buttons, refreshes the
 * table and lays everything out. Search input is turned into a SearchCriteria and stored on the
 * current RulesTab, so subclasses' refreshTable can read it. Enable, disable and delete actions
 * send the selected ids to the asynchronous rules service and refresh the table on success. Window
 * resizes and message changes recompute the scroll panel height.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.I18nRulesMessages;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesTab;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.UiRulesService;
import com.sysavio.cms.rules.ui.client.UiRulesServiceAsync;
import com.sysavio.cms.rules.ui.client.common.MetadataFieldBox;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRuleRecord;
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
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the widget type that createTable returns; it is stored in table and handed out by
 * getRuleTable.
 */
public abstract class RulesListingPanelBase<T extends Composite>
		extends VerticalContainer
		implements WidgetMenuItem.AnchorChangeListener
{
	
	private static final String DISABLED_RULE_IMAGE_URL = "cms_rules_ui/images/disabled_rule.png";
	private static final String ENABLED_RULE_IMAGE_URL = "cms_rules_ui/images/enabled_rule.png";
	private static final String WARNING_RULE_IMAGE_URL = "cms_rules_ui/images/warning.png";
	private static final String TIPS_IMAGE = "neptune_framework/images/information_black_16px.svg";
	private static final String STYLE_NAME_TIPS_ICON_SPACING = "tips-icon-spacing";
	private static final String STYLE_NAME_SEARCH_CAPTION_PANEL = "search-caption-panel";
	private static final String STYLE_NAME_TIPS_TEXT = "tips-text";
	private static final String TAB_CONTAINER_STYLE = "rules-tabContainer";
	static final int CMS_HEADER_MENU_SIZE_PX = 115;
    /**
     * GWT.create makes the client proxy for the rules RPC service; every call on it is
     * asynchronous and reports through a callback.
     */
    protected UiRulesServiceAsync rulesService = (UiRulesServiceAsync) GWT.create(UiRulesService.class); // NOSONAR


	/**
	 * Static, so every listing panel shares the component's constants and security objects, and
	 * the static helpers below can use them.
	 */
	protected static I18nRulesConstants constants = RulesComponent.getInstance().getConstants();	
    public static final I18nRulesMessages messages = new I18nRulesMessages();
	protected static NeptuneSecurity security = RulesComponent.getInstance().getSecurity();

	protected T table;
	protected List<Column<?,UiRuleRecord>> uiColumns;
	/**
	 * Default sort is by the "id" column, newest (highest id) first.
	 */
	protected String defaultSortColumnName = "id";
	protected SortOrder defaultSortOrder = SortOrder.DESCENDING;
	protected ScrollContainer scrollPanel;
	protected TabContainer tabContainer;
	protected MessageArea messageArea;

	protected Packages pkgType;
	protected HorizontalContainer buttonContainer;
	protected BusyIndicator busyIndicator;
	
	//buttons are populated only if user has correct permissions
	protected HandlerRegistration windowRegistration = null;
	protected LabelWidget countWidget;
	protected ButtonWidget searchButton;
	protected ButtonWidget enableButton;
	protected ButtonWidget createButton;
	protected ButtonWidget disableButton;
	protected ButtonWidget deleteButton;

	// Search panel
	private CheckBox includeEnabledCheckBox;
	private CheckBox includeDisabledCheckBox;
	private TextBox searchValueTextBox;
	private MetadataFieldBox metadataFieldBox;
	CaptionContainer searchCaptionContainer;

	protected boolean hasTab;
	
	/**
	 * True when no search filter is applied, i.e. all rules are listed
	 */
	protected boolean isAllRules = true;
	
	/**
	 * @param packages
	 *            the rule package type that is listed
	 * @param hasTab
	 *            whether the listing is shown within a tab
	 * @param showHeaderAndSearch
	 *            whether the header and the search panel are shown
	 */
	public RulesListingPanelBase(Packages packages,
			boolean hasTab,
			boolean showHeaderAndSearch)
	{
		setStylePrimaryName("rules-RulesListingPanel");

		this.pkgType = packages;
		this.hasTab = hasTab;

		messageArea = new MessageArea();
		buttonContainer = new HorizontalContainer();
		scrollPanel = new ScrollContainer();
		tabContainer = new TabContainer();
		buttonContainer.setStylePrimaryName("cms_button_container");
		busyIndicator = new BusyIndicator();

		// The header goes above the message area and the search panel below it; the same flag
		// controls both, so they appear or are left out together.
		if (showHeaderAndSearch)
		{
			add(buildHeader(packages));
		}
		add(messageArea);
		messageArea.reset();

		if (showHeaderAndSearch)
		{
			add(buildSearchPanel());
		}

    	// Center busy indicator for use with table widget
		busyIndicator.center();

		// Columns must exist before createTable, because subclasses build their table from
		// uiColumns.
		initUiColumns();

		// Expects the search widgets made by buildSearchPanel; it copies the tab's saved criteria
		// into them before init runs the first refreshTable.
		if (hasTab)
		{
			restoreSearchCriteria();
		}

		table = createTable();
		
		// Subclasses can override this hook to do work between table creation and init; the base
		// version just calls init.
		runAfterTableCreated();
	}

	protected void runAfterTableCreated()
	{
		init();
	}
	
	/**
	 * Builds the column list in display order: id, enabled, name, then site and mso only in tab
	 * mode, then updateDate, then uuid only in tab mode. The list holds at most seven columns. For
	 * example, a licensing package in tab mode with the "Sites" feature available gets id,
	 * enabled, name, updateDate, uuid, with no site column.
	 */
	private void initUiColumns()
	{
		uiColumns = new ArrayList<Column<?,UiRuleRecord>>(8);
		uiColumns.add(new RuleTableColumn("id", constants
				.ruleListViewRuleSetId(), true, pkgType));
		uiColumns.add(new RuleTableColumn("enabled", constants
				.enabledLabel(), true, pkgType));
		uiColumns.add(new RuleTableColumn("name", constants
				.ruleNameLabel(), true, pkgType));
		
		if (hasTab)
		{
			// The site column is left out only for licensing packages when the "Sites" feature is
			// available; every other package in tab mode gets it.
			if (!this.isLicensingPackage() || !RulesUtils.isFeatureAvailable("Sites"))
			{
				uiColumns.add(new RuleTableColumn("site", constants
					.sitesLabel(), false, pkgType));
			}
			if (this.isMSOPackage())
			{
				uiColumns.add(new RuleTableColumn("mso", constants
					.mso(), false, pkgType));
			}
		}		
		uiColumns.add(new RuleTableColumn("updateDate", constants
				.updateDate(), true, pkgType));


		if (hasTab)
		{
			uiColumns.add(new RuleTableColumn("uuid", constants
					.uuid(), true, pkgType));
		}
	}

	/**
	 * Adds the buttons first so buttonContainer holds them before it is placed in the layout. In
	 * tab mode the count label, scroll panel and buttons are wrapped in a single tab. Otherwise
	 * the table and buttons are added straight to this panel with no scrolling.
	 */
	void init()
	{
		// Add buttons
		createAndAddButtons();

		// Refresh the table with any search parameters currently set
		refreshTable();

		if (hasTab)
		{
			countWidget = new LabelWidget("");
			countWidget.getElement().getStyle().setMarginBottom(6, Style.Unit.PX);
			scrollPanel.setWidget(table);

			VerticalContainer mainPanel = new VerticalContainer();
			mainPanel.add(countWidget);
			mainPanel.add(scrollPanel);
			mainPanel.add(buttonContainer);
			tabContainer.add(mainPanel, getTabText());
            tabContainer.selectTab(0);
            tabContainer.addStyleName(TAB_CONTAINER_STYLE);

            // There is only one tab, so its bar is hidden and the tab container acts as a plain
            // frame.
            tabContainer.getTabBar().setVisible(false);

			add(tabContainer);

			// Defer setting of the scroll panel size
			Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
			{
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

	/**
	 * Builds, in order, a metadata field picker, a keyword box, enabled and disabled filter
	 * checkboxes, a search button and a tips toggle. They sit in one captioned container, which is
	 * kept in searchCaptionContainer.
	 */
	protected Widget buildSearchPanel()
	{
		HorizontalContainer hc = new HorizontalContainer();

		metadataFieldBox = new MetadataFieldBox();
		hc.add(metadataFieldBox);

		searchValueTextBox = new TextBox();
		// Keyword input is capped at 256 characters.
		searchValueTextBox.setMaxLength(256);
		Element searchValueTextBoxElement = searchValueTextBox.getElement();
		//set placeholder ex.search keywords...
		searchValueTextBox.getElement().setPropertyString("placeholder", constants.searchKeywordsPlaceholder());

		Style searchValueTextBoxStyle = searchValueTextBoxElement.getStyle();
		searchValueTextBoxStyle.setMarginLeft(5, Style.Unit.PX);
		searchValueTextBoxStyle.setMarginRight(7, Style.Unit.PX);

		searchValueTextBox.addKeyUpHandler(new KeyUpHandler()
		{
			public void onKeyUp(KeyUpEvent event)
			{
				// Enter key
				if (event.getNativeKeyCode() == 13)
				{
					saveSearchCriteria();
					refreshTable();
				}
			}
		});

		hc.add(searchValueTextBox);

		includeEnabledCheckBox = new CheckBox(constants.enabledCheckboxLabel());
		// The default filter is enabled rules only; the disabled checkbox starts unchecked, so
		// saveSearchCriteria would turn this into status true.
		includeEnabledCheckBox.setValue(true);
		hc.add(includeEnabledCheckBox);

		includeDisabledCheckBox = new CheckBox(constants.disableCheckboxLabel());
		hc.add(includeDisabledCheckBox);

		searchButton = new ButtonWidget(constants.searchButtonLabel());
		searchButton.removeStyleName("gwt-Button");
		searchButton.addStyleName("ebBtn");
		searchButton.addStyleName("ebBtn_color_darkBlue");
		searchButton.addStyleName("search_button_icon");
		Style searchButtonStyle = searchButton.getElement().getStyle();
		searchButtonStyle.setMarginLeft(15, Style.Unit.PX);
		searchButtonStyle.setMarginRight(3, Style.Unit.PX);
		searchButton.addClickHandler(getSearchHandler());
		hc.add(searchButton);

		hc.add(buildTipsWidget());


		searchCaptionContainer = new CaptionContainer(constants.seachPanelCaption());

		searchCaptionContainer.addStyleName(STYLE_NAME_SEARCH_CAPTION_PANEL);
		searchCaptionContainer.add(hc);
		return searchCaptionContainer;
	}

	/**
	 * Saving the criteria before refreshing makes the refresh see the new filter; the Enter key
	 * handler above runs the same two steps.
	 */
	private ClickHandler getSearchHandler()
	{
		return new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				saveSearchCriteria();
				refreshTable();
			}
		};
	}


	/**
	 * The tips text starts hidden; each click on the information icon flips its visibility.
	 */
	private HorizontalContainer buildTipsWidget()
	{
		ImageWidget imageWidgetHelp = new ImageWidget(TIPS_IMAGE);
		imageWidgetHelp.setVisible(true);
		imageWidgetHelp.setStyleName(STYLE_NAME_TIPS_ICON_SPACING);

		final LabelWidget tipsLabelWidget = new LabelWidget(constants.searchTips());
		tipsLabelWidget.addStyleName(STYLE_NAME_TIPS_TEXT);
		tipsLabelWidget.setVisible(false);

		imageWidgetHelp.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				tipsLabelWidget.setVisible(!tipsLabelWidget.isVisible());
			}
		});

		HorizontalContainer horizontalContainer = new HorizontalContainer();
		horizontalContainer.add(imageWidgetHelp);
		horizontalContainer.add(tipsLabelWidget);
		return horizontalContainer;
	}

	/**
	 * Reads the search widgets and stores a new SearchCriteria on the current tab. The status is
	 * true when only "enabled" is checked and false when only "disabled" is checked. It stays
	 * null, meaning no status filter, when both or neither are checked.
	 */
	private void saveSearchCriteria()
	{
        IFieldTreeObject searchMetadataField = metadataFieldBox.getSelectedField();
		boolean includeEnabled = includeEnabledCheckBox.getValue();
		boolean includeDisabled = includeDisabledCheckBox.getValue();		
		Boolean status = null;

		if (includeEnabled && !includeDisabled)
		{
			status = true;
		}
		else if (!includeEnabled && includeDisabled)
		{
			status = false;
		}

		String searchValue = searchValueTextBox.getText();
		// Must run before the criteria are stored so isAllRules matches the filter that the
		// following refreshTable uses.
		checkIsAllRules(searchMetadataField,searchValue,status);
		SearchCriteria searchCriteria = new SearchCriteria(searchMetadataField,
				searchValue, status);
		getCurrentTab().setSearchCriteria(searchCriteria);
	}

	/** 
	 * For normalization and MSO override packages, marks whether all rules are
	 * listed: no metadata field, an empty search value and no status filter.
	 * 
	 * @param searchMetadataField
	 * @param searchValue
	 * @param status
	 */
	private void checkIsAllRules(IFieldTreeObject searchMetadataField,String searchValue,Boolean status)
	{
		// For other packages isAllRules is never changed here, so it keeps its current value,
		// which starts as true.
		if(isNormalizationPackage() || isMSOPackage())
		{
			// Any of a chosen field, non-empty text or a status filter counts as filtered. For
			// example, field null, text "" and both boxes checked (status null) gives true.
			if(searchMetadataField == null && (searchValue == null || searchValue.isEmpty()) && status == null)
			{
				this.isAllRules = true;
			}
			else
			{
				this.isAllRules = false;
			}
		}
	}

	protected RulesTab getCurrentTab()
	{
		return RulesComponent.getInstance().getCurrentTab();
	}

	/**
	 * Copies the tab's stored criteria back into the search widgets; with nothing stored the
	 * widgets keep their defaults.
	 */
	protected void restoreSearchCriteria()
	{
		SearchCriteria searchCriteria = getCurrentTab().getSearchCriteria();
		if (searchCriteria == null)
		{
			// No need to restore anything
			return;
		}
		metadataFieldBox.setSelectedField(searchCriteria.getSearchMetadataField());
		searchValueTextBox.setText(searchCriteria.getSearchValue());

		Boolean status = searchCriteria.getStatus();
		// A null status checks both boxes. A criteria saved with neither box checked also stored
		// null, so it comes back with both checked.
		boolean includeEnabled = status == null || status;
		boolean includeDisabled = status == null || !status;

		includeEnabledCheckBox.setValue(includeEnabled);
		includeDisabledCheckBox.setValue(includeDisabled);
	}

	private Widget buildHeader(Packages packages)
	{
		String headerTxt = getHeaderText(packages);
		HeaderPanel hp = new HeaderPanel(headerTxt);
		hp.getLabel().setStyleName("rules-header-style");
		return hp;
	}

	/**
	 * Maps each known package to its localized header; any other package gets an empty header.
	 */
	private String getHeaderText(Packages packages)
	{
		String headerTxt = "";
		if( packages.equals( Packages.NORMALIZATION ))
		{
			headerTxt = constants.normalizationRuleListingHeader();
		}
		else if( packages.equals( Packages.VALIDATION ))
		{
			headerTxt = constants.validationRuleListingHeader();
		}
		else if( packages.equals( Packages.PROCESSING ))
		{
			headerTxt = constants.contentProccRuleListingHeader();
		}

		else if( packages.equals( Packages.TARGETING ))
		{
			headerTxt = constants.targetingRuleListingHeader();
		}
		else if( packages.equals( Packages.PRIORITIZATION ))
		{
			headerTxt = constants.prioritizationRuleListingHeader();
		}
		else if( packages.equals( Packages.LICENSING ))
		{
			headerTxt = constants.licensingRuleListingHeader();
		}
        else if( packages.equals( Packages.MSOOVERRIDE ))
        {
            headerTxt = constants.msoOverideListingHeader();
        }
		return headerTxt;
	}

	private String getTabText()
	{
		return constants.rulesListingTabHeader();
	}

	protected abstract T createTable();

	/**
	 * Determine if a user should be able to select rules, i.e. if user has
	 * permissions to delete/modify anything
	 *
	 * @return true if user can somehow choose rules
	 */
	protected boolean hasCheckBox()
	{
		if (security.isUserInRole(Permissions.MODIFY) || security.isUserInRole(Permissions.DELETE))
		{
			return true;
		}
		return false;
	}

	/**
	 * Buttons are added in the order enable, create, disable, delete, each only when the user
	 * holds the role. The button fields for missing roles stay null, so code using them must check
	 * for null.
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
				// Create does not call the service; it only moves the component to the new-rule
				// anchor for this package type.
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

		if (security.isUserInRole(Permissions.MODIFY))
		{
			enableButton = addButton(constants.enable(), "enable_button_icon", createEnable);
		}

		if (security.isUserInRole(Permissions.CREATE))
		{
			createButton = addButton(constants.createRuleSetButtonLabel(),"ebBtn_color_green create_button_icon", createClick);
		}

		if (security.isUserInRole(Permissions.MODIFY))
		{
			disableButton = addButton(constants.disable(), "disable_button_icon", createDisable);
		}

		if (security.isUserInRole(Permissions.DELETE))
		{
			deleteButton = addButton(constants.delete(), "delete_button_icon", deleteClick);
		}
	}

	/**
	 * With no selection it shows an error and makes no service call. On success the table is
	 * refreshed before the info message is set.
	 */
	protected void enableRuleSets()
	{
		List<Integer> ids = getSelectedIds();
		if (!ids.isEmpty())
		{
			rulesService.enableRuleSets(ids, new NeptuneAsyncCallback<Object>()
			{
				@Override
				public void onNeptuneFailure(Throwable caught)
				{
					// Service exceptions can carry several messages, which are shown together. Any
					// other failure is shown as one message built from its localized text.
					if (caught instanceof RuleServiceException)
					{
						setErrorMessages(ErrorMessageBuilder.getErrorMessages((RuleServiceException) caught));
					}
					else
					{
						setErrorMessage(messages.errEnableRuleSets(caught.getLocalizedMessage()));
					}
				}

				@Override
				public void onNeptuneSuccess(Object o)
				{
					refreshTable();
					setInfoMessage(messages.ruleSetsEnabled());
				}
			});
		}
		else
		{
			setErrorMessage(constants.noRuleSelected());
		}
	}

	/**
	 * Same flow as enableRuleSets, calling the disable service and using the disable messages.
	 */
	protected void disableRuleSets()
	{
		List<Integer> ids = getSelectedIds();
		if (!ids.isEmpty())
		{
			rulesService.disableRuleSets(ids, new NeptuneAsyncCallback<Object>()
			{
				@Override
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

				@Override
				public void onNeptuneSuccess(Object o)
				{
					refreshTable();
					setInfoMessage(messages.ruleSetsDisabled());
				}
			});
		}
		else
		{
			setErrorMessage(constants.noRuleSelected());
		}
	}

	/**
	 * Swaps the default GWT button style for the "ebBtn" styles and appends the button to
	 * buttonContainer in call order; style may hold several class names separated by spaces.
	 */
	protected ButtonWidget addButton(String title, String style, ClickHandler click)
	{
		ButtonWidget button = new ButtonWidget(title, click);
		button.removeStyleName("gwt-Button");
		button.addStyleName("ebBtn");
		if (style != null)
		{
			button.addStyleName(style);
		}
		
		// For normalization packages, once the component reports the user as checked, the button's
		// enabled state follows the component's self-user-partner flag. onUnload clears that flag.
		if (isNormalizationPackage() && Boolean.TRUE.equals(RulesComponent.getInstance().isUserChecked()))
		{
			button.setEnabled(RulesComponent.getInstance().getIsSelfUserPartner());
		}

		buttonContainer.add(button);
		return button;
	}
	/**
	 * Shared by deleteIds. Service exceptions show their detailed messages; any other failure
	 * shows a generic delete error.
	 */
	private NeptuneAsyncCallback<List<UIRuleSet>> getDeleteCallback()
	{
		return new NeptuneAsyncCallback<List<UIRuleSet>>()
		{

			@Override
			public void onNeptuneFailure(Throwable caught)
			{
				if (caught instanceof RuleServiceException)
				{
					List<String> msgs = ErrorMessageBuilder.getErrorMessages((RuleServiceException)caught);
					setErrorMessages(msgs);
				}
				else
				{
					setErrorMessage(messages.errDeleteRuleset());
				}
			}

			@Override
			public void onNeptuneSuccess(List<UIRuleSet> o)
			{
				refreshTable();
				setInfoMessage(messages.ruleSetsDeleted());
			}
		};
	}

	/**
	 * Any widgets that depend on the selected rule sets must
	 * override this to update their table
	 */
	protected abstract void refreshTable();

	/**
	 * Add rules to table
	 *
	 * @param table
	 * @param result
	 */
	protected void populateTable(OrderableTable table,
			List<UIRuleListItem> result)
	{
		// Row index i follows the order of result. Only the id, enabled, name and updateDate cells
		// are filled here.
		for (int i = 0; i < result.size(); i++)
		{
			UIRuleListItem item = result.get(i);
			// Each row is guarded on its own, so a row that throws only sets an error message and
			// the loop goes on with the next row.
			try
			{
				ImageWidget enabledImage = getEnabledImage(item.isEnabled());
				// The id and name cells both link to the same rule set id.
				Widget id = createRuleSetHyperLink(
						Integer.toString(item.getId()), pkgType, item.getId(), "table-data-link");
				Widget name = createRuleSetHyperLink(item.getName(), pkgType,
						 item.getId(),
						"table-data-link");

				HTMLWidget updateDate = new HTMLWidget(item.getUpdateDate());

				table.addItem(i, "id", id,
						"nwt-TableColumnPanel-dataCell-numeric");

				HorizontalContainer hc = new HorizontalContainer();
				hc.add(enabledImage);
				table.addItem(i, "enabled", hc,
						"nwt-TableColumnPanel-dataCell-icon");
				table.addItem(i, "name", name,
						"nwt-TableColumnPanel-dataCell-text");
				table.addItem(i, "updateDate",
						updateDate,
						"nwt-TableColumnPanel-dataCell-date");
			}
			catch (Exception e)
			{
				String msg = "Error populating table: ";
				setErrorMessage(msg + e.getMessage());
			}
		}
	}

	/**
	 * Creates hyperlink to the rules editor for an existing rule
	 *
	 * @param text
	 *            text of the hyper link
	 * @param pkgType
	 *            type of package
	 * @param ruleOrder
	 *            this is an ID associated with a rule set
	 * @return a Widget representing a hyperlink
	 */
	static Widget createRuleSetHyperLink(String text,
			 Packages pkgType,
			int ruleOrder)
	{
		// appendEscapedLines escapes the text as HTML and turns its line breaks into <br> tags, so
		// rule names cannot inject markup.
		HTMLWidget widget = new HTMLWidget(new SafeHtmlBuilder()
		.appendEscapedLines(text).toSafeHtml().asString());
		// Without the VIEW role the widget is plain text that does nothing on click.
		if (security.isUserInRole(Permissions.VIEW))
		{
			widget.addClickHandler(getDetailHandler(pkgType, ruleOrder));
		}
		return widget;
	}

	/**
	 * Create hyperlink to the rules editor for a existing rule. The style name
	 * of the widget will be modified to be the given style.
	 *
	 * @see RulesListingPanelBase#createRuleSetHyperLink(String, Packages, int)
	 */
	static Widget createRuleSetHyperLink(String text, Packages pkgType,
					int ruleOrder,
					String styleName)
	{
		// setStyleName replaces every existing style name on the widget with the given one.
		Widget widget = createRuleSetHyperLink(text, pkgType, ruleOrder);
		widget.setStyleName(styleName);
		return widget;
	}

	boolean isNormalizationPackage()
	{
		return pkgType.equals(Packages.NORMALIZATION);
	}

	boolean isMSOPackage()
	{
		return pkgType.equals(Packages.MSOOVERRIDE);
	}
	
	boolean isLicensingPackage()
	{
		return pkgType.equals(Packages.LICENSING);
	}

	/**
	 * @param enabled
	 * @return {@link ImageWidget} based on whether the rule is enabled or not
	 */
	static ImageWidget getEnabledImage(boolean enabled)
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

		ImageWidget widget = new ImageWidget(enabledUrl);
		if (enabled)
		{
			widget.setTitle(constants.enabledCheckboxLabel());
		}
		else
		{
			widget.setTitle(constants.disableCheckboxLabel());
		}
		return widget;
	}

	/**
	 * Adds a warning image that has a title set to the
	 * passed in message.
	 *
     * @param message the message to show as on screen popup
	 * @return {@link ImageWidget} imge Widget with a title set to message
	 */
	static ImageWidget getWarningImage(String message)
	{
		ImageWidget warningImage = new ImageWidget(WARNING_RULE_IMAGE_URL);
		warningImage.setTitle(message);
        warningImage.setSize("13px","13px");
		return warningImage;
	}
	
	/**
	 * Clicking moves the component to the view anchor for the given package and rule set id.
	 */
	private static ClickHandler getDetailHandler(final Packages pkgType,
			final int ruleSetId)
	{
		return new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				RulesComponent.getInstance().setViewExistingAnchor(pkgType, ruleSetId);
			}
		};
	}

	/**
	 * Deletes the selected rules
	 */
	private void deleteIds()
	{
		// An empty selection shows an error. Otherwise deletion goes ahead only if the user
		// accepts the browser confirm dialog, and an info message shows progress until the
		// callback reports.
		List<Integer> ids = getSelectedIds();
		if (!ids.isEmpty())
		{
			String msg = constants.confirmRuleDelete();
			if (Window.confirm(msg))
			{
				setInfoMessage(constants.delete() + "...");
				rulesService.deleteRuleSet(ids, getDeleteCallback());
			}
		}
		else
		{
			setErrorMessage(constants.noRuleSelected());
		}
	}

	/**
	 * Subclasses supply the ids of the selected rows; the enable, disable and delete actions only
	 * test whether the list is empty.
	 */
	protected abstract List<Integer> getSelectedIds();

	/** {@inheritDoc} */
	public void anchorChanged(String anchor)
	{
		// this should not do anything by default
	}

	/**
	 * Recomputes the scroll height because the message area may have grown or shrunk.
	 */
	protected void setErrorMessage(String errMsg)
	{
		messageArea.setErrorMessage(errMsg);
		updateScrollPanelSize();
	}

	public void setInfoMessage(String infoMsg)
	{
		messageArea.setInfoMessage(infoMsg);
		updateScrollPanelSize();
	}

	/**
	 * Joins the messages with newline separators into one error. A null or empty list still sets
	 * an error, with empty text.
	 */
	protected void setErrorMessages(List<String> msgs)
	{
		StringBuilder errMsg = new StringBuilder();
		if (msgs != null && !msgs.isEmpty())
		{
			errMsg = new StringBuilder();
			for (String msg : msgs)
			{
				errMsg.append(msg).append("\n");
			}
		}
		setErrorMessage(errMsg.toString());
	}

	/**
	 * The height is the window client height minus the header allowance, the message area, the
	 * buttons and a fixed 90 px. For example, a 900 px window with no message and 40 px of buttons
	 * gives 900 - 115 - 0 - 40 - 90 = 655 px.
	 */
	protected void updateScrollPanelSize()
	{
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
				- messageArea.getOffsetHeight()
				- buttonContainer.getOffsetHeight() - 90;

		scrollPanel.setHeight(height + "px");
	}

	/**
	 * Only normalization and MSO override packages are orderable.
	 */
	public static boolean isOrderable(Packages packages)
	{
        if (!packages.equals(Packages.NORMALIZATION)
				&& !packages.equals(Packages.MSOOVERRIDE))
		{
			return false;
		}
		return true;
	}

	@Override
	protected void onLoad()
	{
		super.onLoad();

		// The registration is kept so onUnload can remove this resize handler; the pair keeps one
		// handler for each time the panel is attached.
		windowRegistration = Window.addResizeHandler(new ResizeHandler()
		{
			public void onResize(ResizeEvent event)
			{
				updateScrollPanelSize();
			}
		});
	}

	@Override
	protected void onUnload()
	{
    	//reset the selfUserIsPartner so that it is clear for next call
    	RulesComponent.getInstance().setIsSelfUserPartner(null);
		
		// Depends on onLoad having set the registration; the field is then cleared for the next
		// attach.
		windowRegistration.removeHandler();
		windowRegistration = null;

		// Hides the busy indicator so it is not left on screen after the panel is removed.
		if (busyIndicator != null)
		{
			busyIndicator.hide();
		}

		super.onUnload();
	}
	
	/**
	 * Returns the table made by createTable during construction.
	 */
	public T getRuleTable()
	{
		return table;
	}
}
