/*
 * Holds the two site fields for the title criteria tree, whose option lists are supplied from
 * outside. Each setter creates its shared SiteTreeObject on the first call and afterwards only
 * replaces its suggested values, and the getters hand out those same instances. Before the
 * matching setter has run, the corresponding object is null.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.ArrayList;
import java.util.List;

public class SiteFieldProvider {

    private SiteFieldProvider() {}

    public static final String DISTRIBUTION_SITE_ID = "distributionSiteId";
    public static final String TRACKING_SITE_ID = "trackingSiteId";
    private static final String ORIGINAL_ID = "originalId";

    private static I18nTitleConstants titleConstants = new I18nTitleConstants();

    private static SiteTreeObject distributionSiteName;
    private static SiteTreeObject trackingSiteName;


    public static void setDistributionSiteNames(List<UIValueOption> options) {
        if (distributionSiteName == null) {
            distributionSiteName = new SiteTreeObject(DISTRIBUTION_SITE_ID,
                    titleConstants.distributionSiteName(), UIDataType.INTEGER,
                    options, false);
        } else {
            distributionSiteName.setSuggestedValues(options);
        }
    }

    public static void setTrackingSiteNames(List<UIValueOption> options) {
        if (trackingSiteName == null) {
            trackingSiteName = new SiteTreeObject(TRACKING_SITE_ID,
                    titleConstants.trackingSiteName(), UIDataType.INTEGER,
                    options, false);
        } else {
            trackingSiteName.setSuggestedValues(options);
        }
    }

    /**
     * Three entries in fixed order. originalId is built fresh on each call, while the two site
     * entries are the shared objects, which are null if not yet set.
     */
    public static List<SiteTreeObject> getSiteTreeObjects() {
        List<SiteTreeObject> result = new ArrayList<SiteTreeObject>();
        result.add(new SiteTreeObject(ORIGINAL_ID,
                titleConstants.masterTitleId(), UIDataType.INTEGER));
        result.add(distributionSiteName);
        result.add(trackingSiteName);
        return result;
    }

    /**
     * Accepts only the two site keys; originalId and any other key throw IllegalArgumentException.
     */
    public static SiteTreeObject getSiteTreeObject(String field) {
        if (field.equals(DISTRIBUTION_SITE_ID)) {
            return distributionSiteName;
        } else if (field.equals(TRACKING_SITE_ID)) {
            return trackingSiteName;
        } else {
            throw new IllegalArgumentException("Unkown field: " + field);
        }
    }
}
