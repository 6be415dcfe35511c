/*
 * Carries a field provider reply: a list of field tree objects, the date that goes with it, and a
 * requiresUpdate flag that only the two-argument constructor sets to true.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class FieldProviderResults implements Serializable {

	private static final long serialVersionUID = 1L;
	private Date lastUpdateDate;
	private List<IFieldTreeObject> mdmFields;
	private boolean requiresUpdate = false;
	
	/**
	 * This constructor leaves the date and the field list null and requiresUpdate false, so such a
	 * reply carries no fields.
	 */
	public FieldProviderResults () {
		
	}
	
	public FieldProviderResults (Date lastUpdateDate, List<IFieldTreeObject> mdmFields) {
		this.lastUpdateDate = lastUpdateDate;
		this.mdmFields = mdmFields;
		requiresUpdate = true;
	}


	public List<IFieldTreeObject> getMdmFields() {
		return mdmFields;
	}


	public boolean requiresUpdate() {
		return requiresUpdate;
	}


	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}
	

}
