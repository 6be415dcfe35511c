/*
 * Builds client title models from a Title entity. The overview follows one of two paths. A copy
 * that has a distribution-site record gets an overview built from that record's title, overlaid
 * with site, distributed-version and distribution-status data plus the original title's current
 * asset version. Any other title gets an overview built from the title alone. Domain enums map to
 * UI enums by ordinal through UIEnumerationBuilder. The heading is the value of the first field
 * found at a fixed xpath on the title's asset.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UIProcessingStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;

import java.util.List;

public class UITitleBuilder {

    private final ISiteManager siteManager;
    private final ITitleCopyService titleCopyService;

    /**
     * The enum constant's name is used as the asset type string when searching fields by xpath.
     */
    private static final String TITLE_HEADING_ASSET_TYPE = Item.ItemType.TITLE.name();
    private static final String TITLE_HEADING_FIELD_XPATH = "/Fields/Title/ShortTitle/Value";

    public UITitleBuilder(ISiteManager siteManager, ITitleCopyService titleCopyService) {
        this.siteManager = siteManager;
        this.titleCopyService = titleCopyService;
    }


    /**
     * Only the id, content class, partner and overview are filled in. Other UITitle properties
     * stay at their defaults.
     */
    public UITitle buildUITitle(Title title) {
        UITitle uiTitle = new UITitle();
        uiTitle.setId(title.getId());
        uiTitle.setContentClassId(title.getContentClassId());
        uiTitle.setPartnerId(title.getPartnerId());
        uiTitle.setOverview(buildUITitleOverview(title));

        // TODO complete for rest of UITitle fields, if we want to separate model of UITitle from UITitleOverview
        return uiTitle;
    }


    public UITitleOverview buildUITitleOverview(Title title) {
        DistributionSiteTitle siteTitle = null;

        // siteTitle stays null for non-copies, so they always take the single-argument overview.
        if (title.isCopy()) {
            // only copy has distribution status info
            siteTitle = siteManager.getDistributionSiteTitle(title.getId());
        }
        // A copy with no distribution-site record also falls back to the plain overview.
        if (siteTitle != null) {
            // The original is looked up by the copy's id. A null result just leaves the current
            // original version unset.
            Title original = titleCopyService.getOriginalTitle(title.getId());
            return buildOverview(siteTitle, original);
        }
        return buildOverview(title);
    }

    private UITitleOverview buildOverview(Title title) {
        UITitleOverview overview = new UITitleOverview();
        overview.setId(title.getId());
        overview.setOriginalId(title.getOriginalId());
        // The version stays unset when the title has no asset.
        if (title.getAsset() != null) {
            overview.setVersion(title.getAsset().getVersion());
        }
        overview.setOriginalVersion(title.getOriginalVersion());
        overview.setHeading(getHeading(title));
        // Mapping is by position. A domain constant gets the UI constant with the same ordinal,
        // and null, or an ordinal with no UI match, gives null.
        overview.setStatus(UIEnumerationBuilder.getUIEnumerationValue(title.getStatus(), UITitleStatus.values()));
        overview.setProcessingStatus(UIEnumerationBuilder.getUIEnumerationValue(title.getProcessingStatus(), UIProcessingStatus.values()));
        overview.setDistributionStatus(UIEnumerationBuilder.getUIEnumerationValue(title.getDistributionStatus(), UIDistributionStatus.values()));
        return overview;
    }

    private UITitleOverview buildOverview(DistributionSiteTitle siteTitle, Title originalTitle) {
        // The base overview is built from the title held by the site record, not from the title
        // passed to buildUITitleOverview.
        UITitleOverview overview = buildOverview(siteTitle.getTitle());
        overview.setSiteID(siteTitle.getDistributionSite().getId());
        if (originalTitle != null) {
            // The overview carries both the original's current asset version and the distributed
            // version set next.
            overview.setCurrentOriginalVersion(originalTitle.getAsset().getVersion());
        }
        overview.setDistributedVersion(siteTitle.getDistributedVersion());
        // Replaces the distribution status set from the title in the base overview with the
        // per-site status.
        overview.setDistributionStatus(UIEnumerationBuilder.getUIEnumerationValue(siteTitle.getStatus(), UIDistributionStatus.values()));
        overview.setChangedAfterDistribution(siteTitle.isChangedAfterDistribution());
        return overview;
    }

    // TODO complete for rest of UITitle fields, if we want to separate model of UITitle from UITitleOverview
    // TODO validate this is best place for these items

    private String getHeading(Title title) {
        String headingValue = null;
        Asset rootAsset = title.getAsset();
        if (rootAsset != null) {
            // Only the first matching field's value is used. With no asset, a null list or an
            // empty list, the heading stays null.
            List<Field> fields = rootAsset.getAllFieldsForXpath(TITLE_HEADING_ASSET_TYPE, TITLE_HEADING_FIELD_XPATH);
            if (fields != null && fields.size() > 0) {
                headingValue = fields.get(0).getValue();
            }
        }
        return headingValue;
    }
}
