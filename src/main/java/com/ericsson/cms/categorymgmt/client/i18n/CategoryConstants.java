/*
 * Declares the category client's localizable strings as a GWT Messages interface, whose
 * implementation GWT generates when CategoryConstantsWrapper calls GWT.create. Each method name is
 * the key GWT matches for its message. Parameterized methods fill numbered placeholders in
 * parameter order: {0} for the first parameter, {1} for the second.
 */
package com.ericsson.cms.categorymgmt.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface CategoryConstants extends Messages {

    String componentDisplayName();

    String viewSubMenuDisplayName();

    String configurationSubMenuDisplayName();

    String contextMenuCreateCategory();

    String contextMenuEditCategory();

    String contextMenuDeleteCategory();

    String labelCategoryTreeRoot();

    /**
     * categoryName fills placeholder {0}, and the wrapper also forwards the same value unformatted
     * after the generated text.
     */
    String categorySelectionMessage(String categoryName);

    String defaultDetailPanelMessage();

    String defaultCategoryDoesNotExistMessage();

    String saveButton();

    String cancelButton();

    String okButton();

    String createCategoryPackageButton();

    String targetButton();

    String deleteButton();

    String endDate();

    String startDate();

    String providerVersion();

    String categoryNameLabel();

    String internalVersionLabel();

    /**
     * The method name, spelled categoryTitleLable, is the message key. Renaming it changes which
     * entry GWT matches, and it would no longer equal the key string the wrapper passes.
     */
    String categoryTitleLable();

    String newCategoryTempName();

    String saveCategoryConfirmMessage();

    String saveCategorySuccessMessage(String newCategoryName);

    String deleteCategoryConfirmMessage(String category);

    String deleteCategorySuccessMessage();

    String createCategoryPackageConfirmMessage();

    String targetConfirmMessage();

    String emptyNameValidationMessage();

    String duplicateNameValidationMessage();

    String invalidCategoryNameMessage();

    String invalidInternalVersionMessage();

    String requiredFieldMissingMessage();

    /**
     * dataType fills {0}, and the wrapper forwards it as an extra argument as well.
     */
    String invalidValueMessage(String dataType);

    /**
     * dataType fills {0} and dateFormat fills {1}, following parameter order.
     */
    String invalidFormatMessage(String dataType, String dateFormat);

    String invalidStartDateMessage();

    String invalidEndDateMessage();

    String invalidProviderVersionMessage();

    /**
     * minLengthMessage, maxLengthMessage and maxlengthQAContactExceeded each take a long that
     * fills {0}.
     */
    String minLengthMessage(long length);

    String maxLengthMessage(long length);

    String uniqueMessage();

    String maxlengthQAContactExceeded(long length);

    String datalossButtonTitle();

    String commitButtonTitle();

    String categoryName();

    String name();

    String unanticipatedException();

    String unableToSaveCategory();

    String savedSuccessfully();

    String unknownDisplayType();

    String errorDisplayingAddPanel();

    String confirmRemoveField();

    String categoryView();

    String categoryExpandAll();

    String categoryCollapseAll();

    String textType();

    String dateType();

    String integerType();

    String decimalType();
}
