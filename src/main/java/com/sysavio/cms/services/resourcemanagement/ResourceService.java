/*
 * Serves the resource list. getResources checks the caller's view permission, collects resources
 * page by page through the workflow API and renders them as JSON or XML. getAllResources drives
 * the paging, getPage issues one query per page, and resources builds a new API client for every
 * page. Authorization failures become 401 responses, and any other exception becomes a 500
 * carrying its message. Successful responses carry a no-cache Cache-Control header.
 */
package com.sysavio.cms.services.resourcemanagement;

import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.util.ConversionUtil;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.cms.util.ResponseTypeUtilities;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Resources;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBAccessException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

public class ResourceService implements IResourceService {

    private static final String NO_CACHE = "NO-CACHE";
    public static final String RESOURCEMANAGEMENT_VIEW = "ResourceManagement_View";
    private static Logger logger = Logger.getLogger(ResourceService.class);

    @Override
    public Response getResources(HttpServletRequest servletRequest, Request request, String authHeader) {
        try {
            Response.ResponseBuilder responseB = null;
            // A non-null builder from the helper is treated as a ready-made refusal and returned
            // as is. Only null lets the request go on.
            responseB = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, responseB, RESOURCEMANAGEMENT_VIEW);

            if (responseB != null) {
                return responseB.build();
            }
            List<Resource> resources = getAllResources();
            MediaType mediaType = ResponseTypeUtilities.getMediaTypeFromRequest(request);
            // This is a reference comparison: JSON is chosen only when the helper returns this
            // exact constant. Any other media type, including null, falls through to XML.
            if (mediaType == MediaType.APPLICATION_JSON_TYPE) {
                return Response.ok(ConversionUtil.getJSONforResources(resources), MediaType.APPLICATION_JSON).header("Cache-Control", NO_CACHE).build();
            }else{
                return Response.ok(ConversionUtil.getXMLforResources(resources), MediaType.APPLICATION_XML).header("Cache-Control", NO_CACHE).build();
            }
        } catch (AuthorizationException e) {
            // Authorization failures answer 401 with no body; the cause appears only in the log.
            logger.error("error", e);
            return Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
        } catch (EJBAccessException e) {
            logger.error("error", e);
            return Response.status(Response.Status.UNAUTHORIZED).type(MediaType.TEXT_PLAIN).build();
        } catch (Exception e) {
            // Anything else, including an IOException from paging, becomes a 500 whose body is the
            // exception message, which can be null.
            logger.error("error", e);
            return Response.serverError().entity(e.getMessage()).type(MediaType.TEXT_PLAIN).build();
        }

    }

    /**
     * Fetches at most 100 resources in pages of 10. page is the start offset, not a page number,
     * so it grows by pageSize. A short page is added and then ends the loop. With 25 resources,
     * offsets 0, 10 and 20 return 10, 10 and 5 items, and 25 are returned. With 100 or more, ten
     * full pages bring totalItems to 100, and the loop stops without another request.
     */
    private List<Resource> getAllResources() throws IOException {
        List<Resource> allResources = new ArrayList<Resource>();
        int page = 0;
        int pageSize = 10;
        int totalItems = 0;
        int limit = 100;

        while (totalItems < limit) {

            List<Resource> res = getPage(page, pageSize);
            allResources.addAll(res);
            if (res.size() < pageSize) {
                break;
            }
            page += pageSize;
            totalItems += res.size();
        }
        return allResources;
    }

    /**
     * One query with full detail, starting at the given offset and asking for at most pageSize
     * items. The query is set up on the same Resources object that is then executed.
     */
    private List<Resource> getPage(int page, int pageSize) throws IOException {
        Resources resourcesApi = resources();
        resourcesApi
                .query()
                .detail("full")
                .start(page)
                .count(pageSize);
        ResourceListResponse resourceListResponse = resourcesApi.execute();

        return resourceListResponse.getItems();

    }

    /**
     * A new API client is built for each page request, and nothing is kept between calls.
     */
    private Resources resources() {
        API api = new API.Builder().build();

        // Having built the API we now need only request the resources portion.
        return api.resources();
    }

}
