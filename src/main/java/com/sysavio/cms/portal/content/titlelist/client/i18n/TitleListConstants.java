package com.sysavio.cms.portal.content.titlelist.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Localized labels, headings, button names and messages for the title list screens, obtained
 * through GWT. Each method name is the key of its entry in the localized properties files. Because
 * this extends ConstantsWithLookup, a value can also be looked up at runtime by its method name as
 * a string. Renaming a method therefore means renaming the properties key as well, and updating
 * any code that looks the entry up by that string.
 */
public interface TitleListConstants extends ConstantsWithLookup
{
    /**
     * @return localized String
     */
    public String titleListNameLabel();

    /**
     * @return localized String
     */
    public String titleListDescriptionLabel();

    /**
     * @return localized String
     */
    public String titleListContentClassLabel();

    /**
     * @return localized String
     */
    public String titleListTypeLabel();

    /**
     * @return localized String
     */
    public String titleListIdColumn();

    /**
     * @return localized String
     */
    public String titleListCreateHeading();

    /**
     * @return localized String
     */
    public String titleListViewEditHeading();

    /**
     * @return localized String
     */
    public String titleListListHeading();

    /**
     * @return localized String
     */
    public String titleListsGoButtonName();

    /**
     * @return localized String
     */
    public String titleListDeleteSuccessMessage();

    /**
     * @return localized String
     */
    public String titleListDeleteServiceDescription();

    /**
     * @return localized String
     */
    public String titleListNameColumn();

    /**
     * @return localized String
     */
    public String titleListRunTemplateTemplateSelectionError();

    /**
     * @return localized String
     */
    public String titleListRunTemplateServiceDescription();

    /**
     * @return localized String
     */
    public String titleListRunTemplateServiceName();

    /**
     * @return localized String
     */
    public String titleListRunTemplateSuccessPrefix();

    /**
     * @return localized String
     */
    public String titleListRunTemplateFailurePrefix();

    /**
     * @return localized String
     */
    public String titleListDeleteServiceName();

    /**
     * @return localized String
     */
    public String titleListExportSuccessPrefix();

    /**
     * @return localized String
     */
    public String titleListExportFailurePrefix();

    /**
     * @return localized String
     */
    public String assetSelectionRequired();

    /**
     * @return localized String
     */
    public String titleListXportServiceDescription();

    /**
     * @return localized String
     */
    public String titleListXportServiceName();

    /**
     * @return localized String
     */
    public String failureGettingTypes();

    /**
     * @return localized String
     */
    public String failureGettingContentClasses();

    /**
     * @return localized String
     */
    public String failureGettingType();

    /**
     * @return localized String
     */
    public String failureCreatingForm();

    /**
     * @return localized String
     */
    public String removeAssetsFailureMessage();

    /**
     * @return localized String
     */
    public String removeAssetsSuccessMessage();

    /**
     * @return localized String
     */
    public String uploadImage();

    /**
     * @return localized String
     */
    public String upload();

    /**
     * @return localized String
     */
    public String remove();

    /**
     * @return localized String
     */
    public String requiredFieldToolTip();

    /**
     * @return localized String
     */
    public String invalidFormData();

    /**
     * @return localized String
     */
    public String invalidElementFormData();

    /**
     * @return localized String
     */
    public String invalidAssetsContentClass();

    /**
     * @return localized String
     */
    public String errorsMapError();

    /**
     * @return localized String
     */
    public String saveButtonName();

    /**
     * @return localized String
     */
    public String cancelButtonName();

    /**
     * @return localized String
     */
    public String noViewPermission();

    /**
     * @return localized String
     */
    public String addAssetsButtonName();

    /**
     * @return localized String
     */
    public String addAssetToTitleListServiceName();

    /**
     * @return localized String
     */
    public String addAssetToTitleListServiceDescription();

    /**
     * @return localized String
     */
    public String removeAssetsButtonName();

    /**
     * @return localized String
     */
    String createTitleListHeader();

    /**
     * @return localized String
     */
    String saveTitleListButtonName();

    /**
     * @return localized String
     */
    String cancelTitleListButtonName();

    /**
     * @return localized text of a save button while saving
     */
    public String savingButtonText();
}
