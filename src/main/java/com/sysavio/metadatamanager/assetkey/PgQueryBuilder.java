/*
 * Builds the SQL text that IdDAO runs against the identifier table, whose keys column holds JSON.
 * Most methods configure a SelectBuilder, InsertBuilder or DeleteBuilder and return it unbuilt, so
 * the caller calls build and binds the parameters. getJsonPath turns a slash-separated TTV path
 * into a Postgres JSON operator chain. The duplicate search groups by those chains, and the
 * index-creation call embeds them as quoted text.
 */
package com.sysavio.metadatamanager.assetkey;

import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.sql.AbstractSQLBuilder;
import com.sysavio.metadatamanager.sql.DeleteBuilder;
import com.sysavio.metadatamanager.sql.InsertBuilder;
import com.sysavio.metadatamanager.sql.SelectBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PgQueryBuilder {

	private PgQueryBuilder () {}
	
	public static AbstractSQLBuilder getAssetUniquenessQuery(SearchCriteria criteria) {
		SelectBuilder selectBuilder = new SelectBuilder();
		// IdDAO.checkKeys only tests whether any row exists, so a constant column is enough.
		selectBuilder.column("1");
		selectBuilder.from(IdDAO.assetKeyTable);
		selectBuilder.where(criteria);
		return selectBuilder;
	}

	public static AbstractSQLBuilder getDocumentIdQuery(SearchCriteria criteria) {
		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column(IdDAO.documentIdColumn);
		selectBuilder.from(IdDAO.assetKeyTable);
		selectBuilder.where(criteria);
		return selectBuilder;
	}

	public static AbstractSQLBuilder getFullDocumentQuery(SearchCriteria criteria) {
		final String keysAlias = "k", mdmAlias = "mdm";

		SelectBuilder subQuery = new SelectBuilder();
		subQuery.column(keysAlias + "." + IdDAO.documentIdColumn);
		subQuery.from(IdDAO.assetKeyTable + " " + keysAlias);
		// The subquery is inlined below through toString, so its criteria placeholders become part
		// of the outer statement and are bound by the caller.
		subQuery.where(criteria);

		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column("XMLSERIALIZE(content " + mdmAlias
				+ ".document as text) \r\n");
		selectBuilder.from("mdm_metadata " + mdmAlias + "\r\n");
		selectBuilder.where(mdmAlias + ".document_id in ("
				+ subQuery.toString() + ")");
		return selectBuilder;
	}

	public static AbstractSQLBuilder getInsertAssetKeyQuery() {
		InsertBuilder insertBuilder = new InsertBuilder();
		insertBuilder.table(IdDAO.assetKeyTable);
		// This column order fixes the parameter indexes used by IdDAO.saveKeys: 1 document_id, 2
		// asset_id, 3 keys.
		insertBuilder.column(IdDAO.documentIdColumn);
		insertBuilder.column(IdDAO.assetIdColumn);
		insertBuilder.column(IdDAO.keysJsonColumn);
		return insertBuilder;
	}

	public static AbstractSQLBuilder getDeleteAssetKeyByDocumentIdQuery() {
		DeleteBuilder deleteBuilder = new DeleteBuilder();
		deleteBuilder.from(IdDAO.assetKeyTable);
		// The single placeholder is bound to the root asset id by IdDAO.deleteKeys.
		deleteBuilder.where(new StringBuilder(IdDAO.documentIdColumn).append(" = ?").toString());
		return deleteBuilder;
	}
	
	public static AbstractSQLBuilder getDeleteAssetKeyByAssetIdQuery() {
		DeleteBuilder deleteBuilder = new DeleteBuilder();
		deleteBuilder.from(IdDAO.assetKeyTable);
		deleteBuilder.where(new StringBuilder(IdDAO.assetIdColumn).append(" = ?").toString());
		return deleteBuilder;
	}

	public static AbstractSQLBuilder getDuplicateAssetIdQuery(Collection<String> ttvPaths){
		SelectBuilder selectBuilder = new SelectBuilder();
		// Each result row carries the array of asset ids sharing the same grouped values and
		// appears only when the group holds more than one row.
		selectBuilder.column("array_agg(asset_id)");
		selectBuilder.column("count(*)");
		selectBuilder.from(IdDAO.assetKeyTable);
		selectBuilder.having("count(*) > 1");
		for(String xpath:ttvPaths){
			// e.g. /TS_AK/elementA/@TYPEA is converted to:
			// keys->'TS_AK'->'elementA'->>'@TYPEA'
			String jsonPath = getJsonPath(xpath);
			selectBuilder.groupBy(jsonPath);
			// Groups whose extracted value is an empty string are excluded; a missing key yields
			// NULL, which also fails this comparison.
			selectBuilder.having(new StringBuilder(new StringBuilder(jsonPath).append(" != ''").toString()).toString());
		}
		return selectBuilder;
	}
	
	/**
	 * With isForSql, the quotes added by quoteLiteral are doubled again so the literal survives
	 * inside an outer SQL string, e.g. TS_AK becomes 'TS_AK', or ''TS_AK'' for SQL.
	 */
	private static String encodeField(String value, boolean isForSql) {
		String literal = quoteLiteral(value);
		return isForSql ? literal.replace("'", "''") : literal;
	}

	/**
	 * Wraps the value in single quotes and doubles any quote inside it, e.g. O'B becomes 'O''B'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Convert a TTV path to the corresponding JSON path.
	 */
	public static String getJsonPath(String xpath) {
		return getJsonPath(xpath, false);
	}

	/**
	 * Convert a TTV path to the corresponding JSON path. When isForSql is set,
	 * the field names are quoted for embedding inside an SQL string literal.
	 */
	public static String getJsonPath(String xpath, boolean isForSql) {
		// The leading slash yields an empty first token, so toks.length - 3 is the position of the
		// next-to-last segment. ->> after it returns the last field as text, while -> before it
		// keeps JSON. For /Fields/AssetName, toks has 3 entries and 'Fields' sits at i = 0, giving
		// keys->'Fields'->>'AssetName'.
		StringBuilder sb = new StringBuilder();
		String[] toks = xpath.split("/");
		int i = 0;
		sb.append(IdDAO.keysJsonColumn);
		sb.append("->");
		for (String tok : toks) {
			// Blank tokens are skipped and do not advance i.
			if (!tok.trim().isEmpty()) {
				sb.append(encodeField(tok, isForSql));
				if (i < toks.length - 3) {
					sb.append("->");
				} else if (i == toks.length - 3) {
					sb.append("->>");
				}
				i++;
			}
		}
		return sb.toString();
	}
	
	/**
	 * The two tables are joined through the where conditions; the single placeholder is the asset
	 * id.
	 */
	public static AbstractSQLBuilder getTitleIdFromAssetIdQuery() {
		SelectBuilder selectBuilder = new SelectBuilder();
		selectBuilder.column("t.id_");
		selectBuilder.from("pmm_title t");
		selectBuilder.from("mdm_asset_identifier f");
		selectBuilder.where("t.mdmdocid = f.document_id");
		selectBuilder.where("f.asset_id = ?");
		return selectBuilder;
	}
	
	/**
	 * Passes the index name plus one string literal listing each path's expression in parentheses.
	 * For example, path /A/B gives SELECT FUNC_CREATE_MDM_AI_IDX ( 'name',
	 * '(keys->''A''->>''B'')'); quoting with isForSql keeps the inner quotes intact within that
	 * literal.
	 */
	public static String getCreateUniqueIndexOnIdentifiersQuery(String indexName, Collection<String> ttvPaths){
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT FUNC_CREATE_MDM_AI_IDX ( ");
		sb.append(quoteLiteral(indexName)+", '");
		List<String> jsonList = new ArrayList<String>();
		for(String ttvPath : ttvPaths) {
			String jsonString = "(" + getJsonPath(ttvPath, true) + ")";
			jsonList.add(jsonString);
		}
		sb.append(StringUtils.join(jsonList, ","));
		sb.append("');");
		return sb.toString();
	}

	/**
	 * Developer main: prints sample JSON paths and the asset uniqueness SQL for sample criteria
	 * (TTV paths as criteria keys, as SelectBuilder.where reads them).
	 */
	public static void main(String[] args) {
		System.out.println(getJsonPath("/Fields/ProviderInfo/Identifier/Id"));
		System.out.println(getJsonPath("/Fields/Identifier/Id"));
		System.out.println(getJsonPath("/Fields/AssetName"));

		SearchCriteria c = new SearchCriteria();
		c.put("/Fields/AssetName", "Batman");
		c.put("/Fields/ProviderInfo/Identifier/Id", "PROVIDER.EXAMPLE");
		c.put("/Fields/Identifier/Id", "CMP33333333333333");
		// Prints the statement through the builder's string form, with the criteria keys turned
		// into conditions.
		System.out.println(getAssetUniquenessQuery(c));
	}
}
