package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.ericsson.cms.me.client.model.DeconflictMode;
import com.ericsson.cms.me.client.view.metadatadeconflict.MetadataDeconflictCallback;
import com.ericsson.cms.me.client.view.metadatadeconflict.MetadataDeconflictWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
import com.sysavio.cms.portal.content.client.title.model.UIActionTitle;
import com.sysavio.cms.portal.content.client.title.model.UIMetadataEnhInfo;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.portal.content.client.title.model.rules.TitleSavePreviewRequest;
import com.sysavio.cms.portal.content.client.title.service.ICategoryTitleService;
import com.sysavio.cms.portal.content.client.title.service.ICategoryTitleServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.IRulesPreviewService;
import com.sysavio.cms.portal.content.client.title.service.IRulesPreviewServiceAsync;
import com.sysavio.cms.portal.content.client.title.service.ReadDeletedTitleException;
import com.sysavio.cms.portal.content.client.title.service.TitleValidationUIException;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.HtmlorXmlDisplayHelper;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessageCache;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetPanel;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.compare.ITitleCompareViewController;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareView;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewWidget;
import com.sysavio.cms.portal.content.client.title.view.preview.TitlePreviewWidgetInput;
import com.sysavio.cms.portal.content.client.title.view.rules.I18nRulesPreviewMessages;
import com.sysavio.cms.portal.content.client.util.ValidationFailedDescriptionTranslator;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.GridContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The metadata tab in the titles view.
 * <p>
 * This tab allows users to view and maintain metadata definitions.
 */
public class TitleMetadataTab extends TitleViewTab implements IView {

	/**
	 * The TEMPLATE_ values travel as the From value in the history token and are compared ignoring
	 * case.
	 */
	private static final String TEMPLATE_CANCEL = "TemplateCancel"; //$NON-NLS-1$

	private static final String TEMPLATE_DONT_ENHANCE = "TemplateDontEnhance"; //$NON-NLS-1$
	private static final String TEMPLATE_CONFIRM = "TemplateConfirm"; //$NON-NLS-1$
	private static final String LBL_ASSOCIATE = "Associate"; //$NON-NLS-1$
	private static final String LBL_DISASSOCIATE = "Disassociate"; //$NON-NLS-1$
	private ICategoryTitleServiceAsync categoryTitleService = GWT
			.create(ICategoryTitleService.class);
	private boolean isLicensedForCategoryManagement = false;
	private boolean hasMetadataEnhancementPermission = false;
	private boolean isCategoryTitleAssociated = false;
	private UITitle currentTitle;
	/**
	 * This is the container that is attached to the tab container.
	 * <p>
	 * It is either the mainContainer (displays title metadata) or ErrorPanel
	 * (displays a severe error that prevents the tab from loading).
	 * <p>
	 */
	
	
	protected VerticalContainer mainContainer;

	/**
	 * This is the grid container that holds the title related information.
	 */
	protected GridContainer contentPanel;

	/**
	 * This is the asset panel that contains the view of the title metadata.
	 * <p>
	 * This is displayed in the content panel after loading the title metadata.
	 */
	protected AssetPanel assetPanel;

	/**
	 * This is the container that holds the buttons for the main tab.
	 */
	protected VerticalContainer controlsContainer;

	/**
	 * This is the container for the enhance on save check box.
	 */
	protected HorizontalContainer enhMetaContainer;
	
	/**
	 * This is the buttons container
	 */
	protected HorizontalContainer buttonContainer;

	
	protected ButtonClickListener actionButtonHandler;
	
	
	/**
	 * This is the button to select the current title.
	 */
	
	
	protected ButtonWidget selectButton;

	/**
	 * This is the button to save the title metadata.
	 */
	protected ButtonWidget saveButton;
	/**
	 * This is the button to save the title metadata as Draft.
	 */
	protected ButtonWidget saveAsDraftButton;

	
	protected ButtonWidget saveAllButton;
	
	
	
	/**
	 * This is the button to save the title metadata as Draft.
	 */
	protected ButtonWidget saveAllAsDraftButton;
	
	
	/**
	 * This is the button to save the title metadata.
	 */
	protected ButtonWidget saveCurrentButton;

	/**
	 * This is the button to preview the title metadata.
	 */
	protected ButtonWidget previewButton;

	/**
	 * This is the button to associate title metadata.
	 */
	protected ButtonWidget associateButton;
	/**
	 * This is the button that allows a user to execute the selected action.
	 */
	protected ButtonWidget goButton;

	/**
	 * There is a checkbox to tell WCs to enhance metadata on Save.
	 * <p>
	 */
	protected CheckBoxWidget enhOnSaveCheck = null;

	/**
	 * This is the label for the enhance on metadata save check box.
	 */
	protected LabelWidget enhOnSaveLabel = null;

	/**
	 * This is the list of items to use as actions.
	 */
	
	
	protected ListBoxWidget<String> actionsListBox;

	/**
	 * This is a list of parameters for an action.
	 * <p>
	 * This is only editable when needed. If none are needed, it is not visible.
	 */
	protected ListBoxWidget<String> parameterListBox;

	protected ListBoxWidget<String> multiSelectParameterListBox;

	
	/**
	 * Set when the action changes, and read by the parameter reply callback.
	 */
	boolean useMultiSelectParameters=false;
	
	
	/**
	 * This is the info that is shown in the loaded metadata state of the tab.
	 */
	private AssetTree.AssetInfo assetInfo = null;

	/**
	 * This is the current specification to be used to render the asset panel.
	 */
	private UIAssetSpecification currentSpecification = null;

	/**
	 * This is the list of asset file paths of the current title.
	 */
	private List<UIAssetFilePath> filePaths = null;

	/**
	 * The resize handler to cleanup on window resize when the tab is disposed.
	 */
	private HandlerRegistration windowRegistration = null;

	/**
	 * The name for this tab used on other views (e.g. the message error view).
	 */
	public static final String TAB_NAME = "Metadata"; //$NON-NLS-1$

	

	

	protected static final String STYLE_SCROLL_CONTAINER = "content-TitleMetadataTab-scrollContainer"; //$NON-NLS-1$
	protected static final String STYLE_SCROLL_CONTENTS = "content-TitleMetadataTab-scrollContents"; //$NON-NLS-1$
	protected static final String STYLE_BUTTON_CONTAINER = "content-TitleMetadataTab-buttonContainer"; //$NON-NLS-1$
	protected static final String STYLE_VALIDATION_CELL = "content-TitleMetadataTab-validationCell"; //$NON-NLS-1$
	protected static final String STYLE_ASSETPANEL_CELL = "content-TitleMetadataTab-assetPanelCell"; //$NON-NLS-1$
	protected static final String STYLE_ASSET_PANEL = "content-TitleMetadataTab-assetPanel"; //$NON-NLS-1$

	
	protected static final String   STYLE_LOADING_LABEL = "content-TitleMetadataTab-loadingMessage"; //$NON-NLS-1$
	/**
	 * The error code of validation failures that a draft save would let through.
	 */
	protected static final String RULES_VIOLATION = "RULES_VIOLATION";
	private I18nRulesPreviewMessages ruleMessages = new I18nRulesPreviewMessages(
			"content"); //$NON-NLS-1$

	private IRulesPreviewServiceAsync rulesService = GWT.create(IRulesPreviewService.class);
	private TitleCompareView compareView;
	private TitleSavePreviewRequest lastRequest;
	private RulePreviewRequest lastRulePreviewRequest;
	private MetadataDeconflictWidget deconflictWidget;

	ServiceMap serviceMap;

	
    ServiceLoader serviceLoader;
	
	
	private I18nContentMessages messages = new I18nContentMessages();
	private ValidationFailedDescriptionTranslator validationFailedDescTranslator = new ValidationFailedDescriptionTranslator();

	/**
	 * Create the tab with the parent view.
	 * 
	 * @param parent
	 *            view containing this tab
	 */
	public TitleMetadataTab(TitleView parent) {
		super(parent);
	}

	/*
	 * Framework method implementation
	 */

	@Override
	protected void initialize() {

		// All widgets are built once here. Every tab button starts hidden and disabled until
		// updateTabButtons runs after the metadata loads.
		getContainer().addStyleDependentName(
				"metadata"); //$NON-NLS-1$

		// Initialize the content panel as a grid container with 1 cell
		contentPanel = new GridContainer(1, 1);
		contentPanel.addStyleName(STYLE_SCROLL_CONTENTS);
		contentPanel.setWidget(0, 0, new LabelWidget("")); //$NON-NLS-1$
		contentPanel.getCellFormatter().addStyleName(0, 0,
				STYLE_ASSETPANEL_CELL);
		
		// Permission and licence are read once here. Later changes take effect only when the tab
		// is built again.
		hasMetadataEnhancementPermission =ClientAuthorizationManager.isAuthorized(new String[] {"MetadataEnhancement_Enhance"}); //$NON-NLS-1$
		NeptuneApplication application = NeptuneApplication.getApplication();
		ContentComponent component = (ContentComponent) application
        		.getComponent(ContentComponent.class);
		
		isLicensedForCategoryManagement = component.isLicensedForCategoryManagement();
		enhOnSaveCheck = new CheckBoxWidget();
		enhOnSaveCheck.addStyleName("MECheck");
		enhOnSaveLabel = new LabelWidget(getViewMessages().enhanceOnSaveCheck());
		enhOnSaveLabel.addStyleName("MELabel");
		
		enhMetaContainer = new HorizontalContainer();
		enhMetaContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		enhMetaContainer.add(enhOnSaveCheck);
		enhMetaContainer.add(enhOnSaveLabel);				
		
		enhOnSaveCheck.setVisible(false);
		enhOnSaveCheck.setEnabled(false);
		enhOnSaveLabel.setVisible(false);

		// Initialize the select button.
		String selectText = getViewMessages().selectButton();
		
		selectButton = new ButtonWidget(selectText);
		
        		selectButton.removeStyleName("gwt-Button");
		
		selectButton.addStyleName("ebBtn");
		selectButton.addStyleName("ebBtn_color_green");
		selectButton.addClickHandler(new ClickHandler() {			
			
			public void onClick(ClickEvent event) {
				
				mapClickedAction();
				
			}
		});
		selectButton.setVisible(false);
		selectButton.setEnabled(false);

		// Initialize the save all button.
		
		String saveAllText = getViewMessages().saveAllButton();
		
		saveAllButton = new ButtonWidget(saveAllText);
		
		saveAllButton.removeStyleName("gwt-Button");
		
		saveAllButton.addStyleName("ebBtn");
		saveAllButton.addStyleName("ebBtn_color_green");
		saveAllButton.addStyleName("save_button_icon");
		
		saveAllButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveAllClickedAction();
			}
		});
		saveAllButton.setVisible(false);
		saveAllButton.setEnabled(false);

		
		String saveCurrentText = getViewMessages().saveAsCurrentStatusButton();
		
		
		saveCurrentButton = new ButtonWidget(saveCurrentText);
		
		saveCurrentButton.removeStyleName("gwt-Button");
		
		
		saveCurrentButton.addStyleName("ebBtn");
		saveCurrentButton.addStyleName("ebBtn_color_green");
		saveCurrentButton.addStyleName("save_button_icon");
			
		saveCurrentButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveCurrentClickedAction();
				
			}
		});
		saveCurrentButton.setVisible(false);
		saveCurrentButton.setEnabled(false);
		
		
		
		String saveAllAsDraftText = getViewMessages().saveAllAsDraftButton();
		
		saveAllAsDraftButton = new ButtonWidget(saveAllAsDraftText);
		
		saveAllAsDraftButton.removeStyleName("gwt-Button");
		
		saveAllAsDraftButton.addStyleName("ebBtn");
		saveAllAsDraftButton.addStyleName("ebBtn_color_green");
		saveAllAsDraftButton.addStyleName("save_button_icon");
		
		saveAllAsDraftButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveAllAsDraftClickedAction();
			}
		});
		saveAllAsDraftButton.setVisible(false);
		saveAllAsDraftButton.setEnabled(false);

		
		
		
		
		String saveText = getViewMessages().saveButton();
		
		saveButton = new ButtonWidget(saveText);
		
		saveButton.removeStyleName("gwt-Button");
		
		saveButton.addStyleName("ebBtn");
		saveButton.addStyleName("ebBtn_color_green");
		saveButton.addStyleName("save_button_icon");
		
		saveButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveClickedAction();
			}
		});
		saveButton.setVisible(false);
		saveButton.setEnabled(false);

		// Initialize the save as draft button.
		String saveAsDraftText = getViewMessages().saveAsDraftButton();
		
		saveAsDraftButton = new ButtonWidget(saveAsDraftText);
		
		saveAsDraftButton.removeStyleName("gwt-Button");
		
		saveAsDraftButton.addStyleName("ebBtn");
		saveAsDraftButton.addStyleName("ebBtn_color_green");
		saveAsDraftButton.addStyleName("save_button_icon");
		
		saveAsDraftButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				saveAsDraftClickedAction();
			}
		});
		saveAsDraftButton.setVisible(false);
		saveAsDraftButton.setEnabled(false);

		// Initialize the cancel button.
		String cancelText = getViewMessages().cancelButton();
		
		ButtonWidget cancelButton = new ButtonWidget(cancelText);
		
		cancelButton.removeStyleName("gwt-Button");
		cancelButton.addStyleName("ebBtn");
		cancelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				cancelClickedAction();
			}
		});

		// The associate button exists only when category management is licensed. Every later use
		// is guarded by the same flag.
		if (isLicensedForCategoryManagement) {
			associateButton = new ButtonWidget(contentConstants.buttonAssociate());
			
    		associateButton.removeStyleName("gwt-Button");
    		
    		associateButton.addStyleName("ebBtn");
    		associateButton.addStyleName("associate_button_icon");
    		
			associateButton.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					associateClickedAction();
				}
			});
		}
		// Initialize the preview button.
		String previewText = getViewMessages().previewButton();
		
		previewButton = new ButtonWidget(previewText);
		
		previewButton.removeStyleName("gwt-Button");
		previewButton.addStyleName("ebBtn");
		
		previewButton.addStyleName("preview_button_icon");
		
		previewButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				previewClickedAction();
			}
		});


		actionsListBox = new ListBoxWidget<String>(false);
		parameterListBox = new ListBoxWidget<String>(false);
		parameterListBox.setVisible(false);

		multiSelectParameterListBox = new ListBoxWidget<String>(true);

		multiSelectParameterListBox.setVisible(false);
		goButton = new ButtonWidget(contentConstants.buttonGo());
		actionButtonHandler = new ButtonClickListener(actionsListBox,
				parameterListBox, this, getServiceMap());
		goButton.addClickHandler(actionButtonHandler);
		
		goButton.removeStyleName("gwt-Button");
		goButton.addStyleName("ebBtn");
		goButton.addStyleName("ebBtn_color_darkBlue");
		
		goButton.addStyleName("next_button_icon");
		

		// Initialize the main container and the bottom button container.
		//
		// The main container has the content panel in the first cell and the
		// button container in the second cell.
		//
		controlsContainer = new VerticalContainer();
		controlsContainer.addStyleName(STYLE_BUTTON_CONTAINER);

		buttonContainer = new HorizontalContainer();
		buttonContainer.addStyleName("cms_button_container");
		buttonContainer.add(selectButton);
		buttonContainer.add(saveAllButton);
		buttonContainer.add(saveAllAsDraftButton);
		buttonContainer.add(saveCurrentButton);
		buttonContainer.add(saveButton);
		buttonContainer.add(saveAsDraftButton);
		if (isLicensedForCategoryManagement) {		
			buttonContainer.add(associateButton);
		}
		buttonContainer.add(previewButton);
		// The enhance checkbox row is only added to the layout when the user may enhance.
		if (hasMetadataEnhancementPermission) {
			controlsContainer.add(enhMetaContainer);
		}
		buttonContainer.add(actionsListBox);		
		buttonContainer.add(parameterListBox);
		buttonContainer.add(multiSelectParameterListBox);
		buttonContainer.add(goButton);		

		buttonContainer.add(cancelButton);
		
		
		
		controlsContainer.add(buttonContainer);

		mainContainer = new VerticalContainer();
		mainContainer.add(contentPanel);
		mainContainer.add(controlsContainer);

		// Align the button container to the bottom left of its cell.
		mainContainer.setCellHorizontalAlignment(controlsContainer,
				HasHorizontalAlignment.ALIGN_LEFT);
		mainContainer.setCellVerticalAlignment(controlsContainer,
				HasVerticalAlignment.ALIGN_BOTTOM);

		LabelWidget blankLabel = new LabelWidget();
		// A blank label is shown until the first load. onTabSelected and the load success swap in
		// the main container.
		getContainer().setWidget(blankLabel);
	}

	/**
	 * Build the widgets that constitute the list of actions for the title based
	 * on the current specification and its criteria.
	 * 
	 * @param criteria
	 *            for the current title
	 */
	public void buildActionsListWidgets(UiCriteriaMode criteria) {

		// Build the combobox with the list of actions.
		//
		// This also updates the parameter combobox on change of
		// an action.
		// This is done through the change event handler of the
		// action combobox.
		//
		ActionListDataProvider<ITitleService> listItemProvider = new ActionListDataProvider<ITitleService>(
				ITitleService.class, getServiceLoader(), criteria,
				false);

		if (actionsListBox != null) {
			actionsListBox.clear();
		}

		for (UiServiceItem item : listItemProvider.getItems(getServiceMap())) {
			actionsListBox.addItem(item.getName(), item.getClassName());
		}
        actionsListBox.setSelectedIndex(listItemProvider.getSelectedItemIndex(getServiceMap(),new ViewInput()));

		// Update the list of parameters based on the preselected item.
		
		String displayName = actionsListBox.getItemText(actionsListBox
				.getSelectedIndex());
		// An item with a blank display name stands for "no action". It resets the selection, hides
		// the parameters and disables Go.
		if (displayName.trim().isEmpty()) {
			setWidgetsForNoAction();
		}
		// Each call registers one more change handler on the same list box. The outer class's
		// onChange is empty, so all the behaviour lives in this override.
		actionsListBox.addChangeHandler(new ActionChangeHandler(
				actionButtonHandler) {

			@Override
			public void onChange(ChangeEvent event) {

				// Clear the parameter and disable/hide the combobox.
				//
				// This is done assuming there are no parameters for the action.
				// But if there are, then they are loaded below.
				//
				parameterListBox.setVisible(false);
				multiSelectParameterListBox.setVisible(false);
				goButton.setEnabled(false);

				// Obtain the service to use.
				final int selectedIndex = actionsListBox.getSelectedIndex();
				String displayName = actionsListBox.getItemText(selectedIndex);
				
				if (displayName.trim().isEmpty()) {
					setWidgetsForNoAction();
					return;
				}

				final ITitleActionService selectedAction = (ITitleActionService) getServiceMap()
						.getService(displayName);

				// After loading the action, check if the parameter list needs
				// to be
				// filled and if so, make the combobox visible.
				//

				if (selectedAction
						.getName()
						.equals(contentConstants.runTargetSitesServiceName())) {

					// The run-target-sites action takes its parameters from the multi-select list;
					// every other action uses the single-select list. The Go button handler is
					// repointed to whichever list applies.
					useMultiSelectParameters = true;

					actionButtonHandler
							.setParameterList(multiSelectParameterListBox);

				} else {
					useMultiSelectParameters = false;
					actionButtonHandler.setParameterList(parameterListBox);
				}

				selectedAction.getServiceParameters(getInputToExecution(),
						new NeptuneAsyncCallback<List<String>>() {

							@Override
							public void onNeptuneFailure(Throwable caught) {
								// Hide the parameter lists and show the error.
								parameterListBox.setVisible(false);
								multiSelectParameterListBox.setVisible(false);
								String error = caught.getLocalizedMessage();
								String message = getViewMessages()
										.activityFetchFailure(error);
								showErrorPanel(message);

							}

							@Override
							public void onNeptuneSuccess(List<String> result) {
								// A reply for an action that is no longer selected is ignored.
								if (actionsListBox.getSelectedIndex() != selectedIndex) {
									return;
								}
								// A null result leaves both parameter lists hidden, but Go is
								// still enabled, so the action runs without parameters.
								if (result != null) {

									// The flag is read when the reply arrives. Replies for an
									// action that has since been changed are dropped above.
									if (!useMultiSelectParameters) {
										setParameterList(parameterListBox,
												result);
										parameterListBox.setVisible(true);
										multiSelectParameterListBox
												.setVisible(false);

									} else {
										setParameterList(
												multiSelectParameterListBox,
												result);
										parameterListBox.setVisible(false);
										multiSelectParameterListBox
												.setVisible(true);

									}
								}
								goButton.setEnabled(true);
							}
						});
			}

		});
		
	}

	private void setParameterList(ListBoxWidget<String> listBox,
			List<String> parameters) {

		// Fill the parameters for the combobox. If a parameter
		// value is not given, then the display name is used as the value.
		listBox.clear();
		
		for (String p : parameters) {
			String name = p;
			String value = p;
			// Each parameter is split into a display name and a value. For example, "High
			// DefinitionParamSeparatorHD" gives the name "High Definition" and the value "HD".
			// Without the separator, the name and the value are the whole string. A trailing
			// separator, as in "HDParamSeparator", leaves a single piece after the split, so the
			// value stays the whole original string. A null entry is added with a null name and
			// value.
			if (p != null && p.contains("ParamSeparator")) { //$NON-NLS-1$
				String[] pArray = p.split("ParamSeparator"); //$NON-NLS-1$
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

	/**
	 * Show or hide the action widgets.
	 * 
	 * @param visible
	 *            true to show the actions list and go button
	 */
	public void setWidgetsVisibility(boolean visible) {
		actionsListBox.setVisible(visible);
		goButton.setVisible(visible);

		multiSelectParameterListBox.setVisible(false);
		parameterListBox.clear();
		parameterListBox.setVisible(false);
	}

	private void setWidgetsForNoAction() {
		actionsListBox.setSelectedItem(""); //$NON-NLS-1$
		parameterListBox.clear();
		parameterListBox.setVisible(false);
		goButton.setEnabled(false);
	}

	/**
	 * This method updates the height of the scroll container.
	 * <p>
	 * This sets the heights according to the available height of the browser's
	 * viewable area.
	 * <p>
	 */
	private void updateScrollContainerSize() {
		updateAssetPanelHeight();
	}

	/**
	 * Show an informational message.
	 */
	private void showLoadingMessage() {
		String message = getViewMessages().metadataLoading();
		
		LabelWidget label = new LabelWidget(message);
		label.addStyleName(STYLE_LOADING_LABEL);
		getContainer().setWidget(label);
	}

	/*
	 * Public method implementation
	 */

	@Override
	public void refreshTab() {
		// The loading message replaces the tab content until the metadata reply arrives.
		showBusyIndicator();
		showLoadingMessage();
		refreshTitleMetadata();
	}

	@Override
	protected void onTabSelected() {
		super.onTabSelected();

		// Clear out the messages when the tab is selected.
		//
		// This means previous tab messages are replaced/cleared.
		//
		titleView.showMessage(null);

		// When switching tabs, make sure that it is using the correct widget.
		// (Other widgets could have already been set. E.g. the error panel
		// on severe errors on the initial load).
		if (!isStale()) {
			getContainer().setWidget(mainContainer);
		}
		updateScrollContainerSize();
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		// Track window resizes to adjust the scroll panel's size
		//
		// This is here since the tab is loaded but not always necessarily
		// visible. So this is more convenient here than doing it at init-time.
		//
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				updateScrollContainerSize();
			}
		});
	}

	@Override
	protected void onUnload() {
		// Remove the resize handler to prevent handling events when widget is
		// not visible.
		windowRegistration.removeHandler();
		windowRegistration = null;

		super.onUnload();
	}

	/**
	 * This method is invoked when the save all button is clicked.
	 * <p>
	 * This starts the routine to update the bulk edit titles.
	 */
	protected void saveAllClickedAction() {
		performSaveAction(false, false);
	}

	/**
	 * This method is invoked when the save all as draft button is clicked.
	 * <p>
	 * This starts the routine to update the bulk edit titles.
	 */
	protected void saveAllAsDraftClickedAction() {
		performSaveAction(true, false);
	}
	
	
	/**
	 * This method is invoked when the save as current state button is clicked.
	 * <p>
	 * This starts the routine to update the bulk edit titles.
	 */
	protected void saveCurrentClickedAction() {
		performSaveAction(false, true);
	}
	
	/**
	 * This method is invoked when the save button is clicked.
	 * <p>
	 * This starts the routine to save the title.
	 */
	protected void saveClickedAction() {
		performSaveAction(false, false);
	}

	/**
	 * This method is invoked when the save as draft button is clicked.
	 * <p>
	 * This starts the routine to save the title as draft.
	 */
	protected void saveAsDraftClickedAction() {
		performSaveAction(true, false);
	}

	/**
	 * Perform the save operation depending on the state of the draft flag.
	 * 
	 * @param draft
	 *            flag to use if title should be saved in draft status
	 * @param currentState
	 *            current state
	 */
	private void performSaveAction(final boolean draft, final boolean currentState) {
		showBusyIndicator();
		// The save work is deferred so the browser gets a chance to paint the busy indicator
		// before validation and the request build run in this same event loop. The deferred
		// command is what ends up hiding the indicator again, on every path.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
            public void execute() {
				performSaveActionInternally(draft, currentState);
			};
		});
	}

	/**
	 * Perform the save operation depending on the state of the draft flag.
	 * 
	 * @param draft
	 *            flag to use if title should be saved in draft status
	 * @param currentState
	 *            current state
	 */
	private void performSaveActionInternally(boolean draft, boolean currentState) {

		titleView.showMessage(null);
		updateAssetPanelHeight();

		// Nothing has been loaded to save, so the busy indicator shown by performSaveAction is
		// hidden here.
		if (assetInfo == null || assetInfo.getAsset() == null) {
			hideBusyIndicator();
			return;
		}

		TitleValidationViewInput validationViewInput = 
				new TitleValidationViewInput();
		validationViewInput.setMetadataTab(this);

		boolean isBulkEdit = getViewInput().isBulkEdit();

		List<AssetValidationMessage> validationMessages = 
				validationViewInput.getAssetValidationMessages();
		
		// Bulk edit skips the client-side asset validation, because the blank asset would fail
		// every required-field check. The server validates each title instead.
		if (assetPanel != null && !isBulkEdit) {
			validationMessages.addAll(assetPanel.validate(draft));
		}

		if (!validationMessages.isEmpty()) {
			String feedbackMessage = isBulkEdit ? getViewMessages()
					.titleBulkEditFailureMessage() : getViewMessages()
					.titleSaveValidationFailureMessage();

			// Tell the view to show the messages generated by the asset panel
			validationViewInput.setErrorHeader(feedbackMessage);

			String errorMessage = !isBulkEdit ? getViewMessages()
					.titleValidationFailureHeading()
					: getViewMessages().titleValidationBulkFailureHeading();
			validationViewInput.setErrorHeader(errorMessage);
			titleView.showMessage(validationViewInput);
			updateAssetPanelHeight();
			hideBusyIndicator();
			return;
		}

		// A fresh UITitle is sent rather than currentTitle itself. It carries the class, partner
		// and overview of the loaded title, the id from the view input, and the edited root asset
		// from assetInfo.
		UITitle title = new UITitle();
		title.setContentClassId(currentTitle.getContentClassId());
		title.setPartnerId(currentTitle.getPartnerId());
		title.setOverview(currentTitle.getOverview());
		title.setMetadata(new UITitleMetadata());
		title.setId(getViewInput().getTitleId());
		title.getMetadata().setRootAsset(assetInfo.getAsset());
		boolean enhMetadata = false;
		if(enhOnSaveCheck!=null){
			enhMetadata = enhOnSaveCheck.getValue();
		}

		// A null id means either a bulk edit or a title not yet saved. Bulk edit always goes to
		// the batch update, whatever the enhance checkbox says. A new draft is created without
		// enhancement. Only a non-draft save looks at the checkbox.
		if (title.getId() == null) {
			if (titleView.getInput().isBulkEdit()) {
				List<Long> titleIds = titleView.getInput()
						.getOrderedBulkEditTitleIds();
				batchUpdateTitleMetadata(title, titleIds, draft, currentState);
			} else if (draft) {
				createTitleAsDraft(title);
			} else {
				if(enhMetadata){
					searchForMetadataEnhancement(title, true, null, null, null);
				} else {
					createTitle(title, null);
				}	
			}
		} else if (draft) {
			updateTitleMetadataAsDraft(title);
		} else {
			if(enhMetadata){
				searchForMetadataEnhancement(title, false, getTitleView()
						.getInput().getRequestKey(), getTitleView().getInput()
						.getAction(), getTitleView().getInput()
						.getListOfAssetIds());
			} else {
				updateTitleMetadata(title, getTitleView().getInput()
						.getRequestKey(), getTitleView().getInput()
						.getAction(), getTitleView().getInput()
						.getListOfAssetIds(), null);
			}
			
		}
	}

	/**
	 * This method is invoked when the cancel button is clicked.
	 * <p>
	 * The calls the onCancelled of the parent view that will handle any context
	 * specific actions (e.g. cancel/delete new title).
	 */
	protected void cancelClickedAction() {
		onCancelled();
	}

	/**
	 * This method is invoked when the preview button is clicked.
	 * <p>
	 * This replaces the content panel with a preview panel showing the current
	 * title metadata.
	 */
	protected void previewClickedAction() {

		// Preview needs a loaded asset. Without one the click is ignored.
		if (assetInfo == null || assetInfo.getAsset() == null) {
			return;
		}

		// Build the data that is to be passed on to the preview widget.
		UIActionTitle title = new UIActionTitle();
		title.setMetadata(new UITitleMetadata());
		title.setTitleId(getViewInput().getTitleId());

		title.getMetadata().setRootAsset(assetInfo.getAsset());

		TitlePreviewWidgetInput input = new TitlePreviewWidgetInput(title);
		input.setSelectedSpecification(getViewInput().getSpecificationName());
		input.setRestrictedHeight(getUsedHeight());
		input.setRestrictedWidth(getUsedWidth());

		TitlePreviewWidget previewWidget = new TitlePreviewWidget(
				getViewMessages());

		previewWidget.addViewCancelHandler(new ViewCancelHandler() {
			@Override
			public void onCancel(ViewCancelEvent event) {
				handleViewCancelled();
			}
		});

		previewWidget.setInput(input);
		previewWidget.refresh();

		getContainer().setWidget(previewWidget);
	}

	/**
	 * This method returns the category field, if it is there.
	 * 
	 * @param titleAsset
	 *            that can contain a category
	 * @return category
	 */
	private String getCategory(UIAsset titleAsset) {

		if (titleAsset == null) {
			return null;
		}

		UIComplexField fields = titleAsset.getRootField();
		if (fields == null) {
			return null;
		}

		// The category is read from the path Categories, then Category, then Text. Any missing or
		// differently typed node yields null.
		UIField categories = fields.getChildren().getField("Categories"); //$NON-NLS-1$
		if (categories == null || (!(categories instanceof UIComplexField))) {
			return null;
		}

		UIField category = ((UIComplexField) categories).getChildren()
				.getField("Category"); //$NON-NLS-1$
		if (category == null || (!(category instanceof UIComplexField))) {
			return null;
		}

		UIField text = ((UIComplexField) category).getChildren()
				.getField("Text"); //$NON-NLS-1$
		if (text == null || (!(text instanceof UIStringField))) {
			return null;
		}

		return ((UIStringField) text).getValue();
	}

	private UIAsset getTitleAsset() {

		if (currentTitle == null) {
			return null;
		}
		if (currentTitle.getMetadata() == null) {
			return null;
		}

		UIAsset root = currentTitle.getMetadata().getRootAsset();
		if (root == null || (!(root instanceof UIGroupAsset))) {
			return null;
		}

		List<UIAsset> assets = ((UIGroupAsset) root).getChildren().getAll();
		if (assets == null || (assets.isEmpty())){
			return null;
		}
		for (UIAsset asset : assets) {
			// This takes the first child asset whose type is TITLE, ignoring case.
			if ("TITLE".equalsIgnoreCase(asset.getAssetType())) { //$NON-NLS-1$ 
				return asset;
			}
		}
		return null;
	}

	/**
	 * This method is invoked when the associate is clicked.
	 * <p>
	 * This starts the workflow to call the remote service to associate category
	 * and title.
	 */
	private void associateClickedAction() {
		// The toggle uses the last known association state, set at load and after each successful
		// call.
		if (isCategoryTitleAssociated) {
			doDisassociate();
		} else {
			doAssociate();
		}
	}

	private void setButtonTextToAssociate() {
		
		associateButton.setText(LBL_ASSOCIATE);
		
		associateButton.addStyleName("associate_button_icon");
		
		associateButton.removeStyleName("disassociate_button_icon");
		
	}

	private void setButtonTextToDisassociate() {
		associateButton.setText(LBL_DISASSOCIATE);
		
		
		associateButton.addStyleName("disassociate_button_icon");
		
		associateButton.removeStyleName("associate_button_icon");
		
	}

	private void doAssociate() {
		titleView.showMessage(null);
		updateAssetPanelHeight();
		if (currentTitle == null) {
			return;
		}
		if (currentTitle.getId() == null) {
			TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
			validationViewInput
					.setErrorHeader(messages.errorFailedToAssociateTitleWithCategory3());
			titleView.showMessage(validationViewInput);
			updateAssetPanelHeight();
			return;
		}
		// The id is checked for null before it is unboxed into the long.
		final long titleId = currentTitle.getId();
		UIAsset titleAsset = getTitleAsset();
		final String category = getCategory(titleAsset);

		// A category that is missing or all whitespace cannot be associated, so an error is shown
		// and no request is made.
		if (category == null || category.trim().length() < 1) {
			TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
			validationViewInput
					.setErrorHeader(messages.errorFailedToAssociateTitleWithCategory1());
			titleView.showMessage(validationViewInput);
			updateAssetPanelHeight();
			return;
		}

		NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneSuccess(Void result) {

				setButtonTextToDisassociate();
				isCategoryTitleAssociated = true;

				TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
				validationViewInput
						.setInfoHeader(messages
								.infoTitleHasBeenAssociatedWithCategory(category));
				titleView.showMessage(validationViewInput);
				updateAssetPanelHeight();
				hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
				validationViewInput
						.setErrorHeader(messages
								.errorFailedToAssociateTitleWithCategory2(category)
								+ caught.getLocalizedMessage());
				titleView.showMessage(validationViewInput);
				updateAssetPanelHeight();
				hideBusyIndicator();
			}
		};

		showBusyIndicator();
		categoryTitleService.associateTitleAndCategory(titleId, category,
				callback);
	}

	private void doDisassociate() {

		titleView.showMessage(null);
		updateAssetPanelHeight();
		if (currentTitle == null) {
			return;
		}
		if (currentTitle.getId() == null) {
			TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
			validationViewInput
					.setErrorHeader(messages
							.errorFailedToDisassociateTitle1());
			titleView.showMessage(validationViewInput);
			updateAssetPanelHeight();
			return;
		}
		final long titleId = currentTitle.getId();

		NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneSuccess(Void result) {

				setButtonTextToAssociate();
				isCategoryTitleAssociated = false;

				TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
				validationViewInput
						.setInfoHeader(messages
								.infoTitleHasBeenDisassociated());
				titleView.showMessage(validationViewInput);
				updateAssetPanelHeight();
				hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
				validationViewInput
						.setErrorHeader(messages
								.errorFailedToDisassociateTitle2()
								+ caught.getLocalizedMessage());
				titleView.showMessage(validationViewInput);
				updateAssetPanelHeight();
				hideBusyIndicator();
			}
		};

		showBusyIndicator();
		categoryTitleService.disassociateTitle(titleId, callback);
	}

	/**
	 * This method is invoked after a view has been cancelled.
	 * 
	 */
	private void handleViewCancelled() {
		// Reactivate the original container
		getContainer().setWidget(mainContainer);
		updateScrollContainerSize();
	}

	/**
	 * The workflow is only confirmed for a request key combined with the action "CORRECT". This is
	 * called only after a successful non-draft update, never after a create or a draft save.
	 */
	private void notifyWorkflowIfNecessary() {
		Long requestKey = getTitleView().getInput().getRequestKey();
		if (requestKey != null) {
			String action = getTitleView().getInput().getAction();
			if ("CORRECT".equals(action)) {
				sendValidationSuccessConfirmationToWorkflow(requestKey);
			}
		}
	}

	private void sendValidationSuccessConfirmationToWorkflow(long requestKey) {
		getViewService().sendValidationSuccessConfirmation(
				requestKey,
				new NeptuneAsyncCallback<Void>() {

					@Override
					public void onNeptuneSuccess(Void result) {
						// do nothing
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						Window.alert(caught.getLocalizedMessage());
					}
				});
	}

	/**
	 * This only acts when a workflow request key is present and the action is exactly
	 * "DECONFLICT". Without the enhancement permission an error panel is shown instead of the
	 * widget.
	 */
	private void resolveConflictFromWorkflowIfNecessary() {
		Long requestKey = getTitleView().getInput().getRequestKey();
		if (requestKey != null) {
			String action = getTitleView().getInput().getAction();
			if ("DECONFLICT".equals(action)) {
				// check permission
				if (!hasMetadataEnhancementPermission) {
					showErrorPanel(getViewMessages().enhanceNotAuthorized());
					return;
				}

				resolveConflictForTemplate(requestKey);
			}
		}
	}

	private void sendMEDeconflictSuccessConfirmationToWorkflow(long requestKey) {
		showBusyIndicator();
		getViewService().sendMEDeconflictSuccessConfirmation(
				requestKey,
				new NeptuneAsyncCallback<Void>() {

					@Override
					public void onNeptuneSuccess(Void result) {
						hideBusyIndicator();
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						hideBusyIndicator();
						Window.alert(caught.getLocalizedMessage());
					}
				});
	}

	/**
	 * This needs the asset panel to be built and an asset to be selected in it.
	 */
	protected void mapClickedAction() {
		long titleId = getTitleView().getInput().getTitleId();
		long assetId = assetPanel.getSelectedAssetInfo().getAsset().getId();
		long requestKey = getViewInput().getRequestKey();
		sendSelectAssetNotificationToWorkflow(titleId, assetId, requestKey);
	}

	private void sendSelectAssetNotificationToWorkflow(long titleId,
			long assetId, long requestKey) {
		getViewService().sendSelectAssetNotification(titleId, assetId,
				requestKey, new NeptuneAsyncCallback<Void>() {
					@Override
					public void onNeptuneSuccess(Void result) {
						// After a successful selection the view is closed through the cancel path.
						Window.alert(messages.infoTitleSuccessfullySelected());
						onCancelled();
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						Window.alert(caught.getLocalizedMessage());
					}
				});

	}

	private void searchForMetadataEnhancement(final UITitle title,
			final boolean isNewTitle, final Long woRequestKey,
			final String action, final String listOfAssetIds) {
		
		getViewService()
				.searchMetadataEnhancement(
						title,
						new NeptuneAsyncCallback<UIMetadataEnhInfo>() {

							@Override
							public void onNeptuneSuccess(
									UIMetadataEnhInfo result) {

								String meRequestKey = result.getRequestKey();
								Collection<Long> profileIds = result
										.getSubProfileIds();
								// This handles the enhancement search result. With no sub-profile
								// ids the title is saved with a null enhancement key, as if the
								// box were unchecked. With exactly one match the save carries the
								// returned key. With several matches the user must pick a
								// candidate before anything is saved.
								if (profileIds == null || profileIds.isEmpty()) {
									// save without enhancement
									if (isNewTitle) {
										createTitle(title, null);
									} else {
										updateTitleMetadata(title,
												woRequestKey, action,
												listOfAssetIds, null);
									}
								} else {
									if (!result.getIsMultipleMatches()) {
										// One matched record
										if (isNewTitle) {
											createTitle(title, meRequestKey);
										} else {
											updateTitleMetadata(title,
													woRequestKey, action,
													listOfAssetIds,
													meRequestKey);
										}

									} else {
										// Multiple matched records
										// Display the candidates panel for
										// resolving
										resolveConflictBeforeSave(result,title, isNewTitle,
												woRequestKey, action,
												listOfAssetIds);
									}
								}
							}

							@Override
							public void onNeptuneFailure(Throwable caught) {
								// A failed enhancement search is reported like a failed non-draft
								// save.
								handleSaveTitleFailure(caught, false);

							}
						});
	}

	private void resolveConflictBeforeSave(UIMetadataEnhInfo result,final UITitle title,
			final boolean isNewTitle, final Long requestKey,
			final String action, final String listOfAssetIds) {

		// The busy indicator is hidden while the user chooses in the deconflict widget. Each
		// choice that leads to a request shows it again.
		hideBusyIndicator();
		final String meRequestKey = result.getRequestKey();

		final NeptuneAsyncCallback<Void> cancelCallback = new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneSuccess(Void result) {
				hideBusyIndicator();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
				Window.alert(caught.getLocalizedMessage());
			}
		};
		
		final NeptuneAsyncCallback<Void> saveWithNoEnhancmentCallback = new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneSuccess(Void result) {
				if (isNewTitle) {
					createTitle(title, null);
				} else {
					updateTitleMetadata(title, requestKey, action,
							listOfAssetIds, null);
				}
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();
				Window.alert(caught.getLocalizedMessage());
			}
		};

		MetadataDeconflictCallback meCallback = new MetadataDeconflictCallback() {

			@Override
			public void saveWithEnhancement() {
				// The main container is restored before the save starts, so the save result and
				// its messages appear over the asset panel and not over the deconflict widget.
				handleViewCancelled();
				showBusyIndicator();
				if (isNewTitle) {
					createTitle(title, meRequestKey);
				} else {
					updateTitleMetadata(title, requestKey, action,
							listOfAssetIds, meRequestKey);
				}

			}

			@Override
			public void saveWithoutEnhancement() {
				handleViewCancelled();
				showBusyIndicator();
				// The pending enhancement request is cleaned up first. The plain save only starts
				// from the cleanup's success callback, so a failed cleanup means nothing is saved.
				getViewService().cleanUpMetadataEnhancementRequest(meRequestKey,saveWithNoEnhancmentCallback);
			}

			@Override
			public void normalizeAndPreviewTitle() {

				// The preview replaces the deconflict widget. The compare view's cancel goes back
				// to deconflictWidget, so that field must already hold the widget that opened it.
				previewAllActiveRules(title, meRequestKey);
			}

			@Override
			public void cancelSave() {
				handleViewCancelled();
				showBusyIndicator();
				getViewService().cleanUpMetadataEnhancementRequest(meRequestKey,cancelCallback);
			}

			@Override
			public int getFrameRestrictedWidth() {
				return getUsedWidth();
			}

			@Override
			public int getFrameRestrictedHeight() {
				return getUsedHeight();
			}

			@Override
			public void showMessage(String msg, boolean isError) {
				TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
				if (isError) {
					validationViewInput.setErrorHeader(msg);
				} else {
					validationViewInput.setInfoHeader(msg);
				}
				titleView.showMessage(validationViewInput);
				updateAssetPanelHeight();
			}

			@Override
			public void clearMessage() {
				getTitleView().showMessage(null);
				updateAssetPanelHeight();
			}

		};
		deconflictWidget = new MetadataDeconflictWidget(meRequestKey,
				meCallback, DeconflictMode.SAVE);

		getContainer().setWidget(deconflictWidget);
	}
	
	private void goToMetadataTabFromTemplate(String cmd) {
		// Navigation goes through a history token, which reloads the tab. The From value must
		// equal one of the TEMPLATE_ constants, because refreshTitleMetadata compares them
		// ignoring case to pick the info message. For example, title 42 with TEMPLATE_CONFIRM
		// gives "Content.Search.Id=42&Tab=Metadata&From=TemplateConfirm".
		History.newItem("Content.Search.Id=" + getViewInput().getTitleId()
				+ "&Tab=Metadata&From=" + cmd);
	}

	/**
	 * This is the workflow template mode. No title is saved here. Both save choices only confirm
	 * the deconflict to the workflow and then navigate back to this tab. The navigation starts
	 * without waiting for the confirmation's reply.
	 */
	private void resolveConflictForTemplate(final Long requestKey) {
		// The workflow request key, as a string, is used as the enhancement request key for the
		// widget and for the preview.
		final String meRequestKey = requestKey.toString();
		MetadataDeconflictCallback meCallback = new MetadataDeconflictCallback() {

			@Override
			public void saveWithEnhancement() {
				sendMEDeconflictSuccessConfirmationToWorkflow(requestKey);
				goToMetadataTabFromTemplate(TEMPLATE_CONFIRM);
			}

			@Override
			public void saveWithoutEnhancement() {
				sendMEDeconflictSuccessConfirmationToWorkflow(requestKey);
				goToMetadataTabFromTemplate(TEMPLATE_DONT_ENHANCE);

			}

			@Override
			public void normalizeAndPreviewTitle() {

				previewAllActiveRules(getViewInput().getTitleId(),
						meRequestKey);
			}

			@Override
			public void cancelSave() {
				goToMetadataTabFromTemplate(TEMPLATE_CANCEL);
			}

			@Override
			public int getFrameRestrictedWidth() {
				return getUsedWidth();
			}

			@Override
			public int getFrameRestrictedHeight() {
				return getUsedHeight();
			}

			@Override
			public void showMessage(String msg, boolean isError) {
				TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
				if (isError) {
					validationViewInput.setErrorHeader(msg);
				} else {
					validationViewInput.setInfoHeader(msg);
				}
				titleView.showMessage(validationViewInput);
				updateAssetPanelHeight();

			}

			@Override
			public void clearMessage() {
				getTitleView().showMessage(null);
				updateAssetPanelHeight();
			}

		};
		deconflictWidget = new MetadataDeconflictWidget(meRequestKey,
				meCallback, DeconflictMode.TEMPLATE);

		getContainer().setWidget(deconflictWidget);
	}

	/**
	 * This method is used to save a new title.
	 * <p>
	 */
	private void createTitle(UITitle title, String meRequestKey) {

		getViewService().createTitle(title,meRequestKey,
				new NeptuneAsyncCallback<UITitle>() {
					@Override
					public void onNeptuneSuccess(UITitle result) {
						handleSaveTitleSuccess(result, true);
						// The checkbox is unchecked after a non-draft save so the next save does
						// not enhance unless it is ticked again. Draft saves leave it as it was.
						if(enhOnSaveCheck!=null){
							enhOnSaveCheck.setValue(false);
						}
						
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						handleSaveTitleFailure(caught, false);
					}
				});
	}

	/**
	 * This method is used to save a new title as draft.
	 * <p>
	 * <p>
	 */
	private void createTitleAsDraft(UITitle title) {

		getViewService().createTitleAsDraft(title,
				new NeptuneAsyncCallback<UITitle>() {

					@Override
					public void onNeptuneSuccess(UITitle result) {
						handleSaveTitleSuccess(result, true);
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						handleSaveTitleFailure(caught, true);
					}
				});
	}

	/**
	 * This method updates the title metadata.
	 * <p>
	 */
	private void updateTitleMetadata(UITitle title, Long requestKey,
			String action, String listOfAssetIds, String meRequestKey) {

		getViewService().updateTitleMetadata(title,requestKey,action,listOfAssetIds, meRequestKey,
				new NeptuneAsyncCallback<UITitle>() {

					@Override
					public void onNeptuneSuccess(UITitle result) {
						handleSaveTitleSuccess(result, false);	
						if(enhOnSaveCheck!=null){
							enhOnSaveCheck.setValue(false);
						}
						notifyWorkflowIfNecessary();
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						handleSaveTitleFailure(caught, false);
					}
				});
	}

	/**
	 * This method updates the title metadata as a draft.
	 * <p>
	 */
	private void updateTitleMetadataAsDraft(UITitle title) {

		getViewService().updateTitleMetadataAsDraft(title,
				new NeptuneAsyncCallback<UITitle>() {

					@Override
					public void onNeptuneSuccess(UITitle result) {
						handleSaveTitleSuccess(result, false);
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						handleSaveTitleFailure(caught, true);
					}
				});
	}

	/**
	 * Handle the success response from saving a title.
	 * 
	 * @param result
	 *            from the save
	 * @param create
	 *            true if created, false if updated
	 */
	private void handleSaveTitleSuccess(UITitle result, boolean create) {
		
		clearDirty();
		// Provide notification to the parent view
		if (create) {
			onTitleCreated(result);
		} else {
			onTitleUpdated(result);
		}

		// Update the tab with the new data
		UITitleInfo info = new UITitleInfo();
		// The save result carries no specification, so the one already loaded is reused to rebuild
		// the asset panel from the saved title.
		info.setTitle(result);
		info.setSpecification(currentSpecification);
		handleGetTitleMetadataSuccess(info);

		String feedbackMessage = getViewMessages()
				.titleSaveSuccessMessage();

		// Tell the view to show the messages generated by the asset panel
		TitleValidationViewInput validationViewInput = new TitleValidationViewInput();

		List<UITitleValidationMessage> titleValidationMessages = result.getMetadata()
				.getValidationMessages();
		validationViewInput.setInfoHeader(feedbackMessage);

		if (!titleValidationMessages.isEmpty()) {
			validationViewInput.getTitleValidationMessages().addAll(
					titleValidationMessages);
		}

		titleView.showMessage(validationViewInput);
		updateAssetPanelHeight();

		// Build action list in case new title was created
		if (create) {
				// The mode decides which actions the list offers: site titles first, then series,
				// with episode as the default.
				UiCriteriaMode mode;	
				
			
			if (result.getOverview().isSiteTitle()) {
				mode = UiCriteriaMode.SITE;	
			} else if (titleView.getInput().isSeriesTitle()) {
				mode = UiCriteriaMode.SERIES;
			} else {
				mode = UiCriteriaMode.EPISODE;
			}

			buildActionsListWidgets(mode);
			setWidgetsVisibility(true);
		}
	}

	/**
	 * Handle a failure response from save.
	 * 
	 * @param caught
	 *            the exception
	 */
	private void handleSaveTitleFailure(Throwable caught, boolean draft) {
		TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
		validationViewInput.setMetadataTab(this);

		String errorMessage;
		// For a deleted title the error header is left empty, while the validation view is still
		// shown.
		if (caught instanceof ReadDeletedTitleException) {
			errorMessage = "";
		} else if (caught instanceof TitleValidationUIException) {
			TitleValidationUIException validationError = 
					(TitleValidationUIException) caught;
			// Each title validation message is pushed to view.
			addValidationMessages(validationError, validationViewInput);

			if (validationError.isFatal()) {
				errorMessage = validationError.getLocalizedMessage();
			} else if (!draft && canSaveAsDraft(validationError)) {
				errorMessage = getViewMessages()
						.titleValidationFailureHeadingWithRecovery();
			} else {
				errorMessage = getViewMessages()
						.titleValidationFailureHeading();
			}
		} else {
			errorMessage = caught.getLocalizedMessage();
		}

		validationViewInput.setErrorHeader(errorMessage);
		titleView.showMessage(validationViewInput);
		updateAssetPanelHeight();
		hideBusyIndicator();
	}

	/**
	 * Add the title validation messages to view.
	 * <p>
	 * This will filter the messages according to the mode (bulk vs single) and
	 * translate the message description for display.
	 * <p>
	 * 
	 * @param error
	 *            that contains the validation messages
	 * @param validationViewInput
	 *            the view input of title validation to add the messages to
	 */
	private void addValidationMessages(TitleValidationUIException error,
			TitleValidationViewInput validationViewInput) {
		List<UITitleValidationMessage> messages = error
				.getValidationMessages();

		if (messages == null) {
			return;
		}

		boolean isBulkEdit = getViewInput().isBulkEdit();

		for (UITitleValidationMessage message : messages) {

			// In bulk edit only messages of type Error are shown; warnings and infos for
			// individual titles are dropped.
			if (isBulkEdit
					&& (!message.getMessageType().equals(
							UITitleValidationMessageType.Error))) {
				continue;
			}

			// Translate the message description for display.
			message.setMessage(normalizeValidationMessage(message.getMessage()));

			validationViewInput.getTitleValidationMessages().add(message);
		}
	}

	private String normalizeValidationMessage(String msg) {
		 return validationFailedDescTranslator.translateSingleMsg(msg);
	}

	/**
	 * Return true if the error only contains an RULES_VIOLATION validation.
	 * 
	 * @param error
	 *            from save
	 * @return true if only recoverable rule violations are there
	 */
	private boolean canSaveAsDraft(TitleValidationUIException error) {
		// Every message must carry the RULES_VIOLATION code. An empty list also counts as saveable
		// as draft.
		for (UITitleValidationMessage message : error.getValidationMessages()) {
			if (!RULES_VIOLATION.equals(message.getErrorCode())) {
				return false;

			}

		}

		return true;
	}

	/**
	 * Update the title metadata in a batch update.
	 * <p>
	 * This is used for bulk edit functionality.
	 * <p>
	 * 
	 * @param updates
	 *            the update data
	 * @param titleIds
	 *            the title IDs
	 * @param draft
	 *            flag to use if title should be saved in draft status
	 * @param currentState
	 *            current state being saved
	 */
	private void batchUpdateTitleMetadata(UITitle updates,
			List<Long> titleIds, final boolean draft, final boolean currentState) {
		getViewService().batchUpdateTitleMetadata(updates,titleIds,
				draft, currentState,
				new NeptuneAsyncCallback<Void>() {

					@Override
					public void onNeptuneSuccess(Void result) {
						handleBatchUpdateTitleMetadataSuccess();
					}

					@Override
					public void onNeptuneFailure(Throwable caught) {
						handleBatchUpdateTitleMetadataFailure(caught, draft,
								currentState);
					}

				});
	}

	/**
	 * Handle a success from batch update.
	 */
	private void handleBatchUpdateTitleMetadataSuccess() {
		
		hideBusyIndicator();

		// When we bulk edit, there is no callback as one or more
		// titles are updates.
		//
		// However, on successfull save, the return is to be invoked to
		// provide a breadcrumb back to the search dialog.
		//
		onBatchTitleUpdated();

		// Clear messages if any.
		titleView.showMessage(null);
		updateAssetPanelHeight();
	}

	/**
	 * Handle a failure from batch update.
	 * <p>
	 * This will display errors for validation or generic errors. Validation
	 * errors that would allow a user to use the "Save as draft" button will add
	 * a special warning so that the user can correct the validation errors or
	 * save the title as a draft.
	 * <p>
	 * 
	 * @param caught
	 *            the exception
	 * @param draft
	 *            flag to use if title should be saved in draft status
	 * @param currentState
	 *            current state being saved
	 */
	private void handleBatchUpdateTitleMetadataFailure(Throwable caught,final boolean draft,
			final boolean currentState) {

		TitleValidationViewInput validationViewInput = new TitleValidationViewInput();
		validationViewInput.setMetadataTab(this);

		String errorMessage;
		if (caught instanceof ReadDeletedTitleException) {
			errorMessage = "";
		} else if (caught instanceof TitleValidationUIException) {
			TitleValidationUIException validationError = 
					(TitleValidationUIException) caught;

			// Each title validation message is pushed to view.
			addValidationMessages(validationError, validationViewInput);

			if (validationError.isFatal()) {
				errorMessage = validationError.getLocalizedMessage();
			} else if (!draft && canSaveAsDraft(validationError)) {
				errorMessage = currentState ? getViewMessages()
						.titleValidationBulkFailureHeadingWithDraftStatus()
						: getViewMessages()
								.titleValidationBulkFailureHeadingWithCurrentStatus();
			} else {
				errorMessage = getViewMessages()
						.titleValidationBulkFailureHeading();
			}
		} else {
			errorMessage = caught.getLocalizedMessage();
		}

		validationViewInput.setErrorHeader(errorMessage);
		titleView.showMessage(validationViewInput);
		updateAssetPanelHeight();
		hideBusyIndicator();
	}

	/**
	 * Set the asset panel height.
	 * <p>
	 * This will set the height according to the screen size.
	 * <p>
	 */
	public void updateAssetPanelHeight() {
		// This will determine total space left after taking into
		// account the size of the other widgets that are onscreen.

		if (assetPanel != null) {
			assetPanel.updateSize();
		}

	}

	/**
	 * Refresh the title metadata from the network.
	 * <p>
	 * This is invoked when the tab is opened.
	 * <p>
	 */
	private void refreshTitleMetadata() {

		// Clear out necessary variables
		currentSpecification = null;
		filePaths = null;

		// Clear UI elements
		disableTabButtons();

		TitleValidationViewInput input;
		// The From value is the one set in the history token by goToMetadataTabFromTemplate. Any
		// other value, or none, clears the message area.
		if (TEMPLATE_CANCEL.equalsIgnoreCase(titleView.getInput().getFrom())) {
			input = new TitleValidationViewInput();
			input.setInfoHeader(TitleViewMessageCache.getMessages()
					.meTemplateCancel());
			getTitleView().showMessage(input);
		} else if (TEMPLATE_DONT_ENHANCE.equalsIgnoreCase(titleView.getInput()
				.getFrom())) {
			input = new TitleValidationViewInput();
			input.setInfoHeader(TitleViewMessageCache.getMessages()
					.meTemplateDontEnhance());
			getTitleView().showMessage(input);
		} else if (TEMPLATE_CONFIRM.equalsIgnoreCase(titleView.getInput()
				.getFrom())) {
			input = new TitleValidationViewInput();
			input.setInfoHeader(TitleViewMessageCache.getMessages()
					.meTemplateConfirm());
			getTitleView().showMessage(input);
		} else {
			getTitleView().showMessage(null);
		}

		updateAssetPanelHeight();

		// Read the metadata from the network
		getViewInput().getMetadata(new NeptuneAsyncCallback<UITitleInfo>() {

			@Override
			public void onNeptuneSuccess(UITitleInfo result) {
				handleGetTitleMetadataSuccess(result);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				handleGetTitleMetadataFailure(caught);
			}
		});
	}

	/**
	 * Disable all tab level buttons (select, preview, save, etc.).
	 * <p>
	 * This is done since the changes made to the tab will most likely affect
	 * those states. This is invoked on every refresh until the values are
	 * reset.
	 * <p>
	 */
	protected void disableTabButtons() {
		// The buttons are hidden before each reload so no action can be started on stale data
		// while the new metadata loads.
		selectButton.setVisible(false);
		selectButton.setEnabled(false);

		saveButton.setVisible(false);
		saveButton.setEnabled(false);
		saveAsDraftButton.setVisible(false);
		saveAsDraftButton.setEnabled(false);

		saveAllButton.setVisible(false);
		saveAllButton.setEnabled(false);
		saveAllAsDraftButton.setVisible(false);
		saveAllAsDraftButton.setEnabled(false);
		saveCurrentButton.setVisible(false);
		saveCurrentButton.setEnabled(false);
		
		previewButton.setVisible(false);
		previewButton.setEnabled(false);

		if (isLicensedForCategoryManagement) {		
			associateButton.setVisible(false);
			associateButton.setEnabled(false);
		}
	}

	/**
	 * Update the main tab buttons based on whether they are visible or not.
	 * 
	 * This determines whether the tab buttons are for a bulk edit or a standard
	 * edit. In the former, the save all buttons are made visible. For the
	 * latter, the save buttons are made visible only if the current
	 * metadata is editable.
	 * <p>
	 */
	protected void updateTabButtons(UITitleMetadata metadata) {
		boolean readOnly = isReadOnly(metadata);
		
		// If a select button is required in the view, show it.
		// and keep the save button hidden, no matter what.
		
		boolean selectMode = getViewInput().isSelectButtonVisible();
		selectButton.setVisible(selectMode && !readOnly);
		selectButton.setEnabled(selectMode && !readOnly);
		
		if (titleView.getInput().isBulkEdit()) {
			saveAllButton.setVisible(!selectMode && !readOnly);
			saveAllButton.setEnabled(!selectMode && !readOnly);
			saveAllAsDraftButton.setVisible(!selectMode && !readOnly);
			saveAllAsDraftButton.setEnabled(!selectMode && !readOnly);
			saveCurrentButton.setVisible(!selectMode && !readOnly);
			saveCurrentButton.setEnabled(!selectMode && !readOnly);
			previewButton.setVisible(false);
			previewButton.setEnabled(false);
			enhOnSaveCheck.setVisible(false);
			enhOnSaveCheck.setEnabled(false);
			enhOnSaveLabel.setVisible(false);
		} else {
			saveButton.setVisible(!selectMode && !readOnly);
			saveButton.setEnabled(!selectMode && !readOnly);
			saveAsDraftButton.setVisible(!selectMode && !readOnly);
			saveAsDraftButton.setEnabled(!selectMode && !readOnly);

			previewButton.setVisible(true);
			previewButton.setEnabled(true);
			// The associate button is only for category titles when the feature is licensed. Site
			// titles never show it. It is enabled only once the title has a positive id, meaning
			// it has been saved.
			if (titleView.getInput().isCategoryTitle() && isLicensedForCategoryManagement) {
				if (currentTitle.getOverview() != null
						&& currentTitle.getOverview().isSiteTitle()) {
					associateButton.setVisible(false);
					associateButton.setEnabled(false);
				} else {
					associateButton.setVisible(true);
					associateButton
							.setEnabled((currentTitle.getId() != null && currentTitle
									.getId() > 0));
				}
			}
			// When the tab was opened for a workflow deconflict, the enhance checkbox stays
			// hidden, because the conflict is being resolved through the widget instead.
			boolean deConflictFromWF = false;
			Long requestKey = getTitleView().getInput().getRequestKey();
			if (requestKey != null) {
				String action = getTitleView().getInput().getAction();
				if ("DECONFLICT".equals(action)) {
					deConflictFromWF = true;
				}
			}
			// Series titles never get the enhance checkbox, and neither do users without the
			// enhancement permission. There the box keeps its initial hidden, unchecked state, so
			// saves never enhance.
			if (!titleView.getInput().isSeriesTitle()
					&& hasMetadataEnhancementPermission) {

				enhOnSaveCheck.setVisible(!selectMode && !readOnly && !deConflictFromWF);
				enhOnSaveCheck.setEnabled(!selectMode && !readOnly && !deConflictFromWF);
				enhOnSaveLabel.setVisible(!selectMode && !readOnly && !deConflictFromWF);
			}

		}
	}

	/**
	 * Return true if the metadata should be read-only.
	 * 
	 * @param metadata
	 *            that contains the readonly value
	 * @return true if metadata is readonly, false otherwise
	 */
	protected boolean isReadOnly(UITitleMetadata metadata) {
		// Inactive metadata is always read-only. Otherwise an existing title needs modify
		// permission, a new single title needs create permission, and a bulk edit needs modify
		// permission.
		boolean editable = metadata.isActive();
		if (getViewInput().isExistingTitle()) {
			editable &= getViewInput().hasTitleModifyPermission();
		} else {
			if (!titleView.getInput().isBulkEdit()) {
				editable &= getViewInput().hasTitleCreatePermission();
			} else {
				editable &= getViewInput().hasTitleModifyPermission();
			}
		}
		return !editable;
	}

	/**
	 * Update the tab view to show the metadata for the current title.
	 * 
	 * This is invoked after the title metadata has been successfully loaded.
	 * <p>
	 * 
	 * @param info
	 *            for the current title
	 */
	private void handleGetTitleMetadataSuccess(UITitleInfo info) {

		currentSpecification = info.getSpecification();
		UITitleMetadata metadata = info.getTitle().getMetadata();
		String assetType = metadata.getRootAsset().getAssetType();
		UIAssetDefinition definition = currentSpecification
				.getAssetDefinition(assetType);

		boolean isBulkEdit = titleView.getInput().isBulkEdit();

		// In bulk edit the displayed asset is a blank one built from the specification, so every
		// field starts empty, required ones included. currentTitle becomes an empty UITitle, so
		// the copies made at save time from its class id, partner id and overview carry no values.
		if (isBulkEdit) {
			// Create a blank asset matching the specification.
			// All fields will be empty, including the ones marked
			// required.
			//
			// The title is left empty since that info is not used
			// for anything.
			//
			// This is in place just to keep the API constraints valid.
			//
			currentTitle = new UITitle();
			UIAsset asset = new UIAssetFactory().createAsset(
					info.getSpecification(), true);
			assetInfo = new AssetTree.AssetInfo(titleView.getInput(), asset,
					definition, isBulkEdit);
		} else {
			currentTitle = info.getTitle();
			UIAsset asset = metadata.getRootAsset();
			assetInfo = new AssetTree.AssetInfo(titleView.getInput(), asset,
					definition, isBulkEdit);
		}

		// Select mode also makes the panel read-only, so a title picked for a workflow cannot be
		// edited at the same time.
		boolean readOnly = isReadOnly(metadata) || getViewInput().isSelectButtonVisible();

		// Construct the asset panel and set it as the content
		assetPanel = new AssetPanel(titleView, assetInfo, filePaths, readOnly);

		assetPanel.addViewChangeHandler(new ViewChangeHandler() {
			@Override
			public void onViewChange(ViewChangeEvent event) {
				markDirty();
			}
		});

		// The asset panel sizes itself from the space left after these widgets, so the message
		// area and the controls must both be registered.
		assetPanel.addOffsettingWidget(titleView.getMessageViewWidget());
		assetPanel.addOffsettingWidget(controlsContainer);

		assetPanel.addStyleName(STYLE_ASSET_PANEL);
		contentPanel.setWidget(0, 0, assetPanel);

		// Update the tab behaviours/state based on the read-only state
		if (getContainer().getWidget() != mainContainer) {
			getContainer().setWidget(mainContainer);
		}

		updateScrollContainerSize();

		updateTitleHeader(currentTitle.getOverview());

		// Update the associate button for category titles.

		if (isLicensedForCategoryManagement && 
				info.getSpecification().getContentClassTypeId()==2) {
			isCategoryTitleAssociated = info.isCategoryTitleAssociated();
			if (info.isCategoryTitleAssociated()) {
				setButtonTextToDisassociate();
			} else {
				setButtonTextToAssociate();
			}
		}

		updateTabButtons(metadata);
		markUpdated();
		hideBusyIndicator();
		// This runs after the main container is shown, so a workflow DECONFLICT request replaces
		// it with the deconflict widget. It runs on every successful load, including the reload
		// after a save.
		resolveConflictFromWorkflowIfNecessary();
	}

	/**
	 * Handle a failure from getting the metadata.
	 * <p>
	 * This shows an error panel in the tab.
	 * <p>
	 * 
	 * @param caught
	 *            the exception
	 */
	private void handleGetTitleMetadataFailure(Throwable caught) {
		// A deleted title is reported outside the tab as a severe error. Other failures replace
		// the tab content with an error panel.
		if (caught instanceof ReadDeletedTitleException) {
			// Flush the error panel messages onto the
			// view placed outside the tab.
			showSevereError(caught.getMessage());
			hideBusyIndicator();
		} else {
			// Show the generic error in the error panel.
			String error = caught.getLocalizedMessage();
			String message = getViewMessages().metadataFetchError(error);
			showErrorPanel(message);
			hideBusyIndicator();
		}

	}

	void showWidget(AssetValidationMessage message) {
		if (assetPanel != null) {
			assetPanel.setFocus(message);
		}
	}

	@Override
	protected String getTabName() {
		return TAB_NAME;
	}

	@Override
	public String getTabDisplayName() {
		return getViewMessages().metadataTabName();
	}

	/**
	 * Get the asset info containing the current metata.
	 * 
	 * @return current metadata
	 */
	public AssetTree.AssetInfo getAssetInfo() {
		return assetInfo;
	}

	public AssetTree.AssetInfo getSelectedAssetInfo() {
		return assetPanel.getSelectedAssetInfo();
	}
	
	
	
	public void previewAllActiveRules(UITitle title, final String requestKey) {
		ITitleCompareViewController tcController = new ITitleCompareViewController() {

			@Override
			public void onCancel() {
				getContainer().setWidget(deconflictWidget);
			}

			@Override
			public void onShowDifferences() {

				compareDiff();
			}

			@Override
			public void onShowXml() {
				compareXml();
			}

			@Override
			public void onSpecChanged(String newSpec) {
				// The request and the view input must both take the new spec before the XML is
				// fetched again.
				lastRequest.specName = newSpec;
				compareView.getInput().specName = newSpec;
				compareXml();
			}

		};
		compareView = new TitleCompareView(tcController);
		TitleCompareViewInput input = new TitleCompareViewInput();
		input.restrictedHeight = getUsedHeight();
		input.restrictedWidth = getUsedWidth();
		input.header = ruleMessages.allActiveRulesPreviewHeaderMessage();
		input.displayName1 = ruleMessages.rulePreviewBeforeNormalization();
		input.displayName2 = ruleMessages.rulePreviewAfterNormalization();
		compareView.setInput(input);
		lastRequest = new TitleSavePreviewRequest();
		lastRequest.specName = getViewInput().getSpecificationName();
		lastRequest.title = title;
		lastRequest.meRequestKey = requestKey;
		compareDiff();
		// The compare view is shown right away with its busy state. The diff reply sets it again
		// in case another widget replaced it meanwhile.
		getContainer().setWidget(compareView);

	}

	public void compareXml() {
		compareView.showBusyIndicator();
		rulesService.previewRuleSpec(lastRequest,
				HtmlorXmlDisplayHelper.useHtml(),
				new NeptuneAsyncCallback<RulePreviewResponse>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						compareView.showErrorView(caught);
						compareView.hideBusyIndicator();

					}

					@Override
					public void onNeptuneSuccess(RulePreviewResponse resp) {
						compareView.showXmlView(resp.xmlData);
						compareView.hideBusyIndicator();

					}

				});
	}

	public void compareXmlTemplate() {
		compareView.showBusyIndicator();
		rulesService.previewRuleSpec(lastRulePreviewRequest,
				HtmlorXmlDisplayHelper.useHtml(),
				new NeptuneAsyncCallback<RulePreviewResponse>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						compareView.showErrorView(caught);
						compareView.hideBusyIndicator();
					}

					@Override
					public void onNeptuneSuccess(RulePreviewResponse resp) {
						compareView.showXmlView(resp.xmlData);
						compareView.hideBusyIndicator();
					}

				});
	}

	public void compareDiff() {
		showBusyIndicator();
		rulesService.previewRule(lastRequest,
				new NeptuneAsyncCallback<RulePreviewResponse>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						getContainer().setWidget(compareView);
						compareView.showErrorView(caught);
						hideBusyIndicator();
					}

					@Override
					public void onNeptuneSuccess(RulePreviewResponse resp) {
						getContainer().setWidget(compareView);
						setSpecName(resp.diffData);
						compareView.getInput().compareData = resp.diffData;
						compareView.showDiffView();
						hideBusyIndicator();
					}

				});
	}

	public void compareDiffTemplate() {
		showBusyIndicator();
		rulesService.previewRule(lastRulePreviewRequest,
				new NeptuneAsyncCallback<RulePreviewResponse>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						getContainer().setWidget(compareView);
						compareView.showErrorView(caught);
						hideBusyIndicator();
					}

					@Override
					public void onNeptuneSuccess(RulePreviewResponse resp) {
						getContainer().setWidget(compareView);
						setSpecName(resp.diffData);
						compareView.getInput().compareData = resp.diffData;
						compareView.showDiffView();
						hideBusyIndicator();
					}

				});
	}

	/**
	 * The spec name is filled only when still null, from the first specification the server
	 * listed. Later XML requests then carry a spec name. Both requests are checked because either
	 * preview may be the active one.
	 */
	private void setSpecName(UITitleCompareData data) {
		if (lastRequest != null && data != null && lastRequest.specName == null) {
			List<UIAssetSpecificationListItem> specs = data.getSpecifications();
			if (specs != null && !specs.isEmpty()) {
				lastRequest.specName = specs.get(0).getName();
			}
		}
		if (lastRulePreviewRequest != null && data != null
				&& lastRulePreviewRequest.specName == null) {
			List<UIAssetSpecificationListItem> specs = data.getSpecifications();
			if (specs != null && !specs.isEmpty()) {
				lastRulePreviewRequest.specName = specs.get(0).getName();
			}
		}
	}

	public void previewAllActiveRules(Long titleId, final String requestKey) {
		ITitleCompareViewController tcController = new ITitleCompareViewController() {

			@Override
			public void onCancel() {
				getContainer().setWidget(deconflictWidget);
			}

			@Override
			public void onShowDifferences() {

				compareDiffTemplate();
			}

			@Override
			public void onShowXml() {
				compareXmlTemplate();
			}

			@Override
			public void onSpecChanged(String newSpec) {
				lastRulePreviewRequest.specName = newSpec;
				compareView.getInput().specName = newSpec;
				compareXmlTemplate();
			}

		};
		compareView = new TitleCompareView(tcController);
		TitleCompareViewInput input = new TitleCompareViewInput();
		input.restrictedHeight = getUsedHeight();
		input.restrictedWidth = getUsedWidth();
		input.header = ruleMessages.allActiveRulesPreviewHeaderMessage();
		input.displayName1 = ruleMessages.rulePreviewBeforeNormalization();
		input.displayName2 = ruleMessages.rulePreviewAfterNormalization();
		compareView.setInput(input);
		lastRulePreviewRequest = new RulePreviewRequest();
		lastRulePreviewRequest.specName = getViewInput().getSpecificationName();
		lastRulePreviewRequest.titleId = titleId;
		lastRulePreviewRequest.meRequestKey = requestKey;
		lastRulePreviewRequest.ruleSetId = -1;
		lastRulePreviewRequest.enhance = true;
		compareDiffTemplate();
		getContainer().setWidget(compareView);

	}

	public void reportFailure(Throwable caught) {
		TitleValidationViewInput input = new TitleValidationViewInput();
		input.setMetadataTab(this);
		input.setErrorHeader(caught.getLocalizedMessage());
		getTitleView().showMessage(input);
		updateAssetPanelHeight();
	}

	public Widget getParentContainer() {
		return mainContainer;
	}

	public void cleanup() {

	}

	@Override
	public void refresh(String infoMessage) {
		refreshTab();
		show(infoMessage);

	}

	@Override
	public void show(String infoMessage) {
		if (infoMessage == null || infoMessage.isEmpty()) {
			return;
		}
		TitleValidationViewInput input = new TitleValidationViewInput();
		input.setMetadataTab(this);
		input.setInfoHeader(infoMessage);
		getTitleView().showMessage(input);
		updateAssetPanelHeight();

	}
	

	

	@Override
	public List<Long> getSeletedRecordIds() {
		List<Long> ids = new ArrayList<Long>();
		// The list always holds exactly one element, the current title's id, which is null for a
		// title not yet saved.
		ids.add(currentTitle.getId());
		return ids;
	}

	@Override
	public IActionInput getInputToExecution() {
		return new TitleListActionInput(getViewInput()
				.getSpecificationName(), currentTitle.getOverview()
				.getSiteID(), false);
	}

	@Override
	public void show(boolean readOnly) {
		goButton.setEnabled(readOnly);
		actionsListBox.setEnabled(readOnly);
		parameterListBox.setEnabled(readOnly);
	}

	
	/**
	 * The map is created lazily and shared with the Go button listener built in initialize.
	 */
	public ServiceMap getServiceMap() {
        if (serviceMap == null) {
            serviceMap = new ServiceMap();
        }

        return serviceMap;
    }
	
	public ServiceLoader getServiceLoader() {
        if (serviceLoader == null) {
            serviceLoader = NeptuneApplication.getApplication().getServiceLoader();
        }
        return serviceLoader;
    }
	
	
	/**
	 * This only holds the button listener for subclasses. Its own onChange does nothing.
	 */
	private class ActionChangeHandler implements ChangeHandler {

		ButtonClickListener buttonClickListener = null;

		public ActionChangeHandler(ButtonClickListener buttonClickListener) {
			this.buttonClickListener = buttonClickListener;
		}

		@Override
		public void onChange(ChangeEvent event) {

		}

	}

}
