/*
 * Lists the reasons a title list can fail validation; TitleListValidationException collects them.
 */
package com.sysavio.cms.contentmgmt.service.titlelist;

public enum TitleListErrorCode {
	NAME_REQUIRED, DUPLICATE_NAME, MAX_NAME_LENGTH_EXCEEDED, MAX_DESCRIPTION_LENGTH_EXCEEDED
}
