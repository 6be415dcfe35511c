package com.sysavio.metadatamanager.search.oracle;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.metadatamanager.search.ConditionBuilder;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.SearchQuery;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.assetconditionbuilder.AssetConditionBuilder;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AssetSearchQueryBuilder {

	private static final String MDM_ALIAS = "mdm";
	public static final String DOCID_ALIAS = "docId";

	private static final String COL_ALIAS = "mdm_col";

	protected final SearchSchemaHelper schemaHelper;
	protected ConditionBuilderFactory conditionBuilderFactory;

	public AssetSearchQueryBuilder(SearchSchemaHelper schemaHelper) {
		this.schemaHelper = schemaHelper;
	}

	public void setConditionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
		this.conditionBuilderFactory = conditionBuilderFactory;
	}

	public SearchQuery buildQuery(ExpNode condition, boolean onlyOriginals,
			ExpNode generalConditions) {
		return buildQuery(condition, new ArrayList<SearchColumn>(),
				onlyOriginals, generalConditions);
	}

	public SearchQuery buildQuery(ExpNode condition, List<SearchColumn> resultColumns,
			boolean onlyOriginals, ExpNode generalConditions) {
		StringBuffer query = new StringBuffer();
		List<Object> parameters = new ArrayList<Object>();

		// start with select: Select extractvalue(ECMFSpec.OBJECT_VALUE,
		// '/@documentId') as docId
		// [, extractvalue(ECMFSpec.OBJECT_VALUE, '/Package/Languages') as col1
		// ...]\n"
		buildSelect(query, resultColumns);
		query.append("from mdm_metadata ").append(MDM_ALIAS).append("\r\n");
		query.append(buildWhere(condition, onlyOriginals, generalConditions, parameters));
		return new SearchQuery(query.toString(), parameters);
	}

	private String buildWhere(ExpNode condition, boolean onlyOriginals,
			ExpNode generalConditions, List<Object> parameters) {
		StringBuffer conditionStr = new StringBuffer();
		if (generalConditions != null && (generalConditions instanceof ExpValue
				|| !((ExpList) generalConditions).isEmpty())) {
			buildOtherConditions(generalConditions, conditionStr, parameters);
		}

		if (onlyOriginals) {
			if (conditionStr.length() > 0) {
				conditionStr.append(" AND ");
			}
			conditionStr.append(getOnlyOriginals(parameters));
		}
		// where restrictions: where xmlexists('$p/ECMFSpec/Package
		// [Sum/Title/L1Terms/@listvalues="Action"] [AssClassAsset/ClassID1
		// like "GENRE%"]' passing sys_nc_rowinfo$ AS "p")
		if (condition != null) {
			if (conditionStr.length() > 0) {
				conditionStr.append(" AND ");
			}
			buildCombinedCondition(conditionStr, condition);
		}
		if (conditionStr.length() > 0) {
			return "where " + conditionStr.toString();
		}
		return "";
	}

	public SearchQuery buildExistenceQuery(ExpNode condition, boolean onlyOriginals,
			ExpNode generalConditions) {
		StringBuffer query = new StringBuffer();
		List<Object> parameters = new ArrayList<Object>();

		// select a constant only: the query is just checked for any rows
		query.append("select 1 from mdm_metadata ").append(MDM_ALIAS)
				.append("\r\n");
		query.append(buildWhere(condition, onlyOriginals, generalConditions, parameters));

		return new SearchQuery(query.toString(), parameters);
	}

	/**
	 * Values of the field at the given path in one document of the given table, one row per
	 * value. XMLTable takes its path only as a literal; the document id is bound.
	 */
	public SearchQuery buildGetFieldValuesQuery(String path, Long documentId, String tableName) {
		List<Object> parameters = new ArrayList<Object>();
		StringBuffer query = new StringBuffer();
		query.append("select x.column_value.getStringVal() from ").append(tableName).append(" ")
				.append(MDM_ALIAS).append(", xmltable('").append(path.replace("'", "''"))
				.append("' passing ").append(MDM_ALIAS).append(".OBJECT_VALUE) x\r\n");
		query.append("where extractvalue(").append(MDM_ALIAS).append(".OBJECT_VALUE, '/ECMFSpec/@documentId') = ?");
		parameters.add(String.valueOf(documentId));
		return new SearchQuery(query.toString(), parameters);
	}

	private void buildOtherConditions(ExpNode condition, StringBuffer query, List<Object> parameters) {
		// sample: fieldname value
		// /@documentId = 1990960208874359515
		if (condition instanceof ExpValue) {
			Predicate predicate = ((ExpValue) condition).getPredicate();
			query.append(ConditionBuilder.getCondition(predicate, parameters));
		} else if (condition instanceof ExpList) {
			ExpList list = (ExpList) condition;
			List<ExpNode> nodes = list.getNodes();
			if (nodes.isEmpty()) {
				return;
			}
			String listOperator = list.getSqlOperator();

			query.append("(");
			for (int i = 0; i < nodes.size(); i++) {
				ExpNode node = nodes.get(i);
				if (i > 0) {
					query.append(" ").append(listOperator).append(" ");
				}
				buildOtherConditions(node, query, parameters);
			}
			query.append(")");
		}
	}

	public SearchQuery buildQueryForFullDoc(ExpNode condition, boolean onlyOriginals) {
		StringBuffer query = new StringBuffer();
		List<Object> parameters = new ArrayList<Object>();
		query.append(
				"select XMLSERIALIZE(content mdm.OBJECT_VALUE as clob no indent) \r\n");
		query.append("from mdm_metadata mdm\r\n");
		query.append(buildWhere(condition, onlyOriginals, null, parameters));
		return new SearchQuery(query.toString(), parameters);
	}

	private String getOnlyOriginals(List<Object> parameters) {
		LogicalOperator operator = LogicalOperator.ISNULL;
		Predicate origAssetCond = new Predicate("/@originalDocumentId",
				"ECMFSpec", FieldType.ASSET, operator, false);
		return ConditionBuilder.getCondition(origAssetCond, parameters);
	}

	private void buildSelect(StringBuffer query, List<SearchColumn> resultColumns) {
		// "Select extractvalue(ECMFSpec.OBJECT_VALUE, '/@documentId') as docId"
		// " [, extractvalue(ECMFSpec.OBJECT_VALUE, '/Package/Languages') as col1 "
		// " ...]\n"
		// or XMLCAST(XMLQuery('string-join($p/ECMFSpec/Package/CustomField[1]/Name,
		// ",")' PASSING sys_nc_rowinfo$ AS "p" RETURNING CONTENT) as
		// varchar2(2000)) as mdm_col1"

		query.append("Select ");

		boolean appendedDocId = false;
		for (int i = 0; i < resultColumns.size(); i++) {
			SearchColumn sc = resultColumns.get(i);
			if (i > 0) {
				query.append(", ");
			}
			if (sc.getFieldName().equals("@documentId")) {
				// docID is a special case
				appendedDocId = true;
				query.append(getExtractValue("ECMFSpec", "/@documentId"));
				query.append(" as ").append(DOCID_ALIAS);
			} else {
				query.append(getExtractValue(sc.getSectionType(), sc.getFieldName()));
				query.append(" as ").append(COL_ALIAS + i);
			}
		}
		if (!appendedDocId) {
			if (resultColumns.size() > 0) {
				query.append(", ");
			}
			query.append(getExtractValue("ECMFSpec", "/@documentId"));
			query.append(" as ").append(DOCID_ALIAS);
		}
		query.append("\r\n");
	}

	public static boolean assetTypeIsKindaHasCardinality1(String assetType) {
		return (assetType.equalsIgnoreCase("PACKAGE") ||
			assetType.equalsIgnoreCase("PACKAGE/TITLE") ||
			assetType.equalsIgnoreCase("TITLE"));
	}

	private void buildCombinedCondition(StringBuffer query, ExpNode condition) {
		// example where
		// Example:
		// where xmlexists('$p//Item[/Sum/@hasSubtitles="N"] [/Sum/@hasAudio="Y"] [@itemType="CONTENT"]'
		// passing sys_nc_rowinfo$ AS "p")
		// Or
		// where xmlexists('$p//ECMFSpec
		// [ OriginalFilm/@pal25="Y"] [ /Package/Sum/@hasVideo="N"]'
		// passing sys_nc_rowinfo$ AS "p")
		query.append(" xmlexists('$p");
		// add main node type:
		// wild card asset types -> //*
		// Package or Package/Title -> /ECMFSpec
		// any other asset type -> the section path of that asset type
		Set<String> assetTypes = new HashSet<String>();
		findAllAssetTypes(condition, assetTypes);
		boolean containsWildCard = false;
		boolean containsCardinalityKinda1 = false;
		boolean containsOtherAssetTyes = false;
		String other = null;
		for (String assetType : assetTypes) {
			if (assetType.isEmpty() || assetType.equals("/") || assetType.equals("//")) {
				containsWildCard = true;
				//but don't record it
			} else if (assetTypeIsKindaHasCardinality1(assetType)) {
				containsCardinalityKinda1 = true;
				//but don't record it
			} else {
				containsOtherAssetTyes = true;
				if (other == null) {
					other = assetType;
				} else if (!other.equals(assetType)) {
					//only one other is allowed
					throw new RuntimeException("Unsupported list of assets in " +
						"condition: " + assetTypes.toString());
				}
			}
		}

		// exactly one kind of asset type may be used in the condition
		if ((containsWildCard && containsCardinalityKinda1 &&
			containsOtherAssetTyes) ||   //all three kinds are set
			!(containsWildCard ^ containsCardinalityKinda1 ^
				containsOtherAssetTyes)) {  //none or two kinds are set
			throw new RuntimeException("Unsupported list of assets in " +
				"condition: " + assetTypes.toString());
		} else if (containsWildCard) {
			query.append("//*");
		} else if (containsOtherAssetTyes) {
			query.append(getEcmfComplientSectionType(other, true));
		} else {
			//we must be using Kinda 1
			query.append("/ECMFSpec");
		}

		// build other part
		query.append("[");
		buildCombinedConditionRec(query, condition);
		query.append(" ]");
		query.append("' passing sys_nc_rowinfo$ AS \"p\")");
	}

	private void findAllAssetTypes(ExpNode condition, Set<String> assetTypes) {
		if (condition instanceof ExpValue) {
			Predicate predicate = ((ExpValue) condition).getPredicate();
			assetTypes.add(predicate.getFieldLeftSectionType());
		} else if (condition instanceof ExpList) {
			ExpList list = (ExpList) condition;
			List<ExpNode> nodes = list.getNodes();
			for (int i = 0; i < nodes.size(); i++) {
				ExpNode node = nodes.get(i);
				findAllAssetTypes(node, assetTypes);
			}
		}
	}


	private void buildCombinedConditionRec(StringBuffer query, ExpNode condition) {
		// sample: fieldname value arithmeticExpression str type sectionType
		// /@documentId = 1990960208874359515
		if (condition instanceof ExpValue) {
			Predicate predicate = ((ExpValue) condition).getPredicate();
			query.append(AssetConditionBuilder.getCondition(predicate));
		} else if (condition instanceof ExpList) {
			ExpList list = (ExpList) condition;
			List<ExpNode> nodes = list.getNodes();
			String listOperator = "AND".equals(list.getOperator()) ? " and " : " or ";

			query.append("(");
			for (int i = 0; i < nodes.size(); i++) {
				ExpNode node = nodes.get(i);
				if (i > 0) {
					query.append(listOperator);
				}
				buildCombinedConditionRec(query, node);
			}
			query.append(")");
		}
	}

	public static String getMultiValueSelect(String assetType, String xpath) {
		// example
		// XMLCAST(XMLQuery('string-join($p/ECMFSpec[1]/Package/CustomField/Name, ",")' PASSING sys_nc_rowinfo$ AS "p" RETURNING CONTENT) as varchar2(2000)) as mdm_col2
		StringBuffer sb = new StringBuffer();
		sb.append("XMLCAST(XMLQuery('string-join($p");
		if (!xpath.startsWith("/")) {
			sb.append("*");
		}
		sb.append(getEcmfComplientSectionTypeWIndices(assetType, true));
		if (SearchSchemaHelper.isCustomField(xpath)) {
			sb.append(CustomFieldXPathConverter.getActualXpath(xpath));
		} else {
			sb.append(xpath);
		}
		sb.append(", \",\")' PASSING sys_nc_rowinfo$ AS \"p\" RETURNING CONTENT) as varchar2(2000))");
		return sb.toString();
	}

	private static String getCustmFieldSelect(String assetType, String xpath) {
		// xmlcast(XMLQuery('$p/ECMFSpec/Package[1]/CustomField[2]/Name' passing
		// mdm.OBJECT_VALUE RETURNING CONTENT) AS VARCHAR2(2000))
		// xmlcast(XMLQuery('$p/ECMFSpec/Package[1]/CustomField[2]/StartDate'
		// passing mdm.OBJECT_VALUE RETURNING CONTENT) AS TIMESTAMP)

		StringBuffer sb = new StringBuffer();
		String dataType = DataTypeMappingReader.getInstance()
				.determineDataType(xpath);
		sb.append("xmlcast(XMLQuery('");
		// the indexed variant makes sure custom fields always have the index
		sb.append(getEcmfComplientSectionTypeWIndices(assetType, true));
		String custXpath = CustomFieldXPathConverter.getActualXpath(xpath);
		// insert [1] before the last slash
		int lastSlash = custXpath.lastIndexOf("/");
		custXpath = custXpath.substring(0, lastSlash) + "[1]"
				+ custXpath.substring(lastSlash);
		sb.append(custXpath);
		sb.append("' PASSING mdm.OBJECT_VALUE RETURNING CONTENT) AS ");
		if (dataType.equals("date")) {
			sb.append("TIMESTAMP)");
		} else {
			sb.append("VARCHAR2(2000))");
		}
		return sb.toString();
	}

	private static String getFieldSelectWithCond(String assetType, String xpath) {
		// example: ECMFSPec/Item/File[@role='MAIN']/@path or
		// ECMFSPec/Item/File[@role='K3']/@path

		StringBuffer sb = new StringBuffer();
		StringBuffer currentNode = new StringBuffer();
		StringBuffer currentCondition = new StringBuffer();
		List<String> conditions = new ArrayList<String>();

		boolean inCondition = false;
		for (char c : xpath.toCharArray()) {
			if (c == '/' && !inCondition) {
				// add previous node
				currentNode = new StringBuffer();
				conditions.add(currentCondition.toString());
				currentCondition = new StringBuffer();
				sb.append(c);
				continue;
			}
			// the index of a CustomField node is kept
			if (c == '[' && !(currentNode.toString().equals("CustomField"))) {
				inCondition = true;
				currentCondition.append(c);
				continue;
			}
			if (c == ']' && inCondition) {
				inCondition = false;
				currentCondition.append(c);
				continue;
			}
			// keep condition characters apart, keep others in the path
			if (!inCondition) {
				currentNode.append(c);
				sb.append(c);
			} else {
				currentCondition.append(c);
			}
		}

		String field = sb.toString();
		if (SearchSchemaHelper.isCustomField(field)) {
			// custom fields have a different path format:
			// ECMFSPec/Item[1]/Content/CustomField[2]/ShortAttributes/StringI2
			field = CustomFieldXPathConverter.getActualXpath(field);
		}
		inCondition = false;
		StringBuffer result = new StringBuffer();
		Iterator<String> condIterator = conditions.iterator();
		result.append("xmlcast(XMLQuery('");
		String ecfmPath = getEcmfComplientSectionTypeWIndices(assetType, true)
				.replace("File[1]", "File");
		result.append(ecfmPath);
		// continue with the rest of the field (without the path of the section
		// type)

		for (char c : field.toCharArray()) {
			if (c == '/') {
				result.append(condIterator.next());
				result.append(c);
				continue;
			} else {
				if (!inCondition) {
					currentNode.append(c);
					result.append(c);
				}
			}
		}
		result.append("' PASSING mdm.OBJECT_VALUE RETURNING CONTENT) AS VARCHAR2(2000))");
		return result.toString();
	}

	public static String getExtractValue(String assetType, String xpath) {
		// ex: "extractvalue(sys_nc_rowinfo$, '/ECMFSpec/Package/TransAssets')
		// "Series/TmpDocuments/CustomField
		// /ECMFSpec/Package/Content/CustomField[1]/Value"
		if (SearchSchemaHelper.isCustomField(xpath)) {
			return getCustmFieldSelect(assetType, xpath);

		} else if (xpath.contains("[")) {
			return getFieldSelectWithCond(assetType, xpath);
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("extractvalue(sys_nc_rowinfo$, '");
			sb.append(getDisplayXpath(assetType, xpath));
			sb.append("')");
			return sb.toString();
		}
	}

	/** Gets the full xpath of a field of the given asset type. */
	// Sample input name /Package/Languages, return name
	// /ECMFSpec/Package/Languages
	public static String getDisplayXpath(String assetType, String xpath) {
		String result = null;
		if (assetType.endsWith("ECMFSpec")) {
			// do an easy short cut to save some cycles
			result = assetType + xpath;
			if (!result.startsWith("/")) {
				result = "/" + result;
			}
		} else {
			SearchSchemaHelper ssh = new SearchSchemaHelper();
			result = ssh.prepareSelectXpath(assetType, xpath);
		}
		return result;
	}

	public static String getEcmfComplientSectionTypeWIndices(String assetType,
			boolean includeEcmf) {
		return getEcmfComplientSectionType(assetType, includeEcmf, true);
	}
	public static String getEcmfComplientSectionType(String assetType,
			boolean includeEcmf) {
		return getEcmfComplientSectionType(assetType, includeEcmf, false);
	}

	private static String getEcmfComplientSectionType(String assetType,
			boolean includeEcmf,  boolean includeIndex) {
			// boolean param to determind if numbers should be included in the
			// path
			// needed for some things like custom fields that are only working
			// having indices
		StringBuffer sb = new StringBuffer();
		if (assetType.isEmpty() || assetType.equals("//")) {
			return "/";
		}
		if (assetType.startsWith("/")) {
			// prob not valid asset type, but whatever
			return assetType;
		}
		if (assetType.startsWith("ECMFSpec")) {
			// prob not valid asset type, but whatever
			return "/" + assetType;
		}
		if (includeEcmf) {
			sb.append("/ECMFSpec/");
		}
		if (!(assetType.toUpperCase().startsWith("PACKAGE") ||
				assetType.toUpperCase().startsWith("SERIES"))) {
			sb.append("Package/");
		}
		SearchSchemaHelper ssh = new SearchSchemaHelper();
		sb.append(ssh.getCorrectedAssetPath(assetType, includeIndex));

		return sb.toString();
	}

	public static String encodeString(String input) {
		char[] characters = input.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (char c : characters) {
			if (c == '_' || c == '-') {
				sb.append("\\");
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
