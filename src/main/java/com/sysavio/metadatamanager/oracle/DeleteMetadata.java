/*
 * Moves one metadata document out of the master or copy table into the revision table as Hibernate
 * JDBC work. The isOriginal flag picks master over copy. execute first copies the matching rows
 * into revision, then deletes them from the source table. Both steps match rows with an XMLExists
 * test on the ECMFSpec documentId attribute. The order matters, since deleting first would leave
 * nothing to copy. Both statements run on the caller's connection, so whether they commit together
 * depends on the surrounding transaction.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.MetadataManagerDAOImpl;
import com.sysavio.metadatamanager.search.MDMTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;

/**
 * Delete Metadata document from MDM master or copy table and save to revision table
 * 
 */
public class DeleteMetadata  implements Work {
	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private static final String	SQL_COMMON_1 = "]' PASSING object_value AS \"p\")";
	protected long documentId;
	protected boolean isOriginal;

	/**
	 * Constructor
	 * @param isOriginal
	 * @param documentId
	 */
	public DeleteMetadata(final boolean isOriginal, final long documentId) {
		this.documentId = documentId;
		this.isOriginal = isOriginal;		
	}

	protected String getInsertSql(final long documentId)
	{
		StringBuilder s = new StringBuilder("INSERT into ");
		s.append(MDMTable.REVISION.getTableName());
		s.append(" (object_value)");
		s.append(" select object_value from ");
		if (isOriginal)
		{
			s.append(MDMTable.MASTER.getTableName());
		}
		else
		{
			s.append(MDMTable.COPY.getTableName());
		}
		s.append(" mdm");
		s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append("]' PASSING mdm.object_value AS \"p\")");

		return s.toString();
	}
	/**
	 * Uses the same documentId filter as the insert, without an alias, closed by SQL_COMMON_1.
	 */
	protected String getDelecteSql(final long documentId)
	{
		StringBuilder s = new StringBuilder("DELETE from ");
		if (isOriginal)
		{
			s.append(MDMTable.MASTER.getTableName());
		}
		else
		{
			s.append(MDMTable.COPY.getTableName());
		}
		s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append(SQL_COMMON_1);

		return s.toString();
	}
	@Override
	public void execute(final Connection con) throws SQLException {
		PreparedStatement st = null;
		try 
		{
			//insert into revision table
			String sql = getInsertSql(documentId);
			logger.debug(sql);
			st = con.prepareStatement(sql);
			st.execute();
			// The insert statement is closed here because st is reassigned to the delete
			// statement, which the finally block closes.
			st.close();

			//delete from master or copy table
			sql = getDelecteSql(documentId);
			logger.debug(sql);

			st = con.prepareStatement(sql);
			st.execute(); 


		} finally {
			if (st != null)
			{
				st.close();
			}
		}		
	}
}
