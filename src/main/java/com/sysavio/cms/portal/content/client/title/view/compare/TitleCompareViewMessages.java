/*
 * Declares the localized strings for the comparison screens as a GWT Messages interface.
 * GWT.create turns it into an implementation whose methods return the text for the current locale.
 * Where a method takes arguments, they fill placeholders in that text. The view reads the cancel
 * label and the compare error from it, and the XML widget reads the preview headings.
 */
package com.sysavio.cms.portal.content.client.title.view.compare;

import com.google.gwt.i18n.client.Messages;

public interface TitleCompareViewMessages extends Messages {
    public String assetTableAssetTypeColumnName();
    public String assetTableFile1IDColumnName();
    public String assetTableFile2IDColumnName();
    public String assetTableDifferenceTypeColumnName();
    public String asset1NotDefinedDifferenceType(String assetType);
    public String asset2NotDefinedDifferenceType(String assetType);
    public String metadataDifferentDifferenceType();

    public String fieldTableFieldNameColumnName();
    /**
     * The display name fills in the column heading for each title's field values.
     */
    public String fieldTableField1ValueColumnName(String displayName);
    public String fieldTableField2ValueColumnName(String displayName);

    public String noTitleDifferencesMessage();
    public String noAssetDifferencesMessage();
    public String noFileDifferencesMessage();

    public String titleCompareTableInitializationError(String details);
    public String qualifiedFieldNameSeparator();
    public String assetCompareWidgetHeading();
    public String fileCompareWidgetHeading();
    public String metadataCompareWidgetHeading();

    public String reportButtonLabel();
    public String previewButtonLabel();
    public String cancelButtonLabel();

    public String previewHeadingLabel(String titleName);
    public String previewErrorMessage(String titleName);

    public String compareTitlesError(String message);
}
