package com.sysavio.metadatamanager.sql;

import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.assetkey.PgQueryBuilder;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SELECT columns FROM tables [WHERE c1 AND c2 ...] [GROUP BY ...] [HAVING h1 AND h2 ...].
 */
public class SelectBuilder extends AbstractSQLBuilder {

	private final List<String> columns = new ArrayList<String>();
	private final List<String> tables = new ArrayList<String>();
	private final List<String> conditions = new ArrayList<String>();
	private final List<String> groupBys = new ArrayList<String>();
	private final List<String> havings = new ArrayList<String>();

	public SelectBuilder column(String column) {
		columns.add(column);
		return this;
	}

	public SelectBuilder from(String table) {
		tables.add(table);
		return this;
	}

	public SelectBuilder where(String condition) {
		conditions.add(condition);
		return this;
	}

	/**
	 * Adds one condition per criteria entry on the JSON asset keys: the key's value equals a ?
	 * parameter (taken from SearchCriteria.getValueList in the same order), or IS NULL for a null
	 * value.
	 */
	public SelectBuilder where(SearchCriteria criteria) {
		for (Map.Entry<String, String> entry : criteria.entrySet()) {
			if (AssetSearchKey.ASSET_ID.toString().equals(entry.getKey())) {
				// The asset id (TTVId's "id") is the key row's own asset_id column
				conditions.add(IdDAO.assetIdColumn + (entry.getValue() == null ? " IS NULL" : " = CAST(? AS BIGINT)"));
				continue;
			}
			String jsonPath = PgQueryBuilder.getJsonPath(entry.getKey());
			conditions.add(jsonPath + (entry.getValue() == null ? " IS NULL" : " = ?"));
		}
		return this;
	}

	public SelectBuilder groupBy(String expression) {
		groupBys.add(expression);
		return this;
	}

	public SelectBuilder having(String condition) {
		havings.add(condition);
		return this;
	}

	@Override
	public String build() {
		StringBuilder sb = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(columns.get(i));
		}
		join(sb, "FROM", tables, ", ");
		join(sb, "WHERE", conditions, " AND ");
		join(sb, "GROUP BY", groupBys, ", ");
		join(sb, "HAVING", havings, " AND ");
		return sb.toString();
	}
}
