package com.sysavio.cms.services.data;

import java.io.Serializable;

/**
 * The distribution site that a site title belongs to, as the title REST answers show it.
 */
public class Site implements Serializable {

   private static final long serialVersionUID = -3325137618861522743L;

   private int               id;
   private String            name;

   public Site(int id, String name) {
      this.id = id;
      this.name = name;
   }

   public int getId() {
      return id;
   }

   public String getName() {
      return name;
   }

}
