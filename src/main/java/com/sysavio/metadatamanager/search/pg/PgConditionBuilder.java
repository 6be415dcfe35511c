package com.sysavio.metadatamanager.search.pg;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.List;

/**
 * Builds the PostgreSQL condition of one predicate on the xml column mdm.document. The XPath of
 * the field and every value are bound as parameters, e.g.
 * EXISTS (SELECT 1 FROM unnest(CAST(xpath(?, mdm.document) AS text[])) AS v(val) WHERE val = ?).
 */
public class PgConditionBuilder {

	private static final String DOCUMENT_COLUMN = "mdm.document";

	private final Predicate predicate;

	public PgConditionBuilder(Predicate predicate) {
		this.predicate = predicate;
	}

	/**
	 * Absolute XPath of the field: a wildcard section ("", "/" or "//") searches every node,
	 * any other section is resolved as the Oracle builder resolves it.
	 */
	protected String getXpath() {
		String section = predicate.getFieldLeftSectionType();
		String field = predicate.getFieldLeft();
		if (SearchSchemaHelper.isCustomField(field)) {
			field = CustomFieldXPathConverter.getActualXpath(field);
		}
		if (field.startsWith("/")) {
			field = field.substring(1);
		}
		if (section == null || section.isEmpty() || section.equals("/") || section.equals("//")) {
			return "//" + field;
		}
		String sectionPath = AssetSearchQueryBuilder.getEcmfComplientSectionType(section, true);
		return sectionPath.endsWith("/") ? sectionPath + field : sectionPath + "/" + field;
	}

	/** Path whose nodes convert to the field's text: attributes as they are, elements by text(). */
	private String getValueXpath() {
		String xpath = getXpath();
		String lastStep = xpath.substring(xpath.lastIndexOf('/') + 1);
		return (lastStep.startsWith("@") || lastStep.endsWith("()")) ? xpath : xpath + "/text()";
	}

	private List<String> getValues() {
		return ((PredicateRightValue) predicate).getValue();
	}

	private boolean isNumber() {
		String dataType = DataTypeMappingReader.getInstance().determineDataType(predicate.getFieldLeft());
		return "integer".equals(dataType) || "float".equals(dataType);
	}

	public String getCondition(List<Object> parameters) {
		LogicalOperator operator = predicate.getSearchComplientOperator();
		switch (operator) {
		case ISNULL:
		case ISEMPTY:
			parameters.add(getXpath() + "[. != '']");
			return "NOT xpath_exists(?, " + DOCUMENT_COLUMN + ")";
		case ISNOTNULL:
		case ISNOTEMPTY:
			parameters.add(getXpath() + "[. != '']");
			return "xpath_exists(?, " + DOCUMENT_COLUMN + ")";
		case EQUAL:
			return anyValue(compare("=", parameters), parameters, false);
		case NOTEQUAL:
			return anyValue(compare("=", parameters), parameters, true);
		case LESSTHAN:
			return anyValue(compare("<", parameters), parameters, false);
		case GREATERTHAN:
			return anyValue(compare(">", parameters), parameters, false);
		case LESSTHANEQUAL:
			return anyValue(compare("<=", parameters), parameters, false);
		case GREATERTHANEQUAL:
			return anyValue(compare(">=", parameters), parameters, false);
		case IN:
			return anyValue(in(parameters), parameters, false);
		case NOTIN:
			return anyValue(in(parameters), parameters, true);
		case CONTAINS:
			return anyValue(like("%", "%", parameters), parameters, false);
		case DOESNOTCONTAIN:
			return anyValue(like("%", "%", parameters), parameters, true);
		case STARTSWITH:
			return anyValue(like("", "%", parameters), parameters, false);
		case DOESNOTSTARTWITH:
			return anyValue(like("", "%", parameters), parameters, true);
		case ENDSWITH:
			return anyValue(like("%", "", parameters), parameters, false);
		case DOESNOTENDWITH:
			return anyValue(like("%", "", parameters), parameters, true);
		default:
			throw new RuntimeException("Encountered the unsupported operator " + operator);
		}
	}

	/**
	 * Wraps a test of one field value (val) so that it holds when any value of the field passes,
	 * or, negated, when none does. The XPath parameter goes before the test's values.
	 */
	private String anyValue(String valueTest, List<Object> parameters, boolean negate) {
		// the test's values were added first; the xpath marker comes first in the text
		parameters.add(parameters.size() - markers(valueTest), getValueXpath());
		return (negate ? "NOT " : "") + "EXISTS (SELECT 1 FROM unnest(CAST(xpath(?, " + DOCUMENT_COLUMN
				+ ") AS text[])) AS v(val) WHERE " + valueTest + ")";
	}

	private static int markers(String sql) {
		int count = 0;
		for (char c : sql.toCharArray()) {
			if (c == '?') {
				count++;
			}
		}
		return count;
	}

	private String column() {
		if (isNumber()) {
			return "CAST(val AS numeric)";
		}
		return predicate.getIgnoreCase() ? "upper(val)" : "val";
	}

	private String marker() {
		if (isNumber()) {
			return "CAST(? AS numeric)";
		}
		return predicate.getIgnoreCase() ? "upper(?)" : "?";
	}

	private String compare(String operator, List<Object> parameters) {
		parameters.add(getValues().get(0));
		return column() + " " + operator + " " + marker();
	}

	private String in(List<Object> parameters) {
		List<String> values = getValues();
		if (values.isEmpty()) {
			return "FALSE";
		}
		StringBuilder sb = new StringBuilder(column()).append(" IN (");
		for (int i = 0; i < values.size(); i++) {
			sb.append(i > 0 ? ", " : "").append(marker());
			parameters.add(values.get(i));
		}
		return sb.append(")").toString();
	}

	private String like(String prefix, String suffix, List<Object> parameters) {
		String value = getValues().get(0).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		parameters.add(prefix + value + suffix);
		return (predicate.getIgnoreCase() ? "upper(val) LIKE upper(?)" : "val LIKE ?");
	}
}
