package com.sysavio.cms.services.client;

import com.mediakind.neptune.common.http.ResponseEntity;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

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
            post.put("partner", partner);
            post.put("xml", xml);

            ResponseEntity response = HttpUtil.postForm(userName, password, uri, post);

            AuthUtils.handleResponse(response.getStatusCode(), new ByteArrayInputStream(response.getBody().getBytes()), false);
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

    public String getAllContentClassIds() {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + IDS_PATH;
            ResponseEntity response = HttpUtil.post(userName, password, uri);
            AuthUtils.handleResponse(response.getStatusCode());
            return response.getBody();
        } catch (Exception ex) {
            System.out.println("Could not get all content class ids");
            return null;
        }
    }

    public Map<Integer, String> getContentClassTypes() {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + TYPES_PATH;
            ResponseEntity response = HttpUtil.post(userName, password, uri);
            AuthUtils.handleResponse(response.getStatusCode());

            String ccTypes = response.getBody();

            XMLDecoder xmlDecoder = new XMLDecoder(new ByteArrayInputStream(ccTypes.getBytes()));
            return (Map<Integer, String>) xmlDecoder.readObject();

        } catch (Exception ex) {
            System.out.println("Could not get all content class ids");
            return null;
        }
    }

}
