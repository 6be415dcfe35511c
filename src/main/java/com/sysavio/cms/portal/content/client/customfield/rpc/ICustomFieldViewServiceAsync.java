package com.sysavio.cms.portal.content.client.customfield.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomField;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAsset;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldAssetTree;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldGroup;

import java.util.List;

/**
 * Each method mirrors ICustomFieldViewService with the callback added last. The sync return type
 * becomes the callback type, with void as Void and boolean as Boolean.
 */
public interface ICustomFieldViewServiceAsync
{

	/**
	 * To populate the Custom Field administration tree; the callback receives the virtual root node for the
	 * package custom field administration tree
	 */
	public void getPkgRootUIAsset(	AsyncCallback<UICustomFieldAsset> ac	);

	/**
	 * To populate the Custom Field administration tree; the callback receives the virtual root node for the
	 * series custom field administration tree.
	 */
	public void getSeriesRootUIAsset(	AsyncCallback<UICustomFieldAsset> ac	);

	/**
	 * To populate the Custom Field administration tree; the callback receives an UICustomFieldAssetTree object
	 * containing the virtual root nodes for the package and series custom field administration trees.
	 */
	public void getUIAssetTree(	AsyncCallback<UICustomFieldAssetTree> ac	);
	
	/**
	 * With a Void callback, onSuccess receives null once the groups are saved.
	 */
	public void saveGroups(List<UICustomFieldGroup> grpList, AsyncCallback<Void> ac) ;
	
	/**
	 * The parameter order must match isValidField on the sync interface exactly.
	 */
	public void isValidField(String path, String displayName, String dataType, String fieldName, AsyncCallback<Boolean> ac);

	public void deleteCustomField(UICustomField uiCf, AsyncCallback<Void> ac);
	
	public void deleteCustomFieldGroup(UICustomFieldGroup uiCfg, AsyncCallback<Void> ac);
	
}
