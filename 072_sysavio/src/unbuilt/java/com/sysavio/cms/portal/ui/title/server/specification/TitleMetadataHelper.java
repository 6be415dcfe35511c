/*
 * Builds, for one title, a list of metadata fields that follows the columns of a table
 * configuration taken from an asset specification. The by-id method loads the title through the
 * title manager proxy and passes it to the by-title method. That method rejects a null title,
 * resolves the table (using the default specification's name when spec is null) and walks the
 * columns in order. Each column is matched against the fields of the title asset's descendants.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Note: Titles are fetched through the title manager proxy.
 * 
 */
public class TitleMetadataHelper implements ITitleMetadataHelper {

	private IAssetSpecificationManager specManager;
	
	public TitleMetadataHelper() {
		super();
		
		specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	}
	
	public List<Field> getMetadataByTitle(Title title, String tableName, String spec) {
		if (title == null) {
			throw new RuntimeException("Title does not exist.");
		}
		
		return getMetadata(title, getTable(tableName, spec));
	}

	public List<Field> getMetadataByTitleID(long titleId, String tableName, String spec) {
		ITitleManager titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		Title title = titleManager.get(titleId);
		
		return getMetadataByTitle(title, tableName, spec);
	}
	
	private Table getTable(String tableName, String spec) {		
		if (spec == null) {
			spec = specManager.getDefaultSpecification().getName();
		}
		
		return specManager.getTableConfiguration(spec, tableName);
	}
	
	private List<Field> getMetadata(Title title, Table table) {		
		ArrayList<Field> fields = new ArrayList<Field>();
		
		List<Column> columns = table.getColumns();
		Column col;
		Field metadataField;
		for (int i = 0; i < columns.size(); i++) {
			col = columns.get(i);
			
			metadataField = getMetadataField(title.getAsset(), col);
			
			if (metadataField != null) {
				fields.add(metadataField);
			} else {
				// Keeps one entry per column in column order: with columns a, b, c where only b
				// has no match, the result is [field for a, empty field for b, field for c].
				fields.add(new Field(col.getParameter(), ""));  //This is for the title table.
			}
		}
		
		return fields;
	}

	private Field getMetadataField(Asset asset, Column col) {
		for(Field f : asset.getAllDescendantAssetFields()) {
			String parentType = getParentAssetType(f);
			// The first field wins whose XPath equals the column parameter and whose parent asset
			// type equals the column's title section, both ignoring case. Later matches are never
			// looked at. A field whose parent is neither a Group nor an Item gets a null type here
			// and so never matches.
			if (f.getTtvXPath().equalsIgnoreCase(col.getParameter()) && parentType != null && parentType.equalsIgnoreCase(col.getTitleSection())) {
				return f;
			}
		}
		
		return null;
	}
	
	private String getParentAssetType(Field field) {
		Asset parentAsset = new AssetUtil().unWrap(field.getParentAsset());
		
		if (parentAsset instanceof Group) {
			return ((Group)parentAsset).getType().toString();
		} else if (parentAsset instanceof Item) {
			return ((Item)parentAsset).getType().toString();
		}
		
		return null;
	}
	
}
