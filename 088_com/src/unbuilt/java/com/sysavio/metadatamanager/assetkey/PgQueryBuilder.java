/*
 * Builds PostgreSQL statement text for the asset key table by string concatenation: an existence
 * check, a document id lookup, a fetch of whole XML documents through a document id subquery, and
 * an insert. The three queries share one where clause built from a criteria map whose keys are
 * column expressions and whose values are quoted after doubling single quotes. getJsonPath turns a
 * slash path into the JSON operator chain that such a key uses.
 */
package com.sysavio.metadatamanager.assetkey;

import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PgQueryBuilder {
 
    public PgQueryBuilder() {
    }

    /**
     * Selects the constant 1 for each matching row, so a non-empty result means a row with these
     * values already exists.
     */
    public String sqlForAssetUniquenessQuery(SearchCriteria criteria){
        StringBuilder query = new StringBuilder();
        query.append("select 1 from ");
        query.append(IdDAO.assetKeyTable);
        query.append(" where ");
        query.append(buildWhereCondition(criteria));
        return query.toString();
    }
    
    public String sqlForDocumentIdQuery(SearchCriteria criteria){
        StringBuilder query = new StringBuilder();
        query.append("select ");
        query.append(IdDAO.documentIdColumn);
        query.append(" from ");
        query.append(IdDAO.assetKeyTable);
        query.append(" where ");
        query.append(buildWhereCondition(criteria));
        return query.toString();
    }
    
    /**
     * Serializes the XML document of each mdm_metadata row whose document_id is among the
     * key-table rows matching the criteria; the where clause sits inside the parenthesized
     * subquery.
     */
    public String sqlForFullDocumentQuery(SearchCriteria criteria){
    	String keysAlias = "k";
    	String mdmAlias = "mdm";
        StringBuilder query = new StringBuilder();
        query.append("select XMLSERIALIZE(content "+ mdmAlias + ".document as text) \r\n");
        query.append("from mdm_metadata "+ mdmAlias +"\r\n");
        query.append(" where ");
        query.append(mdmAlias + ".document_id in ");
        query.append("(");
		query.append("select ");
		query.append(keysAlias +"."+ IdDAO.documentIdColumn);
		query.append(" from ");
		query.append(IdDAO.assetKeyTable +" "+ keysAlias);
		query.append(" where ");
        query.append(buildWhereCondition(criteria));
        query.append(")");
        return query.toString();
    }
    
    /**
     * Joins entries as key='value' with " and " in the entry set's iteration order; entries a to x
     * and b to O'Neil give a='x' and b='O''Neil'. Keys are written verbatim, and a null value
     * becomes the text null inside the quotes.
     */
    private String buildWhereCondition(SearchCriteria criteria) {
        Iterator<Map.Entry<String, String>> iter = criteria.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        while(iter.hasNext()) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(" and ");
            }

            Map.Entry<String, String> entry = iter.next();
            sb.append(entry.getKey());
            sb.append("=");
            sb.append("'");
            sb.append(escapeValue(entry.getValue()));
            sb.append("'");
        }
        return sb.toString();
    }
    
	private static String encodeField(String value){
		return "'" + escapeValue(value) +"'";
	}

	// doubles single quotes so a value cannot terminate its SQL string literal
	private static String escapeValue(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds an insert statement for the asset key table.
	 * @param colValuePairs column names mapped to their values
	 * @return the insert statement
	 */
	public String getInsertSql(Map<String,String> colValuePairs){
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ");
		sql.append(IdDAO.assetKeyTable);
		// Both loops walk the key set of the same unchanged map, so the n-th column lines up with
		// the n-th value.
		Set<String> names = colValuePairs.keySet();
		StringBuilder cols = new StringBuilder();
		cols.append("(");
		int i = 0;
		for(String name : names){
			cols.append(name);
			// A comma follows every name but the last: with 3 names, the test passes for i of 0
			// and 1 and fails for 2.
			if(i++ < names.size()-1){
				cols.append(",");
			}
		}
		cols.append(")");
		StringBuilder vals = new StringBuilder();
		vals.append("(");
		i = 0;
		for(String name : names){
			vals.append("'"+ escapeValue(colValuePairs.get(name)) +"'");
			if(i++ < names.size()-1){
				vals.append(",");
			}
		}
		vals.append(")");
		sql.append(" "+ cols.toString());
		sql.append(" "+ vals.toString());
		return sql.toString();
	}
	
	/**
	 * Expects a leading slash, so split yields an empty first token and toks.length-3 is the index
	 * of the second-to-last segment, after which ->> fetches the last one as text.
	 * /Fields/ProviderInfo/Identifier/Id has five tokens and threshold 2, giving
	 * ->'Fields'->'ProviderInfo'->'Identifier'->>'Id' after the JSON column; /Fields/AssetName
	 * gives threshold 0 and ->'Fields'->>'AssetName'.
	 */
	public static String getJsonPath(String xpath){
		StringBuilder sb = new StringBuilder();
		String[] toks = xpath.split("/");
		int i = 0;
		//stick this in as the start of the postgres json path query
		sb.append(IdDAO.keysJsonColumn);
		sb.append("->");
		//for each segment of the validated xpath add it
		for(String tok : toks){
			
			if(!tok.trim().isEmpty()){
				sb.append(encodeField(tok));
				if(i<(toks.length-3)){
					sb.append("->");
				}else if(i==(toks.length-3)){
					//before the last segment use the text operator
					sb.append("->>");
				}
				i++;
			}
		}
		return sb.toString();
	}
    
	public static void main(String[] args) {
		
		PgQueryBuilder test = new PgQueryBuilder();
		
		System.out.println(getJsonPath("/Fields/ProviderInfo/Identifier/Id"));
		
		System.out.println(getJsonPath("/Fields/Identifier/Id"));
		
        System.out.println(getJsonPath("/Fields/AssetName"));
        
        
        SearchCriteria c = new SearchCriteria();
        c.put("keys->'Fields'->>'AssetName'", "Batman");
        c.put("keys->'Fields'->'ProviderInfo'->'Identifier'->>'Id'", "PROVIDER.EXAMPLE");
        c.put("keys->'Fields'->'Identifier'->>'Id'", "CMP33333333333333");
        
        System.out.println(test.sqlForAssetUniquenessQuery(c));
        
	}
}
