/*
 * Builds XML response strings by hand with a StringBuffer: a paged list of title search results, a
 * due-status summary, a site list, per-site title lists with optional tracking sites, and a
 * recursive category tree. All builders except buildDueXml start with the UTF-8 XML declaration
 * and wrap their entries in a resourceList root. Hrefs come from HrefHelper, mostly through its
 * static methods; only the poster thumbnail lookup uses the instance field. Text values go through
 * StringEscapeUtils.escapeXml, while element names such as column display names are written as
 * given.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.services.data.CMSTitle;
import com.sysavio.cms.services.data.TrackingSite;
import com.sysavio.cms.util.ContentClassUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class XmlMarshaller {
    private static final String ECMF_DOC = "doc";
    private static final String CONTENT_CLASS = "contentClassId";
	private static final String CONTENT_CLASS_TYPE = "contentClassType";
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /**
     * Instance helper used only for buildFirstPosterHref in portal listings; every other href is
     * built through static HrefHelper calls.
     */
    private HrefHelper hrefHelper = new HrefHelper();

    /**
     * Construct a XML response containing the uuids and href's of a search result
     *
     * @param searchResults The search result consisting of uuids
     * @param request
     * @param searchColumns
     * @param start
     * @param count
     * @return
     */
    public String getResultsAsXml(TitleSearchResult searchResults, HttpServletRequest request,
            List<SearchColumn> searchColumns, int start, int count, String hrefStub,
            ListDetail ld) {
        // Writes the resourceList root with its paging attributes, then one cmsTitle per row. The
        // count attribute is the number of rows actually returned, not the requested page size,
        // and total is written only at the portal detail level.
        StringBuffer sb = new StringBuffer();
        long total = searchResults.getCount();
        // Maps a content class id to its type name; it is read once per call and used only for the
        // contentClassId column at the portal level.
        Map<Long, String> contentClassTypes = ContentClassUtil.getContentClassTypes();

        sb.append(XML_DECLARATION);

        sb.append("<resourceList");
        sb.append(" start=\"").append(start).append("\"");
        sb.append(" count=\"").append(searchResults.getRows().size()).append("\"");
        if (ld==ListDetail.portal) {
            sb.append(" total=\"").append(total).append('\"');
        }

        // Escaped once and then put in front of every paging link; each link is this stub followed
        // directly by a start offset, so the stub must end where the offset belongs.
        final String hrefStubEncoded = StringEscapeUtils.escapeXml(hrefStub);
        if (start > 0) {
            sb.append(" first=\"").append(hrefStubEncoded).append("0\"");
            // Worked cases: start 40 and count 20 give prev 20; start 10 and count 20 give -10,
            // which is clamped to 0; start 150, count 20 and total 100 give 130, which is at or
            // past total, so prev becomes max(0, 100 - 20) = 80.
            long prevStart = start - count;

            if (prevStart < 0) {
                // before the first row, so clamp to the first page
                prevStart = 0;
            } else if (prevStart >= total) {
                // past the total, so step back one page from the end
                prevStart = Math.max(0, total - count);
            }
            sb.append(" prev=\"").append(hrefStubEncoded).append(prevStart).append("\"");
        }
        // next is written only when the search reports more rows; its offset is start + count,
        // e.g. 40 + 20 = 60, and it is not checked against total.
        if (searchResults.hasMoreResults()) {
            int nextPageStart = start + count;
            sb.append(" next=\"").append(hrefStubEncoded).append(nextPageStart).append("\"");
        }
        sb.append(">");

        // generate the content selected from the customTitle
        for (TitleSearchResult.SearchRow row : searchResults.getRows()) {
            String href = HrefHelper.buildGetHref(request, row.getId());
            sb.append("<cmsTitle href=\"");
            sb.append(href);
            sb.append("\">");
            //store extFields temporally
            final Map<String, String> additionalFields = new HashMap<String, String>();

            // Field i of the row is paired with searchColumns.get(i), so the column list must
            // follow the same order as the row's fields and be at least as long; each column must
            // be a SearchColumnExt or the cast fails.
            for (int i=0; i<row.getFields().size(); i++) {
                SearchColumnExt sc = (SearchColumnExt)searchColumns.get(i);
                String value = row.getFirstValueAsString(i);
                // A column whose first value is an empty string produces no element at all.
                if (!value.isEmpty()) {
                    final String displayName = sc.getDisplayName();
                    // A multi-value column writes one element per list item, all with the same
                    // display-name tag, e.g. values [a, b] under genre give
                    // <genre>a</genre><genre>b</genre>; a value that is not a List is written
                    // once.
                    if (sc.isMultiValue()) {
                        Object obj = row.getValue(i);
                        if (obj instanceof List) {
                            for (Object objValue: (List)obj) {
                                sb.append(new StringBuilder("<").append(displayName).append(">").toString());
                                sb.append(StringEscapeUtils.escapeXml(objValue.toString()));
                                sb.append(new StringBuilder("</").append(displayName).append(">").toString());
                            }
                        } else {
                            sb.append(new StringBuilder("<").append(displayName).append(">").toString());
                            sb.append(StringEscapeUtils.escapeXml(obj.toString()));
                            sb.append(new StringBuilder("</").append(displayName).append(">").toString());
                        }
                    //if it's an extField, save into additionalFields
                    } else if (displayName.startsWith("/ECMFSpec/")) {
                        additionalFields.put(displayName, value);
                    } else if(ld==ListDetail.portal && sc.getFieldName().equals(CONTENT_CLASS)) {
                    	// At the portal level the contentClassId column is replaced by a
                    	// contentClassType element holding the mapped type name; the value must
                    	// parse as a long, and an id missing from the map is written as the text
                    	// null.
                    	sb.append("<").append(CONTENT_CLASS_TYPE).append(">");
                    	sb.append(contentClassTypes.get(Long.parseLong(value)));
                    	sb.append("</").append(CONTENT_CLASS_TYPE).append(">");
                    } else {
                        sb.append("<").append(displayName).append(">");
                        // For the doc field, a value that starts with an XML declaration loses
                        // everything up to and including the first ?> and the rest is embedded
                        // unescaped as child markup, e.g. <?xml version='1.0'?><a/> becomes <a/>;
                        // all other values are written as escaped text.
                        if (sc.getFieldName().equals(ECMF_DOC) && value.startsWith("<?")) {
                            sb.append(value.substring(value.indexOf("?>")+2));
                        } else {
                            sb.append(StringEscapeUtils.escapeXml(value));
                        }
                        sb.append("</").append(displayName).append(">");
                    }
                }
            }
            if (ld==ListDetail.portal)  {
                // add thumbnail
                String posterHref = hrefHelper.buildFirstPosterHref(row.getId());
                // A title with no poster gets no thumbnail element.
                if (posterHref != null) {
                    sb.append("<thumbnail servicePath=\"").append(posterHref).append("\" />");
                }
            }

            //append extFields
            if (!additionalFields.isEmpty()) {
                addFields(additionalFields, sb);
            }
            sb.append("</cmsTitle>");
        }
        sb.append("</resourceList>");
        return sb.toString();
    }

    /**
     * Writes each collected entry as a field with an escaped name and value; the entries come from
     * a HashMap, so their order in the output is not defined.
     */
    private void addFields(Map<String, String> additionalFields, StringBuffer sb) {
        sb.append("<extFields>");
        for (Map.Entry<String,String> entry : additionalFields.entrySet()) {
            sb.append("<field>");//start field
            //append name
            sb.append("<name>").append(StringEscapeUtils.escapeXml(entry.getKey())).append("</name>");
            //append value
            sb.append("<value>").append(StringEscapeUtils.escapeXml(entry.getValue())).append("</value>");
            sb.append("</field>");//end field
        }
        sb.append("</extFields>");
    }

    /**
     * Expects an array of at least three counts in the order ready, committed, failed; a shorter
     * array throws ArrayIndexOutOfBoundsException. No XML declaration is added.
     */
    public static String buildDueXml(long[] results) {
        return String.format("<dueStatusSummary> <ready>%d</ready> <committed>%d</committed> <failed>%d</failed> </dueStatusSummary>",
                results[0], results[1], results[2]);
    }

    /**
     * Return an XML representation of a set of sites.
     *
     * @param sitesTargeted A {@link Set} of {@link Site} instances to be converted.
     * @param request
     * @return A string containing the XML representation.
     */
    public static String buildSiteXml(final Set<Site> sitesTargeted, final HttpServletRequest request) {
        // Each site becomes an empty site element whose only content is its escaped href; an empty
        // set gives an empty resourceList.
        final StringBuffer sb =  new StringBuffer(XML_DECLARATION);
        sb.append("<resourceList>");

        for (final Iterator<Site> iterator=sitesTargeted.iterator(); iterator.hasNext();) {
            sb.append("<site href=\"");
            sb.append(StringEscapeUtils.escapeXml(HrefHelper.buildSiteHref(iterator.next().getId(), request)));
            sb.append("\" />");
        }

        sb.append("</resourceList>");
        return sb.toString();
    }

    /**
     * Returns an XML representation of list of SiteTitles
     * @param siteTitles a list of SiteTitles
     * @param request
     * @param detail level of detail
     * @return Simple XML thatcontains the response for this request
     */
    public static String getSiteTitlesResultAsXML(List<CMSTitle> siteTitles, HttpServletRequest request, String detail) {
        // Each title is written with its own href, a nested site element holding href, id and
        // name, and its distribution status; tracking sites are added only when detail is exactly
        // all, compared null-safely by StringUtils.equals.
        StringBuffer sb = new StringBuffer();
        sb.append(XML_DECLARATION);
        sb.append("<resourceList>");

        for (CMSTitle siteTitle : siteTitles) {
            sb.append("<cmsTitle href=\"");
            sb.append(StringEscapeUtils.escapeXml(HrefHelper.buildGetHref(request, siteTitle.getId())));
            sb.append("\"><site href=\"").append(StringEscapeUtils.escapeXml(HrefHelper.buildSiteHref(siteTitle.getSite().getId(), request))).append("\">");
            sb.append("<id>").append(siteTitle.getSite().getId()).append("</id>");
            sb.append("<name>").append(StringEscapeUtils.escapeXml(siteTitle.getSite().getName())).append("</name>");
            sb.append("</site>");
            sb.append("<distributionStatus>")
            .append(StringEscapeUtils.escapeXml(siteTitle.getDistributionStatus()))
            .append("</distributionStatus>");
            if (StringUtils.equals("all", detail)) {
                appendTrackingSite(sb, siteTitle.getTrackingSite(), request);
            }
            sb.append("</cmsTitle>");
        }
        sb.append("</resourceList>");
        return sb.toString();
    }

    /**
     * A null list adds nothing. Name and status are escaped here because addElement appends values
     * as they are.
     */
    private static void appendTrackingSite(StringBuffer sb, List<TrackingSite> list, HttpServletRequest request) {
        if (list == null) {
            return;
        }
        for (TrackingSite ts : list) {
            sb.append("<trackingSite href=\"").append(StringEscapeUtils.escapeXml(HrefHelper.buildSiteHref(ts.getId(), request))).append("\">");
            addElement(sb, "id", ts.getId());
            addElement(sb, "name", StringEscapeUtils.escapeXml(ts.getName()));
            addElement(sb, "status", StringEscapeUtils.escapeXml(ts.getStatus()));
            sb.append("</trackingSite>");
        }
    }

    /**
     * Build the response to a categories query
     * @param categoriesResponse
     * @return
     */
    public String getCategoriesAsXml(List<CategoryService.CategoryResponse> categoriesResponse) {
        // Wraps the recursive category output in the declaration and resourceList root; only the
        // top level gets this wrapper.
        StringBuffer sb = new StringBuffer();
        sb.append(XML_DECLARATION);
        sb.append("<resourceList>");
        sb.append(getChildrenCategoriesAsXml(categoriesResponse));
        sb.append("</resourceList>");
        return sb.toString();
    }

    /**
     * Builds the xml for all sub category bundled inside a list
     * @param categoriesResponse
     * @return a xml representation of each child category
     */
    private String getChildrenCategoriesAsXml(List<CategoryService.CategoryResponse> categoriesResponse) {
        // Recurses into each category's children, so output depth follows the category tree; a
        // leaf still gets an empty children element, and an empty list returns an empty string.
        StringBuffer sb = new StringBuffer();
        for (CategoryService.CategoryResponse category : categoriesResponse) {
            sb.append("<category>");
            sb.append("<name>").append(StringEscapeUtils.escapeXml(category.name)).append("</name>");
            sb.append("<path>").append(StringEscapeUtils.escapeXml(category.path)).append("</path>");
            sb.append("<children>").append(getChildrenCategoriesAsXml(category.children)).append("</children>");
            sb.append("</category>");
        }
        return sb.toString();
    }

    /**
     * Appends the value through its string form without escaping, and does nothing when sb is
     * null.
     */
    private static void addElement(StringBuffer sb, String elementName, Object value) {
        if (sb != null) {
            sb.append("<").append(elementName).append(">").append(value).append("</").append(elementName).append(">");
        }
    }

}
