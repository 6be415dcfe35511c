package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.cms.portal.ui.title.client.service.specification.IUISpecificationManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * UISpecificationManager implements the IUISpecificationManager RPC interface.
 *
 */
public class UISpecificationManager implements IUISpecificationManager, NeptuneRemoteService {

  private IAssetSpecificationManager specificationManager;

  /**
   * Constructor.
   */
  public UISpecificationManager() {
    this.specificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
  }

  /**
   * Returns a list of UI asset specification list items.
   *
   * @return a list of <code>UIAssetSpecificationListItem</code> objects.
   * @see com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem
   */
  @Override
  public List<UIAssetSpecificationListItem> getAll() {

    // get specifications
    Collection<Specification> specifications = this.specificationManager.getAllSpecifications();
    // Never returns null: a null specification collection yields an empty list.
    List<UIAssetSpecificationListItem> all = new ArrayList<UIAssetSpecificationListItem>();

    // build list items if there are any specifications
    if (specifications != null) {
      // build the list items
      IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
      for (Specification specification : specifications) {
        UIAssetSpecificationListItem listItem = builder.buildListItem(specification);
        all.add(listItem);
      }

      // sort the list
      Collections.sort(all, new Comparator<UIAssetSpecificationListItem>() {
        @Override
        public int compare(UIAssetSpecificationListItem o1, UIAssetSpecificationListItem o2) {
          Collator collator = Collator.getInstance();
          return collator.compare(o1.getDisplayName(), o2.getDisplayName());
        }
      });
    }

    return all;
  }

  /**
   * Returns a list of UI asset specification list items which have a FromTTV translator.
   *
   * @return a list of <code>UIAssetSpecificationListItem</code> objects.
   * @see com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem
   */
  @Override
  public List<UIAssetSpecificationListItem> getPreviewSpecs() throws NeptuneException {

    // get specifications
    Collection<Specification> specs = this.specificationManager.getSpecsWithFromTTVTranslator();
    // Builds and sorts the same way as getAll, but only over specifications that have a FromTTV
    // translator. A null collection also yields an empty list.
    List<UIAssetSpecificationListItem> previewSpecs = new ArrayList<UIAssetSpecificationListItem>();

    // build list items if there are any specifications
    if (specs != null) {
      // build the list items
      IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
      for (Specification spec : specs) {
        UIAssetSpecificationListItem listItem = builder.buildListItem(spec);
        previewSpecs.add(listItem);
      }

      // sort the list
      Comparator<UIAssetSpecificationListItem> comp = new Comparator<UIAssetSpecificationListItem>() {
        @Override
        public int compare(UIAssetSpecificationListItem o1, UIAssetSpecificationListItem o2) {
          Collator collator = Collator.getInstance();
          return collator.compare(o1.getDisplayName(), o2.getDisplayName());
        }
      };
      Collections.sort(previewSpecs, comp);
    }
    return previewSpecs;
  }

  /**
   * Returns the default UI asset specification list item.
   *
   * @return a <code>UIAssetSpecificationListItem</code> object.
   * @see com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem
   */
  @Override
  public UIAssetSpecificationListItem getDefaultListItem() {
    // TODO: implement logic for default list item
    return null;
  }

  /*
   * Neptune Remote Service Implementation
   */

  public String getRelativePath() {
    // Relative path this remote service is exposed at; its last segment is the RPC interface name.
    return "service/title/specification/IUISpecificationManager";
  }

  public Class<?> getServiceImplementation() {
    return this.getClass();
  }

  /**
   * Gets the UI spec based on type
   * 
   * @param type the spec type
   * @return a <code>UIAssetSpecification</code> object.
   */
  @Override
  public UIAssetSpecification getUIAssetSpecification(String type) {
    UISpecification specification = null;
    
    // Only PACKAGE, compared ignoring case, selects the package specification. Every other string,
    // including unknown ones, maps to SERIES. A null type throws NullPointerException here.
    if (type.equalsIgnoreCase(UISpecification.Type.PACKAGE.toString())) {
      specification = this.specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
    } else {
      specification = this.specificationManager.getUISpecification(UISpecification.Type.SERIES);
    }
    
    IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
    // Returns null when getUISpecification finds no specification of the chosen type.
    return ((specification != null) ? builder.build(specification) : null);
  }

  /**
   * Gets the DEFAULT UI Specification.
   *
   * @return a <code>UIAssetSpecification</code> object.
   */
  @Override
  public UIAssetSpecification getUISpecification() {
    // The package specification serves as the default.
    UISpecification defaultSpecification = this.specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
    IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
    return ((defaultSpecification != null) ? builder.build(defaultSpecification) : null);
  }

  /**
   * Gets the asset definitions of both the package and the series UI specifications.
   *
   * @return a collection of <code>UIAssetDefinition</code> objects.
   */
  @Override
  public Collection<UIAssetDefinition> getAllUISpecifications() 
  {
	  UISpecification packageSpecification = this.specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
	  UISpecification seriesSpecification = this.specificationManager.getUISpecification(UISpecification.Type.SERIES);
	  IUIAssetSpecificationBuilder builder = new UIAssetSpecificationBuilder();
	  // Package asset definitions come first, followed by those of the series specification.
	  List<UIAssetDefinition> result = new ArrayList<UIAssetDefinition>();
	  if (packageSpecification != null) {
		  result.addAll(builder.build(packageSpecification).getAssetDefinitions());
	  }
	  if (seriesSpecification != null) {
		  result.addAll(builder.build(seriesSpecification).getAssetDefinitions());
	  }
	  return result;
  }

}
