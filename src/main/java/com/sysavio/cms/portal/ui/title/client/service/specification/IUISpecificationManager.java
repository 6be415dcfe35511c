package com.sysavio.cms.portal.ui.title.client.service.specification;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecificationListItem;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Collection;
import java.util.List;

/**
 * GWT resolves this path against the module base URL, so the server-side servlet mapping must use
 * the same path or every call fails. getAllUISpecifications and getUIAssetSpecification declare no
 * checked exception. A server-side failure in either reaches onFailure as a generic invocation
 * error, not as a NeptuneException.
 */
@RemoteServiceRelativePath("service/title/specification/IUISpecificationManager")
public interface IUISpecificationManager extends RemoteService {

    /**
     *
     * Gets the list of all UI Asset Specifications
     *
     * @return {@link List} of {@link UIAssetSpecificationListItem}
     * @throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
     */
    public List<UIAssetSpecificationListItem> getAll() throws NeptuneException;


    /**
     * The preview specs to be used
     * @return
     * @throws NeptuneException
     */
    public List<UIAssetSpecificationListItem> getPreviewSpecs() throws NeptuneException;

    /**
     * Gets the list item for the default specification
     *
     * @return UIAssetSpecificationListItem
     * @throws com.sysavio.neptune.widgettoolkit.client.application.NeptuneException
     */
    public UIAssetSpecificationListItem getDefaultListItem() throws NeptuneException;

    /**
     * Gets the <code>UIAssetSpecification</code> for the system default.
     * 
     * @return Default <code>UIAssetSpecification</code>.
     */
    public UIAssetSpecification getUISpecification() throws NeptuneException;

    /**
     * Gets all <code>UIAssetSpecification</code>s.
     *
     * @return Collection of all <code>UIAssetSpecifications</code>.
     */
    public Collection<UIAssetDefinition> getAllUISpecifications();

    /**
     * Gets the <code>UIAssetSpecification</code> for a given specification.
     *
     * @param name Asset Specification Name
     * @return     <code>UIAssetSpecification</code> matching the given spec name.
     */
    public UIAssetSpecification getUIAssetSpecification(String name);

}
