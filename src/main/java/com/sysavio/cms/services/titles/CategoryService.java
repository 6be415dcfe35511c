/*
 * Serves REST calls that list product categories as a tree and create a category by name. Each
 * call first checks a permission and, when the check yields a builder, returns that response
 * unchanged. The category list is grouped by parent id, then turned into nested responses starting
 * from parent 0, with slash-joined paths, and marshalled as JSON or XML. Known exceptions map to
 * 400, 401 or 409 responses, and any other failure is logged and returned as 500. The category
 * manager is looked up on first use and cached in a field.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.categorymgmt.entity.CatCategory;
import com.ericsson.cms.categorymgmt.exception.DuplicateCategoryException;
import com.ericsson.cms.categorymgmt.exception.InvalidPathCategoryException;
import com.ericsson.cms.categorymgmt.exception.ValidationFailedCategoryException;
import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;

import javax.ejb.EJBAccessException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class CategoryService implements ICategoryService {
	private static final String ERROR_MESSAGE = "error happened";
	private static final Logger logger =  new TitleWoContextLogger(Logger.getLogger(CategoryService.class));
	private ICategoryManager categoryManager;
	private JsonMarshaller jsonMarshaller = new JsonMarshaller();
	private XmlMarshaller xmlMarshaller = new XmlMarshaller();

	@Override
	public Response getCategories(HttpServletRequest servletReq, Request request) {
		try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletReq, builder, "CategoryManager_View");
			if (builder != null) {
				return builder.build();
			}
			TitleListParameterBuilder paramBld = new TitleListParameterBuilder();
			paramBld.setMediaType(request);

			List<CatCategory> categories = getCategoryManager().listCategories();
			logger.debug("categories: " + categories);
			// A LinkedHashMap keeps siblings in the order the manager listed them, so the output
			// tree follows that order.
			Map<Long, List<CatCategory>> groupedCategories = new LinkedHashMap<>();
			for(CatCategory category : categories) {
				// A category whose parent id equals its own id is left out, since it would
				// otherwise list itself as its own child.
				if(!category.getId().equals(category.getParentId())) {
					if(groupedCategories.get(category.getParentId()) == null) {
						groupedCategories.put(category.getParentId(), new ArrayList<>());
					}
					groupedCategories.get(category.getParentId()).add(category);	
				}
			}
			
			// Only categories reachable by parent links from id 0 appear; entries grouped under an
			// id that is never reached are dropped.
			List<CategoryResponse> categoriesResponse = buildResponseTree(groupedCategories);
			String output;
			// Only an exact JSON media type gives JSON; every other negotiated type falls through
			// to XML.
			if(paramBld.getMediaType().equals(MediaType.APPLICATION_JSON_TYPE)){
				output = jsonMarshaller.getCategoriesAsJson(categoriesResponse);
			}else{
				output = xmlMarshaller.getCategoriesAsXml(categoriesResponse);
			}

			return Response.status(Response.Status.OK).header("Cache-Control", "NO-CACHE").type(paramBld.getMediaType()).entity(output).build();
		} catch (IllegalArgumentException e) {
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		} catch (AuthorizationException | EJBAccessException e) {
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ERROR_MESSAGE, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}
	
	public Response createCategory(HttpServletRequest servletRequest) throws JSONException {
		try {
			Response.ResponseBuilder builder = null;
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, "CategoryManager_Create");
			if (builder != null) {
				return builder.build();
			}
			// A body such as {"name":"Movies/Action"} supplies the name; a bad or empty body
			// surfaces as IllegalArgumentException and thus a 400 response.
			String name = getRequestPayload(servletRequest);
			getCategoryManager().createCategory(name, false);	
			return ResponseUtil.createOKResponse();
		} catch(DuplicateCategoryException e) {
			return ResponseUtil.createConflictResponse(e.getMessage());
		} catch(InvalidPathCategoryException | ValidationFailedCategoryException | IllegalArgumentException e) {
			return ResponseUtil.createBadRequestResponse(e.getMessage());
		} catch (AuthorizationException | EJBAccessException e) {
			return ResponseUtil.createUnauthorizedResponse();
		} catch (Exception ex) {
			logger.error(ERROR_MESSAGE, ex);
			return ResponseUtil.createInternalServerErrorResponse(ex.getMessage());
		}
	}
	
	private String getRequestPayload(HttpServletRequest servletRequest) {
		// The "\A" delimiter makes the first token the whole input stream, so the full body is
		// read in one call.
		try(Scanner inputScanner = new Scanner(servletRequest.getInputStream());
				Scanner scanner = inputScanner.useDelimiter("\\A")) {
			String jsonRequest = scanner.hasNext() ? scanner.next() : "";
			JSONObject jo = new JSONObject(jsonRequest);
			return jo.getString("name");
		} catch (Exception e) {
			// Any read, parse or missing-field failure is rethrown as IllegalArgumentException so
			// callers map it to a bad request.
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * One tree node in the response: the category name, its full slash-joined path and its child
	 * nodes.
	 */
	public static class CategoryResponse {
        public String name;
        public String path;
        public List<CategoryResponse> children = new ArrayList<>();
    }

	private List<CategoryResponse> buildResponseTree(Map<Long, List<CatCategory>> groupedCategories) {
		// Id 0 is the root parent, and the empty path marks the top level.
		return buildResponseTree(groupedCategories, Long.valueOf(0), "");
	}

	private List<CategoryResponse> buildResponseTree(Map<Long, List<CatCategory>> groupedCategories, Long currentNode, String currentPath) {
		List<CategoryResponse> categories = new ArrayList<>();
		if(groupedCategories.get(currentNode) != null) {
			for(CatCategory category : groupedCategories.get(currentNode)) {
				CategoryResponse catRes = new CategoryResponse();
				catRes.name = category.getName();
				// The top-level call passes the empty literal, so first-level categories get their
				// bare name as path; deeper ones get parent path plus "/" plus name, e.g. "Movies"
				// then "Movies/Action".
				if(currentPath == "") {
					catRes.path = catRes.name;
				} else {
					catRes.path = currentPath + "/" + catRes.name;
				}
				// Recursion descends with this category's id as the new parent key, so children
				// come from the group whose parent id matches.
				catRes.children = buildResponseTree(groupedCategories, category.getId(), catRes.path);
				categories.add(catRes);
			}
		} else {
			return categories;
		}
		return categories;
	}
	
	private ICategoryManager getCategoryManager() { 
		if (Objects.isNull(categoryManager)) { 
			categoryManager = InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManager.class);
		}
		return categoryManager;
	}

}
