/*
 * Copies the calremex settings into the form and forwards to the calreMex view. These settings are
 * the address, organisation, company, the two license strings and the edit-image license flag.
 * Text values are normalised so that missing entries show as empty fields.
 */
package com.sysavio.watchpoint.pmm.web.actions.calremex;

import com.sysavio.watchpoint.pmm.web.formbeans.calremex.CalremexForm;
import com.sysavio.watchpoint.pmm.web.util.CalremexConfigHelper;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Fills the calremex form from the properties kept by CalremexConfigHelper.
 */
public class CalremexDispatchAction extends DispatchAction {
	private static final String ADDRESS = "address";
	private static final String ORGANISATION = "organization";
	private static final String COMPANY = "company";
	private static final String LICENSE_1 = "license_1";
	private static final String LICENSE_2 = "license_2";
	private static final String EDIT_IMAGE_LIC_KEY ="EditImageLicense";
			
	public ActionForward load(ActionMapping actionMapping, 
							  ActionForm actionForm,
							  HttpServletRequest request, 
							  HttpServletResponse response)
							  throws Exception {
		
		CalremexForm form = (CalremexForm) actionForm; 
		Properties properties = 
			CalremexConfigHelper.getInstance().getProperties();
		
		form.setAddress(getStringValue(properties.getProperty(ADDRESS)));
		form.setOrganisation(getStringValue(properties.getProperty(ORGANISATION)));
		form.setCompany(getStringValue(properties.getProperty(COMPANY)));
		form.setLicense_1(getStringValue(properties.getProperty(LICENSE_1)));
		form.setLicense_2(getStringValue(properties.getProperty(LICENSE_2)));
		// The flag is true only for the text "true" in any letter case; a missing key gives false.
		form.setEditLicense(getBooleanValue(properties.getProperty(EDIT_IMAGE_LIC_KEY)));
		
		return actionMapping.findForward("calreMex");
	}


	private boolean getBooleanValue(String propertyValue) {
		return Boolean.parseBoolean(propertyValue);
	}


	/**
	 * Missing or whitespace-only values become an empty string. Other values are returned
	 * untrimmed, so " Acme " stays " Acme ".
	 */
	private String getStringValue(String val) {
		if(val == null || val.trim().equals("")) return "";
		return val;
	}
}
