/*
 * Answers the health endpoint: if a database probe through the partner manager succeeds it returns
 * 200 with this node's cluster role and member list, otherwise 503 with no body.
 */
package com.sysavio.cms.services.health;

import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

public class CMSHealthService implements ICMSHealthService {

   private static final String             NO_CACHE       = "NO-CACHE";
   private static Logger                   logger         = Logger.getLogger(ICMSHealthService.class);
   private IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
   
   @Override
   public Response getHealth(final HttpServletRequest servletRequest, final Request request) {
      Response.ResponseBuilder builder = null;
      if (canConnectToDatabase()) {
         // Body reads like "CMS alive and reachable , master = true" then a newline and one line
         // per member, so each node shows how it sees the cluster.
         String response =   new StringBuilder("CMS alive and reachable ")
         .append(", master = " + Cluster.isMaster()).append("\n")   
         .append(Cluster.getMembersAdresses()).toString();
         builder = Response.ok(response, MediaType.TEXT_PLAIN).header("Cache-Control", NO_CACHE);
      } else {
         builder = Response.status(Response.Status.SERVICE_UNAVAILABLE);
      }
      return builder.build();
   }

   private boolean canConnectToDatabase() {
      try {
      // The tenant count is discarded; any exception, not just a connection error, counts as
      // unreachable and is logged.
      partnerManager.getNumberOfTenants();
      return true;
      } catch (Exception ex){
         logger.error("Getting CMS health error ",ex);
         return false;
      }
   }

}
