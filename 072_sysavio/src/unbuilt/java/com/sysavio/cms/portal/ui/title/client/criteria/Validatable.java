package com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * Implementations check their own state; true means valid.
 */
public interface Validatable
	{

		/**
		 * Validate a component
		 * @return whether the component is in a valid state or not.
		 */
		public boolean validate();

	}
