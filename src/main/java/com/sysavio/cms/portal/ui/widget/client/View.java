package com.sysavio.cms.portal.ui.widget.client;

/**
 * The provider calls update() after every fetch or delete attempt, on success and on failure.
 */
public interface View
{
	/**
	 * Implemented by each view and called by the data provider when some data
	 * needs to be manipulated by the view.
	 */
	void update();
}
