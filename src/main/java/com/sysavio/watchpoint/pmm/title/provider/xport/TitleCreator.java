package com.sysavio.watchpoint.pmm.title.provider.xport;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.sql.ResultSet;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Utility class for the Xport title search. Column names are derived from the
 * title specification using the section name from the title conf as prefix.
 *
 */
public class TitleCreator {

	private static Logger logger = Logger.getLogger(TitleCreator.class);
	
	@Deprecated
	public static Collection<Title> createTitles(ResultSet rs,String specification) {
		return null;
	}
	
	public static String buildColumnName(String sectionName,String propertyName) {
		String colName = null;
		// Spaces are removed from the section name but not from the property name.
		sectionName = sectionName.replaceAll(" ", "");
		
		// the Distributor_Royalty_X property names are too long to match the column names, so they are shortened
        if (propertyName.equalsIgnoreCase("Distributor_Royalty_Percent")){
        	propertyName = "Dist_Royalty_Percent";
        } else if (propertyName.equalsIgnoreCase("Distributor_Royalty_Minimum")){
        	propertyName = "Dist_Royalty_Minumum";
        } else if (propertyName.equalsIgnoreCase("Distributor_Royalty_Flat_Rate")){
        	propertyName = "Dist_Royalty_Flat_Rate";
        }
        
		// For example, section "Title Info" and property "Title_Brief" give
		// "TITLEINFOTITLE_BRIEF".
		colName = sectionName.toUpperCase() + propertyName.toUpperCase();
		return colName;
	}
}
