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

	
	String exportLimit(int exportLimit);

	/**
	 * The Integer count is formatted as a locale number.
	 */
	String labelNumberOfTitlesFound(Integer numOfTitles);

    
    String columnContentClass();

    String errorServiceNotFound(String serviceType);

    String exceedMaxTitlesError();

    String exportAllTitlesConfirmationMessage();

    String labelSiteName();

    String targetConfirmMessageWithSiteDependency(String selectedSite);

	String targetToFailedSitesFailure(String size);

	/**
	 * size is a String here, so it is inserted as given, without number formatting.
	 */
	String targetToFailedSitesTargetedMessage(String size);

	String targetToFailedSitesUntargetedMessage(String size);

	/**
	 * Heading of the list of content classes chosen for reference titles
	 */
	String labelSelectedContentClassList();

	/**
	 * Heading of the list of content classes that may be chosen for reference titles
	 */
	String labelAvailableContentClassList();

	String errorFailedToInitAssetTableDataProvider(String reason);


	String notifyReferencedOverLimit(String limit);
}
