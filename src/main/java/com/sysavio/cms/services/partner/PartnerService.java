/*
 * Serves the partner endpoints: it creates, reads, lists, updates and deletes partners, links
 * users and child partners to a partner, and links content classes to a partner. Most public
 * methods follow the same path. They check a permission through EndpointsAuthorizationUtil,
 * validate the Accept type and the input, call the partner, partner-user or content-class backend
 * obtained in the constructor, and convert entities with PartnerServiceHelper. Each caught
 * exception type maps to an HTTP status, and any collected message goes into an Errors entity. The
 * JSON-string overloads of create and update first build a Partner through Jettison and JAXB, then
 * delegate to the Partner overloads.
 */
package com.sysavio.cms.services.partner;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.exception.AuthorizationException;
import com.sysavio.cms.services.exception.BadRequestException;
import com.sysavio.cms.services.exception.NotFoundException;
import com.sysavio.cms.services.exception.UnsupportedMediaTypeException;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.services.util.ContentTypeUtil;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

public class PartnerService implements IPartnerService {
    /**
     * Wraps the plain log4j logger in TitleWoContextLogger; every method logs through this single
     * static instance.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PartnerService.class));
    /**
     * Permission names passed to authorizePermissions. View guards get, list and
     * listContentClasses; modify guards create, update and every association call; delete guards
     * only delete. listAssociatedPartners checks none.
     */
    private static final String PARTNERS_VIEW = "Partners_View";
    private static final String PARTNERS_MODIFY = "Partners_Modify";
    private static final String PARTNERS_DELETE = "Partners_Delete";
    /**
     * Matched as a prefix of the lowercased Accept value in listAssociatedPartners, so
     * "application/json; charset=utf-8" also takes the JSON branch there.
     */
    private static final String JSON_MEDIA = "application/json";
    /**
     * Content class name that associate requests always gain and disassociate requests may never
     * name; see validateAssociateContentClassReq.
     */
    private static final String DEFAULT_CONTENT_CLASS = "Default";

    /**
     * Backend services are resolved once, in the constructor, and shared by every request this
     * instance serves.
     */
    private IPartnerManagement partnerManager;
    private IPartnerUserManager partnerUserManager;
    private IContentClassService contentClassService;
    /**
     * Shared instance. parseXmlToPartner changes its settings on every call; no request body is
     * read with it.
     */
    private ObjectMapper mapper;

    /**
     * Looks up all three backends when the object is built, so a lookup failure surfaces at
     * construction rather than on a request.
     */
    public PartnerService() {
        partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        // Unlike the other two services, the partner-user manager is obtained by this name string
        // through InjectionUtil rather than from the ServiceRegistry.
        partnerUserManager = InjectionUtil.injectInstance("cms/PartnerUserManager/local",
                IPartnerUserManager.class);
        contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);
        mapper = new ObjectMapper();
    }

	/**
	 * Parsing happens before any authorization or content-type check. A body that cannot be parsed
	 * therefore yields a 500 from response500 even for a caller who would have been refused.
	 */
	@Override
	@Transactional
    public Response create(final HttpServletRequest servletRequest, String accept,
            Request request, UriInfo uriInfo, String jsonString) {
    	Partner partner;
    	try {
			partner = parseXmlToPartner(jsonString);
		} catch (Exception e) {
			return response500(e);
		}
    	
		return create(servletRequest, accept, request, uriInfo, partner);
    }


	/**
	 * Turns JSON text into a Partner without Jackson binding. Jettison wraps the parsed JSONObject
	 * in an XML stream reader, and the JAXB unmarshaller reads that stream as if it were XML.
	 * Invalid JSON throws JSONException, and a structure JAXB cannot map throws JAXBException.
	 */
	private Partner parseXmlToPartner(String jsonString) throws JAXBException,
			JSONException, XMLStreamException {
		// A new JAXBContext is built on every call; nothing is cached between requests.
		JAXBContext jc = JAXBContext.newInstance(Partner.class);
    	Unmarshaller unmarshaller;
    	mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		JSONObject obj = new JSONObject(jsonString);
		Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
		// Maps the service namespace URI to an empty JSON prefix, so unprefixed JSON keys are read
		// as elements in the namespace the Partner JAXB type expects.
		xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
		Configuration config = new Configuration(xmlToJsonNamespaces);
		MappedNamespaceConvention con = new MappedNamespaceConvention(config);
		// The mapped reader emits start, text and end events for the JSON keys and values
		// according to the namespace convention built just above.
		XMLStreamReader xmlStreamReader =
		                        new MappedXMLStreamReader( obj, con );
		
		unmarshaller = jc.createUnmarshaller();
		return  (Partner) unmarshaller.unmarshal(xmlStreamReader);
	}

	/**
	 * Creation order: authorize, check the Accept type, require type SOURCE, validate, convert,
	 * persist, add the affiliation code, persist again, and convert back for the response. Any
	 * step that throws jumps to the matching catch below. Partner state is only written after all
	 * checks have passed.
	 */
	@Override
	@Transactional
	public Response create(final HttpServletRequest servletRequest, String accept,
            Request request, UriInfo uriInfo, Partner metadata) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
        try {
            // authorize
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null) {
                return builder.build();
            }

            //validate content type
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            // validate input
            if (!PartnerType.SOURCE.toString().equals(metadata.getType())) {
                throw new BadRequestException("Partner is not a SOURCE partner.");
            }
            // A null id tells the helper this is a new partner; update passes the real id instead.
            PartnerServiceHelper.validatePartner(metadata, null);

            // create
            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = PartnerServiceHelper.convertToBackendPartner(null, metadata);
            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.createPartner(backendPartner);
            // The code is produced by the entity returned from createPartner, so it can only be
            // made after the first save. It is then written back with a second save.
            String affiliationCode = partner.createAffiliationCode();
            partner.setAffiliationCode(affiliationCode);
            partner = partnerManager.updatePartner(partner);
            // Only the result of the second save is checked; a null there becomes 400.
            if (partner == null) {
                throw new BadRequestException("Partner was not created.");
            }
            Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);

            //prepare response
            builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
            logger.debug("Partner CREATE successful.");
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());
            // Error responses are typed as XML. The generic 500 branches set no media type.
            builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
            logger.error(bre.getMessage(), bre);
        } catch (AuthorizationException ae) {
            errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
        } catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());
            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
            logger.error(umte.getMessage(), umte);
        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }
        
        // Messages are only added inside catch blocks, so a successful response never carries an
        // Errors body. Every catch assigns builder, so builder is non-null here.
        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }

	@Override
	@Transactional
    public Response get(final HttpServletRequest servletRequest, Long partnerId, 
            String accept,
            Request request, UriInfo uriInfo) {
    	
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
        try {
            // Reading needs only the view permission.
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
            if (builder != null) {
                return builder.build();
            }

            //validate content type
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }
            
            // retrieve partner
            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);
            
            // Runs before getType, so a missing partner or an inactive one is reported as 404
            // instead of failing on a null entity.
            checkPartner(partner);
            // Compares enum values directly. SELF partners can be read here even though create
            // only allows SOURCE.
            if (!partner.getType().equals(PartnerType.SOURCE)
                    && !partner.getType().equals(PartnerType.SELF)) {
                throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
            }
            
            Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
            
            //prepare response
            builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
            logger.debug("Partner GET successful.");
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());
            builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
            logger.error(bre.getMessage(), bre);
        } catch (AuthorizationException ae) {
            errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
        } catch (NotFoundException nfe) {
            errors.getErrors().add(nfe.getMessage());
            builder = Response.status(Response.Status.NOT_FOUND);
            logger.error(nfe.getMessage(), nfe);
        } catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());
            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
            logger.error(umte.getMessage(), umte);
        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }
        
        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }

	@Override
	@Transactional
    public Response listAssociatedPartners(final HttpServletRequest servletRequest,
                String accept,
                Request request, UriInfo uriInfo) {

        // Lists the active partners visible to the current user, together with their children.
        // Because there is no permission check, what a caller sees depends entirely on
        // getAllActivePartnersForCurrentUserWithChildren.
        Response.ResponseBuilder builder;
        ResourceList resourceList = new ResourceList();
        Errors errors = new Errors();

        try {
            // service does not perform any authorization check as the 
        	// returned data is filtered based on customer's tenant's
        	
            //validate content type
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }
            long t1 = System.currentTimeMillis();
            // retrieve partner
            List<com.sysavio.watchpoint.pmm.entities.Partner> partnerList = partnerManager.getAllActivePartnersForCurrentUserWithChildren();
            if (partnerList == null) {
                throw new BadRequestException("Partner query returned no partners.");
            }
            long t2 = System.currentTimeMillis();
            // Elapsed times in milliseconds: first for the backend query, then for converting the
            // results.
            logger.debug("Time to get partners from partnerManager:" + (t2-t1));
            for (com.sysavio.watchpoint.pmm.entities.Partner partner : partnerList) {
                Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
                resourceList.getPartners().add(partnerToReturn);
            }
            long t3 = System.currentTimeMillis();
            logger.debug("Time to convert partners from partnerManager:" + (t3-t2));

            //prepare response
            if (accept.toLowerCase().startsWith(JSON_MEDIA)) {
            	JAXBContext jc = JAXBContext.newInstance(ResourceList.class);
            	Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
        		xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
        		// The XML Schema instance namespace is also mapped to no prefix, so xsi attributes
        		// are not namespaced in the JSON.
        		xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");
        		Configuration config = new Configuration(xmlToJsonNamespaces);
        		// Attributes are written as plain keys, without the leading "@" that Jettison
        		// would otherwise add.
        		config.setSupressAtAttributes(true);
        		MappedNamespaceConvention con = new MappedNamespaceConvention(config);
        		StringWriter writer = new StringWriter();
        		XMLStreamWriter xmlStreamWriter =
        				                    new MappedXMLStreamWriter( con, writer );
        		Marshaller marshaller = jc.createMarshaller();
        		marshaller.marshal(resourceList, xmlStreamWriter);
        		builder = Response.ok(writer.toString()).type(MediaType.APPLICATION_JSON);
            } else {
            	builder = Response.ok(resourceList).type(accept.toLowerCase());
            }

            logger.debug("Partners GET successful.");
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());
            builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
            logger.error(bre.getMessage(), bre);
        } catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());
            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
            logger.error(umte.getMessage(), umte);
        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }

        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }
    
    /**
     * Searches the SELF and SOURCE partners visible to the current user. A filter expression and
     * an optional tenant flag narrow the search. This overload has no Transactional annotation.
     */
    @Override
    public Response list(final HttpServletRequest servletRequest, String accept,
                String tenants,
                String filter, Request request, UriInfo uriInfo) {

        Response.ResponseBuilder builder = null;
        ResourceList resourceList = new ResourceList();
        Errors errors = new Errors();

        try {
            // authorize
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
            if (builder != null) {
                return builder.build();
            }

            //validate content type
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            // search partners
            SearchCriteria criteria = new SearchCriteria();
            // The helper turns the filter text into one search parameter. A null result adds no
            // constraint.
            ValueParameter filterParameter = PartnerServiceHelper.convertFilterToValueParameter(filter);
            if (filterParameter != null) {
                criteria.addParameter(filterParameter);
            }
            // BooleanUtils maps words such as "true", "yes" or "on" to TRUE and "false", "no" or
            // "off" to FALSE; anything else, including null, gives null. For example tenants="yes"
            // adds isTenant = "1", tenants="off" adds isTenant = "0", and tenants=null adds
            // nothing.
            Boolean isTenants = BooleanUtils.toBooleanObject(tenants);
            if (isTenants != null) {
                criteria.addParameter(new ValueParameter("isTenant", SearchType.STRING, BooleanUtils.toString(isTenants.booleanValue(), "1", "0")));
            }
            // The type array limits results to SELF and SOURCE partners, whatever the filter says.
            List<com.sysavio.watchpoint.pmm.entities.Partner> partners = partnerManager.getPartnersBySearchCriteriaForCurrentUser(criteria, 
                    new PartnerType[]{PartnerType.SELF, PartnerType.SOURCE});
            if (partners == null) {
                throw new BadRequestException("Partner query returned no partners.");
            }
            for (com.sysavio.watchpoint.pmm.entities.Partner partner : partners) {
                Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
                resourceList.getPartners().add(partnerToReturn);
            }

            //prepare response
            builder = Response.ok(resourceList).type(accept.toLowerCase());
            logger.debug("Partners GET successful.");
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());
            builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
            logger.error(bre.getMessage(), bre);
        } catch (AuthorizationException ae) {
            errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
        } catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());
            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
            logger.error(umte.getMessage(), umte);
        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }

        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }

	/**
	 * Same pattern as the JSON create: a parse failure returns 500 through response500 before
	 * authorization runs.
	 */
	@Override
	@Transactional
    public Response update(final HttpServletRequest servletRequest, Long partnerId,  
            String accept,
            Request request, UriInfo uriInfo, String jsonString) {

    	Partner partner;
    	try {
    		partner = parseXmlToPartner(jsonString);
    	} catch (Exception e) {
    		return response500(e);
    	}
    	return update(servletRequest, partnerId, accept, request, uriInfo, partner);

    }
    
	/**
	 * Builds the 500 used when a JSON body cannot be parsed. It carries the exception's localized
	 * message in Errors, sets no media type, and logs the message without the stack trace.
	 */
	private Response response500(Exception e) {
		Errors errors = new Errors();
		errors.getErrors().add(e.getLocalizedMessage());
		Response.ResponseBuilder builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
		builder.entity(errors);
		logger.error(e.getLocalizedMessage());
		return builder.build();
	}

	/**
	 * Updates an existing SOURCE or SELF partner. It loads the stored entity, applies the request
	 * data to it through the helper, and saves the result.
	 */
	@Override
	@Transactional
	public Response update(final HttpServletRequest servletRequest, Long partnerId,  
		            String accept,
		            Request request, UriInfo uriInfo, Partner metadata) {
		Response.ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // authorize
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null) {
                return builder.build();
            }
            
            // check partner
            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);
            checkPartner(partner);

            //validate content type
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            // validate input
            if (!metadata.getType().equals(PartnerType.SOURCE.toString())
            		&& !metadata.getType().equals(PartnerType.SELF.toString())) {
                throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
            }
            // Passing the partner id lets the helper validate the data against the partner being
            // updated.
            PartnerServiceHelper.validatePartner(metadata, partnerId);

            // update
            partner = PartnerServiceHelper.convertToBackendPartner(partner, metadata);
            partner.setId(partnerId);
            partner = partnerManager.updatePartner(partner);
            if (partner == null) {
                throw new BadRequestException("Partner was not updated.");
            }
            Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);

            //prepare response
            builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
            logger.debug("Partner UPDATE successful.");
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());
            builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
            logger.error(bre.getMessage(), bre);
        } catch (AuthorizationException ae) {
            errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
        } catch (NotFoundException nfe) {
            errors.getErrors().add(nfe.getMessage());
            builder = Response.status(Response.Status.NOT_FOUND);
            logger.error(nfe.getMessage(), nfe);
        } catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());
            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
            logger.error(umte.getMessage(), umte);
        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }

        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }
    
	/**
	 * Removes the link between a user name and a partner. It answers 204 on success and 404 when
	 * the partner or the link does not exist.
	 */
	@Override
	@Transactional
    public Response disassociateUserFromPartner(final HttpServletRequest servletRequest, 
    		Long partnerId, String userName, 
            Request request, UriInfo uriInfo,
            SecurityContext sec ) {
    	Response.ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // authorize
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null) {
                return builder.build();
            }

            // retrieve partner
            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);
            
            checkPartner(partner);
            
            // disassociate partner user
            PartnerUser pUser = partnerUserManager.getByPartnerAndUserName(partnerId, userName);
            if(pUser == null) {
            	throw new NotFoundException("Associated Partner User not found.");
            }
            // The link is deleted by its own id. A false result from the manager becomes 400.
            boolean deleteStatus = partnerUserManager.delete(pUser.getId());
            if (!deleteStatus) {
				throw new BadRequestException("Error while deleting partner user associationg (id: " + partnerId
	                    +"), username:  " + userName);
			}
            
            builder = Response.noContent();
            logger.debug("Partner disassociate successful.");
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
         } catch (NotFoundException nfe) {
             errors.getErrors().add(nfe.getMessage());
             builder = Response.status(Response.Status.NOT_FOUND);
             logger.error(nfe.getMessage(), nfe);
         } catch(BadRequestException bre) {
        	 errors.getErrors().add(bre.getMessage());
             builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
             logger.error(bre.getMessage(), bre);
         } catch (Exception e) {
             errors.getErrors().add(e.getLocalizedMessage());
             builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
             logger.error(e.getLocalizedMessage(), e);
         }
        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    
    }
	
		/**
		 * Links a child partner to a parent. The parent must exist and be active, the child must
		 * exist, and neither may be SELF; the manager then records the child under the parent's
		 * container context.
		 */
		@Override
		@Transactional
		public Response associateChildToPartner(final HttpServletRequest servletRequest, Long partnerId,
				String childId, Request request, UriInfo uriInfo,
				SecurityContext sec) {
			Response.ResponseBuilder builder = null;
			Errors errors = new Errors();
			String[] partnersIds = {};
			try {
				// authorize
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
				if (builder != null) {
					return builder.build();
				}

				// retrieve partner
				com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);

				checkPartner(partner);

				// The child id arrives as text. A non-numeric or null value throws
				// NumberFormatException, which ends in 500, not 400.
				com.sysavio.watchpoint.pmm.entities.Partner childPartner = partnerManager
						.getPartner(Long.parseLong(childId));
				// Only existence is checked for the child; unlike the parent, it does not go
				// through checkPartner.
				if (childPartner == null) {
					throw new NotFoundException("Child partner not found.");
				}
				// A SELF partner on either side of the link gives 400.
				if (partner.getType() == PartnerType.SELF || childPartner.getType() == PartnerType.SELF) {
					throw new BadRequestException("SELF Partner cannot have association with another partner");
				}

				// Builds a one-element array because the manager takes an array of ids. The parent
				// is identified by its container context id, converted to a string.
				partnersIds = append(partnersIds, childId);
				partnerManager.associateChildrenPartners(partnersIds, String.valueOf(partner.getContainerContextId()));

				builder = Response.noContent();
				logger.debug("Partner associate successful.");
			} catch (AuthorizationException ae) {
				errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
				builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
				logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
			} catch (BadRequestException bre) {
				errors.getErrors().add(bre.getMessage());
				builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
				logger.error(bre.getMessage(), bre);
			} catch (NotFoundException nfe) {
				errors.getErrors().add(nfe.getMessage());
				builder = Response.status(Response.Status.NOT_FOUND);
				logger.error(nfe.getMessage(), nfe);
			} catch (Exception e) {
				errors.getErrors().add(e.getLocalizedMessage());
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
				logger.error(e.getLocalizedMessage(), e);
			}

			if (!errors.getErrors().isEmpty()) {
				builder.entity(errors);
			}
			return builder.build();
		}

		/**
		 * Returns a new array one longer than the input, with element in the last slot; the input
		 * array is left unchanged. For example, appending "7" to an empty array gives {"7"}.
		 */
		static <T> T[] append(T[] arr, T element) {
			final int n = arr.length;
			arr = Arrays.copyOf(arr, n + 1);
			arr[n] = element;
			return arr;
		}

		/**
		 * Removes a child partner from a parent's container context. Only the parent is validated;
		 * the child id is passed to the manager as given.
		 */
		@Override
		@Transactional
		public Response disAssociateChildFromPartner(final HttpServletRequest servletRequest, Long partnerId,
				String childId, Request request, UriInfo uriInfo,
				SecurityContext sec) {
			Response.ResponseBuilder builder = null;
			Errors errors = new Errors();
			String[] partnersIds = {};
			try {
				// authorize
				builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
				if (builder != null) {
					return builder.build();
				}

				// retrieve partner
				com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);

				checkPartner(partner);
				// A null child id gives 400. The id is not parsed or looked up here, and no SELF
				// check is made.
				if (childId == null) {
					throw new BadRequestException("Child Id not specified");
				}
				partnersIds = append(partnersIds, childId);

				partnerManager.disassociateChildrenPartners(partnersIds, String.valueOf(partner.getContainerContextId()));

				builder = Response.noContent();
				logger.debug("Partner associate successful.");
			} catch (AuthorizationException ae) {
				errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
				builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
				logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
			} catch (BadRequestException bre) {
				errors.getErrors().add(bre.getMessage());
				builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
				logger.error(bre.getMessage(), bre);
			} catch (NotFoundException nfe) {
				errors.getErrors().add(nfe.getMessage());
				builder = Response.status(Response.Status.NOT_FOUND);
				logger.error(nfe.getMessage(), nfe);
			} catch (Exception e) {
				errors.getErrors().add(e.getLocalizedMessage());
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
				logger.error(e.getLocalizedMessage(), e);
			}

			if (!errors.getErrors().isEmpty()) {
				builder.entity(errors);
			}
			return builder.build();
		}

	
	/**
	 * Creates a link between a user name and an existing active partner. A second link between the
	 * same user and partner is refused with 400.
	 */
	@Override
	@Transactional
    public Response associateUserToPartner(final HttpServletRequest servletRequest, 
    		Long partnerId, String userName, 
            Request request, UriInfo uriInfo,
            SecurityContext sec ) {
    	Response.ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // authorize
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null) {
                return builder.build();
            }

            // retrieve partner
            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);
            
            checkPartner(partner);
            
            // The new link is prepared before the duplicate check but is only saved after the
            // check passes.
            PartnerUser pUser = new PartnerUser();
            pUser.setPartnerId(partnerId);
            pUser.setUserName(userName);
            // Loads every link this user has. Links to other partners do not block the new one;
            // only a link to this same partner id does.
            List<PartnerUser> pList = partnerUserManager.getByUserName(userName);
            if(pList != null && !pList.isEmpty()) {
            	//check if there is another corresponding user partner
            	for(PartnerUser p: pList){
					// The two Long ids are compared by numeric value, not by object reference.
					if(p.getPartnerId().doubleValue() == partnerId.doubleValue()){
						throw new BadRequestException("Corresponding Partner User already exists.");
					}
            	}
            }

            // The outcome of create is not checked. Success answers 204 with no body.
            partnerUserManager.create(pUser);
            builder = Response.noContent();
            logger.debug("Partner associate successful.");
        } catch (AuthorizationException ae) {
            errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
         } catch (BadRequestException bre) {
             errors.getErrors().add(bre.getMessage());
             builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
             logger.error(bre.getMessage(), bre);
         } catch (NotFoundException nfe) {
             errors.getErrors().add(nfe.getMessage());
             builder = Response.status(Response.Status.NOT_FOUND);
             logger.error(nfe.getMessage(), nfe);
         } catch (Exception e) {
             errors.getErrors().add(e.getLocalizedMessage());
             builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
             logger.error(e.getLocalizedMessage(), e);
         }
        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }
    
	/**
	 * Deletes a SOURCE partner that has no child partners, answering 204 on success. It needs the
	 * delete permission, not the modify permission.
	 */
	@Override
	@Transactional
    public Response delete(final HttpServletRequest servletRequest, Long partnerId, 
            Request request, UriInfo uriInfo) {
    	
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
        try {
            // authorize
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_DELETE);
            if (builder != null) {
                return builder.build();
            }

            // retrieve partner
            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);
            
            checkPartner(partner);
            // Only SOURCE partners can be deleted, so SELF partners are refused with 400.
            if (!partner.getType().equals(PartnerType.SOURCE)) {
                throw new BadRequestException("Partner is not a SOURCE partner.");
            }
            // Children are found through the parent's affiliation code. Any child blocks deletion
            // with 400 until the children are removed.
            List<com.sysavio.watchpoint.pmm.entities.Partner> pList = partnerManager.findAllChildPartners(partner.getAffiliationCode());
            if(!pList.isEmpty()) {
            	throw new BadRequestException("Parent partner cannot be deleted. Please delete child partners and try again.");
            }
            // delete
            boolean deleteStatus = partnerManager.deletePartner(partnerId);
            if (!deleteStatus) {
				throw new BadRequestException("Error while deleting partner (id: " + partnerId
	                    +"): ");
			}
            
            builder = Response.noContent();
            logger.debug("Partner DELETE successful.");
        } catch (BadRequestException | DataOperationException bre) {
            errors.getErrors().add(bre.getMessage());
            builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
            logger.error(bre.getMessage(), bre);
         } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
            logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
        } catch (NotFoundException nfe) {
            errors.getErrors().add(nfe.getMessage());
            builder = Response.status(Response.Status.NOT_FOUND);
            logger.error(nfe.getMessage(), nfe);
        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }
        
        if (!errors.getErrors().isEmpty()) {
            builder.entity(errors);
        }
        return builder.build();
    }
	
	/**
	 * Shared existence check. Both a missing partner and an inactive one throw NotFoundException,
	 * which callers turn into 404 with the message "Partner not found." or "Partner not active.".
	 */
	private void checkPartner(com.sysavio.watchpoint.pmm.entities.Partner partner) throws NotFoundException {
		if(partner == null) {
        	throw new NotFoundException("Partner not found.");
        } else if (!partner.getIsActive()) {
            throw new NotFoundException("Partner not active.");
        }
	}
	
	/**
	 * Lists the content classes linked to a partner, converting each with
	 * ContentClassServiceHelper. An empty result still answers 200 with an empty list.
	 */
	@Override
	@Transactional
	public Response listContentClasses(final HttpServletRequest servletRequest, Long partnerId, 
			String accept, Request request, UriInfo uriInfo) {
	    Response.ResponseBuilder builder = null;
	    ResourceList resourceList = new ResourceList();
	    Errors errors = new Errors();
	    try {
	        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
	        if (builder != null) {
	            return builder.build();
	        }
	        // The inner try handles everything after authorization. The outer catch only sees
	        // exceptions thrown by authorizePermissions.
	        try {
	            //validate content type
	            if (!ContentTypeUtil.validContentType(accept)) {
	                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
	            }
	
	            // retrieve partner
	            com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);
	            // Unlike checkPartner, this only requires the partner to exist and have a
	            // non-empty provider id. Its active flag is not checked here.
	            if (partner == null || partner.getProviderId() == null || "".equals(partner.getProviderId())) {
	                throw new NotFoundException("Partner with id " + partnerId + " wasn't found");
	            }
	            List<ContentClass> contentClasses= contentClassService.getPartnerContentClassesWithoutMetadata(partnerId);
	            // A null result from the content-class service is treated as no linked classes.
	            if(contentClasses == null) {
	            	contentClasses = new ArrayList<ContentClass>();
	            }
	            for (ContentClass contentClass : contentClasses) {
	                com.sysavio.cms.services.resources.ContentClass contentClassToReturn = ContentClassServiceHelper.convertFromBackendContentClass(contentClass, uriInfo);
	                resourceList.getContentClasses().add(contentClassToReturn);
	            }
	
	            //prepare response
	            builder = Response.ok(resourceList).type(accept.toLowerCase());
	            logger.debug("Partners GET successful.");
	        } catch (UnsupportedMediaTypeException umte) {
	            errors.getErrors().add(umte.getMessage());
	            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
	            logger.error(umte.getMessage(), umte);
	        } catch (NotFoundException ex) {
	            errors.getErrors().add(ex.getMessage());
	            builder = Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_XML);
	            logger.error(ex.getMessage(), ex);
	        } catch (Exception e) {
	            errors.getErrors().add(e.getLocalizedMessage());
	            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
	            logger.error(e.getLocalizedMessage(), e);
	        }
	    } catch (Exception e) {
	        errors.getErrors().add("Caller is unauthorized to execute operation.");
	        builder = Response.status(Response.Status.UNAUTHORIZED);
	    }
	
	    if (!errors.getErrors().isEmpty()) {
	        builder.entity(errors);
	    }
	    return builder.build();
	}
	
	/**
	 * Links content classes, named in a JSON body, to the partner identified by provider id. When
	 * replace is true, which is the default, classes missing from the request are unlinked first.
	 * Requested classes not yet linked are then added. The response is a bare 200 on success.
	 */
	@Override
	@Transactional
	public Response associateContentClassToPartner(final HttpServletRequest servletRequest) {
		
	    Response.ResponseBuilder builder = null;
	    // A local mapper with default settings reads the body, so the configuration done in
	    // parseXmlToPartner does not affect it.
	    ObjectMapper objectMapper = new ObjectMapper();
	    Errors errors = new Errors();
	    try {
	    	builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
	        if (builder != null) {
	            return builder.build();
	        }
	
	        // The whole request stream is read as UTF-8 text before Jackson binds it.
	        String body = IOUtils.toString(servletRequest.getInputStream(), StandardCharsets.UTF_8);
	        AssociateContentClassReq associateContentClass = objectMapper.readValue(body, AssociateContentClassReq.class);
	        
	        
	        // Validation fills in derived data on the request object. It sets replace when it was
	        // missing, adds "Default" to the names, and sets partnerId and contentClassIds, which
	        // the next lines rely on.
	        validateAssociateContentClassReq(associateContentClass, true);
	        
	        List<Long> contentClassIds = associateContentClass.getContentClassIds();
	        long partnerId = associateContentClass.getPartnerId();
	        // Unboxing is safe here because validation with associate=true sets replace to true
	        // when it was null.
	        boolean isReplace = associateContentClass.isReplace();
	        // get old content class
	        List<Long> associatedContentClassIds = contentClassService.getPartnerContentClassIds(partnerId);
	        // remove old content class not in current list
	        if (isReplace && associatedContentClassIds != null) {
	            for (Long id : associatedContentClassIds) {
	                if (!contentClassIds.contains(id)) {
	                    contentClassService.deleteContentClassPartner(new ContentClassPartner(id, partnerId));
	                }
	            }
	        }
	        // add content class not added before
	        if (associatedContentClassIds != null) {
	            for (Long contentClassId : contentClassIds) {
	                if (!associatedContentClassIds.contains(contentClassId)) {
	                    contentClassService.saveContentClassPartner(new ContentClassPartner(contentClassId, partnerId));
	                }
	            }
	        }
	        builder = Response.ok();
	
	    } catch (BadRequestException ex) {
	        errors.getErrors().add(ex.getMessage());
	        builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
	        logger.error(ex.getMessage(), ex);
	    } catch (NotFoundException ex) {
	        errors.getErrors().add(ex.getMessage());
	        builder = Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_XML);
	        logger.error(ex.getMessage(), ex);
	    } catch (Exception ex) {
	        errors.getErrors().add(ex.getLocalizedMessage());
	        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_XML);
	        logger.error(ex.getLocalizedMessage(), ex);
	    }
	
	    if (!errors.getErrors().isEmpty()) {
	        builder.entity(errors);
	    }
	    return builder.build();
	}
	
	/**
	 * Shared by associate (true) and disassociate (false). It adjusts the request, resolves the
	 * partner from the provider id, and replaces class names with ids. Every class name is checked
	 * before any id is stored, so one unknown name rejects the whole request.
	 */
	private void validateAssociateContentClassReq(AssociateContentClassReq associateContentClassReq, boolean associate) throws BadRequestException, NotFoundException, ContentClassPersistenceException {
		List<String> contentClasses = associateContentClassReq.getContentClasses();
        String providerId = associateContentClassReq.getProviderId();
        
		// The Default class rule is applied before the partner lookup. A disassociate request
		// naming Default therefore gets 400 even when the provider id is unknown.
		if(associate) {
			if(associateContentClassReq.isReplace() == null) {
				associateContentClassReq.setReplace(true); // default value for replace is true
			}
			// The request's own list is modified, so the Default class is resolved and linked
			// together with the named classes.
			if(!contentClasses.contains(DEFAULT_CONTENT_CLASS)) {
				contentClasses.add(DEFAULT_CONTENT_CLASS); // default content class should always be associated
			}
		} else {
			if(contentClasses.contains(DEFAULT_CONTENT_CLASS)){
				throw new BadRequestException("ContentClass [Default] can not be disassociate.");
			}
		}
		
		// retrieve & validate partner
		
		com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartnerByProviderId(providerId);
		checkPartner(partner);
		 
		// The resolved numeric id is stored on the request, because the callers read partnerId
		// from the request after validation.
		associateContentClassReq.setPartnerId(partner.getId());
		
		//validate content class
		List<Long> contentClassIds = new ArrayList<Long>();
		List<String> nonExistContentClasses = new ArrayList<String>();
		// Each name is resolved to an id. Unknown names are gathered rather than failing at the
		// first one, so the error can list all of them.
		for(String contentClass :contentClasses) {
			Long id = contentClassService.getContentClassIdByName(contentClass);
			if(id != null) {
				contentClassIds.add(id);
			} else {
				nonExistContentClasses.add(contentClass);
			}
		}
		if(!nonExistContentClasses.isEmpty()){
			// Example: unknown names A and B give the message "Content class [A, B] not exist.",
			// which becomes 400.
			throw new BadRequestException(String.format("Content class %s not exist.", Arrays.toString(nonExistContentClasses.toArray())));
		}
		
		
		// The ids keep the order of the names; duplicate names resolve to duplicate ids.
		associateContentClassReq.setContentClassIds(contentClassIds);
		
	}

	/**
	 * Removes only classes that are both requested and currently linked; requested classes that
	 * are not linked are ignored. This method has no Transactional annotation, and it reads the
	 * body with a fresh mapper of default settings, as associate does.
	 */
	@Override
	public Response disassociateContentClassToPartner(final HttpServletRequest servletRequest) {
	    Response.ResponseBuilder builder = null;
	    Errors errors = new Errors();
	    try {
	        // authorize
	        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
	        if (builder != null) {
	            return builder.build();
	        }
	        String body = IOUtils.toString(servletRequest.getInputStream(), StandardCharsets.UTF_8);
	        AssociateContentClassReq associateContentClass = new ObjectMapper().readValue(body, AssociateContentClassReq.class);
	        
	        // With associate=false, Default is refused and not added, and the request's replace
	        // flag is never read.
	        validateAssociateContentClassReq(associateContentClass, false);
	
	        List<Long> disassociatedContentClassIds = associateContentClass.getContentClassIds();
	        long partnerId = associateContentClass.getPartnerId();
	        // get old content class
	        List<Long> associatedContentClassIds = contentClassService.getPartnerContentClassIds(partnerId);
	        // Example: linked ids {1, 2, 3}, requested ids {2, 5}. Only 2 is unlinked; 5 is
	        // ignored because it is not linked. A null list of current links removes nothing.
	        if (associatedContentClassIds != null) {
	            for (Long id : associatedContentClassIds) {
	                if (disassociatedContentClassIds.contains(id)) {
	                    contentClassService.deleteContentClassPartner(new ContentClassPartner(id, partnerId));
	                }
	            }
	        }
	
	        // Success answers 200 with no body, as associate does.
	        builder = Response.ok();
	
	    } catch (BadRequestException ex) {
	        errors.getErrors().add(ex.getMessage());
	        builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
	        logger.error(ex.getMessage(), ex);
	    } catch (NotFoundException ex) {
	        errors.getErrors().add(ex.getMessage());
	        builder = Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_XML);
	        logger.error(ex.getMessage(), ex);
	    } catch (Exception ex) {
	        errors.getErrors().add(ex.getLocalizedMessage());
	        builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(MediaType.APPLICATION_XML);
	        logger.error(ex.getLocalizedMessage(), ex);
	    }
	
	    if (!errors.getErrors().isEmpty()) {
	        builder.entity(errors);
	    }
	    return builder.build();
	}
}
