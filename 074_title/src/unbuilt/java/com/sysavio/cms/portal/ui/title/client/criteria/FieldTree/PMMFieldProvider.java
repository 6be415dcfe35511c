/*
 * Supplies the title-level search fields for the criteria UI, both as tree objects for the field
 * tree and as basic search fields. Each field is built from a field key, a localized label, a data
 * type and, for status fields, a list of value options. Content class is the one field whose
 * options come from outside: setContentClasses stores the list and creates or refreshes a single
 * shared PMMTitleTreeObject. getPMMTreeObjects hands out that shared object instead of building a
 * new one. Until setContentClasses has run, both that object and the stored list are null, and all
 * of this state is static and shared by every caller.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.model.title.UIMasterTitleDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UIProcessingStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PMMFieldProvider {

    /**
     * Field keys. getPMMTreeObjects(String) matches its argument against them with case-sensitive
     * equals, while OFFER and CATEGORY are compared with option names ignoring case.
     */
    public static final String TITLE_ID = "id";
    public static final String TITLE_STATUS = "status";
    public static final String CONTENT_CLASS = "contentClassId";
    public static final String DISTRIBUTION_STATUS = "distributionStatus";
    public static final String DISTRIBUTION_DATE = "distributionDate";
    public static final String PROCESSING_STATUS = "processingStatus";
    public static final String OFFER = "Offer";
    public static final String CATEGORY = "Category";
    public static final String CREATE_DATE = "createDate";
    public static final String RETIREMENT_DATE = "retirementDate";

    private static TitleClientBundle bundle = new TitleClientBundle();
    private static I18nTitleConstants titleConstants = new I18nTitleConstants();
    /**
     * Shared content-class tree object; it is null until the first setContentClasses call and
     * stays the same instance afterwards.
     */
    private static PMMTitleTreeObject contentClass;

    private static List<UIValueOption> contentClasses;

    /**
     * The first call creates the shared object, and later calls only replace its suggested values.
     * A caller already holding that instance therefore sees the new options without fetching it
     * again.
     */
    public static void setContentClasses(List<UIValueOption> options) {
        contentClasses = options;
        if (contentClass == null) {
            contentClass = new PMMTitleTreeObject(CONTENT_CLASS,
                    titleConstants.contentClass(), UIDataType.INTEGER,
                    contentClasses, false);
        } else {
            contentClass.setSuggestedValues(options);
        }
    }

    /**
     * Linear search by option value that returns null if no list has been set or nothing matches.
     * contentClassId must not be null, because equals is called on it.
     */
    public static UIValueOption getContentClassById(final String contentClassId) {
        if (contentClasses == null) return null;
        for (UIValueOption option : contentClasses) {
            if (contentClassId.equals(option.getValue())) {
                return option;
            }
        }
        return null;
    }

    /**
     * Returns the value of the first option whose name equals Offer ignoring case, so an option
     * named OFFER also matches. If none matches, the string "4" is returned unchanged.
     * contentClasses must have been set before this is called.
     */
    public static String getOfferContentClass() {
        String offerId = String.valueOf(4);
        for (final UIValueOption cc : contentClasses) {
            if (cc.getName().equalsIgnoreCase(OFFER)) {
                offerId = cc.getValue();
                break;
            }
        }
        return offerId;
    }

    /**
     * Same search as getOfferContentClass but for the name Category, falling back to the string
     * "3".
     */
    public static String getCategoryContentClass() {
        String categoryId = String.valueOf(3);
        for (final UIValueOption cc : contentClasses) {
            if (cc.getName().equalsIgnoreCase(CATEGORY)) {
                categoryId = cc.getValue();
                break;
            }
        }
        return categoryId;
    }

    /**
     * Every call builds a fresh object, except contentClassId, which returns the shared instance
     * (null before setContentClasses). Date fields are built with null options and true as the
     * last argument, and status fields with their option lists and false. Any other key, including
     * Offer and Category, throws IllegalArgumentException.
     */
    public static PMMTitleTreeObject getPMMTreeObjects(String field) {
        if (field.equals(TITLE_ID)) {
            return new PMMTitleTreeObject(TITLE_ID, titleConstants.titleId(),
                          UIDataType.INTEGER);
        } else if (field.equals(TITLE_STATUS)) {
            return new PMMTitleTreeObject(TITLE_STATUS,
                          titleConstants.titleStatus(), UIDataType.STRING,
                          getTitleStatusOptions(), false);
        } else if (field.equals(CONTENT_CLASS)) {
            return contentClass;
        } else if (field.equals(DISTRIBUTION_STATUS)) {
            return new PMMTitleTreeObject(DISTRIBUTION_STATUS,
                          titleConstants.distributionStatus(), UIDataType.STRING,
                          getTitleDistributionStatus(), false);
        } else if (field.equals(DISTRIBUTION_DATE)) {
            return new PMMTitleTreeObject(DISTRIBUTION_DATE,
                          titleConstants.distributionDate(), UIDataType.DATE, null, true);
        } else if (field.equals(CREATE_DATE)) {
            return new PMMTitleTreeObject(CREATE_DATE,
                    titleConstants.createDate(), UIDataType.DATE, null, true);
        } else if (field.equals(RETIREMENT_DATE)) {
            return new PMMTitleTreeObject(RETIREMENT_DATE,
                    titleConstants.retirementDate(), UIDataType.DATE, null, true);
        } else if (field.equals(PROCESSING_STATUS)) {
            return new PMMTitleTreeObject(PROCESSING_STATUS, titleConstants.processingStatus(),
                          UIDataType.STRING, getTitleProcessingStatus(), false);
        } else {
            throw new IllegalArgumentException("Unkown field: " + field);
        }
    }

    /**
     * In SERIES mode the list holds four entries: id, status, create date and retirement date. Any
     * other mode inserts content class after status once it has been set. It also appends
     * distribution status, distribution date and processing status, giving eight entries, or seven
     * before setContentClasses.
     */
    public static List<PMMTitleTreeObject> getPMMTreeObjects(UiCriteriaMode critMode) {
        List<PMMTitleTreeObject> result = new ArrayList<PMMTitleTreeObject>();
        result.add(new PMMTitleTreeObject(TITLE_ID, titleConstants.titleId(),
                UIDataType.INTEGER));
        result.add(new PMMTitleTreeObject(TITLE_STATUS,
                titleConstants.titleStatus(), UIDataType.STRING,
                getTitleStatusOptions(), false));
        if (!critMode.equals(UiCriteriaMode.SERIES) && contentClass != null) {
            result.add(contentClass);
        }
        result.add(new PMMTitleTreeObject(CREATE_DATE,
                 titleConstants.createDate(), UIDataType.DATE, null, true));
        result.add(new PMMTitleTreeObject(RETIREMENT_DATE,
                titleConstants.retirementDate(), UIDataType.DATE, null, true));
        if (!critMode.equals(UiCriteriaMode.SERIES)) {
            result.add(new PMMTitleTreeObject(DISTRIBUTION_STATUS,
                    titleConstants.distributionStatus(), UIDataType.STRING,
                    getTitleDistributionStatus(), false));
            result.add(new PMMTitleTreeObject(DISTRIBUTION_DATE,
                    titleConstants.distributionDate(), UIDataType.DATE, null, true));
            result.add(new PMMTitleTreeObject(PROCESSING_STATUS,
                    titleConstants.processingStatus(), UIDataType.STRING,
                    getTitleProcessingStatus(), false));
        }
        return result;
    }

    /**
     * Only the first three fields, in the same order as the mode-based version. The third entry is
     * the shared content-class object as it stands, which is null before setContentClasses.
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
     * All five fields are built on every call, each tagged PMM_TITLE with the EQUAL operator, but
     * SERIES mode returns only id and status. Other modes return all five, in the order id,
     * status, content class, distribution status, processing status.
     */
    public static List<UiBasicSearchField> getBasicSearchFields(UiCriteriaMode critMode) {
        List<UiBasicSearchField> result = new ArrayList<UiBasicSearchField>();
        UiBasicSearchField titleId = new UiBasicSearchField("PMM_TITLE", TITLE_ID, titleConstants.titleId(),
                UIDataType.INTEGER, BaseOperator.EQUAL, UIFieldType.PMM_TITLE);
        UiBasicSearchField titleStatus = new UiBasicSearchField("PMM_TITLE", TITLE_STATUS, titleConstants.titleStatus(),
                UIDataType.STRING, getTitleStatusOptions(), false, BaseOperator.EQUAL, UIFieldType.PMM_TITLE);
        // This local shadows the static tree object and takes its options straight from the stored
        // contentClasses list. It therefore gets null options before setContentClasses.
        UiBasicSearchField contentClass = new UiBasicSearchField("PMM_TITLE", CONTENT_CLASS, titleConstants.contentClass(),
                UIDataType.INTEGER, contentClasses, false, BaseOperator.EQUAL, UIFieldType.PMM_TITLE);
        UiBasicSearchField titleDistStatus = new UiBasicSearchField("PMM_TITLE", DISTRIBUTION_STATUS, titleConstants.distributionStatus(),
                UIDataType.STRING, getTitleDistributionStatus(), false, BaseOperator.EQUAL, UIFieldType.PMM_TITLE);
        UiBasicSearchField titleProcessingStatus = new UiBasicSearchField("PMM_TITLE", PROCESSING_STATUS, titleConstants.processingStatus(),
                UIDataType.STRING, getTitleProcessingStatus(), false, BaseOperator.EQUAL, UIFieldType.PMM_TITLE);
        result.add(titleId);
        result.add(titleStatus);
        if (!critMode.equals(UiCriteriaMode.SERIES)) {
            result.add(contentClass);
            result.add(titleDistStatus);
            result.add(titleProcessingStatus);
        }
        return result;
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting others. The
     * labels come from the bundle, and the values are these fixed upper-case strings in this
     * order.
     */
    public static List<UIValueOption> getTitleStatusOptions() {
        final List<UIValueOption> options = new ArrayList<UIValueOption>();
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.DRAFT), "DRAFT"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.COMMITTED), "COMMITTED"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.READY), "READY"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.RETIRED), "RETIRED"));
        options.add(new UIValueOption(bundle.getStatusName(UITitleStatus.PLANNED), "PLANNED"));
        return options;
    }

    /**
     * One option per UIMasterTitleDistributionStatus constant, in declaration order. Each option
     * takes toString() as its value and the bundle's localized name as its label.
     */
    private static List<UIValueOption> getTitleDistributionStatus() {
        final List<UIValueOption> options = new ArrayList<UIValueOption>();
        final List<UIMasterTitleDistributionStatus> values =
                new ArrayList<UIMasterTitleDistributionStatus>(
                  Arrays.asList(UIMasterTitleDistributionStatus.values()));
        for (int i = 0; i < values.size(); i++) {
            options.add(new UIValueOption(
                    bundle.getDistributionStatusName(values.get(i).toString()), values.get(i).toString()));
        }
        return options;
    }

    /**
     * Same construction as getTitleDistributionStatus, over the UIProcessingStatus constants.
     */
    private static List<UIValueOption> getTitleProcessingStatus() {
        final List<UIValueOption> options = new ArrayList<UIValueOption>();
        final List<UIProcessingStatus> values =
                new ArrayList<UIProcessingStatus>(Arrays.asList(UIProcessingStatus.values()));
        for (int i = 0; i < values.size(); i++) {
            options.add(new UIValueOption(bundle.getProcessingStatusName(values.get(i).toString()),
                    values.get(i).toString()));
        }
        return options;
    }
}
