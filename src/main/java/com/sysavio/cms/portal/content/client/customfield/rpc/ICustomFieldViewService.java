package com.sysavio.cms.portal.content.client.customfield.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomField;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAsset;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAssetTree;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldGroup;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * RELATIVE_PATH is resolved against the module base. The server servlet mapping must use the same
 * string.
 */
@RemoteServiceRelativePath(ICustomFieldViewService.RELATIVE_PATH)
public interface ICustomFieldViewService extends RemoteService
{
	public static final String	RELATIVE_PATH	=	"service/content/customField/ICustomFieldViewService";

	/**
	 * To populate the Custom Field administration tree
	 * 
	 * @return Virtual Root node for the package custom field administration tree
	 */
	public UICustomFieldAsset getPkgRootUIAsset() throws NeptuneException;


	/**
	 * 
	 * To populate the Custom Field administration tree
	 * 
	 * @return Virtual Root node for the series custom field administration tree.
	 */
	public UICustomFieldAsset getSeriesRootUIAsset() throws NeptuneException;

	/**
	 * To populate the Custom Field administration tree
	 * 
	 * @return UICustomFieldAssetTree object containing Virtual Root node for the package custom field administration
	 *         tree and Virtual Root node for the series custom field administration tree.
	 */
	
	public UICustomFieldAssetTree getUIAssetTree() throws NeptuneException;
	
	/**
	 * Server-side failures reach the client as NeptuneException through the callback's onFailure.
	 */
	public void saveGroups(List<UICustomFieldGroup> grpList) throws NeptuneException ;
	
	/**
	 * The server decides validity; the client gets only true or false back.
	 */
	public boolean isValidField(String path, String displayName, String dataType, String fieldName) throws NeptuneException;
	
	/**
	 * These two delete calls declare no checked exception, unlike the other methods here.
	 */
	public void deleteCustomField(UICustomField uiCf); 
	
	public void deleteCustomFieldGroup(UICustomFieldGroup uiCfg);

}
