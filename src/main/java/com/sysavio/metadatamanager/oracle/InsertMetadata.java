/*
 * Inserts one serialized ECMFSpec document as a new row in the master or copy table as Hibernate
 * JDBC work. The constructor serializes the DOM once and rejects empty output. execute then only
 * binds that string as SQLXML to a single-placeholder INSERT. getXMLString returns the same
 * serialized text the row receives.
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
import org.springframework.util.StringUtils;
import org.w3c.dom.Document;

/**
 * 
 * Insert Metadata document into MDM master or copy table
 * 
 */
public class InsertMetadata implements Work {

	protected Document ecmfDoc;
	protected boolean isOriginal;
	protected String strXml;
	protected final static Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);

	/**
	 * Constructor
	 * @param isOriginal
	 * @param ecmfDoc
	 * @throws MetadataException
	 */
	public InsertMetadata(final boolean isOriginal, final Document ecmfDoc) throws MetadataException {
		// A document that serializes to null, empty or whitespace-only text raises
		// MetadataException here, before any database work.
		this.ecmfDoc  = ecmfDoc;
		this.isOriginal = isOriginal;		
		this.strXml = Utils.serialize(ecmfDoc);
		if (!StringUtils.hasText(strXml))
		{
			throw new MetadataException("Error: Empty Document");
		}
	}

	protected String getSql()
	{
		StringBuilder s = new StringBuilder("INSERT into ");
		if (isOriginal)
		{
			s.append(MDMTable.MASTER.getTableName());
		}
		else
		{
			s.append(MDMTable.COPY.getTableName());
		}
		// With no column list, the single bound value must fit the table's column layout.
		s.append(" VALUES (?)");
		return s.toString();
	}

	@Override
	public void execute(final Connection con) throws SQLException {	
		PreparedStatement st = null;
		SQLXML xmlObj = null;
		try
		{			
			String sql = getSql();
			logger.debug(sql);
			st = con.prepareStatement(sql);	
			// The SQLXML object comes from the same connection, is filled from strXml and is freed
			// in the finally block after the statement runs.
			xmlObj = con.createSQLXML();
			xmlObj.setString(strXml);
			st.setSQLXML(1, xmlObj);
			st.execute(); 
		}
		finally {
			if (xmlObj != null)
			{
				xmlObj.free();
			}
			if (st != null)
			{
				st.close();
			}

		}		
	}
	/**
	 * Get Metadata in XML String format
	 * @return string
	 */
	public String getXMLString()
	{		
		return strXml;
	}
}
