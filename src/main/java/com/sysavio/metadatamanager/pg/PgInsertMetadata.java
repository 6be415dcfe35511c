/*
 * Inserts a whole metadata document into PostgreSQL. getSql picks the master or copy table from
 * isOriginal. execute binds the document ID read from the root element and the inherited XML text
 * strXml, passed as an SQLXML value.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.oracle.InsertMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.w3c.dom.Document;

public class PgInsertMetadata extends InsertMetadata{
    public PgInsertMetadata(boolean isOriginal, Document ecmfDoc) throws MetadataException {
        super(isOriginal, ecmfDoc);
    }

    /**
     * For example, isOriginal true yields "INSERT into <master table>(document_id, document)
     * VALUES (?,?)". Both values are bound as parameters, not concatenated.
     */
    protected String getSql() {
        StringBuilder s = new StringBuilder("INSERT into ");
        if (isOriginal) {
          s.append(MDMTable.MASTER.getTableName());
        } else {
          s.append(MDMTable.COPY.getTableName());
        }

        s.append("(document_id, document) VALUES (?,?)");
        return s.toString();
      }


    public void execute(java.sql.Connection con) throws SQLException {

        PreparedStatement st = null;

        SQLXML xmlObj = null;
        try {
            String sql = getSql();

            logger.debug(sql);

            st = con.prepareStatement(sql);

            String docId = ecmfDoc.getDocumentElement().getAttribute("documentId");
            // If the root element lacks a numeric documentId attribute, parseLong throws
            // NumberFormatException before anything is executed.
            st.setLong(1, Long.parseLong(docId));

            xmlObj = con.createSQLXML();
            xmlObj.setString(strXml);
            st.setSQLXML(2, xmlObj);

            st.execute();
        } finally {
        	// SQLXML objects must be freed explicitly.
        	if (xmlObj != null) {
        		xmlObj.free();
        	}
        	if (st != null) {
        		st.close();
        	}
        }

    }
}
