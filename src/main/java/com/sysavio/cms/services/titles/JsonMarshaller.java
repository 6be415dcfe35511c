package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.services.data.CMSTitle;
import com.sysavio.cms.services.data.Site;
import com.sysavio.cms.services.util.HrefHelper;
import com.sysavio.cms.services.data.TrackingSite;
import com.sysavio.cms.util.ContentClassUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Builds JSON strings.
 */
public class JsonMarshaller {

  private HrefHelper hrefHelper = new HrefHelper();
  private static final Logger logger = Logger.getLogger(JsonMarshaller.class);
  
  
  /**
   * Creates the purge error JSON.
   *
   * @param result the result map
   * @return the JSON string
   * @throws Exception the exception
   */
  public String createPurgeErrorJson(Map<Title, Exception> result) throws Exception {
    // Each map entry becomes one object. JSONObject.append stores a value under a new key inside a
    // one-element array, so an entry reads {"titleId":[7],"error":["..."]}; switching to put would
    // change the shape clients parse. An empty map gives "[]".
    JSONArray arr = new JSONArray();
    for (Map.Entry<Title, Exception> entry : result.entrySet()) {
      JSONObject title = new JSONObject();
      title.append("titleId", entry.getKey().getId());
      title.append("error", entry.getValue().getLocalizedMessage());
      arr.put(title);
    }

    return arr.toString();
  }
  
  /**
   * Gets the categories as json.
   *
   * @param categoriesResponse the categories response
   * @return the categories as json
   * @throws JSONException the JSON exception
   */
  public String getCategoriesAsJson(List<CategoryService.CategoryResponse> categoriesResponse) throws JSONException {
    // Output shape is {"resourceList":{"categories":[...]}}, with the tree nested through each
    // node's children.
    JSONObject result = new JSONObject();
    JSONObject resourceList = new JSONObject();      
    JSONArray categoriesJSON = new JSONArray();
    createNode(categoriesJSON, categoriesResponse);
    resourceList.put("categories", categoriesJSON);
    result.put("resourceList", resourceList);
    return result.toString();
  }
  
  /**
   * Creates the node.
   *
   * @param parentNode the parent node
   * @param categoriesResponse the categories response
   * @throws JSONException the JSON exception
   */
  public void createNode(JSONArray parentNode, List<CategoryService.CategoryResponse> categoriesResponse) throws JSONException {
    
    // Recurses once per level of the category tree. Every node gets a "children" array, which is
    // empty when the children list is empty.
    for (int i = 0; i < categoriesResponse.size(); i++) {
      JSONObject currentNode = new JSONObject();
      // The node is added to the parent before it is filled. The array holds the reference, so the
      // later puts still appear in the output.
      parentNode.put(currentNode);
      CategoryService.CategoryResponse categoryResponse = categoriesResponse.get(i); 
      currentNode.put("name", categoryResponse.name);
      currentNode.put("path", categoryResponse.path);
    
      JSONArray childrenNode = new JSONArray();        
      if (categoryResponse != null) {        
        createNode(childrenNode, categoryResponse.children);
      }
      currentNode.put("children", childrenNode);
    }           
  }
  
  
  /**
   * Gets the results as json.
   *
   * @param siteCountSummary the site count summary
   * @return the results as json
   * @throws JSONException the JSON exception
   */
  public String getResultsAsJson(List<TitleServiceNG.SiteTitleCount> siteCountSummary) throws JSONException {
    // Here resourceList is an array of site entries, not an object as in the other builders. Each
    // entry nests its title link as {"titles":{"href":...}}.
    JSONObject result = new JSONObject();
    JSONArray siteTitleCountList = new JSONArray();

    for (int i = 0; i < siteCountSummary.size(); i++) {
      JSONObject currentNode = new JSONObject();
      siteTitleCountList.put(currentNode);
      TitleServiceNG.SiteTitleCount siteTitleCount = siteCountSummary.get(i);
      currentNode.put("type", siteTitleCount.getType());
      currentNode.put("href", siteTitleCount.getSiteHref());
      currentNode.put("name", siteTitleCount.getName());
      currentNode.put("titleCount", siteTitleCount.getTitleCount());
      JSONObject titleNode = new JSONObject();
      titleNode.put("href", siteTitleCount.getTitleHref());
      currentNode.put("titles", titleNode);
    }

    result.put("resourceList", siteTitleCountList);
    return result.toString();
  }
  
  /**
   * Gets the results as json.
   *
   * @param searchResults the search results
   * @param request the request
   * @param searchColumns the search columns
   * @param start the start
   * @param count the count
   * @param hrefStub the href stub
   * @param ld the ld
   * @return the results as json
   * @throws JSONException the JSON exception
   */
  public String getResultsAsJson(TitleSearchResult searchResults, 
                                 HttpServletRequest request, 
                                 List<SearchColumn> searchColumns, 
                                 int start, 
                                 int count, 
                                 String hrefStub, 
                                 ListDetail ld) throws JSONException {
    JSONObject result = new JSONObject();
    JSONObject resourceList = new JSONObject();
    result.put("resourceList", resourceList);

    resourceList.put("start", start);
    // This is the number of rows actually returned, which can be less than the requested count on
    // the last page.
    resourceList.put("count", searchResults.getRows().size());

    Map<Long, String> contentClassTypes = ContentClassUtil.getContentClassTypes();
    
    // For portal details, also return the count as 'total'
    long total = searchResults.getCount();
    if (ld == ListDetail.portal) {
      resourceList.put("total", total);
    }

    // First and prev links exist only past the first page. hrefStub must end where the start
    // offset is appended.
    if (start > 0) {
      resourceList.put("first", hrefStub + "0");

      // Clamped to 0, so start 10 with count 25 gives 0. Past the end it steps back one page from
      // the total: total 40, start 100, count 20 gives 20.
      long prevStart = start - count;
      if (prevStart < 0) {
        prevStart = 0;
      } 
      else if (prevStart >= total) {
        // keep the previous page within the total
        prevStart = Math.max(0, total - count);
      }

      resourceList.put("prev", hrefStub + prevStart);
    }

    // The next offset uses the requested count, not the rows returned: start 20 with count 10
    // gives 30.
    if (searchResults.hasMoreResults()) {
      int nextPageStart = start + count; 
      resourceList.put("next", hrefStub + nextPageStart);
    }

    // Create a title collection, then add each title href
    JSONArray cmsTitles = new JSONArray();
    resourceList.put("cmsTitle", cmsTitles);
    
    for (int j = 0; j < searchResults.getRows().size(); j++) {
      JSONObject cmsTitle = new JSONObject();
      cmsTitles.put(cmsTitle);
      
      TitleSearchResult.SearchRow row = searchResults.getRows().get(j);
      String href = HrefHelper.buildTitleGetHref(request, row.getId());
      cmsTitle.put("href", href);
      
      // only load posters when portal details is being run
      if ((ld == ListDetail.portal)) {
        String posterHref = hrefHelper.buildFirstPosterHref(row.getId());
        // Titles without a poster have no "thumbnail" key.
        if (posterHref != null) {
          JSONObject servicePath = new JSONObject();
          servicePath.put("servicePath", posterHref);
          cmsTitle.put("thumbnail", servicePath);
        }
      }
      
      // Add in any fields returned from the search
      addFields(cmsTitle, row, searchColumns, contentClassTypes, ld);
      
    }

    return result.toString();
  }
  

  /**
   * On a JSON error this logs and returns an empty string, not a JSON document.
   */
  public static String getSiteTitlesResultAsJson(final List<CMSTitle> siteTitles, HttpServletRequest request, String type) {
    try {
      JSONObject json = new JSONObject(); 
      JSONObject resourceList = new JSONObject();
      resourceList.put("cmsTitle", createCMSTitleList(siteTitles, request, type));
      json.put("resourceList", resourceList);
      return json.toString();
    } catch (JSONException e) {
      logger.error("Error when composing JSON response", e);
    }
    return "";
  }


  private static JSONArray createCMSTitleList(List<CMSTitle> siteTitles, HttpServletRequest request, String type) throws JSONException {
    JSONArray cmsTitle = new JSONArray();
    // A null or empty list gives an empty array, never null.
    if (siteTitles != null && !siteTitles.isEmpty()) {
      for (CMSTitle siteTitle : siteTitles) {
        cmsTitle.put(createCMSTitleObject(request, siteTitle, type));
      }
      return cmsTitle;
    }
    return cmsTitle;
  }


  private static JSONObject createCMSTitleObject(HttpServletRequest request, CMSTitle siteTitle, String type) throws JSONException {
    JSONObject title = new JSONObject();
    title.put("href", HrefHelper.buildTitleGetHref(request, siteTitle.getId()));
    title.put("distributionStatus", siteTitle.getDistributionStatus());
    title.put("site", createSiteObject(request, siteTitle.getSite()));
    // Tracking sites are added only when type is exactly "all". StringUtils.equals treats a null
    // type as no match.
    if (StringUtils.equals("all", type)) {
      JSONArray tsl = createTrackingSiteList(request, siteTitle.getTrackingSite());
      if (tsl != null) {
        title.put("trackingSite", tsl);
      }
    }
    return title;
  }


  private static JSONArray createTrackingSiteList(HttpServletRequest request, List<TrackingSite> trackingSites) throws JSONException {
    JSONArray trackingSite = new JSONArray();
    if (trackingSites != null && !trackingSites.isEmpty()) {
      for (TrackingSite ts : trackingSites) {
        trackingSite.put(createTrackingSiteObjct(request, ts));
      }
      return trackingSite;
    }
    return trackingSite;
  }
  
  
  private static JSONObject createTrackingSiteObjct(HttpServletRequest request, TrackingSite ts) throws JSONException {
    JSONObject tsObj = new JSONObject();
    // A null tracking site still adds an entry, as an empty object.
    if (ts != null) {
      tsObj.put("href", HrefHelper.buildSiteHref(ts.getId(), request));
      tsObj.put("id", ts.getId());
      tsObj.put("name", ts.getName());
      tsObj.put("status", ts.getStatus());
    }
    return tsObj;
  }
  
  
  private static JSONObject createSiteObject(HttpServletRequest request, Site site) throws JSONException {
    JSONObject sObj = new JSONObject();
    // A null site yields "site": {} rather than leaving the key out.
    if (site != null) {
      sObj.put("href", HrefHelper.buildSiteHref(site.getId(), request));
      sObj.put("id", site.getId());
      sObj.put("name", site.getName());
    }
    return sObj;
  }
  
  
  // Helper function to add returned fields into a JSON object
  @SuppressWarnings("unchecked")
  private void addFields(JSONObject cmsTitle, 
                         TitleSearchResult.SearchRow row, 
                         List<SearchColumn> searchColumns, 
                         Map<Long, String> contentClassTypes, 
                         ListDetail ld) throws JSONException {
    // Row fields and searchColumns are matched by position. searchColumns must be at least as long
    // as the row, and every entry must be a SearchColumnExt, or the cast fails.
    int size = row.getFields().size();
    for (int index = 0; index < size; index++) {
      
      // Get the column name that contains the field definition
      String name = ((SearchColumnExt)searchColumns.get(index)).getDisplayName();
      String dataType = searchColumns.get(index).getDataType();
      String value = row.getFirstValueAsString(index);
      // A column whose first value is empty or missing is left out entirely. This includes
      // multi-value columns, since this check runs first.
      if(value == null || value.isEmpty()) {
        continue;
      }
      
      // If the returned data point is multi-value, get all values and add as a list
      if (((SearchColumnExt)searchColumns.get(index)).isMultiValue()) {
        Object obj = row.getValue(index);
        JSONArray jsonValues = new JSONArray();
        if (obj instanceof List<?>) {
          List<?> objectValues = (List<?>)obj;
          for(Object objectValue : objectValues) {
            jsonValues.put(objectValue);
          }
        } else {
          jsonValues.put(obj);
        }
        cmsTitle.put(name, jsonValues);
        continue;
      }
      
      // If the return data point if from the external systems, all these start with 
      // ECMFSpec. Add as an unamed (anonymous) value and field name
      if (name.startsWith("/ECMFSpec/")) {
        // extFields is created only on the first external field, so titles without any have no
        // such key.
        JSONArray fields = cmsTitle.optJSONArray("extFields");
        if (fields == null) {
          fields = new JSONArray();
          cmsTitle.put("extFields", fields);
        }
        
        JSONObject field = new JSONObject();
        field.put("name", name);
        field.put("value", convertType(value, dataType));
        
        fields.put(field);
        continue;
      }
      
      // Need to provide a map from the contentClassId to the contentClassType
      if ( (ld == ListDetail.portal) && (searchColumns.get(index).getFieldName().equalsIgnoreCase(CONTENT_CLASS)) ) {
        cmsTitle.put(CONTENT_CLASS_TYPE, contentClassTypes.get(Long.valueOf(value)));
        continue;
      }
      
      // All others, add as a normal name:value
      cmsTitle.put(name, convertType(value, dataType));
    }
  }
  
  private static final String CONTENT_CLASS = "contentClassId";
  private static final String CONTENT_CLASS_TYPE = "contentClassType";
      
  
  /**
   * Convert type.
   *
   * @param value the value
   * @param dataType the data type
   * @return the object
   */
  private Object convertType(String value, String dataType) {
    // dataType must be non-null. Boolean.valueOf gives false for anything but "true" in any case.
    // "integer" throws NumberFormatException on "3.5" or on values beyond int range. "float" turns
    // "3.5" into 3.5f. Any other type stays a string.
    if (dataType.equals("boolean")) {
      return Boolean.valueOf(value);
    } else if (dataType.equals("integer")) {
      return Integer.parseInt(value);
    } else if (dataType.equals("float")) {
      return Float.parseFloat(value);
    }
    return value;
  }

  /**
   * Builds the site json.
   *
   * @param sitesTargeted the sites targeted
   * @param request the request
   * @return the string
   */
  public static String buildSiteJson(Set<com.ericsson.cms.sites.core.entities.Site> sitesTargeted, HttpServletRequest request) {
    //check if our Set of targeted sites is empty
    if(sitesTargeted.isEmpty()) {
      // With no sites, resourceList is an empty string, not an object.
      return "{\"resourceList\":\"\"}";
    }
    
    StringBuffer sb = new StringBuffer("{\"resourceList\": {\"site\" :"); //make initial JSON element
    //now add all of the sites into the string buffer
    if(sitesTargeted.size() > 1)  //check if we have more than one site in the set
      sb.append("[");
    Iterator<com.ericsson.cms.sites.core.entities.Site> iterator = sitesTargeted.iterator();
    while(iterator.hasNext()) {
      sb.append("{\"@href\": \"");
      encodeJson(HrefHelper.buildSiteHref(iterator.next().getId(), request), sb);
      sb.append("\"}");
      if(iterator.hasNext()) //if there is another site coming, put in a ','
        sb.append(", ");
    }
    if(sitesTargeted.size() > 1)
      sb.append("]");
    sb.append("}}"); //close the JSON elements
    return sb.toString();
  }
  
  /**
   * Encode json.
   *
   * @param value the value
   * @param sb the sb
   */
  public static void encodeJson(String value, StringBuffer sb) {
    // Appends to sb without clearing it. The quote, the backslash and the five listed control
    // characters are escaped; all other characters are copied unchanged.
    for (char c : value.toCharArray()) {
      switch (c) {
        case '"':
          sb.append("\\\"");
          break;
        case '\\':
          sb.append("\\\\");
          break;
        case '\b':
          sb.append("\\b");
          break;
        case '\f':
          sb.append("\\f");
          break;
        case '\n':
          sb.append("\\n");
          break;
        case '\r':
          sb.append("\\r");
          break;
        case '\t':
          sb.append("\\t");
          break;
        default:
          sb.append(c);
      }
    }
  }
  
  
  /**
   * Builds the due json.
   *
   * @param results the results
   * @return the string
   */
  public static String buildDueJson(long[] results) {
    // results needs at least three entries, in the order ready, committed, failed. For example {1,
    // 2, 3} gives { "dueStatusSummary" : {"ready": 1, "committed": 2, "failed": 3} }. Fewer
    // entries throw ArrayIndexOutOfBoundsException.
    StringBuffer sb = new StringBuffer("{ \"dueStatusSummary\" : ");
    sb.append(String.format("{\"ready\": %d, \"committed\": %d, "
        + "\"failed\": %d}", results[0], results[1], results[2]));
    sb.append(" }");
    return sb.toString();
  }

  /**
   * The counts are in the order distributed, failed, waiting, none, in progress and total; waiting
   * and in progress are reported together as in progress.
   */
  public static String buildlistCountJson(long[] results) {
    return String.format("{\"distributed\": %d, \"inprogress\": %d, \"failed\": %d, \"none\": %d, \"totalTitleCount\": %d}",
        results[0], results[2] + results[4], results[1], results[3], results[5]);
  }
}
