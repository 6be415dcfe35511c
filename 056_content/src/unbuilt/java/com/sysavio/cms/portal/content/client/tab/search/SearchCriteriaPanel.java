package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.Window;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.sysavio.cms.portal.ui.title.client.model.search.SearchOperator;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManagerAsync;
import com.sysavio.cms.portal.ui.title.client.service.specification.UISpecificationClientManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Panel that renders the search criteria for an asset specification
 */
public class SearchCriteriaPanel extends VerticalContainer {
  /** The criteria listing panel */
    
   CriteriaListingPanel criteriaListingPanel;
   
   UIAssetSpecification specification;
  
  /** The name of the asset specification to be displayed */
  private final String specificationName;
  
  private SimpleContainer wrapperPanel;
  
  private BusyIndicator busyIndicator = new BusyIndicator();
  
  /**
   * Creates the Asset Search Panel
   * @param   specificationName
   */
  public SearchCriteriaPanel (final String specificationName) {
    super();
    this.specificationName = specificationName;
    initialize ();
    loadSpecification ();
  }
  
  @Override
  protected void onUnload () {
    super.onUnload ();
    // Hiding it here keeps the indicator from staying on screen when the panel is detached
    // mid-load.
    busyIndicator.hide ();
  }
  
  /**
   * Initialize the widgets
   * 
   */
  private void initialize () {
    // The indicator is shown from construction until the specification request finishes, on either
    // outcome.
    busyIndicator.center ();
    wrapperPanel = new SimpleContainer ();
    wrapperPanel.setStyleName ("advanced-search-background");
    LabelWidget noData = new LabelWidget ("");
    wrapperPanel.setWidget (noData);
    add(wrapperPanel);
  }

  /**
   * Load the asset specification from the server and
   * create the predicate search for the selected asset specification
   */
  private void loadSpecification () {
    // After the first successful load the specification is cached. reset() then rebuilds the
    // listing at once, without another server call.
    if(specification != null){
      handleLoadSpecificationSuccess(specification);
      busyIndicator.hide ();
      return;
    }
    IUISpecificationManagerAsync specManagerService = UISpecificationClientManager.getInstance();

    specManagerService.get(specificationName, new NeptuneAsyncCallback<UIAssetSpecification>(){
      public void onNeptuneFailure(Throwable caught){
        busyIndicator.hide ();
        handleLoadSpecificationFailure(caught);
      }
      public void onNeptuneSuccess(UIAssetSpecification result){
        // Stored before the listing is built, so later resets reuse it.
        setSpecification (result);
        handleLoadSpecificationSuccess(result);
        busyIndicator.hide ();
      }
    });
  }

  /**
   * When the specification has been loaded successfully show the specification panel
   * @param specification
   */
  private void handleLoadSpecificationSuccess(UIAssetSpecification specification){
    // Each call creates a fresh listing panel, which drops any criteria entered before.
    criteriaListingPanel = new CriteriaListingPanel ( null,
        specification, new SearchOperator ());
    wrapperPanel.setWidget (criteriaListingPanel);
  }

  /**
   * When there was a failure, display it
   * @param caught
   */
  private void handleLoadSpecificationFailure(Throwable caught){
    Window.alert("Failed to load the specification from the server.");
  }

  
  /**
   * Get the root data list
   * 
   * @return The data list
   */
  public PredicateList getDataList () {
    // Returns null until the specification has loaded, and again after reset() until the listing
    // is rebuilt.
    return criteriaListingPanel != null ? criteriaListingPanel.getRoot () : null;
  }
  
  /**
   * Reset the panel
   */
  public void reset () {
    // Cleared first. With a cached specification, loadSpecification() rebuilds it straight away;
    // otherwise it stays null until the server answers.
    criteriaListingPanel = null;
    wrapperPanel.setWidget (new LabelWidget (""));
    busyIndicator.center ();
    loadSpecification ();
  }
  
  /**
   * Get the specification to render the specification predicates
   * @return
   */
  public UIAssetSpecification getSpecification() {
    return specification;
  }

  /**
   * @param specification the specification to set
   */
  private void setSpecification(UIAssetSpecification specification) {
    this.specification = specification;
  }
  
  /**
   * Validate the criteria
   * @return true if all the predicates in the tree are valid (or tree is empty)
   */
  public boolean validate() {
    // No listing panel means the specification is not loaded yet, so searching is refused.
    if(criteriaListingPanel == null) return false;
    //Empty criteria is valid
    if(criteriaListingPanel.getRoot().isEmpty()) return true;
    return criteriaListingPanel.validate();
  }
  
}
