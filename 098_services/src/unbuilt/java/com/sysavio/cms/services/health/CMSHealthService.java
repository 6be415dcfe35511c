/*
 * Answers a liveness or readiness probe with plain text. It looks up the cluster service on first
 * use, then checks whether that service's instance lifecycle is running. A running instance gives
 * 200 with the master flag and the member addresses. Otherwise the probe gets 503. Both replies
 * set a no-cache header so the probe always sees current state.
 */
package com.sysavio.cms.services.health;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

/**
 * Endpoint used for CMS Liveness/ Readiness checks.
 */
public class CMSHealthService implements ICMSHealthService {

  private static final String NO_CACHE = "NO-CACHE";

  /**
   * Filled on the first call and reused for every later call.
   */
  private IClusterService hzInstance;

  @Override
  public Response getHealth(final HttpServletRequest servletRequest, final Request request)
  {
    // Try to get hazelcast instance.
    if (hzInstance == null) 
      hzInstance = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
    
    // Check if hazelcast instances service is running.
    Response.ResponseBuilder builder = null;
    // This is the only liveness test; the master flag and member list are read only after it
    // passes.
    if (hzInstance.getInstance().getLifecycleService().isRunning()) {
      final String response = new StringBuilder("CMS alive and reachable , master = ")
        .append(Cluster.isMaster()).append("\n").append(Cluster.getMembersAdresses()).toString();
      builder = Response.ok(response, MediaType.TEXT_PLAIN).header("Cache-Control", NO_CACHE);
    } else {
      final String response = "Hazelcast is not running";
      // Replies 503 rather than 200 with an error body, so a probe that checks status codes marks
      // the node as not ready.
      builder = Response.status(Response.Status.SERVICE_UNAVAILABLE).entity(response).type(MediaType.TEXT_PLAIN)
                        .header("Cache-Control", NO_CACHE);
    }
    return builder.build();
  }

}
