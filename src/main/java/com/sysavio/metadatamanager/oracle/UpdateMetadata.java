/*
 * Replaces the stored ECMFSpec document for a documentId in the master or copy table as Hibernate
 * JDBC work. When asked, it first saves the current version to the revision table. The constructor
 * serializes the new DOM once and rejects empty output. execute runs the INSERT ... SELECT only
 * when isNewRevision is set, and before the UPDATE, so the revision row holds the content from
 * before the change. Both statements share the caller's connection, and isOriginal picks master
 * over copy for both.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.MetadataManagerDAOImpl;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.search.MDMTable;
import com.sysavio.metadatamanager.util.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;
import org.w3c.dom.Document;

/**
 * 
 * Update Metadata document in MDM master or copy table
 * 
 */
public class UpdateMetadata implements Work {
	
	private static final String	SQL_COMMON_1 = "]' PASSING object_value AS \"p\")";
	protected final static Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	protected String strXml;
	protected Document ecmfDoc;
	protected long documentId;
	protected boolean isNewRevision;
	protected boolean isOriginal;
	
	
	/**
	 * Constructor
	 * 
	 * @param documentId
	 * @param ecmfDoc
	 * @param isNewRevision
	 * @param isOriginal
	 * @throws MetadataException
	 * 
	 */
	public UpdateMetadata(final long documentId, final Document ecmfDoc, final boolean isNewRevision, final boolean isOriginal) throws MetadataException {
		this.ecmfDoc  = ecmfDoc;
		this.documentId = documentId;
		this.isNewRevision = isNewRevision;	
		this.isOriginal = isOriginal;
		// Only null or empty serialization is rejected here; whitespace-only text passes, unlike
		// in InsertMetadata.
		this.strXml = Utils.serialize(ecmfDoc);
		if (strXml == null || strXml.isEmpty())
		{
			throw new MetadataException("Error: Empty Document");
		}
	}

	/**
	 * Returns null when no revision copy is wanted, which execute treats as a skip.
	 */
	protected String getInsertSelectSql(final long documentId)
	{
		if (!isNewRevision)
		{
			return null;
		}
		else
		{
			StringBuilder s = new StringBuilder("INSERT into ");
			s.append(MDMTable.REVISION.getTableName());
			s.append(" (object_value)");
			s.append(" select object_value from ");
			if (isOriginal)
				s.append(MDMTable.MASTER.getTableName());
			else
				s.append(MDMTable.COPY.getTableName());
			s.append(" mdm");
			s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
			s.append(documentId);
			// The source table is aliased mdm, so PASSING names mdm.object_value.
			s.append("]' PASSING mdm.object_value AS \"p\")");	

			return s.toString();
		}
	}
	protected String getUpdateSql()
	{
		StringBuilder s = new StringBuilder("UPDATE ");
		if (isOriginal)
			s.append(MDMTable.MASTER.getTableName());
		else
			s.append(MDMTable.COPY.getTableName());
		
		// The new XML is bound to this placeholder, while documentId is written into the filter
		// text, e.g. $p/ECMFSpec[@documentId=42]. Every row whose document carries that id is
		// overwritten.
		s.append(" SET object_value = ? ");
		s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
		s.append(documentId);
		s.append(SQL_COMMON_1);

		return s.toString();
	}
	
	@Override
	public void execute(final Connection con) throws SQLException {
		// The revision copy has to run before the update, or it would capture the new content
		// instead of the old.
		String sql = getInsertSelectSql(documentId);
		if (sql != null && !sql.isEmpty()) 
		{		
			exeInsertSelect(con, sql);
		}
		exeUpdate(con);		
	}
	
	protected void exeUpdate(final Connection con) throws SQLException
	{
		PreparedStatement st = null;
		SQLXML xmlObj = null;
		try
		{
			String sql = getUpdateSql();
			logger.debug(sql);
			st = con.prepareStatement(sql);	
			xmlObj = con.createSQLXML();
			xmlObj.setString(strXml);
			st.setSQLXML(1, xmlObj);
			// The returned row count is discarded, so a documentId that matches nothing completes
			// without error.
			st.executeUpdate();
		}
		finally {
			if (xmlObj != null)
			{
				xmlObj.free();
			}
			if (st != null)
				st.close();
		}
	}
	protected void exeInsertSelect(final Connection con, final String sql) throws SQLException
	{
		PreparedStatement st = null;
		try
		{			
			logger.debug(sql);
			st = con.prepareStatement(sql);				
			st.execute(); 
			// Closed early here and again in finally; closing an already closed JDBC statement has
			// no effect.
			st.close();
		}
		finally {

			if (st != null)
				st.close();
		}		
	}
	public String getXMLString()
	{		
		return strXml;
	}
}
