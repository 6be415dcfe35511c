/*
 * Reads ECMFSpec metadata XML rows and parses each one into a DOM Document as Hibernate JDBC work.
 * The query either comes from buildSql, which targets the table named by MDMTable and filters by
 * documentId, or is passed in ready made. For the revision table, buildSql also filters by
 * revision. execute reads column 1 of each row as a CLOB stream or as a string, depending on the
 * reported column type. It appends each parsed document to a list that getDocuments returns
 * afterwards.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.MetadataManagerDAOImpl;
import com.sysavio.metadatamanager.search.MDMTable;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.hibernate.jdbc.Work;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Retrieve ECMFSpec Metadata XML document from MDM master/copy/revision table
 *
 */
public class GetMetadata implements Work{
	private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
	private static final String	SQL_COMMON_1 = "]' PASSING object_value AS \"p\")";
	protected String sql;
	protected MDMTable mdmType;
	/**
	 * Filled by execute and never cleared, so running the same instance twice appends a second set
	 * of documents.
	 */
	private List<Document> docs=new ArrayList<Document>();

	/**
	 * Constructor
	 * @param mdmType
	 * @param documentId
	 * @param revision
	 */
	public GetMetadata(final MDMTable mdmType, final long documentId, final int revision) {
		this.mdmType = mdmType;
		buildSql(documentId, revision);
	}

	protected void buildSql(final long documentId, final int revision) {
		StringBuilder s = new StringBuilder("SELECT XMLSERIALIZE(content x.OBJECT_VALUE as clob no indent) FROM ");
		s.append(mdmType.getTableName() + " x");
		s.append(" WHERE XMLExists('$p/ECMFSpec[@documentId=");
		s.append(documentId);
		if (mdmType == MDMTable.REVISION)
		{
			s.append(" and @revision=");
			s.append(revision);		
		}
		s.append(SQL_COMMON_1);
		this.sql = s.toString();
	}
	/**
	 * Runs the given SQL unchanged and leaves mdmType null; column 1 of each row must hold XML
	 * text.
	 */
	public GetMetadata(final String sql)
	{		
		this.sql = sql;		
	}	

	@Override
	public void execute(final Connection con) throws SQLException {
		PreparedStatement st = null;		
		ResultSet rs = null;
		DocumentBuilder builder = null;

		try
		{
			logger.debug(sql);
			st = con.prepareStatement(sql);
			rs = st.executeQuery();	
			builder = XmlUtil.borrowDocumentBuilder();
			ResultSetMetaData metadata = rs.getMetaData();
			// The column type is read once before the loop and applies to every row.
			int columnType = metadata.getColumnType(1);
			while (rs.next()) {
				Reader r = null;
				Clob c = null;
				if (columnType==java.sql.Types.CLOB)
				{					
					c = rs.getClob(1);
					r = c.getCharacterStream();
				}
				else
				{
					String xmlContent = rs.getString(1);
					r = new StringReader(xmlContent);				
				}
				Document doc = builder.parse(new InputSource(r));
				docs.add(doc);
				// The CLOB and reader are released only after parsing has consumed the stream.
				if (c != null)
				{
					c.free();				
				}
				if (r != null)
				{
					r.close();				
				}
			} 
		}
		catch (Exception e)
		{
			logger.error(e);
			// Any failure, parse errors included, leaves as SQLException, the only checked
			// exception Work.execute may throw.
			throw (e instanceof SQLException) ? (SQLException) e : new SQLException(e);
		}
		finally {
			if (rs !=null)
			{
				rs.close();				
			}

			if (st != null)
			{
				st.close();
			}

		}
	}
	/**
	 * Get XML document retrieved from database
	 * @return List<Document>
	 */
	public List<Document> getDocuments()
	{		
		return	docs;
	}
}
