/*
 * A request is handled by first resolving the site through the site manager, then parsing the XML
 * namespace-aware and dispatching on the root's local name plus namespace. The reply is built as a
 * new DOM and serialized without an XML declaration. A registration is fully validated, with
 * callout address and every filter name checked, before any database write. After that, the old
 * filters and registration for the same site and address are deleted, and the new registration and
 * its filters are inserted through the static RealmJdbc helpers. An unknown site, a site without
 * CIS mode, unreadable XML or an unsupported message throws IllegalArgumentException instead of
 * producing a refusal reply.
 */
package com.ericsson.cms.cis.core;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.realm.persist.RealmJdbc;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The CIS endpoint (SCTE 130 part 4) of the distribution sites (cms/CISManager/local). A site
 * answers when it is a distribution site with a CIS mode. Two messages are served:
 * ServiceCheckRequest (is the service up) and CISNotificationRegistrationRequest, which records
 * the callout address and query filter of a remote system that wants the site's CIS
 * notifications; a new registration of the same address for the site replaces the former one.
 * Replies carry StatusCode class 0 on success, class 1 with a Note when the request is refused.
 */
@Stateless(name = "CISManager")
public class CISManager implements ICISManager {

    private static final Logger logger = Logger.getLogger(CISManager.class);

    /**
     * These URIs are used both to match incoming elements and to declare the prefixes on every
     * reply: core as the default namespace, GIS as ns2 and CIS as ns3.
     */
    static final String CORE_NS = "http://www.scte.org/schemas/130-2/2008a/core";
    static final String GIS_NS = "http://www.scte.org/schemas/130-8/2011/gis";
    static final String CIS_NS = "http://www.scte.org/schemas/130-4/2011/cis";

    /**
     * Compared with getLocalName, so the prefix used in an incoming request does not matter.
     */
    private static final String SERVICE_CHECK = "ServiceCheckRequest";
    private static final String REGISTRATION = "CISNotificationRegistrationRequest";
    private static final String VERSION = "1.0";

    /** The query filter names that a registration may use. */
    private static final List<String> FILTER_NAMES = Arrays.asList("Provider", "Product", "Provider_ID", "Verb",
            "App", "Year", "Licensing_Window_Start", "Licensing_Window_End");

    /** Names this server in the identity of its replies, CIS_<site id>_<server>. */
    private static final String SERVER_ID = UUID.randomUUID().toString();

    /**
     * This must run before DELETE_REGISTRATION, because its subquery finds the registrations by
     * site and address; in the reverse order the old filter rows would no longer be found.
     */
    private static final String DELETE_FILTERS = "DELETE FROM cis_notification_filter WHERE registration_id IN"
            + " (SELECT id FROM cis_notification_registration WHERE site_id = ? AND address = ?)";
    private static final String DELETE_REGISTRATION = "DELETE FROM cis_notification_registration WHERE site_id = ? AND address = ?";
    /**
     * The eight placeholders are filled in this column order by the insert call in register.
     */
    private static final String INSERT_REGISTRATION = "INSERT INTO cis_notification_registration (site_id, identity,"
            + " message_id, callout_message, address_type, address, query_id, registered) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * idx keeps each filter's position in the request, counting 0, 1, 2 and so on.
     */
    private static final String INSERT_FILTER = "INSERT INTO cis_notification_filter (registration_id, idx, name, value,"
            + " value_is_regex) VALUES (?, ?, ?, ?, ?)";

    @Override
    public String processRequest(int siteId, String requestXml) {
        // The site is resolved before parsing, so a bad site id fails even when the XML is
        // malformed.
        DistributionSite site = getCisSite(siteId);
        Element request = parse(requestXml);
        String name = request.getLocalName();
        Document reply;
        // The namespace must match too, so for example a ServiceCheckRequest sent in the CIS
        // namespace is rejected as unsupported.
        if (SERVICE_CHECK.equals(name) && CORE_NS.equals(request.getNamespaceURI())) {
            reply = reply(site, request, CORE_NS, "ServiceCheckResponse", null);
        } else if (REGISTRATION.equals(name) && CIS_NS.equals(request.getNamespaceURI())) {
            // register runs before the reply is built, so its refusal text decides the status
            // class; the ns3 prefix resolves because reply declares xmlns:ns3.
            reply = reply(site, request, CIS_NS, "ns3:CISNotificationRegistrationResponse", register(site, request));
        } else {
            throw new IllegalArgumentException("Unsupported CIS request " + name + " (" + request.getNamespaceURI() + ")");
        }
        return toString(reply);
    }

    private DistributionSite getCisSite(int siteId) {
        ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        Site site = siteManager.getSite(siteId);
        if (!(site instanceof DistributionSite)) {
            throw new IllegalArgumentException("No distribution site " + siteId);
        }
        if (((DistributionSite) site).getCisMode() == null) {
            throw new IllegalArgumentException("Site " + site.getName() + " has no CIS mode");
        }
        return (DistributionSite) site;
    }

    /**
     * Records the registration.
     *
     * @return null when recorded, else why it is refused
     */
    private String register(DistributionSite site, Element request) {
        Element callout = child(request, CORE_NS, "Callout");
        Element address = callout == null ? null : child(callout, CORE_NS, "Address");
        // A whitespace-only address counts as missing, and the refusal is returned before anything
        // is written.
        if (address == null || address.getTextContent().trim().isEmpty()) {
            return "Callout Address is missing";
        }
        Element query = child(request, GIS_NS, "Query");
        List<Element> filters = new ArrayList<Element>();
        Element basicFilter = query == null ? null : child(query, CORE_NS, "BasicQueryFilter");
        if (basicFilter != null) {
            // All filters are checked before any write, so one unsupported name refuses the whole
            // registration and stores nothing; for example Provider plus Title is refused because
            // Title is not in FILTER_NAMES.
            NodeList elements = basicFilter.getElementsByTagNameNS(GIS_NS, "BasicFilterElement");
            for (int i = 0; i < elements.getLength(); i++) {
                Element filter = (Element) elements.item(i);
                // A missing name attribute reads as an empty string, which is not in the list, so
                // the registration is refused.
                if (!FILTER_NAMES.contains(filter.getAttribute("name"))) {
                    return "Query filter " + filter.getAttribute("name") + " is not supported; supported: " + FILTER_NAMES;
                }
                filters.add(filter);
            }
        }
        String url = address.getTextContent().trim();
        RealmJdbc.update(DELETE_FILTERS, site.getId(), url);
        RealmJdbc.update(DELETE_REGISTRATION, site.getId(), url);
        // Absent attributes are stored as empty strings, and queryId is null only when there is no
        // Query element; the returned id links the filter rows below.
        Long id = RealmJdbc.insert(INSERT_REGISTRATION, "id", site.getId(), request.getAttribute("identity"),
                request.getAttribute("messageId"), callout.getAttribute("message"), address.getAttribute("type"), url,
                query == null ? null : query.getAttribute("queryId"), new Date());
        for (int i = 0; i < filters.size(); i++) {
            Element filter = filters.get(i);
            // Boolean.valueOf yields true only for "true" in any case, so a missing valueIsRegex
            // is stored as false.
            RealmJdbc.update(INSERT_FILTER, id, i, filter.getAttribute("name"), filter.getAttribute("value"),
                    Boolean.valueOf(filter.getAttribute("valueIsRegex")));
        }
        logger.info("CIS notifications of site " + site.getName() + " registered for " + url + " with " + filters.size()
                + " filter(s)");
        return null;
    }

    /**
     * identity stays fixed for this server instance, messageId is new for each reply, and
     * messageRef echoes the request's messageId, or is empty when the request has none.
     */
    private Document reply(DistributionSite site, Element request, String namespace, String name, String refusal) {
        Document reply;
        try {
            reply = newBuilderFactory().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Element root = reply.createElementNS(namespace, name);
        reply.appendChild(root);
        // The declarations are set explicitly so the serialized reply binds all three prefixes
        // whether or not an element uses them.
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", CORE_NS);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns2", GIS_NS);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ns3", CIS_NS);
        root.setAttribute("identity", "CIS_" + site.getId() + "_" + SERVER_ID);
        root.setAttribute("messageId", UUID.randomUUID().toString());
        root.setAttribute("messageRef", request.getAttribute("messageId"));
        root.setAttribute("version", VERSION);
        Element status = reply.createElementNS(CORE_NS, "StatusCode");
        // Class 0 means accepted; class 1 goes with a Note that carries the refusal text.
        status.setAttribute("class", refusal == null ? "0" : "1");
        if (refusal != null) {
            Element note = reply.createElementNS(CORE_NS, "Note");
            note.setTextContent(refusal);
            status.appendChild(note);
        }
        root.appendChild(status);
        return reply;
    }

    /**
     * getElementsByTagNameNS searches all descendants, not just direct children, and the first
     * match in document order is returned.
     */
    private static Element child(Element parent, String namespace, String name) {
        NodeList children = parent.getElementsByTagNameNS(namespace, name);
        return children.getLength() == 0 ? null : (Element) children.item(0);
    }

    private static Element parse(String xml) {
        try {
            return newBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                    .getDocumentElement();
        } catch (Exception e) {
            // Parse errors are rethrown as IllegalArgumentException, the same type used for the
            // other bad requests.
            throw new IllegalArgumentException("Unreadable CIS request: " + e.getMessage(), e);
        }
    }

    private static DocumentBuilderFactory newBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            // With this feature, any DOCTYPE in a request makes parsing fail; if the parser does
            // not support the feature, building fails with IllegalStateException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return factory;
    }

    private static String toString(Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Leaving out the declaration makes the output just the reply element, ready to sit
            // inside a message body.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
