/*
 * Local EJB that lists the known asset list types and looks up a type's exporter, validator or
 * delete validator by its type name.
 */
package com.sysavio.cms.contentmgmt.titlelist.service;

import com.sysavio.cms.contentmgmt.titlelist.model.AssetListType;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IAssetListTypeManager {

	public List<AssetListType> getTypes();
	public IAssetListExporter getExporterByTypeName(String nameType);
	public IAssetListValidator getValidatorByTypeName(String nameType);
	public IAssetListDeleteValidator getDeleteValidatorByTypeName(String nameType);
}
