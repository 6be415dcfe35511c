/*
 * Copies a document row into the revision table, then removes it from its table. Both steps run as
 * two prepared statements, one after the other, on the caller's connection. The SQL text comes
 * from the two overridden builders, and execute binds the document id to every marker.
 */
package com.sysavio.metadatamanager.pg;

import com.sysavio.metadatamanager.oracle.DeleteMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * PostgreSQL form of DeleteMetadata: keeps the document as a last revision in the revision table,
 * then deletes it from the master (original) or copy table.
 */
public class PgDeleteMetadata extends DeleteMetadata {

	private static final Logger logger = Logger.getLogger(PgDeleteMetadata.class);

	public PgDeleteMetadata(boolean isOriginal, long documentId) {
		super(isOriginal, documentId);
	}

	/**
	 * isOriginal comes from DeleteMetadata and picks the master table when true and the copy table
	 * otherwise.
	 */
	private String table() {
		return isOriginal ? MDMTable.MASTER.getTableName() : MDMTable.COPY.getTableName();
	}

	@Override
	protected String getInsertSql(long documentId) {
		// The revision number is read from the document's root revision attribute and cast to
		// numeric. The not-exists guard skips the copy when that revision is already stored, so a
		// repeated delete adds no duplicate row.
		return "INSERT into " + MDMTable.REVISION.getTableName() + " (document_id, revision, document)"
				+ " select document_id, (xpath('/ECMFSpec/@revision',document))[1]::text::numeric(19,0), document from "
				+ table() + " where document_id = ?"
				+ " and not exists (select 1 from " + MDMTable.REVISION.getTableName() + " r where r.document_id = ?"
				+ " and r.revision = (xpath('/ECMFSpec/@revision'," + table() + ".document))[1]::text::numeric(19,0))";
	}

	@Override
	protected String getDelecteSql(long documentId) {
		return "DELETE from " + table() + " where document_id = ?";
	}

	@Override
	public void execute(Connection con) throws SQLException {
		String sql = getInsertSql(documentId);
		logger.debug(sql);
		PreparedStatement st = con.prepareStatement(sql);
		try {
			// The insert has two markers, the outer select and the guard, and both take the same
			// id.
			st.setLong(1, documentId);
			st.setLong(2, documentId);
			st.execute();
		} finally {
			st.close();
		}
		// The delete must follow the insert, or the row would be gone before it could be copied.
		sql = getDelecteSql(documentId);
		logger.debug(sql);
		st = con.prepareStatement(sql);
		try {
			st.setLong(1, documentId);
			st.execute();
		} finally {
			st.close();
		}
	}
}
