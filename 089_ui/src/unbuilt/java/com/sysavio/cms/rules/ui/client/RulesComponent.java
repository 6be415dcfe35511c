/*
 * Acts as the single shared entry point for the rules screens: it builds the Rules menu group
 * holding the normalization, validation and content processing tabs, and it keeps the state those
 * tabs read back through getInstance. That state is the user's security, the loaded UI asset
 * specification, an error flag and the package of the tab being shown. A tab that finds no
 * specification calls loadSpecification, and its callback fills the current tab. Navigation works
 * by pushing history tokens of the form Rules.<package>.<suffix>.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.user.client.History;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManagerAsync;
import com.sysavio.cms.portal.ui.title.client.service.specification.UISpecificationClientManager;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.ruleServiceErrorHandling.RuleSetDoesntExist;
import com.sysavio.cms.rules.ui.client.validation.ValidationTestPanel;
import com.sysavio.neptune.widgettoolkit.client.application.PortletFactory;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.application.SingletonWidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.component.ComponentBase;
import com.sysavio.neptune.widgettoolkit.client.menu.GroupMenuItem;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules Component exposes the normalization, validation and content processing rule tabs.
 */
public class RulesComponent extends ComponentBase {
    private RulesConstants myConstants = GWT.create(RulesConstants.class);
	


	// The anchor fragments used to build the history tokens of the rules views
	public static final String ruleAnchor = "Rules";
	/**
	 * Suffix of the token for a new rule, e.g. Rules.<package>.Create; RulesTab compares it
	 * ignoring case.
	 */
	public static final String newAnchor = "Create";
	/**
	 * Start of the suffix that carries a rule set id, e.g. Id=42; RulesTab matches it ignoring
	 * case and parses the number after the '='.
	 */
	public static final String existingAnchor = "Id=";
	
    /**
     * Created eagerly; RulesTab always reaches the shared state through this instance, so state
     * set on any other instance is not seen by the tabs.
     */
    private static RulesComponent instance = new RulesComponent();
    private NeptuneSecurity security;
	private HandlerManager handlerManager;
	private RulesTab tabNormalize;
	private RulesTab tabValidate;
	private RulesTab tabProcess;
	private UIAssetSpecification spec;
	/**
	 * Set only on a failed specification load and never reset here, so every later populateTab
	 * shows the error at once.
	 */
	private boolean hasErrors;
	/**
	 * Tells the specification callbacks which tab to fill; RulesTab.populateTab sets it before
	 * asking for a load.
	 */
	private Packages currentPackage = Packages.NORMALIZATION;
	/**
	 * Guards against overlapping loads: a call made while one is pending returns at once, and the
	 * anchor it was given is dropped.
	 */
	private boolean loadingSpec = false;
	private BusyIndicator busyIndicator = new BusyIndicator();
	private final UiRulesServiceAsync rulesService;
	

    public RulesComponent() {
                
        rulesService = GWT.create(UiRulesService.class);
        hasErrors = false;
		tabNormalize = new RulesTab(Packages.NORMALIZATION);
		tabValidate = new RulesTab(Packages.VALIDATION);
		tabProcess = new RulesTab(Packages.PROCESSING);
		// The second argument makes handlers fire in reverse order of registration.
		handlerManager=new HandlerManager(this,true);
    }
      
    

    public static RulesComponent getInstance(){
        return instance;
    }
    
    
    /**
     * Returns null for any other package, such as TARGETING, so currentPackage must be one of the
     * three tab packages when the callbacks use it.
     */
    public RulesTab getTab(Packages panel){
    	switch(panel){
	    	case NORMALIZATION:
	    		return tabNormalize;
	    	case VALIDATION:
	    		return tabValidate;
	    	case PROCESSING:
	    		return tabProcess;
	    	default:
	    		return null;
    	}
    }
    
    public void setCurrentPackage(Packages pkg){
    	currentPackage = pkg;
    }

    /**
     * Stores the security for the role checks the tabs make later. Without the view role the list
     * is empty and no rules menu appears. Each item is keyed by its package's toString and gets
     * its tab's anchor listener.
     */
    public List<MenuItemBase> listTabs(NeptuneSecurity security) {
        List<MenuItemBase> tabs = new ArrayList<MenuItemBase>();
		this.security=security;
        if (security.isUserInRole("RulesManagement_View")){
			List<MenuItemBase> rulesGroup = new ArrayList<MenuItemBase>();
			rulesGroup.add(createNormalisationPanel());
			rulesGroup.add(createValidationPanel());
			rulesGroup.add(createProcessingPanel());
			tabs.add(new GroupMenuItem(ruleAnchor, myConstants.ruleLabel(), rulesGroup));
		}
		
        return tabs;
    }


    public List<PortletFactory> listPortlets(NeptuneSecurity security) {
        return null;
    }

	/**
	 * @return the HandlerManager of the control
	 */    
	public HandlerManager getHandlerManager(){
		return this.handlerManager;
	}    

    /**
     * Offers no services: returns a new empty list on each call.
     */
    public <E extends Service> List<E> listServices(Class<E> clazz, NeptuneSecurity security) {
        return new ArrayList<E>();
    }

    public NeptuneSecurity getSecurity(){
	return this.security;
    }
    
	public RulesConstants getConstants(){
		return this.myConstants;
	}
	
	/**
	 * True once a specification has been loaded or set; stays false after a failed load.
	 */
	public boolean isReady(){
		return spec != null;
	}
	
	public boolean hasErrors(){
		return hasErrors;
	}
	
	public UIAssetSpecification getSpecification(){
		return spec;
	}
	
	private WidgetMenuItem createNormalisationPanel(){
		String label = myConstants.normalizationLabel();
		return new WidgetMenuItem(Packages.NORMALIZATION.toString(), label, tabNormalize, tabNormalize.getAnchorChangeListener());
	}
	
	private WidgetMenuItem createValidationPanel(){
		String label = myConstants.validationLabel();
		return new WidgetMenuItem(Packages.VALIDATION.toString(), label, tabValidate, tabValidate.getAnchorChangeListener());
	}
	
	private WidgetMenuItem createProcessingPanel(){
		String label = myConstants.ContentProcessingLabel();
		return new WidgetMenuItem(Packages.PROCESSING.toString(), label, tabProcess, tabProcess.getAnchorChangeListener());
	}
	
	private WidgetMenuItem createValidationTestPanel(){
		
		ValidationTestPanel v = new ValidationTestPanel();		
		return new WidgetMenuItem("Run Rule Run", new SingletonWidgetFactory(v));
	}

	/**
	 * Shows the busy indicator, fetches the default specification and then renders the current tab
	 * for the given anchor; on failure it flags the component in error instead.
	 */
	public void loadSpecification(final String anchor){
		if(loadingSpec)
			return;
		busyIndicator.center();
		loadingSpec = true;
    	IUISpecificationManagerAsync specMan=UISpecificationClientManager.getInstance();
    	specMan.getDefault(new NeptuneAsyncCallback<UIAssetSpecification>() {
			@Override
			public void onNeptuneSuccess(UIAssetSpecification result) {
				// spec must be set before populateTab runs, or the tab would see isReady false and
				// request the load again.
				spec = result;
				loadingSpec = false;
				busyIndicator.hide();
				getTab(currentPackage).populateTab(anchor);
			}			
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				hasErrors = true;
				loadingSpec = false;
				// With hasErrors set, later populateTab calls go straight to this error view.
				getTab(currentPackage).setPanelInError();
			}			
    	});
	}

	public void setSecurity(NeptuneSecurity security) {
		this.security = security;
	}

	public void setSpecification(UIAssetSpecification spec) {
		this.spec = spec;
	}
	
	public void setNewRuleAnchor(Packages pkg){		
		History.newItem(ruleAnchor+"."+getPackageAnchor(pkg)+"."+newAnchor);
	}
	
	/**
	 * Resolves which package owns the rule set, then pushes Rules.<package>.Id=<ruleSetId>;
	 * History.newItem also fires a history change event.
	 */
	public void setViewExistingAnchor(final int ruleSetId){
		
		// find the packageid for the rule
		
		busyIndicator.center();
    	rulesService.getPackageType(ruleSetId, new NeptuneAsyncCallback<Packages>() {
    		
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				// A missing rule set and any other failure get different messages, and both are
				// shown in the current tab.
				if(caught instanceof RuleSetDoesntExist)
					getTab(currentPackage).setPanelInError(myConstants.invalidRuleSetId());
				else
					getTab(currentPackage).setPanelInError(myConstants.errLoadingRuleSet());				
			}

			@Override
			public void onNeptuneSuccess(Packages result) {
				busyIndicator.hide();				
				String historyToken = ruleAnchor+"."+getPackageAnchor(result)+"."+existingAnchor+ruleSetId;
				History.newItem(historyToken);
			}
		});
		
	}
	
	/**
	 * Skips the server lookup when the package is already known, e.g. Rules.<package>.Id=7 for
	 * rule set 7.
	 */
	public void setViewExistingAnchor(Packages pkg, int ruleSetId){
		String historyToken = ruleAnchor+"."+getPackageAnchor(pkg)+"."+existingAnchor+ruleSetId;
		History.newItem(historyToken);
	}
	
	/**
	 * pkg must not be null, since equals is called on it. A package outside these four yields an
	 * empty segment and a token such as Rules..Create.
	 */
	private String getPackageAnchor(Packages pkg){
		if(pkg.equals(Packages.NORMALIZATION))
			return Packages.NORMALIZATION.toString();
		if(pkg.equals(Packages.VALIDATION))
			return Packages.VALIDATION.toString();
		if(pkg.equals(Packages.PROCESSING))
			return Packages.PROCESSING.toString();
		if(pkg.equals(Packages.TARGETING))
			return Packages.TARGETING.toString();
		
		return "";
	}

	/**
	 * The listing token has no suffix: Rules.<package>.
	 */
	public void setViewListingAnchor(Packages pkg) {
		History.newItem(ruleAnchor+"."+getPackageAnchor(pkg));
	}
}
