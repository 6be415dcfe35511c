/*
 * Declares how a Specification is turned into a UIAssetSpecification for full display, or into a
 * UIAssetSpecificationListItem for use in lists.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

public interface IUIAssetSpecificationBuilder {
    
    public UIAssetSpecification build(Specification specification);
    
    public UIAssetSpecificationListItem buildListItem(Specification specification);

}
