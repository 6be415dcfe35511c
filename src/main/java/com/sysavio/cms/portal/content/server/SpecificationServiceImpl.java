/*
 * An RPC service that fetches a named table configuration from the asset specification manager and
 * converts it for the portal. prepareUiTable turns each column into a UiColumn. Columns with a
 * TitleSection attribute become asset fields, and their data type comes from the mapping reader,
 * looked up on the column path with its bracketed conditions removed. All other columns become
 * title fields named by their method name.
 */
package com.sysavio.cms.portal.content.server;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

public class SpecificationServiceImpl implements SpecificationService, NeptuneRemoteService {
	private IAssetSpecificationManager specManager;

	public SpecificationServiceImpl() {
		// The manager is looked up once for each service instance, under this injection name.
		this.specManager = InjectionUtil.injectInstance(
				"cms/AssetSpecificationManager/local",
				IAssetSpecificationManager.class);
	}

	public String getRelativePath() {
		return "service/content/specService";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	@Override
	public UiTable getTable(String tableName) {
		Table table = this.specManager.getTableConfiguration(tableName);
		return prepareUiTable(table);
	}

	/**
	 * Transforms neptune table object to PMM portal's table object.
	 * 
	 * @param table
	 *            neptune table.
	 * @return portal table.
	 */
	private UiTable prepareUiTable(Table table) {
		UiTable uiTable = new UiTable();
		uiTable.setDefaultSortColumnName(table.getDefaultSortingColumn());
		uiTable.setDefaultSortingOrder(table.getDefaultSortingOrder());
		DataTypeMappingReader reader = DataTypeMappingReader.getInstance();
		for (Column col : table.getColumns()) {
			UiColumn uiCol = new UiColumn();
			uiCol.setDisplayName(col.getColumnName());
			// A column is sortable whenever a sorting column name is present, even an empty one.
			boolean sortable = col.getSortingColumnName() != null;
			uiCol.setSortable(sortable);
			uiCol.setSelectedByDefault(col.isSelectedByDefault());
			uiCol.setIsMultiValued(col.isMultiValued());
			if (col.getColumnAttribute("TitleSection") != null) {
				uiCol.setSectionName(col.getColumnAttribute("TitleSection"));
				uiCol.setName(col.getParameter());
				uiCol.setFieldType(UIFieldType.ASSET);
				// A column is root metadata only when its sorting property is non-empty.
				uiCol.setRootMetadata(false);
				if (col.getSortingProperty() != null
						&& col.getSortingProperty().length() > 0) {
					uiCol.setRootMetadata(true);
				}

				// Strip bracketed conditions from the path, except those
				// following a CustomField node
				StringBuilder sb = new StringBuilder();
				StringBuilder currentNode = new StringBuilder();
				boolean inCondition = false;
				// Worked example: "A[x]/CustomField[n]/B" becomes "A/CustomField[n]/B". The first
				// condition is dropped. The '[' after CustomField is not treated as a condition,
				// so the bracketed text is copied as it is. A '/' inside a condition does not
				// start a new node.
				for (char c : uiCol.getName().toCharArray()) {
					if (c == '/' && !inCondition) {
						currentNode = new StringBuilder();
						sb.append(c);
					} else if (c == '['
							&& !currentNode.toString().equals("CustomField")) {
						inCondition = true;
					} else if (c == ']' && inCondition) {
						inCondition = false;
					} else if (!inCondition) {
						currentNode.append(c);
						sb.append(c);
					}
				}
				String field = sb.toString();

				// get and set data type for asset field display
				String dataType = reader.determineDataType(field);
				// If the reader returns a type name not matched below, the column's data type is
				// null.
				uiCol.setDataType(getColumnDataType(dataType));
			} else {
				uiCol.setName(col.getMethodName());
				UiColumn.DataType dataType = UiColumn.DataType.STRING;
				// The match is exact and case-sensitive, so only "id" becomes INTEGER.
				if (uiCol.getName().equals("id")) {
					dataType = UiColumn.DataType.INTEGER;
				}
				uiCol.setDataType(dataType);
				uiCol.setFieldType(UIFieldType.PMM_TITLE);
			}
			uiTable.addColumn(uiCol);
		}
		return uiTable;
	}

	/**
	 * Get column data type based on datatype String value.
	 * 
	 * @param dataTypeValue
	 *            String value of data type for column.
	 * @return DataType data type of column.
	 */
	private UiColumn.DataType getColumnDataType(String dataTypeValue) {
		// Stays null for any unrecognised value, including a null one.
		UiColumn.DataType dataType = null;
		if ("boolean".equals(dataTypeValue)) {
			dataType = UiColumn.DataType.BOOLEAN;
		} else if ("date".equals(dataTypeValue)) {
			dataType = UiColumn.DataType.DATE;
		} else if ("float".equals(dataTypeValue)) {
			dataType = UiColumn.DataType.FLOAT;
		} else if ("integer".equals(dataTypeValue)) {
			dataType = UiColumn.DataType.INTEGER;
		} else if ("string".equals(dataTypeValue)) {
			dataType = UiColumn.DataType.STRING;
		} else if ("time".equals(dataTypeValue)) {
			dataType = UiColumn.DataType.TIME;
		}
		return dataType;
	}
}
