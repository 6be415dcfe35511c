/*
 * Declares the localized strings for a metadata configuration screen: the header, the tab names,
 * the shared buttons and notices, and then, for each tab, its column headings and validation
 * errors. As a GWT ConstantsWithLookup interface, each method returns the value whose key matches
 * the method name. Values can also be fetched at runtime by passing that name as a string.
 */
package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Because lookup can go by name, renaming a method changes its key in the properties files and
 * breaks any caller that looks the value up by its old name.
 */
public interface MetadataConfigConstants extends ConstantsWithLookup {

	// value constants
	String metadataConfigHeaderLabel();
	
	/**
	 * One name for each tab of the screen, in the same order as the per-tab groups further down.
	 */
	String appTypeTabName();
	String contentAdvisoryTabName();
	String genreTabName();
	String productTabName();
	String ratingTabName();
	String studioTabName();
	String rowsFound();
	String delete();
	String create();
	String cancel();
	String save();
    String newRecordAdded();
    String nothingToDelete();
    String confirmDelete();
    String deleteFailed();
    String deleteSucceeded();
    String errDescriptionTooLong();
    
    /**
     * From here on, each group pairs one tab's column headings with its blank-value and too-long
     * validation messages. The names keep their odd prefixes and spellings because each name is
     * also a key.
     */
    String atColumnHeadingAppType();
    String atColumnHeadingNotes();
    String errBlankAppType();
    String errAppTypeTooLong();
    String errNoteTooLong();
    
    String caColumnHeadingContentAdvisory();
    String caColumnHeadingDescription();
    String errBlankAdvisory();
    
    String gColumnHeadingGenre();
    String gColumnHeadingDescription();
    String errBlankGenre();
    String errAdvisoryTooLong();
    String errGenreTooLong();
    
    String pColumnHeadingProductCode();
    String pColumnHeadingDescription();
    String errBlankProductCode();
    String errProductCodeTooLong();
    
    String rColumnHeadingRating();
    String rColumnHeadingRatingSystem();
    String rColumnHeadingDescription();
    String errBlankRating();
    String errBlankRatingSystem();
    String errRatingTooLong();
    String errRatingSystemTooLong();
    
    String sColumnHeadingDisplayName();
    String sColumnHeadingOrganizatinName();
    String sColumnHeadingOrganizationCode();
    String sColumnHeadingDescription();
    String errBlankDisplayName();
    String errBlankOrganizationName();
    String errDisplayNameTooLong();
    String errOrganizationNameTooLong();
    String errOrganizationCodeTooLong();
}
