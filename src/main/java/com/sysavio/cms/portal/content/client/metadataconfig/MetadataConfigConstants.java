package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Localized constants used by the metadata configuration view and its tabs.
 */
public interface MetadataConfigConstants extends ConstantsWithLookup {
	
	/**
	 * Lookup array widths used when building the configuration tables.
	 * 
	 * {@link #ID_COLUMN_MAX_WIDTH: Maximum width of an ID column.}
	 * {@link #DESCRIPTION_COLUMN_MAX_WIDTH: Maximum width of a description column.}
	 * {@link #STRING_CONTINUATION: String used when a displayable string is truncated.} 
	 */
	public static final int ID_COLUMN_MAX_WIDTH = 15;
	/**
	 * Interface fields are implicitly static and final, so these widths are fixed values, not
	 * localized strings.
	 */
	public static final int DESCRIPTION_COLUMN_MAX_WIDTH = 35;
	/**
	 * Three characters long; any length limit that appends it must leave room for them.
	 */
	public static final String STRING_CONTINUATION = "...";
	
	/**
	 * Messages used by the Metadata Config view.
	 * {@link #metadataConfigHeaderLabel: Label for the view header.}
	 */
	public String metadataConfigHeaderLabel();
	/**
	 * GWT generates an implementation in which each method returns the value stored under a key of
	 * the same name in the properties file. A method with no value and no default fails the GWT
	 * compile.
	 */
	public String appTypeTabName();
	public String contentAdvisoryTabName();
	public String genreTabName();
	public String productTabName();
	public String ratingTabName();
	public String studioTabName(); 
	/**
	 * Constants methods take no arguments, so any row count shown with this text has to be joined
	 * by the caller.
	 */
	public String rowsFound();
	public String delete();
	public String create();
	public String newRecordAdded();
	public String nothingToDelete();
	public String confirmDelete();
	public String deleteFailed();
	public String deleteSucceeded();
	public String errDescriptionTooLong();
	
	/**
	 * Messages used by the Application Types tab.
	 * 
	 * {@link #atListHeading: Header for the list view of application types.}
	 * {@link #atCreateHeading: Header for the create (detail) view of application types.}
	 * {@link #atColumnHeadingAppType: Table column header for the application type column.}
	 * {@link #atColumnHeadingNotes: Table column header for the appication type description column.}
	 * {@link #errBlankAppType: Error message for a blank application type.}
	 * {@link #errAppTypeTooLong: Error message for an application type that is too long.}
	 * {@link #errNoteTooLong: Error message for notes that are too long.}
	 */
	public String atListHeading(); 
	/**
	 * Because the interface extends ConstantsWithLookup, these values can also be fetched by
	 * method name at runtime. Renaming a method breaks both direct calls and name-based lookups.
	 */
	public String atCreateHeading();
	public String atColumnHeadingAppType();
	public String atColumnHeadingNotes();
	public String errBlankAppType();
	public String errAppTypeTooLong();
	public String errNoteTooLong();
	
	/**
	 * Messages used by the Content Advisory tab.
	 * 
	 * {@link #caListHeading: Header for the list view of content advisories.}
	 * {@link #caCreateHeading: Header for the create (detail) view of content advisories.}
	 * {@link #caColumnHeadingContentAdvisory: Table column header for an advisory.}
	 * {@link #caColumnHeadingDescription: Table column header for content advisory description or notes.}
	 * {@link #errBlankAdvisory: Error message for a blank advisory.}
	 */
	public String caListHeading();
	public String caCreateHeading();
	public String caColumnHeadingContentAdvisory();
	public String caColumnHeadingDescription();
	public String errBlankAdvisory();
	
	
	/**
	 * Messages used by the Genre tab.
	 * 
	 * {@link #gListHeading: Header for the list view of genres.}
	 * {@link #gCreateHeading: Header for the create (detail) view of genres.}
	 * {@link #gColumnHeadingGenre: Table column header for genre column.}
	 * {@link #gColumnHeadingDescription: Table column header for genre description column.}
	 * {@link #errBlankGenre: Error message for a blank genre.}
	 * {@link #errAdvisoryTooLong: Error message for an advisory that is too long.}
	 * {@link #errGenreTooLong: Error message for a genre that is too long.}
	 */
	public String gListHeading();
	public String gCreateHeading();
	public String gColumnHeadingGenre();
	public String gColumnHeadingDescription();
	public String errBlankGenre();
	public String errAdvisoryTooLong();
	public String errGenreTooLong();
	
	
	/**
	 * Messages used by the Product tab.
	 * 
	 * {@link #pListHeading: Header for the list view of products.}
	 * {@link #pCreateHeading: Header for the create (detail) view of products.}
	 * {@link #pColumnHeadingProductCode: Table column header for product code.}
	 * {@link #pColumnHeadingDescription: Table column header for product description column.}
	 * {@link #errBlankProductCode: Error message for a blank product code.}
	 * {@link #errProductCodeTooLong: Error message for a product code that is too long.}
	 */
	public String pListHeading();
	public String pCreateHeading();
	public String pColumnHeadingProductCode();
	public String pColumnHeadingDescription();
	public String errBlankProductCode();
	public String errProductCodeTooLong();
	
	
	/**
	 * Messages used by the Rating tab.
	 * 
	 * {@link #rListHeading: Header for the list view of ratings.}
	 * {@link #rCreateHeading: Header for the create (detail) view of ratings.}
	 * {@link #rColumnHeadingRating: Table column header for rating.}
	 * {@link #rColumnHeadingRatingSystem: Table column header for rating system.}
	 * {@link #rColumnHeadingDescription: Table column header for rating description column.}
	 * {@link #errBlankRating: Error message for a blank rating.}
	 * {@link #errBlankRatingSystem: Error message for a blank rating system.}
	 * {@link #errRatingTooLong: Error message for a rating that is too long.}
	 * {@link #errRatingSystemTooLong: Error message for a rating system that is too long.}
	 */
	public String rListHeading();
	public String rCreateHeading();
	public String rColumnHeadingRating();
	public String rColumnHeadingRatingSystem();
	public String rColumnHeadingDescription();
	public String errBlankRating();
	public String errBlankRatingSystem();
	public String errRatingTooLong();
	public String errRatingSystemTooLong();
	
	
	/**
	 * Messages used by the Studio tab.
	 * 
	 * {@link #sListHeading: Header for the list view of studios.}
	 * {@link #sCreateHeading: Header for the create (detail) view of studios.}
	 * {@link #sColumnHeadingDisplayName: Table column header for studio display name.}
	 * {@link #sColumnHeadingOrganizatinName: Table column header for organization name.}
	 * {@link #sColumnHeadingOrganizationCode: Table column header for the organization code.}
	 * {@link #sColumnHeadingDescription: Table column header for description column.}
	 * {@link #errBlankDisplayName: Error message for a blank display name.}
	 * {@link #errBlankOrganizationName: Error message for a blank organization name.}
	 * {@link #errDisplayNameTooLong: Error message for a display name that is too long.}
	 * {@link #errOrganizationNameTooLong: Error message for an organization name that is too long.}
	 * {@link #errOrganizationCodeTooLong: Error message for an organization code that is too long.}
	 */
	public String sListHeading(); 
	public String sCreateHeading();
	public String sColumnHeadingDisplayName();
	public String sColumnHeadingOrganizatinName();
	public String sColumnHeadingOrganizationCode();
	public String sColumnHeadingDescription();
	public String errBlankDisplayName();
	public String errBlankOrganizationName();
	public String errDisplayNameTooLong();
	public String errOrganizationNameTooLong();
	public String errOrganizationCodeTooLong();

}
