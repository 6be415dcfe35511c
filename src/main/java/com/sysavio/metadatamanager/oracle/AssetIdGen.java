/*
 * Assigns database sequence values to a list of assets as Hibernate JDBC work. One prepared query
 * is reused and executed once per asset, and each returned value is written into that asset's id
 * in list order. The constructor keeps the caller's list itself, so the caller sees the new ids
 * once execute returns.
 */
package com.sysavio.metadatamanager.oracle;

import com.sysavio.metadatamanager.model.Asset;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.jdbc.Work;

/**
 * 
 * Generate sequence from Oracle sequence table for each asset element in xml
 * and assign to element id field.
 * 
 * 
 *
 */
public class AssetIdGen implements Work{
	private List<Asset> newAssets = new ArrayList<Asset>();
	private final static String ASSET_SEQ_SQL = "select nextval('mdm_asset_seq')";
	
	public AssetIdGen(final List<Asset> newAssets)
	{
		this.newAssets = newAssets;
	}
	
	/**
	 * Protected so a subclass can supply a different sequence query.
	 */
	protected String getSeqSql()
	{
		return ASSET_SEQ_SQL;
	}
	
	@Override
	public void execute(final Connection con) throws SQLException {
		// An empty list returns before any statement is prepared.
		if (newAssets.size() < 1)
		{
			return;
		}		
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			st = con.prepareStatement(getSeqSql());
			for (int i=0; i < newAssets.size(); i++)
			{
				// Each execution yields one new value; if a query returns no row, that asset keeps
				// its current id.
				rs = st.executeQuery();
				if (rs.next()) {
					final int assetSeq = rs.getInt(1);
					newAssets.get(i).setId(assetSeq);
				}
			}
						
		} finally {
			if (rs != null)
			{
				rs.close();
			}
			if (st != null)
			{
				st.close();
			}
		}		
		
	}

}
