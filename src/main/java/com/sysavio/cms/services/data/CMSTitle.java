/*
 * Serializable holder for a title's id, site, distribution status and tracking sites; setters
 * return this so calls can be chained.
 */
package com.sysavio.cms.services.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CMSTitle implements Serializable {

   private static final long serialVersionUID = 8210546702963214477L;

   private long              id;
   private Site              site;
   private String            distributionStatus;
   private List<TrackingSite> trackingSite;

   public long getId() {
      return id;
   }

   public CMSTitle setId(long id) {
      this.id = id;
      return this;
   }

   public Site getSite() {
      return site;
   }

   public CMSTitle setSite(Site site) {
      this.site = site;
      return this;
   }

   public String getDistributionStatus() {
      return distributionStatus;
   }

   public CMSTitle setDistributionStatus(String distributionStatus) {
      this.distributionStatus = distributionStatus;
      return this;
   }

   /**
    * Creates an empty list on first read, so callers can add to the live list without a null
    * check; after setTrackingSite(null) the next call starts a new empty list.
    */
   public List<TrackingSite> getTrackingSite() {
      if (trackingSite == null) {
         trackingSite = new ArrayList<TrackingSite>();
      }
      return trackingSite;
   }

   public CMSTitle setTrackingSite(List<TrackingSite> trackingSite) {
      this.trackingSite = trackingSite;
      return this;
   }

}
