/*
 * Decides whether a title is still licensed on a given date by reading the licensing-window end
 * from the title asset's metadata. It returns false when no end date is present, when the end date
 * is blank, or when it cannot be parsed as yyyy-MM-dd.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements functionality around rights windows.
 *
 */
public class RightsManager implements IRightsManager {
	private static String LICENSE_WINDOW_END = "/tns:Fields/tns:Rights/tns:LicensingWindowEnd";
	

	
	@Override
	@Transactional
	public boolean isLicensed(Title title, Date dateToCheck) {

		List<Field> fields = title.getAsset().getAllFieldsForXpath("TITLE", LICENSE_WINDOW_END);
		
		if(fields == null || fields.isEmpty()) return false;
		
		Iterator<Field> iterator = fields.iterator();
		// Only the first field returned for the xpath is checked; any further values are ignored.
		String endDate = iterator.next().getValue();
		if(endDate.trim().length() == 0) return false;
		
		boolean isLicensed = false;
		try {
			// The end date parses to midnight at the start of that day, and the check uses a
			// strict after, so any check time on the end day itself returns false.
			Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
			isLicensed = parsedDate.after(dateToCheck);
		}catch (ParseException e){
			
		}
		return isLicensed;
	}
	
	public boolean isLicensed(Title title, Date startDate, Date endDate) {
		throw new UnsupportedOperationException("Later");
	}
}
