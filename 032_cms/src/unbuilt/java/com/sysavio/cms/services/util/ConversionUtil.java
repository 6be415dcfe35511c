/*
 * Converts workflow processes, resources, saved title searches, offer title references and partner
 * users into the XML and JSON bodies of list responses. Most conversions come in pairs that emit
 * the same field names from the shared constants: once as a DOM document built with createChild,
 * and once as Jettison objects. A returned Document becomes text through serialize, which
 * getXMLforResources calls itself. Offer references join two sources: the ordered title ids from
 * the offer's root Group, and an id-to-name map built from a title search. User listings add
 * start, count and total values plus page links, which the private page helpers derive from the
 * request URI.
 */
package com.sysavio.cms.services.util;

import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.services.titles.HrefHelper;
import com.sysavio.cms.services.titles.SearchHelper;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.api.model.process.Process;
import com.sysavio.workflow.api.model.process.ProcessStatus;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;

import java.io.StringWriter;
import java.net.URI;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConversionUtil {

	/**
	 * Written as the endTime of a work order when the process has no end date.
	 */
	private static final String LABEL_NA = "N/A";
	/**
	 * Root element name or top-level key that wraps each list response built here.
	 */
	public static final String RESOURCE_LIST = "resourceList";
	
	//WorkOrders
	private static final String WORKORDERS = "workorders";
	private static final String WORKORDER = "workorder";
	private static final String NAME = "name";
	private static final String ID = "id";
	private static final String HREF = "href";
	private static final String TITLE_ID = "titleId";
	private static final String START_TIME = "startTime";
	private static final String END_TIME = "endTime";
	private static final String STATUS = "status";
	private static final String RESOURCES = "resources";
	private static final String RESOURCE = "resource";
	private static final String OPERATIONAL_STATE = "operationalState";
	private static final String ADMIN_STATE = "adminState";
	private static final String RESOURCE_TYPE = "resourceType";
	private static final String RESOURCE_GROUPS = "resourceGroups";
	private static final String RESOURCE_GROUP = "resourceGroup";
	private static final String ERROR_TIME = "errorTime";
	private static final String ERROR_COMMENT = "errorComment";
	private static final String ERROR_TYPE = "errorType";
	private static final String CURRENT_TASK = "currentTask";
	
	//Search
	public static final String START = "start";
	public static final String COUNT = "count";
	public static final String TOTAL = "total";
	public static final String FIRST = "first";
	public static final String PREVIOUS = "prev";
	public static final String NEXT = "next";
	public static final String LAST = "last";
	
	public static final String TITLE_SEARCH = "savedSearch";
	public static final String TITLE_SEARCH_SHARED = "shared";
	public static final String TITLE_SEARCH_OWNER = "owner";
	
	public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	public static final String CMS_TITLE = "cmsTitle";
	public static final String TITLE_NAME = "titleName";
	public static final String USER_NAME = "userName";
	public static final String USER = "user";
	
	/**
	 * Makes an element whose only child is the text of value. String.valueOf turns a null value
	 * into the text "null" rather than failing, so callers test optional fields such as titleId
	 * before calling.
	 */
	public static Node createChild(String tagName, Object value, Document doc) {
		Element e = doc.createElement(tagName);
		e.appendChild(doc.createTextNode(String.valueOf(value)));
		return e;
	}
	
	/**
	 * Builds a resourceList root with one workorder element per process, in list order, carrying
	 * the same fields as getJSONforWorkorders. Error details are added only when the status is
	 * ERROR.
	 */
	public static Document getWorkorderListDoc(List<Process> result, UriBuilder baseUrl) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElement(RESOURCE_LIST);
		doc.appendChild(root);
				
		for(Process r:result) {			
			Element wo = doc.createElement(WORKORDER);
			wo.appendChild(createChild(NAME, r.getTemplate(), doc));
			wo.appendChild(createChild(ID, r.getId(), doc));
			String titleId = r.getTitleId(); //optional element
			if(titleId != null) {
				wo.appendChild(createChild(TITLE_ID, titleId, doc));
			}
			// A missing start date gives an empty element, because formatTime returns "" for null,
			// whereas a missing end date is written as N/A.
			wo.appendChild(createChild(START_TIME, formatTime(r.getStartDate()), doc));
			wo.appendChild(createChild(END_TIME, r.getEndDate() == null ? LABEL_NA : formatTime(r.getEndDate()), doc));
			wo.appendChild(createChild(STATUS, r.getStatus(), doc));
			// ProcessStatus.valueOf throws IllegalArgumentException when the status string matches
			// no constant, and NullPointerException on null. One such process therefore fails the
			// whole document.
			if(ProcessStatus.valueOf(r.getStatus()) == ProcessStatus.ERROR) {
				wo.appendChild(createChild(CURRENT_TASK, r.getCurrent(), doc));
				wo.appendChild(createChild(ERROR_COMMENT, r.getErrorMessage(), doc));
				wo.appendChild(createChild(ERROR_TYPE, r.getErrorCategory(), doc));
				wo.appendChild(createChild(ERROR_TIME, formatTime(r.getErrorDate()), doc));
			}
			root.appendChild(wo);			
		}
		return doc;
	}
	
	/**
	 * Runs an identity transform of the DOM into a string, using a default Transformer with no
	 * output properties set.
	 */
	public static String serialize(Document doc) throws Exception {
		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);
		TransformerFactory.newInstance().newTransformer().transform(
	            new DOMSource(doc), sr);
		return sw.toString();
	}
	
	/**
	 * Produces {"resourceList":{"workorders":[...]}}. The array sits under a workorders key, while
	 * the XML form puts workorder elements directly under the root.
	 */
	public static JSONObject getJSONforWorkorders(List<Process> result, UriBuilder baseUrl) throws JSONException {
		JSONObject obj = new JSONObject();
		JSONObject list = new JSONObject();
		obj.put(RESOURCE_LIST, list);
		JSONArray arr = new JSONArray();
		for(Process r:result) {
			JSONObject wo = new JSONObject();
			wo.put(NAME, r.getTemplate());
			wo.put(ID, r.getId());
			String titleId = r.getTitleId(); //optional element
			if(titleId != null) {
				wo.put(TITLE_ID, titleId);
			}
			wo.put(START_TIME, formatTime(r.getStartDate()));
			wo.put(END_TIME, r.getEndDate() == null ? LABEL_NA : formatTime(r.getEndDate()));
			wo.put(STATUS, r.getStatus());
			if(ProcessStatus.valueOf(r.getStatus()) == ProcessStatus.ERROR) {
				wo.put(CURRENT_TASK, r.getCurrent());
				wo.put(ERROR_COMMENT, r.getErrorMessage());
				wo.put(ERROR_TYPE, r.getErrorCategory());
				wo.put(ERROR_TIME, formatTime(r.getErrorDate()));
			}
			arr.put(wo);
		}
		list.put(WORKORDERS, arr);	
		return obj;
	}
	
	/**
	 * The pattern separates milliseconds with a colon, so a time of 14:03:09.007 is written as
	 * "14:03:09:007". A null date gives "".
	 */
	private static String formatTime(Date date) {
		if(date!=null)
			return GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd HH:mm:ss:SSS");
		return "";
	}
	
	
	
	/**
	 * Returns already-serialized XML. Each resource lists its groups as repeated resourceGroup
	 * elements inside resourceGroups, which is empty when the resource has no groups.
	 */
	public static String getXMLforResources(List<Resource> resources) throws Exception {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElement(RESOURCES);
		doc.appendChild(root);
		for(Resource r : resources) {
			Element resource = doc.createElement(RESOURCE);
			resource.appendChild(createChild(NAME, r.getName(), doc));
			resource.appendChild(createChild(OPERATIONAL_STATE, r.getState(), doc));
			resource.appendChild(createChild(ADMIN_STATE, r.getAdminState(), doc));
			resource.appendChild(createChild(RESOURCE_TYPE, r.getResourceType(), doc));
			Element groups = doc.createElement(RESOURCE_GROUPS);
			for(ResourceGroup rg : r.getGroups()) {
				groups.appendChild(createChild(RESOURCE_GROUP, rg.getName(), doc));
			}
			resource.appendChild(groups);
			root.appendChild(resource);
		}
		
		return serialize(doc);
	}
	
	/**
	 * Returns a bare JSON array string with no resourceList wrapper. Each resource's groups are
	 * flattened to an array of group names.
	 */
	public static String getJSONforResources(List<Resource> resources) throws JSONException {
		JSONArray arr = new JSONArray();
		for(Resource r : resources) {
			JSONObject resource = new JSONObject();
			resource.put(NAME, r.getName());
			resource.put(OPERATIONAL_STATE, r.getState());
			resource.put(ADMIN_STATE, r.getAdminState());
			resource.put(RESOURCE_TYPE, r.getResourceType());
			JSONArray groups = new JSONArray();
			for(ResourceGroup rg : r.getGroups()) {
				groups.put(rg.getName());
			}
			resource.put(RESOURCE_GROUPS, groups);
			arr.put(resource);
		}
		
		return arr.toString();
	}
	
	/**
	 * Each saved search gets an href to titles/savedSearches/{id}, built from the incoming
	 * request, followed by its name, owner and shared flag.
	 */
	public static JSONObject getJSONforTitleSearchList(List<TitleSearch> titleSearchList, HttpServletRequest request) throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray searchesJson = new JSONArray();
		for(TitleSearch titleSearch : titleSearchList) {
			JSONObject searchJson = new JSONObject();
			searchJson.put(HREF, HrefHelper.buildServiceHref(request, "titles/savedSearches/"+titleSearch.getTitleSearchId()));
			searchJson.put(NAME, titleSearch.getName());
			searchJson.put(TITLE_SEARCH_OWNER, titleSearch.getUserName());
			searchJson.put(TITLE_SEARCH_SHARED, titleSearch.getShared());
			searchesJson.put(searchJson);
		}
		json.put(RESOURCE_LIST, searchesJson);
		return json;
	}
	
	/**
	 * Unlike the JSON form, href is an attribute of each savedSearch element rather than a child.
	 */
	public static Document getXMLforTitleSearchList(List<TitleSearch> titleSearchList, HttpServletRequest request) throws ParserConfigurationException {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = db.newDocument();
		Element root = doc.createElement(RESOURCE_LIST);
		doc.appendChild(root);
		
		for(TitleSearch titleSearch : titleSearchList) {
			Element searchElement = doc.createElement(TITLE_SEARCH);
			searchElement.setAttribute(HREF, HrefHelper.buildServiceHref(request, "titles/savedSearches/"+titleSearch.getTitleSearchId()));
			searchElement.appendChild(createChild(NAME,titleSearch.getName(), doc));
			searchElement.appendChild(createChild(TITLE_SEARCH_OWNER, titleSearch.getUserName(), doc));
			searchElement.appendChild(createChild(TITLE_SEARCH_SHARED, titleSearch.getShared(), doc));
			root.appendChild(searchElement);
		}
		
		return doc;
	}

	/**
	 * Builds the XML by string concatenation rather than DOM, so every dynamic value goes through
	 * escapeXml. Titles follow the order of the referenced ids. An id with no entry in the name
	 * map yields a null name, which escapeXml writes as the text "null".
	 */
	public static String getOfferReferencesXML(HttpServletRequest request, Title offer) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append(XML_DECLARATION);
		sb.append("<"+RESOURCE_LIST+">");
		
		// The ids decide which titles appear and in what order; the map only supplies their names.
		Map<Long,String> searchMap = getReferencedTitlesMap(offer);
		List<Long> refTitleIds = getReferencedTitles(offer);
		for(Long titleId : refTitleIds) {
			String href = HrefHelper.buildGetHref(request, titleId);
			sb.append("<"+CMS_TITLE+" "+HREF+"=\"");
			sb.append(escapeXml(href)).append("\">");
			sb.append("<"+TITLE_NAME+">");
			String titleName = searchMap.get(titleId);
			sb.append(escapeXml(titleName));
			sb.append("</"+TITLE_NAME+">");
			sb.append("</"+CMS_TITLE+">");
		}
		
		sb.append("</"+RESOURCE_LIST+">");
		return sb.toString();
	}

	// Escapes markup characters so that text can be embedded in hand-built XML
	private static String escapeXml(String value) {
		// & must be replaced first, or the &lt; made for "<" would turn into &amp;lt;. Apostrophes
		// are left as they are, which holds only while values go into text or double-quoted
		// attributes.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Produces {"resourceList":{"cmsTitle":[{"href":...,"titleName":...}]}}, with one entry per
	 * referenced id, in id order.
	 */
	public static String getOfferReferencesJSON(HttpServletRequest request, Title offer) throws Exception {
		JSONObject obj = new JSONObject();
		JSONObject list = new JSONObject();
		obj.put(RESOURCE_LIST, list);
		Map<Long,String> searchMap = getReferencedTitlesMap(offer);
		List<Long> refTitleIds = getReferencedTitles(offer);
		
		JSONArray arr = new JSONArray();
		for(Long titleId : refTitleIds) {
			JSONObject wo = new JSONObject();
			String href = HrefHelper.buildGetHref(request, titleId);
			wo.put(HREF, href );
			String titleName = searchMap.get(titleId);
			wo.put(TITLE_NAME, titleName);
			arr.put(wo);
		}
		list.put(CMS_TITLE, arr);
		return obj.toString();
	}

	/**
	 * Casts the offer's root asset to Group, so an offer whose root asset is not a Group throws
	 * ClassCastException.
	 */
	public static List<Long> getReferencedTitles(Title offer) {
		Asset rootAsset = offer.getAsset();
		List<Long> titleIdList = ((Group) rootAsset).getReferencedTitleIds();
		return titleIdList;
	}
	
	/**
	 * Column 0 of each search row is read as the title id, parsed from its string form, where a
	 * non-numeric value throws NumberFormatException. Column 1 is the name. If the same id appears
	 * in several rows, the last row's name is kept.
	 */
	private static Map<Long,String> getReferencedTitlesMap(Title offer) {
		List<TitleSearchResult.SearchRow> result = SearchHelper.getReferencedTitlesForOffer(offer);
		Map<Long,String> searchMap = new HashMap<Long,String>();
		for(TitleSearchResult.SearchRow sr : result) {
			Long titleId = Long.valueOf(sr.getValue(0).toString());
			String titleName = sr.getValue(1).toString();
			searchMap.put(titleId, titleName);
		}
		return searchMap;
	}

	/**
	 * Worked example: start=20, count=10, total=45 gives first at start 0, prev at start 10 and
	 * next at start 30. With start=40 the next link is dropped because 50 is not below 45. No last
	 * link is produced.
	 */
	public static JSONObject getJSONForUsers(List<PartnerUser> users, HttpServletRequest request, int start, int count,
			int total, UriInfo uri) throws JSONException {
		JSONObject resourcesList = new JSONObject();
		JSONArray usersJson = new JSONArray();
		JSONObject resource = new JSONObject();
		for(PartnerUser user : users) {
			JSONObject userJson = new JSONObject();
			userJson.put(HREF, HrefHelper.buildUserHref(user.getUserName(), request));
			userJson.put(USER_NAME, user.getUserName());
			usersJson.put(userJson);
		}

		resource.put(START, start);
		resource.put(COUNT, count);
		resource.put(TOTAL, total);

		// The first and prev links appear only when the current page is not at offset 0.
		if (start > 0) {
			resource.put(FIRST, buildHrefToPageStub(uri, 0));
			resource.put(PREVIOUS, buildHrefToPageStub(uri, 
					getPrevPageStart(start, count)));
		}

		int nextPageStart = getNextPageStart(start, count, total);
		// getNextPageStart returns 0 once start+count reaches total, and 0 here means no next
		// page.
		if (nextPageStart != 0) {
			resource.put(NEXT, buildHrefToPageStub(uri, nextPageStart));
		}

		resource.put(USER, usersJson);
		resourcesList.put(RESOURCE_LIST, resource);

		return resourcesList;
	}

	/**
	 * Carries the same paging values and links as getJSONForUsers, but as attributes of the
	 * resourceList root, with one user element per user.
	 */
	public static Document getXMLforUsers(List<PartnerUser> users, HttpServletRequest request, int start, int count, int total, UriInfo uri) throws ParserConfigurationException {
		DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = db.newDocument();

		Element root = doc.createElement(RESOURCE_LIST);
		root.setAttribute(START, String.valueOf(start));
		root.setAttribute(COUNT, String.valueOf(count));
		root.setAttribute(TOTAL, String.valueOf(total));

		if (start > 0) {
			root.setAttribute(FIRST, buildHrefToPageStub(uri, 0));
			root.setAttribute(PREVIOUS, buildHrefToPageStub(uri, 
					getPrevPageStart(start, count)));
		}

		int nextPageStart = getNextPageStart(start, count, total);
		if (nextPageStart != 0) {
			root.setAttribute(NEXT, buildHrefToPageStub(uri, nextPageStart));
		}

		doc.appendChild(root);

		for(PartnerUser user : users) {
			Element searchElement = doc.createElement(USER);
			searchElement.setAttribute(HREF, HrefHelper.buildUserHref(user.getUserName(), request));
			searchElement.appendChild(createChild(USER_NAME, user.getUserName(), doc));
			root.appendChild(searchElement);
		}

		return doc; 
	}
	
	/**
	 * Returns a subList view backed by list, not a copy. Example: size 45, start 40, count 10
	 * clamps the end to 45 and returns items 40 to 44. start 50 returns the immutable empty list.
	 */
	public static List<?> getCurrentPage(List<?> list, int start, int count) {
		int endIndex = Math.min(list.size(), (start + count));
		if (start < endIndex) {
			     return list.subList(start, endIndex);
		} else {
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * Replaces any start parameter already on the request URI and keeps its other query
	 * parameters, such as count.
	 */
	private static String buildHrefToPageStub(UriInfo uri, int start) {
		URI userUri = uri.getRequestUriBuilder().
				replaceQueryParam(START, start).build();
		return userUri.toASCIIString();
	}
	
	/**
	 * Example: start 30, count 10, total 40 gives 40, which is not below 40, so the result is 0.
	 */
	private static int getNextPageStart(int start, int count, long totalResourceCount) {
		if( (start + count) < totalResourceCount) {
			int nextPageStart = start + count;
			return nextPageStart;
		} else {
			return 0;
		}
	}
	
	/**
	 * Clamps at zero, so start 5 with count 10 gives 0, not -5.
	 */
	private static int getPrevPageStart(int start, int count) {
		int prevStart = start - count;
		if (prevStart < 0) {
			prevStart = 0;
		}
		return prevStart;

	}
}
