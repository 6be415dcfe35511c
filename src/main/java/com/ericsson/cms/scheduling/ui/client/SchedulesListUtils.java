package com.ericsson.cms.scheduling.ui.client;

/**
 * Utility class for SchedulesList grid.
 */
public class SchedulesListUtils{

	/* Pixels per character */
	private static final int PIXELS_PER_CHARACTER = 9;
	private static final String ELIIPSIS_SUFFIX = "...";

	/**
	 * Calculate the truncated association description based on column width 
	 * @param associationDescription
	 * @param associationDescriptionCellWidth
	 * @return The trimmed string cut to the specified width with appended Ellipsis if it doesn't fit, otherwise the actual string.
	 */
	public static String getTruncatedAssociationDescription(String associationDescription, int associationDescriptionCellWidth) {
		String truncatedAssociationDescription = associationDescription;
		int numCharacters;
		
		// if the description is empty then return the same empty string for safety reason
		if(associationDescription == null || associationDescription.trim().isEmpty()) {
			// Null stays null, and a blank string is returned as given.
			return truncatedAssociationDescription;
		}
		
		// Width 90 fits 10 characters, so "Hello world example" (19) becomes "Hello worl...". When
		// the fit equals the length, as with width 45 and "Hello", the result is "Hello".
		final int associationDescriptionLength = associationDescription.trim().length();
		
		// number of whole characters that fit in the width
		numCharacters = associationDescriptionCellWidth/PIXELS_PER_CHARACTER;
		
		// cut to the fitting characters and append the ellipsis
		if( associationDescriptionLength > 0 && numCharacters < associationDescriptionLength) {
			truncatedAssociationDescription = associationDescription.trim().substring(0,  numCharacters);	
			truncatedAssociationDescription = truncatedAssociationDescription + ELIIPSIS_SUFFIX;
		}
		
		return truncatedAssociationDescription;
	}
}
