/*
 * Collects the JSON paths that have a database index on the asset key table. As a Hibernate Work,
 * execute receives a JDBC connection and stores the result, which getIndexedFields returns; before
 * execute runs, that set is empty. queryForIndexedFields reads index metadata, skips the document
 * id and asset id columns, and turns each remaining index expression into a slash path.
 */
package com.sysavio.metadatamanager.assetkey;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;

public class PgFieldIndexInfo implements Work {
	
    private Set<String> xpaths = new HashSet<String>();
    
    public static String TABLE_INDEX_NAME  = "INDEX_NAME";
    public static String TABLE_COLUMN_NAME = "COLUMN_NAME";
   
    private static final Logger logger = Logger.getLogger(PgFieldIndexInfo.class);

    public void execute(Connection con) throws SQLException {
        xpaths = queryForIndexedFields(con);
    }
    
    public static Set<String> queryForIndexedFields(Connection con) throws SQLException{
    	Set<String> indexedXpaths = new HashSet<String>();
    	
        DatabaseMetaData dbmd = con.getMetaData();
        // unique=false asks for all indexes rather than only unique ones, and approximate=false
        // asks for accurate metadata; the result set is closed after the loop.
        ResultSet indexList = dbmd.getIndexInfo(null, null, IdDAO.assetKeyTable, false, false);
        while (indexList.next()) {			
            String indexAlias = indexList.getString(TABLE_INDEX_NAME);
            String indexFieldName =    indexList.getString(TABLE_COLUMN_NAME);
            
            logger.info("Current Field indexes:--------------- ");            
            //don't add indexes for documentId and assetId to the JSON indexs
            if(!indexFieldName.equalsIgnoreCase(IdDAO.documentIdColumn) && !indexFieldName.equalsIgnoreCase(IdDAO.assetIdColumn)){
            	logger.info(indexAlias + " = " + indexFieldName);
            	String xpath = getXpathFromIndexFieldName(indexFieldName);
            	// An expression with no quoted name converts to an empty string and is left out.
            	if (xpath != null && !xpath.isEmpty()){
            		indexedXpaths.add(xpath);
            	}
            }
            logger.info("----------------------------");
        }
        indexList.close();
        return indexedXpaths;
    }
    
   
    public Set<String> getIndexedFields(){
    	return xpaths;
    }
    
    /**  "(((keys -> 'Fields:PublishWindow:PublishBegin') :: text))" **/
    public static String getXpathFromIndexFieldName(String indexFieldName){
    	// Splitting the example above on ")" leaves "(((keys ->
    	// 'Fields:PublishWindow:PublishBegin'" and " :: text"; only the first contains a quote,
    	// giving /Fields:PublishWindow:PublishBegin. Only the first quoted name in each piece is
    	// kept.
    	String[] toks = indexFieldName.split("\\)");
    	StringBuilder sb = new StringBuilder();
    	for(String tok : toks){
    		String[] quoteParts = tok.split("'");
    		// only segments containing a quoted name contribute to the xpath
    		if(quoteParts.length > 1){
    			sb.append("/");
    			sb.append(quoteParts[1]);
    		}
    	}
        return sb.toString();
    }
    
}
