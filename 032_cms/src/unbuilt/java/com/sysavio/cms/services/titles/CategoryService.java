/*
 * Serves the category hierarchy as JSON or XML for callers with the "CategoryManager_View"
 * permission. getCategories loads the flat category list from the injected category manager and
 * groups it by parent id. The recursive buildResponseTree then walks that map from parent id 0,
 * giving each node a slash-joined path. The chosen marshaller serialises the tree, and exceptions
 * are mapped to 400, 401 or 500 responses.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.sysavio.cms.services.AuthorizationException;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBAccessException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.log4j.Logger;

/**
 * Service to list category hierarchy.
 */
public class CategoryService implements ICategoryService {

    private static final Logger logger = Logger.getLogger( CategoryService.class );
    private ICategoryManager categoryManager;

    private JsonMarshaller jsonMarshaller=new JsonMarshaller();
    private XmlMarshaller xmlMarshaller=new XmlMarshaller();

    public CategoryService() {
        // The manager is looked up once, when the service is constructed, and reused for every
        // request.
        categoryManager = ( ICategoryManager )InjectionUtil.injectInstance( "cms/CategoryManager/local", ICategoryManager.class );
    }


    @Override
    public Response getCategories(HttpServletRequest servletReq, Request request, String authorizationHeader) {

        try {
        	Response.ResponseBuilder builder=null;
        	// A non-null builder means the permission check produced its own response, which ends
        	// the request unchanged.
        	builder= EndpointsAuthorizationUtil.authorizePermissions(servletReq, builder,"CategoryManager_View");
            if (builder != null) {return builder.build();
            }

        	TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
        	// Reads the negotiated media type from the request; it later picks both the marshaller
        	// and the response content type.
        	paramBld.setMediaType(request);

            List<CatCategory> categories = categoryManager.listCategories();
            logger.debug("categories: " + categories);
            // Each parent id maps to its direct children in the order listCategories returned
            // them; a parent appears as a key only once it has at least one child.
            Map<Long, List<CatCategory>> groupedCategories = new LinkedHashMap<>();
            for (CatCategory category : categories) {
                // A category whose id equals its parent id is left out entirely; otherwise the
                // recursion would find it among its own children and never end.
                if (!category.getId().equals(category.getParentId())) {
                    if (groupedCategories.get(category.getParentId()) == null) {
                        groupedCategories.put(category.getParentId(),  new ArrayList<CatCategory>());
                    }
                    groupedCategories.get(category.getParentId()).add(category);
                }
            }


            List<CategoryResponse> categoriesResponse = buildResponseTree(groupedCategories);

            String output;
            // Any negotiated type other than JSON produces XML.
            if (paramBld.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE)) {
                output = jsonMarshaller.getCategoriesAsJson(categoriesResponse);
            } else {
                output = xmlMarshaller.getCategoriesAsXml(categoriesResponse);
            }

            return Response.status(Status.OK).header("Cache-Control", "NO-CACHE")
                    .type(paramBld.getMediaType()).entity(output).build();

        } catch (IllegalArgumentException e) {
            return ResponseUtil.createBadRequestResponse(e.getMessage());
        } catch (AuthorizationException e) {
            return ResponseUtil.createUnauthorizedResponse();
        } catch (EJBAccessException e) {
            return ResponseUtil.createUnauthorizedResponse();

        } catch (Exception ex) {
            // An IllegalArgumentException wrapped as the cause still yields 400, but the message
            // comes from the outer exception.
            if (ex.getCause() instanceof IllegalArgumentException) {
                return ResponseUtil.createBadRequestResponse(ex.getMessage());
            }
            logger.error("error happened", ex);
            return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
        }

    }


    private List<CategoryResponse> buildResponseTree(
            Map<Long, List<CatCategory>> groupedCategories) {
        // The tree is rooted at parent id 0 with an empty path, so categories not reachable from a
        // parent id of 0 do not appear in the output.
        return buildResponseTree(groupedCategories, 0L, "");
    }

    /**
     * Builds the children of currentNode depth-first. With A(id 1, parent 0) and B(id 2, parent
     * 1), A gets path "A", and B, found under key 1, gets path "A/B".
     */
    private List<CategoryResponse> buildResponseTree(
            Map<Long, List<CatCategory>> groupedCategories, Long currentNode, String currentPath) {
        List<CategoryResponse> categories = new ArrayList<>();
        // A node with no children returns an empty list, so children is never null in the result.
        if (groupedCategories.get(currentNode) == null) {
            return categories;
        }
        for (CatCategory category : groupedCategories.get(currentNode)) {
            CategoryResponse catRes = new CategoryResponse();
            catRes.name = category.getName();
            if (currentPath == "") {
                catRes.path = catRes.name;
            } else {
                catRes.path = currentPath + "/" + catRes.name;
            }
            catRes.children = buildResponseTree(groupedCategories, category.getId(), catRes.path);
            categories.add(catRes);
        }
        return categories;
    }


    /**
     * Tree node handed to the marshallers, whose public fields are name, the slash-joined path and
     * the nested children.
     */
    static public class CategoryResponse {
        public String name;
        public String path;
        public List<CategoryResponse> children;

        public CategoryResponse() {
            children = new ArrayList<>();
        }

    }


}
