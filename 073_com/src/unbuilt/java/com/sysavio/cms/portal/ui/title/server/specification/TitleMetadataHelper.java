/*
 * Fetches a title's metadata as one field per column of a named table configuration, in column
 * order. Each column is matched against the descendant fields of the title's asset, and the ID
 * variant first resolves the title through an injected title manager.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.List;

public class TitleMetadataHelper implements ITitleMetadataHelper {

	/**
	 * Resolved once for each helper instance when it is constructed.
	 */
	private IAssetSpecificationManager specManager = (IAssetSpecificationManager)InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	
	@Override
	public List<Field> getMetadataByTitle(Title title, String tableName){
		// A null title is rejected here, so getMetadata can read its asset without a check.
		if(title == null)
			throw new RuntimeException("Title does not exist.");

		return getMetadata(title, getTable(tableName));
	}

	@Override
	public List<Field> getMetadataByTitleID(long titleId, String tableName) {
		// Looked up on every call, unlike specManager.
		ITitleManager titleManager = (ITitleManager)InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		Title title = titleManager.get(titleId);
		return getMetadataByTitle(title, tableName);
	}
	
	private Table getTable(String tableName)
	{
		return specManager.getTableConfiguration(tableName);
	}
	
	private List<Field> getMetadata(Title title, Table table){
		
		ArrayList<Field> fields = new ArrayList<Field>();
		
		List<Column> columns = table.getColumns();
		for (int i = 0; i < columns.size(); i++) {
			Column col = columns.get(i);
			Field metadataField = getMetadataField(title.getAsset(), col);
			if(metadataField != null)
			{
				fields.add(metadataField);
			}
			else
			{
				// An unmatched column still yields a field, named by the column parameter and
				// given an empty value.
				fields.add(new Field(col.getParameter(), ""));
			}
		}
		
		return fields;
	}
	
	private Field getMetadataField(Asset asset, Column col){
		for(Field f : asset.getAllDescendantAssetFields())
		{
			// A field matches only on both its XPath and its parent asset path, ignoring case, and
			// the first match wins.
			if(f.getTtvXPath().equalsIgnoreCase(col.getParameter()) && f.getParentAsset().getPath().equalsIgnoreCase(col.getTitleSection()))
				return f;
		}
		
		return null;
	}
}
