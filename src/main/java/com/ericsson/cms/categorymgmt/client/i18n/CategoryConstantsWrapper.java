/*
 * Provides the category client's display strings by pairing each GWT-generated message with a
 * lookup key. Every method first calls the matching CategoryConstants method, then passes its key,
 * that generated text and any message arguments to
 * CategoryMessageBundleUtil.getCategoryLocaleLabel, and returns whatever that call returns. Each
 * key is the method's own name as a string literal, so adding a message means adding the interface
 * method, the wrapper method and an identically spelled key. The constants field is the only state
 * and is set when the wrapper is built, so no call order is needed.
 */
package com.ericsson.cms.categorymgmt.client.i18n;

import com.ericsson.cms.categorymgmt.client.CategoryMessageBundleUtil;
import com.google.gwt.core.client.GWT;

public class CategoryConstantsWrapper {

    /**
     * GWT.create resolves the generated implementation of CategoryConstants. As a field
     * initializer it runs for every new wrapper, so code that builds several wrappers calls
     * GWT.create several times.
     */
    private CategoryConstants constants = GWT.create(CategoryConstants.class);

    /**
     * Java evaluates arguments left to right, so the generated text is computed on every call
     * before the utility runs, even when the returned label does not use it.
     */
    public String componentDisplayName() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("componentDisplayName", constants.componentDisplayName());
    }

    /**
     * The key is only a string, so a key spelled differently from the method name still compiles;
     * keep the literal and the method name identical.
     */
    public String viewSubMenuDisplayName() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("viewSubMenuDisplayName", constants.viewSubMenuDisplayName());
    }

    public String configurationSubMenuDisplayName() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("configurationSubMenuDisplayName", constants.configurationSubMenuDisplayName());
    }

    public String contextMenuCreateCategory() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("contextMenuCreateCategory", constants.contextMenuCreateCategory());
    }

    public String contextMenuEditCategory() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("contextMenuEditCategory", constants.contextMenuEditCategory());
    }

    public String contextMenuDeleteCategory() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("contextMenuDeleteCategory", constants.contextMenuDeleteCategory());
    }

    public String labelCategoryTreeRoot() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("labelCategoryTreeRoot", constants.labelCategoryTreeRoot());
    }

    /**
     * categoryName travels twice. GWT formats it into the generated pattern's placeholder, and it
     * is also passed raw after that text. For a category named Books, Books appears inside the
     * second argument and again as the third.
     */
    public String categorySelectionMessage(String categoryName) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categorySelectionMessage", constants.categorySelectionMessage(categoryName), categoryName);
    }

    public String defaultDetailPanelMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("defaultDetailPanelMessage", constants.defaultDetailPanelMessage());
    }

    public String defaultCategoryDoesNotExistMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("defaultCategoryDoesNotExistMessage", constants.defaultCategoryDoesNotExistMessage());
    }

    /**
     * Button captions use the no-argument shape: the key plus the generated text, nothing else.
     */
    public String saveButton() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("saveButton", constants.saveButton());
    }

    public String cancelButton() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("cancelButton", constants.cancelButton());
    }

    public String okButton() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("okButton", constants.okButton());
    }

    public String createCategoryPackageButton() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("createCategoryPackageButton", constants.createCategoryPackageButton());
    }

    public String targetButton() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("targetButton", constants.targetButton());
    }

    public String deleteButton() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("deleteButton", constants.deleteButton());
    }

    public String endDate() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("endDate", constants.endDate());
    }

    public String startDate() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("startDate", constants.startDate());
    }

    public String providerVersion() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("providerVersion", constants.providerVersion());
    }

    public String categoryNameLabel() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categoryNameLabel", constants.categoryNameLabel());
    }

    public String internalVersionLabel() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("internalVersionLabel", constants.internalVersionLabel());
    }

    /**
     * The key keeps the spelling categoryTitleLable exactly as the interface method does. Changing
     * the spelling in only one of the two places would make key and method name differ.
     */
    public String categoryTitleLable() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categoryTitleLable", constants.categoryTitleLable());
    }

    public String newCategoryTempName() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("newCategoryTempName", constants.newCategoryTempName());
    }

    public String saveCategoryConfirmMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("saveCategoryConfirmMessage", constants.saveCategoryConfirmMessage());
    }

    /**
     * newCategoryTempName is used unchanged in both calls: it is formatted into the generated text
     * and forwarded again. Whatever it holds, including null, reaches the GWT formatter and the
     * utility as is.
     */
    public String saveCategorySuccessMessage(String newCategoryName) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("saveCategorySuccessMessage", constants.saveCategorySuccessMessage(newCategoryName), newCategoryName);
    }
    
    /**
     * This takes the same two-way path as saveCategorySuccessMessage, with the category as its
     * single argument.
     */
    public String deleteCategoryConfirmMessage(String category) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("deleteCategoryConfirmMessage", constants.deleteCategoryConfirmMessage(category), category);
    }
    
    public String deleteCategorySuccessMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("deleteCategorySuccessMessage", constants.deleteCategorySuccessMessage());
    }

    public String createCategoryPackageConfirmMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("createCategoryPackageConfirmMessage", constants.createCategoryPackageConfirmMessage());
    }

    public String targetConfirmMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("targetConfirmMessage", constants.targetConfirmMessage());
    }

    public String emptyNameValidationMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("emptyNameValidationMessage", constants.emptyNameValidationMessage());
    }

    public String duplicateNameValidationMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("duplicateNameValidationMessage", constants.duplicateNameValidationMessage());
    }

    public String invalidCategoryNameMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidCategoryNameMessage", constants.invalidCategoryNameMessage());
    }

    public String invalidInternalVersionMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidInternalVersionMessage", constants.invalidInternalVersionMessage());
    }

    public String requiredFieldMissingMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("requiredFieldMissingMessage", constants.requiredFieldMissingMessage());
    }

    /**
     * dataType comes from the caller. It fills the first placeholder of the generated text and is
     * forwarded as the third argument.
     */
    public String invalidValueMessage(String dataType) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidValueMessage", constants.invalidValueMessage(dataType), dataType);
    }

    /**
     * Argument order matters here. dataType fills the first placeholder and dateFormat the second,
     * and both are forwarded in that same order as the third and fourth arguments.
     */
    public String invalidFormatMessage(String dataType, String dateFormat) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidFormatMessage", constants.invalidFormatMessage(dataType, dateFormat), dataType, dateFormat);
    }

    public String invalidStartDateMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidStartDateMessage", constants.invalidStartDateMessage());
    }

    public String invalidEndDateMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidEndDateMessage", constants.invalidEndDateMessage());
    }

    public String invalidProviderVersionMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("invalidProviderVersionMessage", constants.invalidProviderVersionMessage());
    }
    
    /**
     * The long length is both formatted by GWT and forwarded. With a length of 5, the generated
     * text already holds 5, and the utility also receives 5 as its third argument.
     */
    public String minLengthMessage(long length) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("minLengthMessage", constants.minLengthMessage(length), length);
    }
    
    /**
     * This takes the same path as minLengthMessage, under its own key.
     */
    public String maxLengthMessage(long length) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("maxLengthMessage", constants.maxLengthMessage(length), length);
    }

    public String uniqueMessage() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("uniqueMessage", constants.uniqueMessage());
    }

    /**
     * This has the long-argument shape of the length messages but is passed under its own key,
     * separately from both of them.
     */
    public String maxlengthQAContactExceeded(long length) {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("maxlengthQAContactExceeded", constants.maxlengthQAContactExceeded(length), length);
    }
    
    public String datalossButtonTitle() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("datalossButtonTitle", constants.datalossButtonTitle());
    }
    
    public String commitButtonTitle() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("commitButtonTitle", constants.commitButtonTitle());
    }
    
    /**
     * categoryName and categoryNameLabel are distinct keys backed by distinct interface methods,
     * so changing one leaves the other's text alone.
     */
    public String categoryName() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categoryName", constants.categoryName());
    }
    
    public String name() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("name", constants.name());
    }
    
    public String unanticipatedException() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("unanticipatedException", constants.unanticipatedException());
    }
    
    public String unableToSaveCategory() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("unableToSaveCategory", constants.unableToSaveCategory());
    }
    
    public String savedSuccessfully() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("savedSuccessfully", constants.savedSuccessfully());
    }
    
    public String unknownDisplayType() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("unknownDisplayType", constants.unknownDisplayType());
    }
    
    public String errorDisplayingAddPanel() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("errorDisplayingAddPanel", constants.errorDisplayingAddPanel());
    }
    
    public String confirmRemoveField() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("confirmRemoveField", constants.confirmRemoveField());
    }
    
    public String categoryView() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categoryView", constants.categoryView());
    }
    
    public String categoryExpandAll() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categoryExpandAll", constants.categoryExpandAll());
    }
    
    public String categoryCollapseAll() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("categoryCollapseAll", constants.categoryCollapseAll());
    }
    
    /**
     * The four data-type labels (text, date, integer, decimal) use the plain no-argument form.
     * They are separate from invalidValueMessage, which receives a type name from its caller.
     */
    public String textType() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("textType", constants.textType());
    }
    
    public String dateType() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("dateType", constants.dateType());
    }
    
    public String integerType() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("integerType", constants.integerType());
    }

    /**
     * Like every method here, this returns the utility's result rather than the generated text
     * directly.
     */
    public String decimalType() {
    	return CategoryMessageBundleUtil.getCategoryLocaleLabel("decimalType", constants.decimalType());
    }
}
