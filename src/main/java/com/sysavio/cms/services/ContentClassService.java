package com.sysavio.cms.services;

import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.neptune.util.InjectionUtil;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.springframework.util.CollectionUtils;

/**
 * Each endpoint checks permissions first. A non-null builder from authorizePermissions is the
 * denial response and is returned unchanged.
 */
public class ContentClassService implements IContentClassService {

    private static final String PERMISSION_CONTENT_CLASS_EXPORT = "ContentClassManagement_View";
    private static final String PERMISSION_CONTENT_CLASS_IMPORT_CREATE = "ContentClassManagement_Create";
    private static final String PERMISSION_CONTENT_CLASS_IMPORT_MODIFY = "ContentClassManagement_Modify";
    private static final String XML_MEDIA = "application/xml";

    public ContentClassService() {

    }

    // ////////////////////////////////////////////////////////////////////////
    // Content Class Export
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public Response contentClassExport(HttpServletRequest servletRequest) {

        Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null,
                PERMISSION_CONTENT_CLASS_EXPORT);

        if (builder != null) {
            return builder.build();
        }

        Errors errors = new Errors();
        String xml = null;
        // A missing id parameter makes id.trim() throw. The outer catch then returns the exception
        // message in an error list with status 200, which the export client reads.
        String id = servletRequest.getParameter("id");
        // parseBoolean gives false for a missing value or anything other than "true" in any case.
        boolean partner = Boolean.parseBoolean(servletRequest.getParameter("partner"));

        try {
            // Remove the whitespace from the id parameter
            id = id.trim();
            // Make sure the id is valid and a number
            long lid = 0;
            // A non-numeric id such as "12a" returns an error list with status 200, not an error
            // status.
            try {
                lid = Long.parseLong(id);
            } catch (Exception e) {
                errors.getErrors().add("Error: Invalid content class id: " + id);
                builder = Response.ok(errors);
                return builder.build();
            }

            com.sysavio.content.contentclass.service.IContentClassService ccService = getContentClassService();
            ContentClass contentClassExport = ccService.getContentClassById(lid);

            // If we need to include partner data in the export get it and
            // marshal it ready to output
            if (partner) {
                List<ContentClassPartner> partners = ccService.getContentClassPartnersByContentClassId(lid, true, false);
                xml = ccService.marshalContentClassWithPartners(contentClassExport, partners);

            }
            // otherwise just marshal the content class data
            else {
                xml = ccService.marshalContentClass(contentClassExport);
            }
        } catch (Exception ex) {
            // Only the exception message is put into the response body.
            errors.getErrors().add("Error: " + ex.getMessage());
            builder = Response.ok(errors);
            return builder.build();
        }
        // On success the body is the marshalled XML string, typed application/xml.
        builder = Response.ok(xml).type(XML_MEDIA);
        return builder.build();
    }

    // ////////////////////////////////////////////////////////////////////////
    // Content Class Import
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Persists the content class, ensuring update vs. insert is done properly and default content class is properly
     * handled.
     * 
     * @param cc
     * @throws Exception
     */
    private void saveContentClass(ContentClass cc) throws Exception {
        // Content classes are matched by name. If a class with this name exists, its id is copied
        // onto cc so the save updates it instead of inserting a new one.
        com.sysavio.content.contentclass.service.IContentClassService ccService = getContentClassService();

        // If the content class already exists update
        Long id = ccService.getContentClassIdByName(cc.getName());
        if (id != null) {
            cc.setId(id);
        }

        // Ensure default flag is properly set on default content class
        if ("Default".equals(cc.getName())) {
            cc.setDefault(true);
        }

        ccService.saveContentClass(cc);
    }

    @Override
    public Response contentClassImport(HttpServletRequest servletRequest) {

        // Both Create and Modify are required, because an import can either insert or update.
        Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null,
                PERMISSION_CONTENT_CLASS_IMPORT_CREATE,
                PERMISSION_CONTENT_CLASS_IMPORT_MODIFY);

        if (builder != null) {
            return builder.build();
        }
        String partner = servletRequest.getParameter("partner");
        String xml = servletRequest.getParameter("xml");

        // If we have any error add it to this errors object and return it.
        Errors errors = new Errors();
        try {
            // The option is matched case-insensitively. A missing or unknown option returns 400,
            // while an exception during import returns 500 with its message.
            if ("ignore".equalsIgnoreCase(partner)) {
                builder = Response.ok(doIgnore(xml));
            } else if ("updateExisting".equalsIgnoreCase(partner)) {
                builder = Response.ok(doUpdateExisting(xml));
            } else if ("createAndUpdate".equalsIgnoreCase(partner)) {
                builder = Response.ok(doCreateAndUpdate(xml));
            } else {
                errors.getErrors().add("Invalid partner option: " + partner);
                builder = Response.status(Response.Status.BAD_REQUEST).entity(errors);
                return builder.build();
            }
        } catch (Exception ex) {
            errors.getErrors().add("Error: " + ex.getMessage());
            builder = Response.serverError().entity(errors);
        }
        return builder.build();
    }

    /**
     * Performs unmarshalling and saving of content class from xml file. Ignores contentClassPartner data, if any.
     * 
     * @param xml
     * @return
     * @throws Exception
     */
    private String doIgnore(String xml) throws Exception {
        com.sysavio.content.contentclass.service.IContentClassService ccService = getContentClassService();

        // Only the content class is read from the XML. Any partner data in it is not used.
        ContentClass ccImport = ccService.unmarshalContentClass(xml);
        saveContentClass(ccImport);

        return "The content class " + ccImport.getName() + " was imported successfully";
    }

    /**
     * Performs content class import and updates data related to existing partners.
     * 
     * @param xml
     * @return
     * @throws Exception
     */
    private String doUpdateExisting(String xml) throws Exception {
        com.sysavio.content.contentclass.service.IContentClassService ccService = getContentClassService();

        StringBuilder partnersMessage = new StringBuilder();

        List<ContentClassPartner> partnersToImport = new ArrayList<ContentClassPartner>();
        // partnersToImport is an output parameter that this call fills from the XML.
        ContentClass ccImport = ccService.unmarshalContentClassWithPartners(xml, partnersToImport);
        saveContentClass(ccImport);

        // If there are partners to import get the partners that already exist
        // If the partner exists, get the existing partner object from the db
        List<ContentClassPartner> partnersToUpdate = ccService.getContentClassPartnersByContentClassId(ccImport
                .getId(), false, false);
        // If the content class partner exists in both the list of partners from
        // the import and the
        // list of partners in the current db lets update the some fields
        // without modifying other fields
        if (!CollectionUtils.isEmpty(partnersToUpdate)) {
            // Only partners already stored for this content class are updated. Imported partners
            // with no stored match are skipped, not created. A pair matches only when both the
            // content class name and the partner name are equal; a null name on an imported
            // partner throws after the content class has already been saved.
            for (ContentClassPartner cp : partnersToUpdate) {
                for (ContentClassPartner cpI : partnersToImport) {
                    if (cpI.getContentClassName().equals(cp.getContentClassName()) &&
                            cpI.getPartnerName().equals(cp.getPartnerName())) {
                        // Set the partner metadata of the current partner
                        // to the metadata from the import partner instance
                        if (cpI.getMetadata() != null) {
                            cp.setMetadata(cpI.getMetadata());
                        }
                        // Set the partner name in the current partner to
                        // the partner name from the import partner
                        if (cpI.getPartnerName() != null) {
                            cp.setPartnerName(cpI.getPartnerName());

                        }

                        Long pid = ccService.getPartnerIdByName(cpI.getPartnerName());
                        if (pid != null) {
                            cpI.setPartnerId(pid);
                        }

                        ccService.saveContentClassPartner(cp);
                        // Names are joined with a trailing space; for example two partners give
                        // "...partners:A B ".
                        partnersMessage.append(cpI.getPartnerName()).append(" ");
                    }
                }
            }
        }

        return "The content class " + ccImport.getName() + " was imported successfully " +
                "with the following partners:" + partnersMessage.toString();
    }

    /**
     * Performs content class import and creates new or updates data related to existing partners.
     * 
     * @param xml
     * @return
     * @throws Exception
     */
    private String doCreateAndUpdate(String xml) throws Exception {
        com.sysavio.content.contentclass.service.IContentClassService ccService = getContentClassService();

        StringBuilder partnersMessage = new StringBuilder();

        List<ContentClassPartner> partnersToImport = new ArrayList<ContentClassPartner>();

        ContentClass ccImport = ccService.unmarshalContentClassWithPartners(xml, partnersToImport);
        saveContentClass(ccImport);

        // Loop over any partners that need to be added or updated
        for (ContentClassPartner cc : partnersToImport) {
            Long partnerId = ccService.getPartnerIdByName(cc.getPartnerName());

            if (partnerId == null) {
                throw new Exception("Content Class " + ccImport.getName()
                        + ": Partner with name " + cc.getPartnerName() + " doesn't exist.");
            }

            // The content class id is read from ccImport after it has been saved.
            cc.setContentClassId(ccImport.getId());
            cc.setPartnerId(partnerId);
            ccService.saveContentClassPartner(cc);
            partnersMessage.append(cc.getPartnerName()).append(" ");
        }

        return "The content class " + ccImport.getName() + " was imported successfully " +
                "with the following partners: " + partnersMessage.toString();
    }

    @Override
    public Response getContentClassIds(HttpServletRequest servletRequest) {

        Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null,
                PERMISSION_CONTENT_CLASS_EXPORT);

        if (builder != null) {
            return builder.build();
        }
        Errors errors = new Errors();

        List<Long> contentClassIDList = new ArrayList<Long>();
        try {
            com.sysavio.content.contentclass.service.IContentClassService ccService = getContentClassService();

            List<ContentClass> contentClassList = ccService.getAllContentClassesWithoutMetadata();

            for (ContentClass cc : contentClassList) {
                contentClassIDList.add(Long.valueOf(cc.getId()));
            }

        } catch (Exception ex) {
            errors.getErrors().add("Exception occurred getting Content Class Ids : " + ex.getMessage());
            builder = Response.serverError().entity(errors);
            return builder.build();
        }
        // The body is the text form of List.toString, for example "[1, 2, 5]", not XML or JSON.
        builder = Response.ok(contentClassIDList.toString());
        return builder.build();
    }

    @Override
    public Response getContentClassTypes(HttpServletRequest servletRequest) {

        Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null,
                PERMISSION_CONTENT_CLASS_EXPORT);

        if (builder != null) {
            return builder.build();
        }
        Errors errors = new Errors();

        Map<Integer, String> contentClassTypes = new HashMap<Integer, String>();

        try {

            for (ContentClass.Type ccType : ContentClass.Type.values()) {
                // Keys are enum ordinals, so reordering or inserting constants in
                // ContentClass.Type changes the numbers clients receive. The first constant is
                // always 0.
                contentClassTypes.put(ccType.ordinal(), ccType.toString());
            }
        } catch (Exception ex) {
            errors.getErrors().add("Exception occurred getting Content Class Types : " + ex.getMessage());
            builder = Response.serverError().entity(errors);
            return builder.build();
        }

        // Convert to string using XMLEncoder object
        ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
        XMLEncoder xmlEncoder = new java.beans.XMLEncoder(bos);
        xmlEncoder.writeObject(contentClassTypes);
        // close flushes the encoder and must run before bos is read, or the XML would be
        // incomplete.
        xmlEncoder.close();
        String serializedMap = bos.toString();

        builder = Response.ok(serializedMap);
        return builder.build();
    }

    /**
     * The service is looked up again on every call rather than cached.
     */
    private com.sysavio.content.contentclass.service.IContentClassService getContentClassService() throws Exception {
        return InjectionUtil
                .injectInstance("cms/ContentClassService/local",
                        com.sysavio.content.contentclass.service.IContentClassService.class);
    }

}
