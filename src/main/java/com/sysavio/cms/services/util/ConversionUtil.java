/*
 * Turns work orders (Process), workflow resources, saved title searches, offer references and
 * partner users into XML (DOM or string) or Jettison JSON response bodies. Each list has an XML
 * and a JSON builder that emit the same fields. Hrefs come from HrefHelper using the current
 * request. The user lists also carry paging data: getCurrentPage cuts the page out of the full
 * list, while the private page helpers work out which first, prev and next links to add, all from
 * the same start, count and total.
 */
package com.sysavio.cms.services.util;

import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.services.titles.SearchHelper;
import com.sysavio.cms.title.search.entities.TitleSearch;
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

import org.apache.commons.lang3.StringEscapeUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ConversionUtil {

    /**
     * Written as a work order's end time when the process has no end date. A missing start or
     * error date becomes an empty string through formatTime instead.
     */
    private static final String LABEL_NA = "N/A";

    /**
     * Root element name, or top-level key, for the work order, saved search, offer reference and
     * user lists. The resource list uses RESOURCES or a bare array instead.
     */
    public static final String RESOURCE_LIST = "resourceList";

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

    /**
     * Paging names used both as XML attributes and JSON keys. START is also the query parameter
     * that page links replace, and HrefHelper ends its page stubs with COUNT and START.
     */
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
     * Wraps the value in a text node inside a new element. The Object parameter sends it through
     * String.valueOf(Object), so a null value becomes the text "null" and numbers and booleans
     * their usual string form.
     */
    public static Node createChild(String tagName, Object value, Document doc) {
        Element e = doc.createElement(tagName);
        e.appendChild(doc.createTextNode(String.valueOf(value)));
        return e;
    }

    /**
     * Builds a resourceList root with one workorder element per process, in list order, with no
     * wrapper between them. Unlike the JSON form it returns the Document unserialized, so callers
     * pass it to serialize themselves.
     */
    public static Document getWorkorderListDoc(List<Process> result, UriBuilder baseUrl) throws Exception{
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElement(RESOURCE_LIST);
        doc.appendChild(root);

        for (Process r : result) {
            Element wo = doc.createElement(WORKORDER);
            wo.appendChild(createChild(NAME, r.getTemplate(), doc));
            wo.appendChild(createChild(ID, r.getId(), doc));
            // titleId is optional, so the element is left out entirely rather than written as
            // "null".
            String titleId = r.getTitleId();
            if(titleId != null){
                wo.appendChild(createChild(TITLE_ID, titleId, doc));
            }
            wo.appendChild(createChild(START_TIME, formatTime(r.getStartDate()), doc));
            wo.appendChild(createChild(END_TIME, r.getEndDate()==null ? LABEL_NA : formatTime(r.getEndDate()), doc));
            wo.appendChild(createChild(STATUS, r.getStatus(), doc));
            // The status string must be an exact ProcessStatus constant name. Enum valueOf throws
            // IllegalArgumentException for any other name and NullPointerException for null, which
            // aborts the whole list. Only ERROR processes get the four error fields.
            if (ProcessStatus.valueOf(r.getStatus())==ProcessStatus.ERROR) {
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
     * Writes the DOM through an identity Transformer with default output settings into a string.
     * Nothing is indented.
     */
    public static String serialize(Document doc) throws Exception {
        StringWriter sw = new StringWriter();
        StreamResult sr = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        TransformerFactory.newInstance().newTransformer().transform(source, sr);
        return sw.toString();
    }

    /**
     * Produces {"resourceList":{"workorders":[...]}} with the same per-process fields and rules as
     * the XML form. Unlike the XML, there is an extra workorders level between the root and the
     * items.
     */
    public static JSONObject getJSONforWorkorders(List<Process> result, UriBuilder baseUrl) throws JSONException {
        JSONObject obj = new JSONObject();
        JSONObject list = new JSONObject();
        obj.put(RESOURCE_LIST, list);
        JSONArray arr = new JSONArray();

        for (Process r : result) {
            JSONObject wo = new JSONObject();
            wo.put(NAME, r.getTemplate());
            wo.put(ID, r.getId());
            String titleId = r.getTitleId();
            if(titleId != null){
                wo.put(TITLE_ID, titleId);
            }
            wo.put(START_TIME, formatTime(r.getStartDate()));
            wo.put(END_TIME, r.getEndDate()==null ? LABEL_NA : formatTime(r.getEndDate()));
            wo.put(STATUS, r.getStatus());
            if (ProcessStatus.valueOf(r.getStatus())==ProcessStatus.ERROR) {
                wo.put(CURRENT_TASK, r.getCurrent());
                wo.put(ERROR_COMMENT, r.getErrorMessage());
                wo.put(ERROR_TYPE, r.getErrorCategory());
                wo.put(ERROR_TIME, formatTime(r.getErrorDate()));
            }
            arr.put(wo);
        }

        // The array is filled before it is attached, but since list was already put into obj, the
        // nesting is complete either way.
        list.put(WORKORDERS, arr);

        return obj;
    }

    /**
     * Pattern fields are year-month-day then hours:minutes:seconds:milliseconds, with a colon
     * rather than a dot before the milliseconds. A null date yields an empty string instead of
     * reaching the formatter.
     */
    private static String formatTime(Date date) {
        return date != null ? GlobalDateFormatUtil.formatDateTime(date, "yyyy-MM-dd HH:mm:ss:SSS") : "";
    }

    /**
     * Unlike the work order builder, this serializes before returning. The root is resources, with
     * one resource element each holding name, states, type and a resourceGroups element.
     */
    public static String getXMLforResources(List<Resource> resources) throws Exception{
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElement(RESOURCES);
        doc.appendChild(root);

        for (Resource r : resources) {
            Element resource = doc.createElement(RESOURCE);
            resource.appendChild(createChild(NAME, r.getName(), doc));
            resource.appendChild(createChild(OPERATIONAL_STATE, r.getState(), doc));
            resource.appendChild(createChild(ADMIN_STATE, r.getAdminState(), doc));
            resource.appendChild(createChild(RESOURCE_TYPE, r.getResourceType(), doc));
            Element groups = doc.createElement(RESOURCE_GROUPS);
            // A resource with no groups still gets an empty resourceGroups element.
            for (ResourceGroup rg : r.getGroups()) {
                groups.appendChild(createChild(RESOURCE_GROUP, rg.getName(), doc));
            }
            resource.appendChild(groups);
            root.appendChild(resource);
        }

        return serialize(doc);
    }

    /**
     * Returns a bare JSON array string with no resourceList or resources wrapper, so its shape
     * differs from the XML form's root element.
     */
    public static String getJSONforResources(List<Resource> resources) throws JSONException {
        JSONArray arr = new JSONArray();

        for (Resource r : resources) {
            JSONObject resource = new JSONObject();
            resource.put(NAME, r.getName());
            resource.put(OPERATIONAL_STATE, r.getState());
            resource.put(ADMIN_STATE, r.getAdminState());
            resource.put(RESOURCE_TYPE, r.getResourceType());
            JSONArray groups = new JSONArray();
            for (ResourceGroup rg : r.getGroups()) {
                groups.put(rg.getName());
            }
            resource.put(RESOURCE_GROUPS, groups);
            arr.put(resource);
        }
        return arr.toString();
    }

    /**
     * Each saved search becomes an object with href, name, owner and shared, and the array sits
     * directly under resourceList.
     */
    public static JSONObject getJSONforTitleSearchList(List<TitleSearch> titleSearchList, HttpServletRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray searchesJson = new JSONArray();
        JSONObject searchJson;
        for (TitleSearch titleSearch : titleSearchList) {
            searchJson = new JSONObject();
            searchJson.put(HREF, HrefHelper.buildContentServiceHref(request, "titles/savedSearches/" + titleSearch.getTitleSearchId()));
            searchJson.put(NAME, titleSearch.getName());
            searchJson.put(TITLE_SEARCH_OWNER, titleSearch.getUserName());
            searchJson.put(TITLE_SEARCH_SHARED, titleSearch.getShared());
            searchesJson.put(searchJson);
        }
        json.put(RESOURCE_LIST, searchesJson);
        return json;
    }

    /**
     * The XML twin of the JSON list, except that href is an attribute of each savedSearch element
     * rather than a child. shared is written through String.valueOf.
     */
    public static Document getXMLforTitleSearchList(List<TitleSearch> titleSearchList, HttpServletRequest request) throws ParserConfigurationException {
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = db.newDocument();
        Element root = doc.createElement(RESOURCE_LIST);
        doc.appendChild(root);

        Element searchElement;
        for (TitleSearch titleSearch : titleSearchList) {
            searchElement = doc.createElement(TITLE_SEARCH);
            searchElement.setAttribute(HREF, HrefHelper.buildContentServiceHref(request, "titles/savedSearches/" + titleSearch.getTitleSearchId()));
            searchElement.appendChild(createChild(NAME, titleSearch.getName(), doc));
            searchElement.appendChild(createChild(TITLE_SEARCH_OWNER, titleSearch.getUserName(), doc));
            searchElement.appendChild(createChild(TITLE_SEARCH_SHARED, titleSearch.getShared(), doc));
            root.appendChild(searchElement);
        }
        return doc;
    }

    /**
     * Builds the XML as a string rather than through DOM, so every dynamic value must be escaped
     * by hand.
     */
    public static String getOfferReferencesXML(HttpServletRequest request, Title offer, List<Long> referencedList) {
        StringBuilder sb = new StringBuilder();
        sb.append(XML_DECLARATION);
        sb.append("<" + RESOURCE_LIST + ">");
        // Names come from one search over all ids, but the output follows referencedList order.
        // Duplicate ids in the list produce repeated entries.
        Map<Long, String> searchMap = getReferencedTitlesMap(offer, referencedList);
        for (Long titleId : referencedList) {
            String href = HrefHelper.buildTitleGetHref(request, titleId);
            sb.append("<" + CMS_TITLE + " " + HREF + "=\"");
            // The href goes inside a double-quoted attribute, so it is escaped for XML 1.0 as
            // well.
            sb.append(StringEscapeUtils.escapeXml10(href)).append("\">");
            sb.append("<" + TITLE_NAME + ">");
            String titleName = searchMap.get(titleId);
            // escaped so that markup characters in names keep the document well-formed
            sb.append(StringEscapeUtils.escapeXml10(titleName));
            sb.append("</" + TITLE_NAME + ">");
            sb.append("</" + CMS_TITLE + ">");
        }

        sb.append("</" + RESOURCE_LIST + ">");
        return sb.toString();
    }

    /**
     * Same lookup and order as the XML form, shaped as
     * {"resourceList":{"cmsTitle":[{href,titleName},...]}} and returned as a string.
     */
    public static String getOfferReferencesJSON(HttpServletRequest request, Title offer, List<Long> referencedList) throws JSONException {
        JSONObject obj = new JSONObject();
        JSONObject list = new JSONObject();
        obj.put(RESOURCE_LIST, list);

        Map<Long, String> searchMap = getReferencedTitlesMap(offer, referencedList);

        JSONArray arr = new JSONArray();
        for (Long titleId : referencedList) {
            JSONObject wo = new JSONObject();
            String href = HrefHelper.buildTitleGetHref(request, titleId);
            wo.put(HREF, href);
            String titleName = searchMap.get(titleId);
            wo.put(TITLE_NAME, titleName);
            arr.put(wo);
        }

        list.put(CMS_TITLE, arr);
        return obj.toString();

    }

    /**
     * Maps title id to name from the search rows. Column 0 must hold the id as decimal text and
     * column 1 the name. A non-numeric id throws NumberFormatException. Ids with no row get no
     * entry, and for duplicate ids the last row wins.
     */
    private static Map<Long, String> getReferencedTitlesMap(Title offer, List<Long> referencedList) {
        List<TitleSearchResult.SearchRow> result = SearchHelper.getReferencedTitlesForOffer(offer, referencedList);
        Map<Long, String> searchMap = new HashMap<Long, String>();
        for (TitleSearchResult.SearchRow sr : result) {
            Long titleId = Long.valueOf(sr.getValue(0).toString());
            String titleName = sr.getValue(1).toString();
            searchMap.put(titleId, titleName);
        }
        return searchMap;
    }

    /**
     * The caller supplies the page of users plus start, count and total. The paging links are
     * computed from those numbers, not from users.size().
     */
    public static JSONObject getJSONForUsers(List<PartnerUser> users, HttpServletRequest request,
                                             int start, int count, int total, UriInfo uri) throws JSONException {

        JSONObject resourcesList = new JSONObject();
        JSONArray usersJson = new JSONArray();

        JSONObject userJson;

        JSONObject resource = new JSONObject();

        for(PartnerUser user:users) {

            userJson = new JSONObject();
            userJson.put(HREF, HrefHelper.buildUserHref(user.getUserName(), request));

            userJson.put(USER_NAME, user.getUserName());

            usersJson.put(userJson);
        }

        resource.put(START, start);
        resource.put(COUNT, count);
        resource.put(TOTAL, total);
        // first and prev appear only past the first page. With start 20, count 10 and total 45,
        // first points to start=0 and prev to start=10.
        if (start > 0) {
            resource.put(FIRST, buildHrefToPageStub(uri, 0));
            resource.put(PREVIOUS, buildHrefToPageStub(uri, getPrevPageStart(start, count)));
        }
        // Zero doubles as "no next page". With start 20, count 10 and total 45, next is 30. With
        // start 40 it would be 50, which is not below 45, so next is omitted.
        final int nextPageStart = getNextPageStart(start, count, total);
        if (nextPageStart != 0) {
            resource.put(NEXT, buildHrefToPageStub(uri, nextPageStart));
        }

        resource.put(USER, usersJson);

        resourcesList.put(RESOURCE_LIST, resource);

        return  resourcesList;
    }

    /**
     * Same paging rules as the JSON form, but start, count, total and the links are attributes of
     * the root, and each user is a user element with an href attribute.
     */
    public static Document getXMLforUsers(List<PartnerUser> users, HttpServletRequest request, int start, int count, int total, UriInfo uri)
            throws ParserConfigurationException {

        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = db.newDocument();
        Element element;
        Element root = doc.createElement(RESOURCE_LIST);
        root.setAttribute(START, String.valueOf(start));
        root.setAttribute(COUNT, String.valueOf(count));
        root.setAttribute(TOTAL, String.valueOf(total));
        if (start > 0) {
            root.setAttribute(FIRST, buildHrefToPageStub(uri, 0));
            root.setAttribute(PREVIOUS, buildHrefToPageStub(uri, getPrevPageStart(start, count)));
        }
        final int nextPageStart = getNextPageStart(start, count, total);
        if (nextPageStart != 0) {
            root.setAttribute(NEXT, buildHrefToPageStub(uri, nextPageStart));
        }
        doc.appendChild(root);
        for(PartnerUser user:users) {
            element = doc.createElement(USER);
            element.setAttribute(HREF, HrefHelper.buildUserHref(user.getUserName(), request));
            element.appendChild(createChild(USER_NAME, user.getUserName(), doc));
            root.appendChild(element);
        }
        return doc;
    }

    /**
     * Returns a subList view backed by the input list, not a copy. With 45 items, start 40 and
     * count 10, the end is 45, so five items come back. With start 50 the end stays 45 and the
     * result is an empty list. start must not be negative, or subList throws.
     */
    public static <T> List<T> getCurrentPage(List<T> list, int start, int count) {
        // If start + count overflows int it goes negative, which makes endIndex negative and the
        // page empty.
        final int endIndex = Math.min(list.size(), start + count);
        if( start < endIndex ) {
            return list.subList(start, endIndex);
        }
        else {
            return Collections.emptyList();
        }
    }

    /**
     * Rebuilds the current request URI with only the start query parameter replaced (or added), so
     * the client's other parameters carry over. toASCIIString percent-encodes any non-ASCII
     * characters.
     */
    private static String buildHrefToPageStub(UriInfo uri, int start) {
        URI userUri = uri.getRequestUriBuilder().replaceQueryParam(START, start).build();
        return userUri.toASCIIString();
    }
    /**
     * Returns the next offset only while it is still below the total, and 0 otherwise, which the
     * callers read as "no next page".
     */
    private static int getNextPageStart(int start, int count, long totalResourceCount) {
        int nextPageStart = 0;
        if (start + count < totalResourceCount) {
            nextPageStart = start + count;
        }
        return nextPageStart;
    }

    /**
     * Steps back one page and clamps at 0. With start 5 and count 10, prev is 0, not -5.
     */
    private static int getPrevPageStart(int start, int count) {
        int prevStart = start - count;
        if (prevStart < 0) {
            prevStart = 0;
        }
        return prevStart;
    }
}
