/*
 * Builds the XML strings this service returns: paged title search results, targeted sites, site
 * titles, category trees, and due-status and title-count summaries. Markup is appended to string
 * buffers by hand, and text values are escaped with commons-lang StringEscapeUtils.
 * getResultsAsXml is the main path. It writes a resourceList root with paging links, then for each
 * row either embeds a fully converted title document (with AVI match items added) or builds a
 * cmsTitle element from the search columns. Only poster links use the instance's HrefHelper; all
 * other hrefs come from static HrefHelper calls.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.AVIMatchItem;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.cms.services.data.CMSTitle;
import com.sysavio.cms.services.data.TrackingSite;
import com.sysavio.cms.services.util.HrefHelper;
import com.sysavio.cms.util.ContentClassUtil;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlMarshaller {
    /**
     * Name of the field whose value is already an XML document; it is embedded without escaping.
     */
    private static final String ECMF_DOC = "doc";
    /**
     * In portal listings, the numeric value of this field is replaced by a contentClassType
     * element holding the mapped type name.
     */
    private static final String CONTENT_CLASS = "contentClassId";
    private static final String CONTENT_CLASS_TYPE = "contentClassType";
    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private final HrefHelper hrefHelper;

    public XmlMarshaller() {
        hrefHelper = new HrefHelper();
    }

    /**
     * Writes one page of search results: start is the offset of the first row and count is the
     * requested page size. The ListDetail value selects full title documents, portal rows with
     * total and thumbnail, or plain summary rows.
     */
    String getResultsAsXml(TitleSearchResult searchResults, HttpServletRequest request,
                           List<SearchColumn> searchColumns, int start, int count, String hrefStub, ListDetail ld, ITitleManager titleManager, ISpecificationManager specificationManager) throws TranslationException, TransformerException {
        StringBuffer sb = new StringBuffer();

        long total = searchResults.getCount();

        // Maps a content class id to its type name; only read in portal detail.
        Map<Long, String> contentClassTypes = ContentClassUtil.getContentClassTypes();

        sb.append(XML_DECLARATION);
        sb.append("<resourceList");
        sb.append(" start=\"").append(start).append("\"");
        // Holds the number of rows actually returned, which can be less than the requested count
        // on the last page.
        sb.append(" count=\"").append(searchResults.getRows().size()).append("\"");
        if (ld==ListDetail.portal) {
            sb.append(" total=\"").append(total).append('\"');
        }
        // The page offset is appended straight after the escaped stub, so the stub must end where
        // a start value can follow.
        String hrefStubEncoded = StringEscapeUtils.escapeXml(hrefStub);


        // The first and prev links appear only when this is not the first page.
        if (start>0) {
            sb.append(" first=\"").append(hrefStubEncoded).append("0\"");
            // Example: start=40, count=20 gives prev 20; start=100, count=20 with total=50 gives
            // 80, which is at least total, so prev becomes max(0, 50-20)=30.
            long prevStart = start-count;
            if (prevStart<0) {
                prevStart = 0;
            } else if (prevStart>=total) {
                prevStart = Math.max(0, total-count);
            }
            sb.append(" prev=\"").append(hrefStubEncoded).append(prevStart).append("\"");
        }

        // Example: start=40, count=20 gives next at 60; the link appears only while the search
        // reports more results.
        if (searchResults.hasMoreResults()) {
        	int nextPageStart = start+count;
            sb.append(" next=\"").append(hrefStubEncoded).append(nextPageStart).append("\"");
        }


        sb.append(">");


        for (TitleSearchResult.SearchRow row : searchResults.getRows()) {
            // Full detail loads each title and the internal specification per row and serializes
            // the converted DOM; searchColumns are not read on this path.
            if (ld==ListDetail.full) {
                Title title = titleManager.get(row.getId());
                Specification spec = specificationManager.getInternalSpecification();
                Document document = XmlUtil.convertTitle(spec, request, title, null);
                buildAVIMatchItemElements(document, row.getAviMatchItems());
                sb.append(XmlUtil.getDocumentContents(document, true));

            } else {


                String href = HrefHelper.buildTitleGetHref(request, row.getId());
                sb.append("<cmsTitle href=\"");
                sb.append(StringEscapeUtils.escapeXml(href));
                sb.append("\">");

                // Collects /ECMFSpec/ values, which are written after the other elements inside
                // extFields; HashMap iteration leaves their order undefined.
                Map<String, String> additionalFields = new HashMap<String, String>(row.getFields().size());
                for (int i = 0; i < row.getFields().size(); i++) {
                    // Field i of the row matches searchColumns entry i. The list must hold at
                    // least as many entries as the row has fields, and each entry must be a
                    // SearchColumnExt or the cast throws.
                    SearchColumnExt sc = (SearchColumnExt)searchColumns.get(i);
                    String displayName = sc.getDisplayName();
                    // A list value yields one element per item, all with the same display name;
                    // any other value yields a single element.
                    if (sc.isMultiValue()) {
                        Object obj = row.getValue(i);
                        if (obj instanceof List<?>) {
                            for (Object objValue : (List<?>)obj) {
                                sb.append(constructElement(displayName, objValue));
                            }
                        } else {
                            sb.append(constructElement(displayName, obj));
                        }
                    } else {
                        // Null or empty single values produce no element at all.
                        String value = row.getAllValueAsString(i);
                        if (value != null && !value.isEmpty()) {
                            if (displayName.startsWith("/ECMFSpec/")) {
                                additionalFields.put(displayName, value);
                            } else if (ld==ListDetail.portal && sc.getFieldName().equals(CONTENT_CLASS)) {
                                // Example: value "3" is parsed to 3L and written as
                                // contentClassType with contentClassTypes.get(3L); a non-numeric
                                // value throws NumberFormatException.
                                sb.append(constructElement(CONTENT_CLASS_TYPE, contentClassTypes.get(Long.parseLong(value))));
                            } else {
                                sb.append("<").append(displayName).append(">");
                                // If a doc value starts with "<?", everything up to and including
                                // the first "?>" is dropped, so an embedded declaration does not
                                // land mid-document. Example: "<?xml version=\"1.0\"?><a/>"
                                // becomes "<a/>". The rest is appended unescaped.
                                if (sc.getFieldName().equals(ECMF_DOC) && value.startsWith("<?")) {
                                    sb.append(value.substring(value.indexOf("?>") + 2));
                                } else {
                                    sb.append(StringEscapeUtils.escapeXml(value));
                                }
                                sb.append("</").append(displayName).append(">");
                            }
                        }
                    }
                }

                // Portal rows get a thumbnail only when a first poster href exists.
                if (ld == ListDetail.portal) {
                    //Add on the first poster
                    String posterHref = hrefHelper.buildFirstPosterHref(row.getId());
                    if (posterHref != null) {
                        sb.append("<thumbnail servicePath=\"").append(StringEscapeUtils.escapeXml(posterHref)).append("\" />");
                    }
                }

                // Only add fields if we have some
                if (!additionalFields.isEmpty()) {
                    addFields(additionalFields, sb);
                }

                sb.append("</cmsTitle>");
            }
        }

        sb.append("</resourceList>");
        return sb.toString();
    }

    /**
     * Only the value's toString is escaped; the element name is written as given.
     */
    private String constructElement(String name, Object value) {
        return new StringBuilder("<").append(name).append(">").append(StringEscapeUtils.escapeXml(value.toString())).append("</").append(name).append(">").toString();
    }

    private void addFields(Map<String, String> additionalFields, StringBuffer sb) {
        sb.append("<extFields>");
        for (Map.Entry<String, String> entry : additionalFields.entrySet()) {
            sb.append("<field>");
            sb.append("<name>").append(StringEscapeUtils.escapeXml(entry.getKey())).append("</name>");
            sb.append("<value>").append(StringEscapeUtils.escapeXml(entry.getValue())).append("</value>");
            sb.append("</field>");
        }
        sb.append("</extFields>");
    }

    /**
     * Needs at least three entries: ready, committed and failed, in that order. Unlike the list
     * builders, no XML declaration is added.
     */
    static String buildDueXml(long[] results) {
        return String.format("<dueStatusSummary> <ready>%d</ready> <committed>%d</committed> <failed>%d</failed> </dueStatusSummary>", results[0], results[1], results[2]);
    }

    /**
     * Writes one empty site element per site, each holding only its href, in the set's iteration
     * order.
     */
    public static String buildSiteXml(Set<Site> sitesTargeted, HttpServletRequest request) {

        StringBuilder sb = new StringBuilder(XML_DECLARATION);

        sb.append("<resourceList>");
            for (Site site : sitesTargeted) {
                sb.append("<site href=\"");
                sb.append(StringEscapeUtils.escapeXml(HrefHelper.buildSiteHref(site.getId(), request)));
                sb.append("\" />");
            }
        sb.append("</resourceList>");
        return sb.toString();
    }



    /**
     * Generate the site titles as xml based on following rule,
     * 1. If zero site titles are given, the result is
     * <resourceList></resourceList>
     * 2. Otherwise,
     * <resourceList>
     * <cmsTitle href="title href">
     *			<site href="site href"><id>site id</id><name>site name</name></site>
     *			<distributionStatus>title distribution status</distributionStatus>
     *          Include these elements only when type is "all"
     *			<trackingSite href="tracking site href">
     *				<id>tracking site id</id>
     *				<name>tracking site name</name>
     *				<status>Current status of tracking site</status>
     *			</trackingSite>
     *		</cmsTitle>
     * </resourceList>
     */
    static String getSiteTitlesResultAsXML(List<CMSTitle> siteTitles, HttpServletRequest request, String type) {
        StringBuffer sb = new StringBuffer();
        sb.append(XML_DECLARATION);

        sb.append("<resourceList>");
        for (CMSTitle siteTitle : siteTitles) {

            sb.append("<cmsTitle href=\"");
            sb.append(StringEscapeUtils.escapeXml(HrefHelper.buildTitleGetHref(request, siteTitle.getId())));
            sb.append("\"><site href=\"").append(StringEscapeUtils.escapeXml(HrefHelper.buildSiteHref(siteTitle.getSite().getId(), request))).append("\">");
            sb.append("<id>").append(siteTitle.getSite().getId()).append("</id>");
            sb.append("<name>").append(StringEscapeUtils.escapeXml(siteTitle.getSite().getName())).append("</name>");
            sb.append("</site>");
            sb.append("<distributionStatus>").append(StringEscapeUtils.escapeXml(siteTitle.getDistributionStatus())).append("</distributionStatus>");
            // The comparison is case-sensitive and null-safe, so a null or "ALL" type leaves out
            // tracking sites.
            if (StringUtils.equals("all", type)) {
                appendTrackingSite(sb, siteTitle.getTrackingSite(),request);
            }
            sb.append("</cmsTitle>");
        }
        sb.append("</resourceList>");

        return sb.toString();
    }

    /**
     * A null list adds nothing. Names and statuses are escaped here because addElement writes
     * values as given.
     */
    private static void appendTrackingSite(StringBuffer sb, List<TrackingSite> list,HttpServletRequest request) {
        if (list == null)
            return;
        for (TrackingSite ts : list) {
            sb.append("<trackingSite href=\"").append(StringEscapeUtils.escapeXml(HrefHelper.buildSiteHref(ts.getId(),request))).append("\">");
            addElement(sb, "id", ts.getId());
            addElement(sb, "name", StringEscapeUtils.escapeXml(ts.getName()));
            addElement(sb, "status", StringEscapeUtils.escapeXml(ts.getStatus()));
            sb.append("</trackingSite>");
        }
    }

    /**
     * Wraps the whole category tree in a resourceList root with the XML declaration.
     */
    String getCategoriesAsXml(List<CategoryService.CategoryResponse> categoriesResponse){

        return new StringBuilder(XML_DECLARATION).append("<resourceList>")
                    .append(getChildrenCategoriesAsXml(categoriesResponse))
                .append("</resourceList>").toString();
    }
    /**
     * Depth-first recursion nests each category's children inside its children element, so the
     * call depth equals the tree depth. A leaf with an empty list gets an empty children element.
     */
    private String getChildrenCategoriesAsXml(List<CategoryService.CategoryResponse> categoriesResponse) {

        StringBuilder sb = new StringBuilder();
        for(CategoryService.CategoryResponse category : categoriesResponse){
            sb.append("<category>");
            sb.append("<name>").append(StringEscapeUtils.escapeXml(category.name)).append("</name>");
            sb.append("<path>").append(StringEscapeUtils.escapeXml(category.path)).append("</path>");
            sb.append("<children>").append(getChildrenCategoriesAsXml(category.children)).append("</children>");
            sb.append("</category>");
        }
        return sb.toString();
    }

    /**
     * StringBuffer.append(Object) writes "null" for a null value; nothing is escaped, and a null
     * buffer makes this a no-op.
     */
    private static void addElement(StringBuffer sb, String elementName, Object value) {
        if (sb != null) {
            sb.append("<").append(elementName).append(">").append(value).append("</").append(elementName).append(">");
        }
    }


    /**
     * Adds the items under the first Package element in document order. Each item gets StartTime,
     * Type, Text and ExactText children, and setTextContent leaves escaping to serialization.
     */
    private void buildAVIMatchItemElements(Document doc, List<AVIMatchItem> items) {

        if (items == null || items.isEmpty())
            return;
        Node packageNode = doc.getElementsByTagName("Package").item(0);
        for (AVIMatchItem item : items) {
            Element matchItem = doc.createElement("AVIMatchItem");
            Element startTime = doc.createElement("StartTime");
            startTime.setTextContent(item.getStartTime());
            matchItem.appendChild(startTime);
            Element type = doc.createElement("Type");
            type.setTextContent(item.getType());
            matchItem.appendChild(type);
            Element text = doc.createElement("Text");
            text.setTextContent(item.getText());
            matchItem.appendChild(text);
            Element exactText = doc.createElement("ExactText");
            exactText.setTextContent(item.getExactText());
            matchItem.appendChild(exactText);

            packageNode.appendChild(matchItem);
        }

    }

    /**
     * Needs six entries. inprogress sums indexes 2 and 4, and failed reads index 1. Example:
     * {5,1,2,3,4,15} gives distributed 5, inprogress 6, failed 1, none 3, total 15.
     */
    static String buildlistCountXml(long[] results) {
        return String.format("<titleCountSummary> <distributed>%d</distributed> <inprogress>%d</inprogress> <failed>%d</failed> <none>%d</none><totalTitleCount>%d</totalTitleCount></titleCountSummary>",
                results[0], results[2] + results[4], results[1], results[3], results[5]);
    }
}
