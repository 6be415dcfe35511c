package com.sysavio.cms.portal.content.client.title.model;

/**
 * A model object that can make a deep copy of itself.
 */
public interface ICopyable {

	/**
	 * Create a deep copy of this object.
	 */
	ICopyable createCopy();
}
