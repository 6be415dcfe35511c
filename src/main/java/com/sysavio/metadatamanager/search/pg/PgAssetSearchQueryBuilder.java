/*
 * Builds PostgreSQL queries over the xml document column. One is an existence query that joins
 * general conditions, an optional originals-only check and the caller's condition with AND; the
 * other reads the text values of one path in one document. Each condition is built in text order
 * as its values go into the shared parameter list, so markers and parameters line up.
 * buildCondition walks the expression tree recursively.
 */
package com.sysavio.metadatamanager.search.pg;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.SearchQuery;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The PostgreSQL store: tables mdm_metadata / mdm_metadata_revision with columns document_id and
 * document (xml). Field paths and values are bound as parameters.
 */
public class PgAssetSearchQueryBuilder extends AssetSearchQueryBuilder {

	private static final String MDM_ALIAS = "mdm";

	public PgAssetSearchQueryBuilder(SearchSchemaHelper schemaHelper) {
		super(schemaHelper);
	}

	private ConditionBuilderFactory getFactory() {
		// The inherited factory is used when set; otherwise a new one is created on every call.
		return conditionBuilderFactory != null ? conditionBuilderFactory : new ConditionBuilderFactory();
	}

	@Override
	public SearchQuery buildExistenceQuery(ExpNode condition, boolean onlyOriginals,
			ExpNode generalConditions) {
		List<Object> parameters = new ArrayList<Object>();
		List<String> conditions = new ArrayList<String>();
		// A node that is not an ExpValue is treated as an ExpList, and an empty list adds no
		// condition.
		if (generalConditions != null && (generalConditions instanceof ExpValue
				|| !((ExpList) generalConditions).isEmpty())) {
			conditions.add(buildCondition(generalConditions, parameters));
		}
		if (onlyOriginals) {
			// Restricts the match to documents with no originalDocumentId in the ECMFSpec section.
			Predicate original = new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET,
					LogicalOperator.ISNULL, false);
			conditions.add(getFactory().getCondition(original, parameters, false));
		}
		if (condition != null && (condition instanceof ExpValue || !((ExpList) condition).isEmpty())) {
			conditions.add(buildCondition(condition, parameters));
		}

		// With no conditions the query has no WHERE clause and matches any row of mdm_metadata.
		StringBuilder query = new StringBuilder("SELECT 1 FROM mdm_metadata ").append(MDM_ALIAS);
		for (int i = 0; i < conditions.size(); i++) {
			// For example, three conditions give "WHERE c1 AND c2 AND c3".
			query.append(i == 0 ? " WHERE " : " AND ").append(conditions.get(i));
		}
		return new SearchQuery(query.toString(), parameters);
	}

	private String buildCondition(ExpNode node, List<Object> parameters) {
		if (node instanceof ExpValue) {
			return getFactory().getCondition(((ExpValue) node).getPredicate(), parameters, false);
		}
		ExpList list = (ExpList) node;
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < list.getNodes().size(); i++) {
			if (i > 0) {
				// For example, children A and B under OR give "(A OR B)".
				sb.append(" ").append(list.getSqlOperator()).append(" ");
			}
			sb.append(buildCondition(list.getNodes().get(i), parameters));
		}
		return sb.append(")").toString();
	}

	@Override
	public SearchQuery buildGetFieldValuesQuery(String path, Long documentId, String tableName) {
		List<Object> parameters = new ArrayList<Object>();
		String lastStep = path.substring(path.lastIndexOf('/') + 1);
		// For example, "/a/@id" is kept as it is, while "/a/title" becomes "/a/title/text()". The
		// path is added before the document id to match the marker order.
		parameters.add((lastStep.startsWith("@") || lastStep.endsWith("()")) ? path : path + "/text()");
		parameters.add(documentId);
		// unnest returns one row per matched node.
		String query = "SELECT CAST(unnest(xpath(?, " + MDM_ALIAS + ".document)) AS text) FROM " + tableName
				+ " " + MDM_ALIAS + " WHERE " + MDM_ALIAS + ".document_id = ?";
		return new SearchQuery(query, parameters);
	}
}
