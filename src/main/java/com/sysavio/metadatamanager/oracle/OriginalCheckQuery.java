/*
 * Looks up originaltitle_id in pmm_title for a given mdmdocid as Hibernate JDBC work and keeps the
 * result for getOriginalTitleId.
 */
package com.sysavio.metadatamanager.oracle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

/**
 * 
 * MDMDOCID for originaltitle_id to in order to determine if the node is CPN or Original
 * 
 */
public class OriginalCheckQuery implements Work
{
	private long documentId;
	/**
	 * Stays null when no row matches or the value reads as zero; getLong returns 0 for SQL NULL,
	 * so a NULL column also ends as null.
	 */
	Long originalTitleId=null;

	public OriginalCheckQuery(final long documentId) {
		this.documentId = documentId;	
	}

	@Override
	public void execute(final Connection con) throws SQLException {

		PreparedStatement st = null;
		ResultSet rs = null;

		try
		{
			st = con.prepareStatement("select originaltitle_id from pmm_title where mdmdocid="+documentId);	
			rs = st.executeQuery();
			// Only the first row is read; any further rows are ignored.
			if(rs.next())
			{
				originalTitleId = rs.getLong(1);	
				if (originalTitleId==0)
					originalTitleId=null;
			}
			st.close();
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
	public Long getOriginalTitleId()
	{		
		return	originalTitleId;
	}
}
