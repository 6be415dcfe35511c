/*
 * Turns the JDBC index metadata of the asset key table into a lookup of its unique key indexes,
 * grouped first by the name part after the unique-index prefix and then by index name. execute
 * fills the map, and getAllIndexFieldsMap then hands it out.
 */
package com.sysavio.metadatamanager.assetkey;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.jdbc.Work;

/**
 * Reads the unique asset-key indexes of the asset key table: specification alias (the index name
 * after idx_unique_mdm_identifier_) to index name to the xpaths of its columns.
 */
public class PgFieldAllIndexInfo implements Work {

	private final Map<String, Map<String, List<String>>> allIndexFieldsMap = new HashMap<String, Map<String, List<String>>>();

	@Override
	public void execute(Connection connection) throws SQLException {
		// unique=true asks for unique indexes only; approximate=false asks for exact metadata.
		ResultSet indexes = connection.getMetaData().getIndexInfo(null, null, IdDAO.assetKeyTable, true, false);
		try {
			while (indexes.next()) {
				String indexName = indexes.getString("INDEX_NAME");
				String column = indexes.getString("COLUMN_NAME");
				// Statistic rows of getIndexInfo carry no index name, so they are skipped here.
				if (indexName == null || column == null
						|| !indexName.startsWith(IdDAO.assetKeyTableUniqueIndexName)) {
					continue;
				}
				String spec = indexName.substring(IdDAO.assetKeyTableUniqueIndexName.length());
				Map<String, List<String>> specIndexes = allIndexFieldsMap.get(spec);
				if (specIndexes == null) {
					specIndexes = new HashMap<String, List<String>>();
					allIndexFieldsMap.put(spec, specIndexes);
				}
				List<String> xpaths = specIndexes.get(indexName);
				if (xpaths == null) {
					xpaths = new ArrayList<String>();
					specIndexes.put(indexName, xpaths);
				}
				// JDBC returns columns in index-column order, so a multi-column index keeps its
				// xpaths in that order.
				xpaths.add(IndexInfoUtil.getXpathFromIndexFieldName(column));
			}
		} finally {
			indexes.close();
		}
	}

	/**
	 * This is the live map, and every further execute call adds to it.
	 */
	public Map<String, Map<String, List<String>>> getAllIndexFieldsMap() {
		return allIndexFieldsMap;
	}
}
