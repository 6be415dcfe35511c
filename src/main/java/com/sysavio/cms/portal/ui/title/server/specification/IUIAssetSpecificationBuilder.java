package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

/**
 * Interface for builder class used to build UI Asset Specification entity/DTO objects.
 */
public interface IUIAssetSpecificationBuilder {

  /**
   * Builds a {@link UIAssetSpecification} using the given {@link UISpecification} and {@link ContentClassMetadata}.
   *
   * @param specification the source <code>Specification</code> to use for building.
   * @param metadata the ContentClassMetadata containing data used for building
   * @return a UIAssetSpecification entity/DTO object.
   */
  public abstract UIAssetSpecification build(UISpecification specification, ContentClassMetadata metadata);


  /**
   * Builds a {@link UIAssetSpecification} using the given {@link UISpecification}.
   *
   * @param specification the source <code>Specification</code> to use for building.
   * @return a UIAssetSpecification entity/DTO object.
   */
  public abstract UIAssetSpecification build(UISpecification specification);

  /**
   * Builds a {@link UIAssetSpecificationListItem} entity/DTO object.
   *
   * @param specification the source <code>Specification</code> to use for building.
   * @return a UIAssetSpecificationListItem entity/DTO object.
   */
  public UIAssetSpecificationListItem buildListItem(Specification specification);
}
