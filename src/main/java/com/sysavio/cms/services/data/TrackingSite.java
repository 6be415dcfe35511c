/*
 * Serializable holder for one tracking site's id, name and status, as listed in CMSTitle; each
 * setter returns this so a site can be built in one chained expression.
 */
package com.sysavio.cms.services.data;

import java.io.Serializable;

public class TrackingSite implements Serializable {

   private static final long serialVersionUID = 1634072994568847573L;

   private int               id;
   private String            name;
   private String            status;

   public int getId() {
      return id;
   }

   public TrackingSite setId(int id) {
      this.id = id;
      return this;
   }

   public String getName() {
      return name;
   }

   public TrackingSite setName(String name) {
      this.name = name;
      return this;
   }

   public String getStatus() {
      return status;
   }

   public TrackingSite setStatus(String status) {
      this.status = status;
      return this;
   }

}
