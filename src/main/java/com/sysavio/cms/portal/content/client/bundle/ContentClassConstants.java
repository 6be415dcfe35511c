package com.sysavio.cms.portal.content.client.bundle;

import com.google.gwt.i18n.client.Constants;

/**
 * Various messages for the client side
 *
 */
public interface ContentClassConstants extends Constants {
	
	
	
	/**
	 * @return Message for blank content class name
	 */
	String errorBlankCCName();
	
	/**
	 * @return Message for description length
	 */
	String warningDescriptionTruncated();
	
	/**
	 * @return Message for "Content class saved successfully"
	 */
	String ccSaved();
	String ccPartnerSaved();

	/** The relationships of referenced titles */
	String contains();

	String oneToMany();

	String manyToMany();

	/** Labels of the reference title form */
	String labelDisplayName();

	String labelAllowedContentClasses();

	String labelRelationship();
}
