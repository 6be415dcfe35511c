/*
 * Overwrites a stored metadata document in PostgreSQL. When isNewRevision is set, it can first
 * copy the current row into the revision table. getInsertSelectSql returns null when no revision
 * copy is wanted. getUpdateSql targets the master or copy table chosen by isOriginal, and
 * exeUpdate binds strXml as SQLXML to the single placeholder.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.oracle.UpdateMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.w3c.dom.Document;

public class PgUpdateMetadata extends UpdateMetadata{


	public PgUpdateMetadata(long documentId, Document ecmfDoc,
			boolean isNewRevision, boolean isOriginal)
			throws MetadataException {
		super(documentId, ecmfDoc, isNewRevision, isOriginal);
	}

	/**
	 * Uses the documentId argument, whereas getUpdateSql uses the field of the same name.
	 */
	protected String getInsertSelectSql(long documentId) {
        if(!isNewRevision)   {
            return null;
        }
        StringBuilder s = new StringBuilder("INSERT into ");
        s.append(MDMTable.REVISION.getTableName());
        s.append(" (document_id, revision, document)");
        // xpath returns an array of matches, and [1] takes the first, since PostgreSQL arrays
        // start at 1. The match is cast through text to numeric(19,0), so the revision stored is
        // the one inside the document being replaced. If the attribute is absent, the revision is
        // NULL.
        s.append(" select document_id, (xpath('/ECMFSpec/@revision',document))[1]::text::numeric(19,0), document from ");
        if (isOriginal) {
            s.append(MDMTable.MASTER.getTableName());
          } else {
            s.append(MDMTable.COPY.getTableName());
          }
        s.append(" mdm");
        s.append(" WHERE mdm.document_id=");
        s.append(documentId);
        return s.toString();
    }

    protected String getUpdateSql() {
        StringBuilder s = new StringBuilder("UPDATE ");
        if (isOriginal) {
          s.append(MDMTable.MASTER.getTableName());
        } else {
          s.append(MDMTable.COPY.getTableName());
        }
        // Unquoted identifiers fold to lower case in PostgreSQL, so document_Id matches
        // document_id. For example, documentId 7 with isOriginal false gives "UPDATE <copy table>
        // SET document = ? WHERE document_Id=7".
        s.append(" SET document = ? WHERE document_Id=");
        s.append(documentId);
        return s.toString();
    }

    protected void exeUpdate(Connection con) throws SQLException{

        String updSql = getUpdateSql();
        logger.debug(updSql);
        // The statement is prepared before the try, so if createSQLXML or the update fails, the
        // finally block still closes it.
        PreparedStatement st = con.prepareStatement(updSql);

        SQLXML xmlObj = null;
        try {
            xmlObj = con.createSQLXML();
            xmlObj.setString(strXml);
            st.setSQLXML(1, xmlObj);
            st.executeUpdate();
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
