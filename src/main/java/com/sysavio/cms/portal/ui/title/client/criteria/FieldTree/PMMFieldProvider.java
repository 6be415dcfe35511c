/*
 * Builds the search field definitions for PMM title fields, as tree objects for the criteria tree
 * and as basic search fields for the basic panels. The content class list and its single tree
 * object are static state shared by every caller. setContentClasses stores that state, and later
 * calls read it. The content class getters and getPMMTreeObjects(CONTENT_CLASS) return null or
 * leave out the field until it has been called. Status value options are rebuilt on every call
 * from enum values, with display names from the client bundle.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.Component;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UIMasterTitleDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UIProcessingStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PMMFieldProvider {
    // [*] Shared
    public static final String TITLE_ID = "id";
    /**
     * The field name constants are the keys that getPMMTreeObjects(String) matches, and each one
     * is also passed as the field name of the object it builds.
     */
    public static final String TITLE_STATUS = "status";
    public static final String CONTENT_CLASS = "contentClassId";
    public static final String DISTRIBUTION_STATUS = "distributionStatus";
    public static final String DISTRIBUTION_DATE = "distributionDate";
    public static final String SITE_TITLE_DIST_UPDATED_TIME = "distributionStatusUpdatedTime";
    public static final String PROCESSING_STATUS = "processingStatus";

    /**
     * Matched case-insensitively against content class option names to find the ids of the offer
     * and category classes.
     */
    public static final String OFFER="Offer";
    public static final String CATEGORY="Category";
    // [*] MR
    public static final String CREATE_DATE = "createDate";
    public static final String RETIREMENT_DATE = "retirementDate";
    // [*] Shared > constant
    public final static String PMM_TITLE = "PMM_TITLE";

    /**
     * Supplies the localized display names for title, distribution and processing status values.
     */
    private static TitleClientBundle bundle = new TitleClientBundle();
    private static I18nTitleConstants titleConstants = new I18nTitleConstants();

    /**
     * One shared instance, created on the first setContentClasses call. Each later call updates
     * only its suggested values, so tree objects already handed out see the new options.
     */
    private static PMMTitleTreeObject contentClass;
    /**
     * The list last passed to setContentClasses, held by reference. It is null until then.
     */
    private static List<UIValueOption> contentClasses;


    // hides the default constructor of this utility class

    private PMMFieldProvider() {
    }
    /**
     * This method should be called for providing the content classes
     */
    public static void setContentClasses(List<UIValueOption> options) {
        contentClasses = options;

        // The first call creates the tree object from the stored list. Every later call keeps the
        // same instance.
        if(contentClass == null){
            contentClass = new PMMTitleTreeObject(CONTENT_CLASS,
                    PMMFieldProvider.titleConstants.contentClass(),
                    UIDataType.INTEGER, contentClasses, false);
        }else{
            contentClass.setSuggestedValues(options);
        }
    }

    /**
     * filter out a {@linkplain UIValueOption} based on the id
     */
    public static UIValueOption getContentClassById(String contentClassId) {
        // Content classes are not set yet, so there is nothing to search.
        if (contentClasses == null) {
            return null;
        }

        for (UIValueOption option : contentClasses) {
            // Exact, case-sensitive match on the option value. For example, "12" matches an option
            // whose value is "12", and the first such option is returned.
            if (contentClassId.equals(option.getValue())) {
                return option;
            }
        }

        return null;
    }

    public static String getOfferContentClass() {
        // The default id is "4" when no option is named Offer. With options [("offer", "7")], the
        // case-insensitive match returns "7". This loop reads contentClasses, so it expects
        // setContentClasses to have run.
        String offerId = String.valueOf(4);
        for(UIValueOption cc:contentClasses) {
            if(cc.getName().equalsIgnoreCase(OFFER)) {
                offerId = cc.getValue();
                break;
            }
        }

        return offerId;

    }

    public static String getCategoryContentClass() {
        // Same lookup as the offer id, with "3" as the default when no option is named Category.
        String categoryId = String.valueOf(3);
        for(UIValueOption cc:contentClasses) {
            if(cc.getName().equalsIgnoreCase(CATEGORY)) {
                categoryId = cc.getValue();
                break;
            }
        }

        return categoryId;
    }


    public static PMMTitleTreeObject getPMMTreeObjects(String field) {

        // Picks the field by exact name, with a fresh object for each call, except for the content
        // class.
        if (field.equals(TITLE_ID)) {
            return new PMMTitleTreeObject(TITLE_ID, titleConstants.titleId(), UIDataType.INTEGER);
        } else if (field.equals(TITLE_STATUS)) {
            return new PMMTitleTreeObject(TITLE_STATUS, titleConstants.titleStatus(), UIDataType.STRING,
                    getTitleStatusOptions(), false);
        } else if (field.equals(CONTENT_CLASS)) {
            // Returns the shared instance, not a copy. It is null if setContentClasses has not
            // run.
            return contentClass;
        } else if (field.equals(DISTRIBUTION_STATUS)) {
            return new PMMTitleTreeObject(DISTRIBUTION_STATUS, titleConstants.distributionStatus(), UIDataType.STRING,
                    getTitleDistributionStatus(), false);
        } else if (field.equals(DISTRIBUTION_DATE)) {
            return new PMMTitleTreeObject(DISTRIBUTION_DATE, titleConstants.distributionDate(), UIDataType.DATE,
                    null, true);
        } else if (field.equals(CREATE_DATE)) {//MR
            return new PMMTitleTreeObject(CREATE_DATE, titleConstants.createDate(), UIDataType.DATE,null, true);
        } else if (field.equals(RETIREMENT_DATE)) {//MR
            return new PMMTitleTreeObject(RETIREMENT_DATE, titleConstants.retirementDate(), UIDataType.DATE, null, true);
        } else if (field.equals(PROCESSING_STATUS)) {
            return new PMMTitleTreeObject(PROCESSING_STATUS, titleConstants.processingStatus(), UIDataType.STRING,
                    getTitleProcessingStatus(), false);
        } else if (field.equals(SITE_TITLE_DIST_UPDATED_TIME)) {
            return new PMMTitleTreeObject(SITE_TITLE_DIST_UPDATED_TIME, titleConstants.siteTitleDistributionUpdatedTime(), UIDataType.DATE,
                    null, true);
        }

        // Reached for any name not handled above, such as OFFER or PMM_TITLE.
        throw new IllegalArgumentException("Unkown field: " + field);
    }

    /**
     * Fields come in a fixed order: id, status, content class, create date, retirement date, then
     * the distribution and processing fields when the mode allows them.
     */
    public static List<PMMTitleTreeObject> getPMMTreeObjects(UiCriteriaMode critMode) {
        List<PMMTitleTreeObject> result = new ArrayList<PMMTitleTreeObject>();

        // [*] Shared
        result.add(new PMMTitleTreeObject(TITLE_ID, titleConstants.titleId(), UIDataType.INTEGER));
        result.add(new PMMTitleTreeObject(TITLE_STATUS, titleConstants.titleStatus(), UIDataType.STRING,
                getTitleStatusOptions(), false));

        // [*] MR
        if (!critMode.equals(UiCriteriaMode.SERIES) && contentClass != null) {
            result.add(contentClass);
        }

        result.add(new PMMTitleTreeObject(CREATE_DATE, titleConstants.createDate(), UIDataType.DATE, null, true));
        result.add(new PMMTitleTreeObject(RETIREMENT_DATE, titleConstants.retirementDate(), UIDataType.DATE, null, true));

        // [*] ER + ER Rules
        if (!critMode.equals(UiCriteriaMode.SERIES)) {
            // Distribution status options depend on the mode: site statuses in SITE mode, master
            // title statuses in any other mode.
            result.add(new PMMTitleTreeObject(DISTRIBUTION_STATUS, titleConstants.distributionStatus(),
                    UIDataType.STRING, getMasterOrSiteTitleDistributionStatus(critMode), false));
            
            // For EPISODE this adds the distribution date, plus the update time in the rules
            // component. Every other non-SERIES mode gets only the update time. In SERIES mode
            // none of this block runs, so the list is id, status, create date and retirement date.
            result.addAll(getDistributionDateTimeObject(critMode));
            
            // processing status is not offered in site mode
            if ( !(critMode.equals(UiCriteriaMode.SITE)) ) {
            	result.add(new PMMTitleTreeObject(PROCESSING_STATUS, titleConstants.processingStatus(), UIDataType.STRING,
            			getTitleProcessingStatus(), false));
            }           
        }

        return result;
    }



    /**
     * The content class is added unconditionally, so the list holds a null entry if
     * setContentClasses has not run.
     */
    public static List<PMMTitleTreeObject> getPMMTreeObjects() {
        List<PMMTitleTreeObject> result = new ArrayList<PMMTitleTreeObject>();

        result.add(new PMMTitleTreeObject(TITLE_ID, titleConstants.titleId(), UIDataType.INTEGER));
        result.add(new PMMTitleTreeObject(TITLE_STATUS, titleConstants.titleStatus(), UIDataType.STRING,
                getTitleStatusOptions(), false));
        result.add(contentClass);
        return result;
    }

    /**
     * Get the basic fields that are used in the basic search panels, these are copies of the Advanced
     * search field objects.
     *
     * @return basic fields for the basic search panel
     */
    public static List<UiBasicSearchField> getBasicSearchFields(UiCriteriaMode critMode) {
        // All five fields are built first, and the mode then decides which of them are added.
        List<UiBasicSearchField> result = new ArrayList<UiBasicSearchField>();

        UiBasicSearchField titleId = new UiBasicSearchField(PMM_TITLE, PMMFieldProvider.TITLE_ID,
                PMMFieldProvider.titleConstants.titleId(), UIDataType.INTEGER, BaseOperator.EQUAL,
                UIFieldType.PMM_TITLE);
        UiBasicSearchField titleStatus = new UiBasicSearchField(PMM_TITLE, PMMFieldProvider.TITLE_STATUS,
                PMMFieldProvider.titleConstants.titleStatus(), UIDataType.STRING, getTitleStatusOptions(), false, BaseOperator.EQUAL,
                UIFieldType.PMM_TITLE);
        // Uses the stored list directly as its options, so the field has null options until
        // content classes are set.
        UiBasicSearchField contentClass = new UiBasicSearchField(PMM_TITLE, PMMFieldProvider.CONTENT_CLASS,
                PMMFieldProvider.titleConstants.contentClass(), UIDataType.INTEGER, contentClasses, false, BaseOperator.EQUAL,
                UIFieldType.PMM_TITLE);

        // Always uses master title distribution statuses, even in SITE mode, unlike the tree list.
        UiBasicSearchField titleDistStatus = new UiBasicSearchField(PMM_TITLE, PMMFieldProvider.DISTRIBUTION_STATUS,
                PMMFieldProvider.titleConstants.distributionStatus(), UIDataType.STRING, getTitleDistributionStatus(), false, BaseOperator.EQUAL,
                UIFieldType.PMM_TITLE);

        UiBasicSearchField titleProcessingStatus = new UiBasicSearchField(PMM_TITLE, PMMFieldProvider.PROCESSING_STATUS,
                PMMFieldProvider.titleConstants.processingStatus(), UIDataType.STRING, getTitleProcessingStatus(), false, BaseOperator.EQUAL,
                UIFieldType.PMM_TITLE);

        result.add(titleId);
        result.add(titleStatus);
        // SERIES mode gets only id and status. Every other mode gets all five fields, in the order
        // shown.
        if (!critMode.equals(UiCriteriaMode.SERIES)) {
            result.add(contentClass);
            result.add(titleDistStatus);
            result.add(titleProcessingStatus);
        }
        return result;
    }

    /**
     * Builds the value options for the title status field
     *
     * @return list of title status value options
     */
    public static List<UIValueOption> getTitleStatusOptions() {
        // The option values are fixed status strings, and only the display names come from the
        // bundle. The order of the options is the order in which they are added.
        List<UIValueOption> options = new ArrayList<UIValueOption>();

        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.DRAFT), "DRAFT"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.COMMITTED), "COMMITTED"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.READY), "READY"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.RETIRED), "RETIRED"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.PLANNED), "PLANNED"));
        return options;
    }

    private static List<UIValueOption> getTitleDistributionStatus() {
        List<UIValueOption> options = new ArrayList<UIValueOption>();
        // Options follow the enum declaration order. The toString() result is used both as the
        // display-name key and as the option value.
        List<UIMasterTitleDistributionStatus> values = new ArrayList<UIMasterTitleDistributionStatus>(
                Arrays.asList(UIMasterTitleDistributionStatus.values()));
        for (UIMasterTitleDistributionStatus value : values) {
            options.add(new UIValueOption(bundle.getDistributionStatusName(value.toString()), value.toString()));
        }
        return options;
    }

    private static List<UIValueOption> getSiteTitleDistributionStatus() {
        List<UIValueOption> options = new ArrayList<UIValueOption>();
        List<UIDistributionStatus> values = new ArrayList<UIDistributionStatus>(Arrays.asList(UIDistributionStatus.values()));
        for (UIDistributionStatus uiDistributionStatus: values) {
            // Unlike the master status list, the bundle gets the enum constant itself, and the
            // option value is name() rather than toString().
            options.add(new UIValueOption(bundle.getDistributionStatusName(uiDistributionStatus), uiDistributionStatus.name()));
        }
        return options;
    }
    
    private static List<UIValueOption> getMasterOrSiteTitleDistributionStatus(final UiCriteriaMode critMode) {
        // Only SITE selects the site statuses. Any other mode, including null, gets the master
        // statuses.
        return UiCriteriaMode.SITE.equals(critMode) ? getSiteTitleDistributionStatus() : getTitleDistributionStatus();
    }
    
    private static List<PMMTitleTreeObject> getDistributionDateTimeObject(final UiCriteriaMode critMode) {
        List<PMMTitleTreeObject> pmmTitleTreeObjects = new ArrayList<PMMTitleTreeObject>(2);      
        // An identity check on the enum constant. Only EPISODE gets the distribution date field.
        if (critMode == UiCriteriaMode.EPISODE) {
            pmmTitleTreeObjects.add(new PMMTitleTreeObject(DISTRIBUTION_DATE, titleConstants.distributionDate(), UIDataType.DATE, null, true)); 
            
            // episodes only get the distribution update time in the rules component
            if (critMode.getComponent() == Component.RULES ) {
            	// The update time follows the distribution date, so EPISODE rules lists show the
            	// date first and then the time.
            	pmmTitleTreeObjects.add(new PMMTitleTreeObject(SITE_TITLE_DIST_UPDATED_TIME, titleConstants.siteTitleDistributionUpdatedTime(), UIDataType.DATE,
            			null, true));
            }  
        } else {           
        	// Every mode other than EPISODE gets only the update time, with no distribution date.
        	pmmTitleTreeObjects.add(new PMMTitleTreeObject(SITE_TITLE_DIST_UPDATED_TIME, titleConstants.siteTitleDistributionUpdatedTime(), UIDataType.DATE,
        			null, true));
        } 
            
        return  pmmTitleTreeObjects;
    }
    

    
    private static List<UIValueOption> getTitleProcessingStatus() {
        List<UIValueOption> options = new ArrayList<UIValueOption>();
        List<UIProcessingStatus> values = new ArrayList<UIProcessingStatus>(Arrays.asList(UIProcessingStatus.values()));
        for (UIProcessingStatus value : values) {
            // Builds processing status options the same way as the master distribution statuses,
            // using toString() for both the bundle lookup and the value.
            options.add(new UIValueOption(bundle.getProcessingStatusName(value.toString()), value.toString()));
        }
        return options;
    }
}
