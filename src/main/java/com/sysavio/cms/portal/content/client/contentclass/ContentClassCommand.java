package com.sysavio.cms.portal.content.client.contentclass;

/**
 * The requests of the content class screens, so that a failure is reported to the view that made
 * the request.
 */
public enum ContentClassCommand {
	List, Get, Save, GetPartner, SavePartner, Delete
}
