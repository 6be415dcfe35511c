package com.sysavio.cms.rules.ui.client;

import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.error.RuleSetDoesntExist;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.event.EventListenerRegistry;
import com.sysavio.neptune.widgettoolkit.client.event.EventSink;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.MessageBundleUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RulesComponent, provides the tabs to display the individual rule sets
 * for each rule set package.
 *
 */

public class RulesComponent extends ComponentBase {

	/**
	 * license key for Scheduler Component.
	 */
	private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";
	private I18nRulesConstants myConstants = new I18nRulesConstants();

	/**
     * anchor for rules.
     */
    public final static String RULE_ANCHOR = "Rules";

	/**
     * anchor for new anchor.
     */
    public final static String NEW_ANCHOR = "Create";

	/**
     * anchor for existing anchor.
     */
    public final static String EXISTING_ANCHOR = "id";

	public final static String HISTORY_ANCHOR = "revision";

	public final static String SITEID = "siteid";

	/**
	 * One shared instance is created when the class loads, and getInstance() always returns it.
	 */
	private static RulesComponent instance = new RulesComponent();

	private NeptuneSecurity security;
	private HandlerManager handlerManager;

	private RulesTab tabNormalize;
	private RulesTab tabValidate;
	private RulesTab tabLicensing;
	private RulesTab tabProcess;
	private RulesTab tabTargeting;
	private RulesTab tabPrioritization;
	private RulesTab tabMsoOverride;
	private boolean hasErrors = false;

	/**
	 * NORMALIZATION is the package used until setCurrentPackage is called.
	 */
	private Packages currentPackage = Packages.NORMALIZATION;

	private BusyIndicator busyIndicator = new BusyIndicator();

	private UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);

	private boolean schedulerLicensed;

	private Boolean isSelfUserPartner;

	private String rollbackSuccessfulMsg;

	private String saveAndApplyAllMsg;

	/**
     * Constructor creating the tab of each package and the handler manager.
     */
    public RulesComponent() {
		super();
		// One tab is created per package and kept for the component's life. getTab and the menu
		// items both hand out these same instances.
		tabNormalize = new RulesTab(Packages.NORMALIZATION);
		tabValidate = new RulesTab(Packages.VALIDATION);
		tabLicensing = new RulesTab(Packages.LICENSING);
		tabProcess = new RulesTab(Packages.PROCESSING);
		tabTargeting = new RulesTab(Packages.TARGETING);
		tabPrioritization = new RulesTab(Packages.PRIORITIZATION);
        tabMsoOverride = new RulesTab(Packages.MSOOVERRIDE);

		// With the second argument true, GWT's HandlerManager fires handlers in reverse order of
		// registration.
		handlerManager = new HandlerManager(this, true);
	}

	/**
        * Static return of RulesComponent instance.
        * @return static instance
        */
    public static RulesComponent getInstance() {
		return instance;
	}

	/** {@inheritDoc} */
	@Override
	public void init(EventListenerRegistry eventListenerRegistry,
					 EventSink eventSink,
					 ServiceLoader serviceLoader,
					 Map<String, String> info) {
		super.init(eventListenerRegistry, eventSink, serviceLoader, info);
		schedulerLicensed = getBooleanValue(SCHEDULER_LICENSE_KEY);
	}

	/**
     * Route access to screen-specific panels.
     *
     * @param panel Packages enumeration of panel to retrieve.
     * @return RulesTab interface for a specific panel.
     */
    public RulesTab getTab(Packages panel) {
		// A switch on a null enum throws NullPointerException. Because of that,
		// setCurrentPackage(null) makes getCurrentTab() throw, while default returns null for any
		// other constant.
		switch (panel) {
			case VALIDATION:
				return tabValidate;
			case NORMALIZATION:
				return tabNormalize;
			case TARGETING:
				return tabTargeting;
			case PROCESSING:
				return tabProcess;
			case PRIORITIZATION:
				return tabPrioritization;
			case LICENSING:
				return tabLicensing;
			case MSOOVERRIDE:
				return tabMsoOverride;
			default:
				return null;
		}
	}

	/**
     * Retrieve current panel.
     *
     * @return RulesTab interface of current panel.
     */
    public RulesTab getCurrentTab() {
		return getTab(currentPackage);
	}

	/**
	 * Set the currentPackage.
	 * @param pck - the new selected package
	 */
	public void setCurrentPackage(Packages pck) {
		currentPackage = pck;
	}

	/** {@inheritDoc} */
	@Override
	public List<MenuItemBase> listTabs(NeptuneSecurity security) {
		List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();

		// listTabs also records the security object that getSecurity() returns later.
		this.security = security;

		List<MenuItemBase> rulesGroup = new ArrayList<MenuItemBase>();
		String defaultName = myConstants.ruleLabel();
		String rulesLabel = MessageBundleUtil.getMenuItemLabel("ruleLabel", defaultName);
		tabs.add(new GroupMenuItem(RULE_ANCHOR, rulesLabel, rulesGroup));

		// Without RulesManagement_View, the Rules group is still returned but holds no panels.
		// Licensing additionally needs ContractManager_View, and Targeting appears only when the
		// Sites feature is available.
		if (security.isUserInRole("RulesManagement_View")) {
			rulesGroup.add(createNormalizationPanel());
			rulesGroup.add(createValidationPanel());
			if (ClientAuthorizationManager.isAuthorized("ContractManager_View")) {
				rulesGroup.add(createLicensingPanel());
			}
			rulesGroup.add(createProcessingPanel());
			if (RulesUtils.isFeatureAvailable("Sites")) {
				rulesGroup.add(createTargetingPanel());
			}
			rulesGroup.add(createPrioritizationPanel());
		    rulesGroup.add(createMsoOverridePanel());
		}
		return tabs;

	}

	/** {@inheritDoc} */
	@Override
	public List<PortletFactory> listPortlets(NeptuneSecurity security) {
		// This returns null rather than an empty list.
		return null;
	}


	/** {@inheritDoc} */
	@Override
	public HandlerManager getHandlerManager() {
		return handlerManager;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public <E extends Service> List<E> listServices(
			Class<E> clazz, NeptuneSecurity security) {
		List<E> services = new ArrayList<E>();
		// Only an exact match with IUISchedulerClient.class yields a service. The unchecked cast
		// matches E because clazz is that class.
		if (clazz.equals(IUISchedulerClient.class)) {
			services.add((E) new RulesUISchedulerClient(security));
		}

		return services;
	}

	/**
     * Get the current security.
     *
     * @return NeptuneSecurity
     */
    public NeptuneSecurity getSecurity() {
		return security;
	}

	/**
	 * Get the Constants.
	 *
	 * @return I18nRulesConstants
	 */
	public I18nRulesConstants getConstants() {
		return myConstants;
	}

	/**
     * Boolean for cache loaded.
     *
     * @return boolean
     */
    public boolean isReady(){
		return AssetTreeObject.isInitialized();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasErrors() {
		return hasErrors;
	}

	private WidgetMenuItem createNormalizationPanel() {
		String defaultName = myConstants.normalizationLabel();
		String label = MessageBundleUtil.getMenuItemLabel("normalizationLabel", defaultName);
		return new WidgetMenuItem(Packages.NORMALIZATION.toString(),
				label, tabNormalize, tabNormalize.getAnchorChangeListener());
	}

	private WidgetMenuItem createValidationPanel() {
		String defaultName = myConstants.validationLabel();
		String label = MessageBundleUtil.getMenuItemLabel("validationLabel", defaultName);
		return new WidgetMenuItem(Packages.VALIDATION.toString(),
				label, tabValidate, tabValidate.getAnchorChangeListener());
	}

	private WidgetMenuItem createLicensingPanel() {
		String defaultName = myConstants.liceningAssignment();
		String label = MessageBundleUtil.getMenuItemLabel("liceningAssignment", defaultName);
		return new WidgetMenuItem(Packages.LICENSING.toString(),
				label, tabLicensing, tabLicensing.getAnchorChangeListener());
	}

	private WidgetMenuItem createProcessingPanel() {
		String defaultName = myConstants.contentProcessingLabel();
		String label = MessageBundleUtil.getMenuItemLabel("ContentProcessingLabel", defaultName);
		return new WidgetMenuItem(Packages.PROCESSING.toString(),
				label, tabProcess, tabProcess.getAnchorChangeListener());
	}

	private WidgetMenuItem createMsoOverridePanel() {
	    String defaultName = myConstants.msoOverrideLabel();
        String label = MessageBundleUtil.getMenuItemLabel("msoOverrideLabel", defaultName);
        return new WidgetMenuItem(Packages.MSOOVERRIDE.toString(),
                label, tabMsoOverride, tabMsoOverride.getAnchorChangeListener());
    }

	private WidgetMenuItem createTargetingPanel() {
		String defaultName = myConstants.targetingLabel();
		String label = MessageBundleUtil.getMenuItemLabel("targetingLabel", defaultName);
		return new WidgetMenuItem(Packages.TARGETING.toString(),
				label, tabTargeting, tabTargeting
				.getAnchorChangeListener());
	}

	private WidgetMenuItem createPrioritizationPanel() {
		String defaultName = myConstants.prioritizationLabel();
		String label = MessageBundleUtil.getMenuItemLabel("prioritizationLabel", defaultName);
        return new WidgetMenuItem(Packages.PRIORITIZATION.toString(),
				label, tabPrioritization,
				tabPrioritization.getAnchorChangeListener());
	}

	/**
  	 * Load the cache and/or populate screen objects.
  	 * @param anchor available package anchor
  	 */
  	public void loadCache(final String anchor) {
  		busyIndicator.center();
  		AssetTreeObject.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				setInErrorState();
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				checkCacheLoaded(anchor);
			}
  		});
  	}

  	/**
  	 * Check that all caches are loaded or not.
  	 * @param anchor
  	 */
  	public void checkCacheLoaded(final String anchor) {
  		// If the cache is not ready yet, nothing happens here. The busy indicator centered by
  		// loadCache stays shown and the tab is not populated.
  		if (isReady()) {
			busyIndicator.hide();
			getCurrentTab().populateTab(anchor);
  		}
  	}

  	/**
  	 * Nothing in this class resets hasErrors, so once it is true, hasErrors() keeps reporting
  	 * true.
  	 */
  	private void setInErrorState() {
  		busyIndicator.hide();
  		hasErrors = true;
  		getCurrentTab().setPanelInError();
  	}

  	/**
	 * Set the security object.
	 * 
	 * @param security
	 *            NeptuneSecurity
	 */
	public void setSecurity(NeptuneSecurity security) {
		this.security = security;
	}

	/**
	 * Use this form of the method to change anchors manually.
	 *
	 * @param pkg
	 *            - the package to route to
	 */
	public void setRuleListingAnchor(Packages pkg) {
		// A null package goes back one history entry instead of pushing a listing token.
		if (pkg != null) {
			History.newItem(RULE_ANCHOR + "." + getPackageAnchor(pkg));
		} else {
			History.back();
		}
	}

	/**
	 * Use this form of the method to change anchors manually.
	 *
	 * @param pkg
	 *            - the package to route to
         */
    public void setNewRuleAnchor(Packages pkg) {
		setNewRuleAnchor(pkg, true);
	}
    /**
	 * Use this form of the method to change anchors manually.
	 *
	 * @param pkg
	 *            - the package to route to
	 * @param bool
	 * 				 - boolean, true to trigger excution of History VC
	 */
	public void setNewRuleAnchor(Packages pkg, Boolean bool) {
		// bool is History.newItem's issueEvent flag. When it is false, the URL token changes
		// without firing a ValueChangeEvent. Passing a null Boolean fails on unboxing.
		History.newItem(RULE_ANCHOR + "." + getPackageAnchor(pkg) + "."
				+ NEW_ANCHOR, bool);
	}

	/**
     * Set the History Anchor, passes in a site for user association.
     *
     * @param pkg Packages
     * @param siteId
     *            - Integer, indicating the Site ID of a specific site.
     */
    public void setNewRuleAnchor(Packages pkg, int siteId) {
		// Worked token for siteId 42: "Rules.<package>.Create?siteid=42".
		History.newItem(RULE_ANCHOR + "." + getPackageAnchor(pkg) + "."
				+ NEW_ANCHOR + "?" + SITEID + "=" + siteId);
	}

	/**
	 * Set the History Anchor for a Specific Rule Set.
	 *
	 * @param ruleSetId Integer, id of a single rule set
	 */
	public void setViewExistingAnchor(final int ruleSetId) {
		// The package type is unknown until the server answers, so the token is built in the
		// callback. Errors are shown on the current tab, not on the rule set's own tab.
		busyIndicator.center();
		rulesService.getPackageType(ruleSetId,
				new NeptuneAsyncCallback<Packages>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				// A RuleSetDoesntExist failure shows invalidRuleSetId. Every other failure shows
				// errLoadingRuleSet.
				if (caught instanceof RuleSetDoesntExist) {
					getCurrentTab().setPanelInError(myConstants.invalidRuleSetId());
				} else {
					getCurrentTab().setPanelInError(myConstants.errLoadingRuleSet());
				}
			}

			@Override
			public void onNeptuneSuccess(final Packages result) {
				busyIndicator.hide();
				String historyToken = RULE_ANCHOR + "."
						+ getPackageAnchor(result) + "?" + EXISTING_ANCHOR
						+ "=" + ruleSetId;
				History.newItem(historyToken);
			}
		});
	}

	/**
	 * Set the History Anchor for a Specific Rule Set.
	 *
	 * @param packageType type of the package to update
	 * @param ruleSetId Integer, id of a single rule set
	 */
	public void setViewExistingAnchor(Packages packageType, int ruleSetId) {
		String historyToken = RULE_ANCHOR + "."
				+ getPackageAnchor(packageType) + "?"
				+ EXISTING_ANCHOR + "=" + ruleSetId;
		History.newItem(historyToken);
	}

	/**
	 * Set the History Anchor for Viewing the History of a Rule Set.
	 *
	 * @param packageType the type of the Existing Anchor
	 * @param ruleSetId Integer, id of a single rule set
	 * @param revision Integer, rule set revision
         */
    public void setViewHistoryAnchor(Packages packageType, int ruleSetId, int revision) {
		// Worked token for rule set 7, revision 3: "Rules.<package>?id=7&revision=3".
		String historyToken = RULE_ANCHOR + "." + getPackageAnchor(packageType) + "?"
				+ EXISTING_ANCHOR + "=" + ruleSetId + "&"
				+ HISTORY_ANCHOR + "=" + revision;
		History.newItem(historyToken);
	}

	/**
	 * A null packageType throws NullPointerException here. Any constant not listed yields "",
	 * which produces a bare "Rules." token.
	 */
	private String getPackageAnchor(Packages packageType) {
		if(packageType.equals(Packages.NORMALIZATION)) {
			return Packages.NORMALIZATION.toString();
		} else if (packageType.equals(Packages.VALIDATION)) {
			return Packages.VALIDATION.toString();
		} else if (packageType.equals(Packages.PROCESSING)) {
			return Packages.PROCESSING.toString();
		} else if (packageType.equals(Packages.TARGETING)) {
			return Packages.TARGETING.toString();
		} else if (packageType.equals(Packages.PRIORITIZATION)) {
			return Packages.PRIORITIZATION.toString();
		} else if (packageType.equals(Packages.LICENSING)) {
			return Packages.LICENSING.toString();
        } else if (packageType.equals(Packages.MSOOVERRIDE)) {
            return Packages.MSOOVERRIDE.toString();
        }

		return "";
	}

	/**
	 * Back Button to listing rule set.
	 *
	 *@param packageType the type of the Existing Anchor
	 */
	public void setViewListingAnchor(Packages packageType) {
		String historyToken = RULE_ANCHOR + "." + getPackageAnchor(packageType);
		History.newItem(historyToken);
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return "RULES";
	}

	/** {@inheritDoc} */
	@Override
	public String getDisplayName() {
		return myConstants.componentDisplayName();
	}

	/**
	 * Return the Boolean State of the Scheduler.
	 *
	 * @return Boolean True if Scheduler is Licensed
	 */
	public boolean isSchedulerLicensed() {
		return schedulerLicensed;
	}

	private boolean getBooleanValue(String property) {
		// Boolean.parseBoolean returns false for a missing key (null) and for anything other than
		// "true" in any case. The scheduler therefore counts as licensed only when the value says
		// so.
		return Boolean.parseBoolean(info.get(property));
	}

	/**
	 * true if the user check is performed, false otherwise.
	 * @return Boolean isSelfUserPartner value can be checked
	 */
	public Boolean isUserChecked() {
		// isSelfUserPartner stays null until a check succeeds or a caller sets it, so a failed
		// check leaves this false.
		return (isSelfUserPartner != null);
	}

	/**
	 * true if the user is associated with the self partner.
	 * @return Boolean true if the user is associated with the self partner, false otherwise
	 */
    public boolean getIsSelfUserPartner() {
		// Unboxing throws NullPointerException while isSelfUserPartner is still null. Call
		// isUserChecked() first.
		return isSelfUserPartner;
	}

	/**
     * set the isSelfUserPartner.
     *
     * @param isSelfUserPartner
     */
	public void setIsSelfUserPartner(Boolean isSelfUserPartner) {
		this.isSelfUserPartner = isSelfUserPartner;
	}

	/**
	 * check to see if the user is associated with the Self Partner.
	 * @param anchor String
	 * @param ruleTab Rules Tab
	 */
	public void checkUserAssociatedWithSelfPartner(final String anchor, final IRulesTab ruleTab) {
		busyIndicator.center();
		rulesService.isCurrentUserAssociatedSelfPartner(new NeptuneAsyncCallback<Boolean>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				// On failure isSelfUserPartner is left as it was and the tab is not refreshed.
				setInErrorState();
				busyIndicator.hide();
			}

			@Override
			public void onNeptuneSuccess(Boolean result) {
				// The result is stored before refreshTab, so the refreshed tab can read it.
				setIsSelfUserPartner(result);
				busyIndicator.hide();
				ruleTab.refreshTab(anchor);
			}
		});
	}

	/**
	 * it is a message which is set on the rules tab and displayed as the info label.
	 * @return the rollbackSuccessfulMsg
	 */
	public String getRollbackSuccessfulMsg() {
		return rollbackSuccessfulMsg;
	}

	/**
	 * it is a message which is set on the rules tab and displayed as the info label.
	 * @param rollbackSuccessfulMsg the rollbackSuccessfulMsg to set
	 */
	public void setRollbackSuccessfulMsg(String rollbackSuccessfulMsg) {
		this.rollbackSuccessfulMsg = rollbackSuccessfulMsg;
	}

	/**
	 * clear the rollbackSuccessfulMsg.
	 */
	public void clearRollbackSuccessfulMsg() {
		// This clears to "", while the initial value before any set is null.
		this.rollbackSuccessfulMsg = "";
	}

	/**
	 * The message to show on the listing after a rule set was saved and applied to all titles.
	 */
	public String getSaveAndApplyAllMsg() {
		return saveAndApplyAllMsg;
	}

	public void clearSaveAndApplyAllMsg() {
		this.saveAndApplyAllMsg = "";
	}
}
