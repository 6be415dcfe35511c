/*
 * Client for the content class REST service. Each public call posts to serverURL + "/services" + a
 * fixed path with the stored user name and password, checks the status through AuthUtils and
 * returns the body. Every call catches its own exceptions, prints a message and returns null, so
 * callers such as the import and export loops test for null instead of catching.
 * getContentClassTypes also turns the body into a map from type id to name.
 */
package com.sysavio.cms.services.client;

import com.mediakind.neptune.common.http.ResponseEntity;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentClassServiceProxy {
    private static final String DEFAULT_SERVICES_PATH_PREFIX = "/services";

    private static final String EXPORT_PATH = "/resteasy/contentclassservice/contentclassexport";
    private static final String IMPORT_PATH = "/resteasy/contentclassservice/contentclassimport";
    private static final String IDS_PATH = "/resteasy/contentclassservice/contentclassids";
    private static final String TYPES_PATH = "/resteasy/contentclassservice/contentclasstypes";

    private String serverURL;
    private String userName;
    private String password;

    public ContentClassServiceProxy(String serverURL, String userName, String password) {
        this.serverURL = serverURL;
        this.userName = userName;
        this.password = password;
    }

    public String importXml(String xml, String partner) {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + IMPORT_PATH;

            HashMap<String, String> post = new HashMap<>(2);
            // Sent as form fields partner and xml; a null partner is put into the map as is.
            post.put("partner", partner);
            post.put("xml", xml);

            ResponseEntity response = HttpUtil.postForm(userName, password, uri, post);

            // The body is passed to AuthUtils along with the status before it is returned. Any
            // exception from there lands in the catch, which prints the XML that was rejected.
            AuthUtils.handleResponse(response.getStatusCode(), new ByteArrayInputStream(response.getBody().getBytes(StandardCharsets.UTF_8)), false);
            return response.getBody();

        } catch (Exception ex) {
            System.out.println("Could not import XML.");
            System.out.println(xml);
            ex.printStackTrace();
            return null;
        }
    }

    public String exportXml(String contentClassId, boolean exportPartners) {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + EXPORT_PATH;

            HashMap<String, String> post = new HashMap<>(2);
            post.put("id", contentClassId);
            // The flag travels as the text "true" or "false".
            post.put("partner", String.valueOf(exportPartners));

            ResponseEntity response = HttpUtil.postForm(userName, password, uri, post);
            AuthUtils.handleResponse(response.getStatusCode());
            return response.getBody();
        } catch (Exception ex) {
            System.out.println("Could not export content class " + contentClassId);
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Posts with no form fields and returns the body unparsed.
     */
    public String getAllContentClassIds() {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + IDS_PATH;
            ResponseEntity response = HttpUtil.post(userName, password, uri);
            AuthUtils.handleResponse(response.getStatusCode());
            return response.getBody();
        } catch (Exception ex) {
            System.out.println("Could not get all content class ids");
            ex.printStackTrace();
            return null;
        }
    }

    public Map<Integer, String> getContentClassTypes() {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + TYPES_PATH;
            ResponseEntity response = HttpUtil.post(userName, password, uri);
            AuthUtils.handleResponse(response.getStatusCode());

            String ccTypes = response.getBody();

            return parseContentClassTypes(ccTypes);

        } catch (Exception ex) {
            System.out.println("Could not get all content class ids");
            // Unlike the other calls, this one prints no stack trace.
            return null;
        }
    }

    private static Map<Integer, String> parseContentClassTypes(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any document with a DOCTYPE declaration is refused, and the resulting parse exception
        // sends getContentClassTypes to its null return.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // getBytes() here uses the platform default charset.
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
        Map<Integer, String> result = new HashMap<>();
        // Each entry is a void element with method="put" holding two child elements, key then
        // value. For example, <void method="put"><int>4</int><string>Movie</string></void> gives 4
        // mapped to "Movie". Other void elements are skipped.
        NodeList calls = doc.getElementsByTagName("void");
        for (int i = 0; i < calls.getLength(); i++) {
            Element call = (Element) calls.item(i);
            if (!"put".equals(call.getAttribute("method"))) {
                continue;
            }
            List<Element> args = new ArrayList<>();
            NodeList children = call.getChildNodes();
            for (int j = 0; j < children.getLength(); j++) {
                // Only element children count, so whitespace text between the arguments does not
                // change the count of two.
                if (children.item(j) instanceof Element) {
                    args.add((Element) children.item(j));
                }
            }
            if (args.size() != 2) {
                continue;
            }
            // A key that is not an integer throws NumberFormatException, which ends the whole
            // parse.
            Integer key = Integer.valueOf(args.get(0).getTextContent().trim());
            // A null element in the value position stores null for that key.
            String value = "null".equals(args.get(1).getTagName()) ? null : args.get(1).getTextContent();
            result.put(key, value);
        }
        return result;
    }

}
