/*
 * Serves REST endpoints that export and import content classes as XML and list content class ids
 * and types. Each public method first asks EndpointsAuthorizationUtil for a refusal and returns it
 * as built when there is one. An import unmarshals the XML, then validates, matches the class to a
 * stored one by name and saves it through the service from ContentClassUtil. After that it handles
 * partner records according to the "partner" option. Export failures come back as 200 with an
 * Errors entity, while import and listing failures use 400 or 500.
 */
package com.sysavio.cms.services.contentclass;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.util.ContentClassUtil;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.util.ContentClassValidator;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class ContentClassService implements IContentClassService {
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ContentClassService.class));
	/**
	 * Export and both listing endpoints check only this view permission, while import passes both
	 * the create and modify permissions.
	 */
	private static final String PERMISSION_CONTENT_CLASS_EXPORT = "ContentClassManagement_View";
	private static final String PERMISSION_CONTENT_CLASS_IMPORT_CREATE = "ContentClassManagement_Create";
	private static final String PERMISSION_CONTENT_CLASS_IMPORT_MODIFY = "ContentClassManagement_Modify";
	private static final String XML_MEDIA = "application/xml";
	private static final LocalizedMessageUtil	MESSAGE_UTIL = new LocalizedMessageUtil("content");
	
	@Override
    public Response contentClassExport(HttpServletRequest servletRequest) {
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_CONTENT_CLASS_EXPORT);
		if (builder != null) {
            return builder.build();
        }
		final Errors errors = new Errors();

		String xml = null;
		String id = servletRequest.getParameter("id");
		// An absent partner parameter, or any value other than "true" in any case, parses to false
		// and gives an export without partners.
		boolean partner = Boolean.parseBoolean(servletRequest.getParameter("partner"));
		try {
			if (id != null) {
				id = id.trim();
			}
			long lid = 0;
			// A null or non-numeric id makes parseLong throw, so "abc" ends the request with 200
			// and the message "Error: Invalid content class id: abc".
			try {
				lid = Long.parseLong(id);
			}
			catch (Exception e) {
				errors.getErrors().add(new StringBuilder("Error: Invalid content class id: ").append(id).toString());
				builder = Response.ok(errors);
				return builder.build();
			}
			ContentClass contentClassExport = ContentClassUtil.getContentClassService().getContentClassById(lid);
            // Ids of the reference title's allowed content classes are set to 0 before
            // marshalling, so the XML carries 0 in place of their stored ids.
            removeContentClassIdInReferenceTitle(contentClassExport);

			if(partner) {
				List<ContentClassPartner> partners = ContentClassUtil.getContentClassService().getContentClassPartnersByContentClassId(lid, true, false);
				xml = ContentClassUtil.getContentClassService().marshalContentClassWithPartners(contentClassExport, partners);
			}
			else
				xml = ContentClassUtil.getContentClassService().marshalContentClass(contentClassExport);
		} 
		catch (Exception ex) {
			// Any failure in lookup or marshalling is reported with status 200 and the exception
			// message in the Errors entity, not with an error status.
			LOGGER.error("Error occur when exporting content class.", ex);
			errors.getErrors().add(ex.getMessage());
			builder = Response.ok(errors);
			return builder.build();
		}
		builder = Response.ok(xml).type(XML_MEDIA);
        return builder.build();
	}

    /**
     * Returns without change when the metadata or its reference title is missing; otherwise it
     * sets the id of every entry in getAllowedContentClasses to 0.
     */
    private void removeContentClassIdInReferenceTitle(ContentClass cc) {
        ContentClassMetadata metadata = cc.getMetadata();
        if (metadata == null) {
            return;
        }

        ReferenceTitle referenceTitle = metadata.getReferenceTitle();
        if (referenceTitle == null) {
            return;
        }

        referenceTitle.getAllowedContentClasses().stream().forEach(contentClass -> contentClass.setId(0L));
    }

    /**
     * Validation runs first, so an invalid class is rejected before any lookup. Configuration runs
     * before the save, so the save receives the id of a stored class with the same name.
     */
    private void saveContentClass(ContentClass cc) throws Exception {
		ContentClassValidator.validate(cc);
		configureContentClass(cc);
		ContentClassUtil.getContentClassService().saveContentClass(cc);
	}

	private void configureContentClass(ContentClass cc) throws ContentClassPersistenceException {
		// Matching is by name only. Importing "Movies" when a stored "Movies" has id 7 sets id 7;
		// with no match the id stays as unmarshalled.
		Long id = ContentClassUtil.getContentClassService().getContentClassIdByName(cc.getName());
		if(id != null) {
			cc.setId(id);
		}

		// Only the exact, case-sensitive name "Default" sets the default flag; any other name
		// leaves the flag as unmarshalled.
		if("Default".equals(cc.getName())) {
			cc.setDefault(true);
		}

        ContentClassMetadata metadata = cc.getMetadata();
        if (metadata != null) {
            ReferenceTitle referenceTitle = metadata.getReferenceTitle();
            // A title-group class that arrives without a reference title takes the stored class's
            // reference title; a class with no metadata at all is left as it is.
            if (cc.isTitleGroup() && (referenceTitle == null)) {
                // set reference title for title group content class
                setReferenceTitleForTitleGroupContentClass(cc);
            }
        }
	}

    private void setReferenceTitleForTitleGroupContentClass(ContentClass cc) throws ContentClassPersistenceException {
        // When no class with this name is stored, cc keeps its null reference title.
        ContentClass existedContentClass = ContentClassUtil.getContentClassService().getContentClassByName(cc.getName());
        if (existedContentClass != null) {
            cc.getMetadata().setReferenceTitle(existedContentClass.getMetadata().getReferenceTitle());
        }
    }

    @Override
	public Response contentClassImport(HttpServletRequest servletRequest){
		
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_CONTENT_CLASS_IMPORT_CREATE, PERMISSION_CONTENT_CLASS_IMPORT_MODIFY);
		if (builder != null) {
            return builder.build();
        }
		String partner = servletRequest.getParameter("partner");
		String xml = servletRequest.getParameter("xml");
		final Errors errors = new Errors();

		try {
			// The option is matched ignoring case against three values. A null or unknown value
			// gives 400 with the option echoed in the message.
			if("ignore".equalsIgnoreCase(partner)) {
				builder = Response.ok(doIgnore(xml));
			}
			else if("updateExisting".equalsIgnoreCase(partner)) {
				builder = Response.ok(doUpdateExisting(xml));
			}
			else if("createAndUpdate".equalsIgnoreCase(partner)) {
				builder = Response.ok(doCreateAndUpdate(xml));
			}
			else {
				errors.getErrors().add(new StringBuilder("Invalid partner option: ").append(partner).toString());
				builder = Response.status(Response.Status.BAD_REQUEST).entity(errors);
				return builder.build();
			}
		}
		catch (Exception ex) {
			// Any exception from unmarshalling, validation, saving or partner handling becomes
			// 500, with its message appended to this prefix.
			String errorMessage = "Error occur when importing content class: ";
			LOGGER.error(errorMessage, ex);
			errors.getErrors().add(new StringBuilder(errorMessage).append(ex.getMessage()).toString());
			return Response.serverError().entity(errors).build();
		}
		return builder.build();
	}
	
	
	private String doIgnore(String xml) throws Exception{
		// The class is imported alone; no partner record is read or saved on this path.
		ContentClass ccImport = ContentClassUtil.getContentClassService().unmarshalContentClass(xml);
		saveContentClass(ccImport);
		StringBuilder buf = new StringBuilder("The content class ").append(ccImport.getName()).append(" was imported successfully");
		return buf.toString();
	}
	
	private String doUpdateExisting(String xml) throws Exception{
		StringBuilder partnersMessage = new StringBuilder();
		List<ContentClassPartner> partnersToImport = new ArrayList<>();
		// partnersToImport starts empty and is filled by the unmarshal call with the partners
		// found in the XML.
		ContentClass ccImport = ContentClassUtil.getContentClassService().unmarshalContentClassWithPartners(xml, partnersToImport);
		saveContentClass(ccImport);
		
		// Stored partners are looked up by the imported class's id after the save, so an existing
		// class's current partners are compared.
		List<ContentClassPartner> partnersToUpdate =  ContentClassUtil.getContentClassService().getContentClassPartnersByContentClassId(ccImport.getId(), false, false);
		if(!CollectionUtils.isEmpty(partnersToUpdate)) {
			for(ContentClassPartner cp : partnersToUpdate) {
				// A stored partner is updated only when an imported one has the same content class
				// name and partner name. With stored {A, B} and imported {B, C}, only B is saved
				// and listed; C is ignored and A stays unchanged.
				for(ContentClassPartner cpI : partnersToImport) {
					// A null content class name or partner name on an imported entry throws here,
					// which ends the import with 500.
					if(cpI.getContentClassName().equals(cp.getContentClassName()) &&
						cpI.getPartnerName().equals(cp.getPartnerName())) {
						if(cpI.getMetadata() != null) {
							cp.setMetadata(cpI.getMetadata());
						}
						
						if(cpI.getPartnerName() != null)
							cp.setPartnerName(cpI.getPartnerName());
						
						Long pid = ContentClassUtil.getContentClassService().getPartnerIdByName(cpI.getPartnerName());
						if(pid != null)
							cpI.setPartnerId(pid);
						ContentClassUtil.getContentClassService().saveContentClassPartner(cp);
						// Names are separated by spaces and the list keeps a trailing space, e.g.
						// "B ".
						partnersMessage.append(cpI.getPartnerName()).append(" ");
					}
				}
			}
		}
		StringBuilder buf = new StringBuilder("The content class ").append(ccImport.getName()).append(" was imported successfully with the following partners:").append(partnersMessage.toString());
		return buf.toString();
	}
	
	private String doCreateAndUpdate(String xml) throws Exception{
		StringBuilder partnersMessage = new StringBuilder();
		List<ContentClassPartner> partnersToImport = new ArrayList<>();
		ContentClass ccImport = ContentClassUtil.getContentClassService().unmarshalContentClassWithPartners(xml, partnersToImport);
		saveContentClass(ccImport);
		
		// Each imported partner gets the class id and a partner id resolved by name. The first
		// unknown name throws after the class and earlier partners have already been passed to
		// save, and the request ends with 500.
		for (ContentClassPartner cc : partnersToImport) {
			Long partnerId = ContentClassUtil.getContentClassService().getPartnerIdByName(cc.getPartnerName());
			if(partnerId == null) {
				throw new Exception(new StringBuilder("Content Class ").append(ccImport.getName()).append(": Partner with name ").append(cc.getPartnerName()).append(" doesn't exist.").toString());
			}
			cc.setContentClassId(ccImport.getId());
			cc.setPartnerId(partnerId);
			ContentClassUtil.getContentClassService().saveContentClassPartner(cc);
			partnersMessage.append(cc.getPartnerName()).append(" ");
		}
		
				
		StringBuilder buf = new StringBuilder("The content class ").append(ccImport.getName()).append(" was imported successfully with the following partners: ").append(partnersMessage.toString());
		return buf.toString();
	}
	
	@Override
	public Response getContentClassIds(HttpServletRequest servletRequest){
		
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_CONTENT_CLASS_EXPORT);
		if (builder != null) {
            return builder.build();
        }
		final Errors errors = new Errors();

		List<ContentClass> contentClassList;
        List<Long> contentClassIDList = new ArrayList<>();

		try {
			// Only ids are collected. The body is List.toString, e.g. "[1, 2, 5]", or "[]" when no
			// class exists.
			contentClassList = ContentClassUtil.getContentClassService().getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList) {
                contentClassIDList.add(cc.getId());
            }


		} catch (Exception ex) {

			String errorMessage = "Exception occurred getting Content Class Ids: ";
			LOGGER.error(errorMessage, ex);
			errors.getErrors().add(new StringBuilder(errorMessage).append(ex.getMessage()).toString());
			builder = Response.serverError().entity(errors);
			return builder.build();
		}
		
		builder = Response.ok(contentClassIDList.toString());

		return builder.build();
	}

	@Override
	public Response getContentClassTypes(HttpServletRequest servletRequest){
		
		Response.ResponseBuilder builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, null, PERMISSION_CONTENT_CLASS_EXPORT);
		if (builder != null) {
            return builder.build();
        }
		final Errors errors = new Errors();
        Map<Integer, String> contentClassTypes = new HashMap<>();

		try {
            for (ContentClass.Type ccType : ContentClass.Type.values()) {
                // Keys are enum ordinals, so the constant declared first gets key 0, and
                // reordering the constants of ContentClass.Type changes the numbers clients see.
                contentClassTypes.put(ccType.ordinal(), ccType.toString());
            }
		} catch (Exception ex) {

			String errorMessage = "Exception occurred getting Content Class Types: ";
			LOGGER.error(errorMessage, ex);
			errors.getErrors().add(new StringBuilder(errorMessage).append(ex.getMessage()).toString());
			builder = Response.serverError().entity(errors);
			return builder.build();
		}
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // XMLEncoder writes the map as java.beans XML, and close flushes the whole document into
        // bos, so toString must come after it.
        final XMLEncoder xmlEncoder = new XMLEncoder(bos);
        xmlEncoder.writeObject(contentClassTypes);
        xmlEncoder.close();

        // The bytes are decoded with the platform default charset.
        String serializedMap = bos.toString();
		
		builder = Response.ok(serializedMap);

		return builder.build();
	}

}
