package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * Unlike ContentConstants, each method fills its arguments into a message pattern. Each
 * placeholder index must match the position of its parameter.
 */
public interface ContentMessages extends Messages
{

	/**
	 * The int is formatted into the message, so the text can carry a count or code taken from the
	 * failure.
	 */
	public String titleListSaveFailure(	int value	);

	
	/**
	 * 
	 * @param message - message to be displayed in confirmation popup.
	 */
	public String confirmationMessage(	String message	);
	
	public String confirmTitleSearchDel(	String searchName	);
	
	public String matchingRecordCount(	int count	);
	
	public String missingSelectedSearchDisplayColumns(	String displayColumns	);
	
	public String missingSelectedSortColumn(	String sortColumn	);
	
	public String noRecordsFound(	int count	);

    String notifySaveOfferFirst();

    String notifySucceedAddReferenced(String titleName);

    String titleWithDuplicateAssetIds(String assetId);
}
