/*
 * Builds the PostgreSQL query that reads one stored metadata document, serialized from XML to
 * text, for a document ID. The revision number filters rows only when the table is REVISION.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.oracle.GetMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

public class PgGetMetadata extends GetMetadata {

    public PgGetMetadata(MDMTable mdmType, long documentId, int revision) {
        super(mdmType, documentId, revision);
    }

    @Override
    protected void buildSql(long documentId, int revision) {
        StringBuilder s = new StringBuilder("SELECT XMLSERIALIZE(content x.document as text ) FROM ");
        s.append(mdmType.getTableName() + " x");
        s.append(" WHERE x.document_id = ");
        s.append(documentId);
        // For example, documentId 42 and revision 3 against REVISION give "... WHERE x.document_id
        // = 42 and x.revision=3". Other tables ignore the revision.
        if (mdmType == MDMTable.REVISION) {
            s.append(" and x.revision=");
            s.append(revision);
        }
        sql = s.toString();
    }

    public PgGetMetadata(String sql) {
        super(sql);
    }

}
