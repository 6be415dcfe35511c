/*
 * Turns site records fetched from the site manager into UI models for a title's distribution and
 * tracking sites. For a master title, each distribution-site title of the master is converted. The
 * tracking-site titles under each one are grouped by distribution site name into a sorted map, and
 * the list of active distribution sites is attached. For a local title, only its single
 * distribution-site title and that site's tracking items are built. Both public methods fill a
 * caller-supplied UI object instead of returning one, and each call queries the site manager
 * afresh.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.sysavio.cms.portal.content.client.title.model.sites.UIActiveDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UILocalTitleSites;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.model.sites.UITrackingSiteItem;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class converts the title related sites model into UI model.
 * 
 */
public class UITitleSitesBuilder {

    // delegates
    ISiteManager     siteManager;
    
    /**
     * Creates a builder that uses the given site manager.
     */
    public UITitleSitesBuilder(ISiteManager siteManager) {
        // The manager is stored as given and is the source of every query made by the build
        // methods.
        this.siteManager = siteManager;
    }
    

    /**
     * Build the site related model for a master title.
     * @param masterTitle
     * @param uiSites
     */
    public void buildSiteItemsForMasterTitle(Title masterTitle, UITitleSites uiSites) {
        // get distribution site titles
        List<UIDistributionSiteItem> distSiteItems = new ArrayList<UIDistributionSiteItem>();
        List<UITrackingSiteItem> trackingSiteItems = new ArrayList<UITrackingSiteItem>();
        // A TreeMap keeps distribution site names sorted, so a lookup built from sites named
        // "North" and "East" lists "East" first.
        Map<String, List<UITrackingSiteItem>> trackingSiteLookUp = new TreeMap<String, List<UITrackingSiteItem>>();

        Long masterTitleId = masterTitle.getId();
        // Each entry pairs one distribution site with its own title; that title's id, not the
        // master's, becomes the item's title id and is used to fetch tracking-site titles.
        Collection<DistributionSiteTitle> distSiteTitles = siteManager.getDistributionSiteTitles(masterTitleId);
        for (DistributionSiteTitle distSiteTitle : distSiteTitles) {
            UIDistributionSiteItem siteItem = buildDistributionSiteItem(distSiteTitle, masterTitle);
            distSiteItems.add(siteItem);

            // get tracking site titles
            List<UITrackingSiteItem> trackSiteItemsForDistSite = getUITrackingSiteItems(distSiteTitle, trackingSiteLookUp);
            trackingSiteItems.addAll(trackSiteItemsForDistSite);
        }

        for (UITrackingSiteItem trackingSiteItem : trackingSiteItems) {
            List<UITrackingSiteItem> val = trackingSiteLookUp.get(trackingSiteItem.getDistributionSite());
            if (val == null) {
                val = new ArrayList<UITrackingSiteItem>();
                trackingSiteLookUp.put(trackingSiteItem.getDistributionSite(), val);
            }
            val.add(trackingSiteItem);
        }

        uiSites.setTitleId(masterTitle.getId());
        uiSites.setTrackingSiteLookUp(trackingSiteLookUp);
        uiSites.setDistributionSiteItems(distSiteItems);
        // Active sites come from their own query and do not depend on the master title's
        // distribution-site titles.
        uiSites.setActiveDistributionSiteItems(buildActiveSiteItems());
    }

    
    /**
     * Build the site related model for a local title.
     * @param localTitle
     * @param originalTitle
     * @param uiSites
     */
    public void buildSiteItemsForLocalTitle(Title localTitle, Title originalTitle, UILocalTitleSites uiSites) {
        Long localTitleId = localTitle.getId();

        // get distribution site title
        DistributionSiteTitle distSiteTitle = siteManager.getDistributionSiteTitle(localTitleId);
        // The original title stands in as the master, so version comparison in the item is made
        // against it.
        uiSites.setDistributionSiteItem(buildDistributionSiteItem(distSiteTitle, originalTitle));
        uiSites.setLocalTitleId(localTitleId);
        uiSites.setMasterTitleId(distSiteTitle.getTitle().getOriginalId());
        // A null lookup makes the helper return the tracking items as a flat list instead of
        // grouping them into a map.
        uiSites.setTrackingSiteItems(getUITrackingSiteItems(distSiteTitle, null));
    }


    /**
     * Copies site, status and version data into the UI item, with the status turned into its enum
     * constant name or null when unset. The item counts as different from the master when the
     * title targets a version that is not the master's version. For example, targeted "3" against
     * master "4" gives true, while a null targeted version gives false.
     */
    private UIDistributionSiteItem buildDistributionSiteItem(DistributionSiteTitle siteTitle, Title masterTitle) {
        UIDistributionSiteItem siteItem = new UIDistributionSiteItem();
        siteItem.setSiteId(siteTitle.getDistributionSite().getId());
        siteItem.setName(siteTitle.getDistributionSite().getName());
        siteItem.setStatus(siteTitle.getStatus() != null ? siteTitle.getStatus().name() : null);
        siteItem.setTitleId(siteTitle.getTitle().getId());
        siteItem.setMasterTitleId(masterTitle != null ? masterTitle.getId() : null);
        siteItem.setDistributedVersion(siteTitle.getDistributedVersion());
        siteItem.setIsDifferentFromDistributed(siteTitle.isChangedAfterDistribution());
        String targetedVersion = siteTitle.getTitle().getOriginalVersion();
        siteItem.setMasterTargetedVersion(targetedVersion);
        siteItem.setIsDifferentFromMaster(targetedVersion != null && !targetedVersion.equals(masterTitle.getVersion()));
        return siteItem;
    }


    /**
     * Each tracking item records both its own tracking site and the distribution site it belongs
     * under; the distribution site's name is the key used for grouping.
     */
    private UITrackingSiteItem buildTrackingSiteItem(TrackingSiteTitle siteTitle, DistributionSite site) {
        UITrackingSiteItem siteItem = new UITrackingSiteItem();
        siteItem.setSiteId(siteTitle.getTrackingSite().getId());
        siteItem.setTitleId(siteTitle.getTitle().getId());
        siteItem.setName(siteTitle.getTrackingSite().getName());
        siteItem.setStatus(siteTitle.getStatus().name());
        siteItem.setDistributionSiteId(site.getId());
        siteItem.setDistributionSite(site.getName());
        return siteItem;
    }

    /**
     * Fetches the tracking-site titles for the distribution-site title's own title. With a lookup
     * map, each item is appended to the map's list for its distribution site name, the list is
     * created on first use, and the returned list stays empty. With a null map, the items are
     * returned in fetch order instead.
     */
    private List<UITrackingSiteItem> getUITrackingSiteItems(DistributionSiteTitle siteTitle, Map<String, List<UITrackingSiteItem>> trackingSiteLookUp) {
        Long localTitleId = siteTitle.getTitle().getId();
        Collection<TrackingSiteTitle> trackSiteTitles = siteManager.getTrackingSiteTitles(localTitleId);
        List<UITrackingSiteItem> trackingSiteItems = new ArrayList<UITrackingSiteItem>();
        for (TrackingSiteTitle trackSiteTitle : trackSiteTitles) {
            UITrackingSiteItem trackSiteItem = buildTrackingSiteItem(trackSiteTitle, siteTitle.getDistributionSite());
            if (trackingSiteLookUp == null) {
                trackingSiteItems.add(trackSiteItem);
            } else {
                List<UITrackingSiteItem> val = trackingSiteLookUp.get(trackSiteItem.getDistributionSite());
                if (val == null) {
                    val = new ArrayList<UITrackingSiteItem>();
                    trackingSiteLookUp.put(trackSiteItem.getDistributionSite(), val);
                }
                val.add(trackSiteItem);
            }
        }
        return trackingSiteItems;
    }

    /**
     * Builds the site related model for all active distribution sites.
     * 
     * @return site model.
     */
    private List<UIActiveDistributionSiteItem> buildActiveSiteItems() {
        // One plain item per active site, holding only the id and name, in the order the manager
        // returns them.
        List<UIActiveDistributionSiteItem> activeDistSiteItems = new ArrayList<UIActiveDistributionSiteItem>();
        List<DistributionSite> activeDistSites = this.siteManager.getActiveDistributionSites();
        for (DistributionSite activeDistSite : activeDistSites) {
            UIActiveDistributionSiteItem activeSite = new UIActiveDistributionSiteItem();
            activeSite.setSiteId(activeDistSite.getId());
            activeSite.setName(activeDistSite.getName());
            activeDistSiteItems.add(activeSite);
        }

        return activeDistSiteItems;
    }
}
