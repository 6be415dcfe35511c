/*
 * Handles partner requests: creating, reading, listing, updating and deleting partners, linking
 * users and child partners to a partner, and listing a partner's content classes. Almost every
 * handler runs the same sequence: a permission check that returns a ready denial response, a check
 * of the Accept value, lookups and rule checks on the backend partner, then the backend call.
 * Failures are thrown as the private exception types, and each catch maps them to an HTTP status
 * with an Errors entity. The JSON-string overloads of create and update turn the body into a
 * Partner through a Jettison mapped XML reader and JAXB, then hand off to the Partner overloads,
 * and validatePartner holds the field rules, the duplicate checks and the tenant license limit.
 */
package com.sysavio.cms.services.partner;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.AuthorizationException;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.Partner;
import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.licensing.ILicenseManager;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

public class PartnerService implements IPartnerService {
	private static final Logger logger = Logger.getLogger(PartnerService.class);	
	
	/**
	 * Permission names passed to authorizePermissions: view for get, list and listContentClasses,
	 * create for create, modify for update and the user and child link handlers, delete for
	 * delete.
	 */
	public static final String PARTNERS_VIEW = "Partners_View";	
	public static final String PARTNERS_CREATE = "Partners_Create";		
	public static final String PARTNERS_MODIFY = "Partners_Modify";
	private static final String PARTNERS_DELETE = "Partners_Delete";	
	
	/**
	 * Used as a prefix on the lower-cased Accept value, so application/json;charset=UTF-8 still
	 * counts as JSON.
	 */
	private static final String JSON_MEDIA = MediaType.APPLICATION_JSON;
	
	/**
	 * Backend partner store used for lookups, creation, updates, deletion, child links, duplicate
	 * checks and tenant counts.
	 */
	private IPartnerManagement partnerManager;  
	/**
	 * Stores the user-to-partner links that the user link handlers read, create and delete.
	 */
	private IPartnerUserManager partnerUserManager;
	/**
	 * Read only for the wholesale property, which caps the number of tenant partners.
	 */
	private ILicenseManager neptuneLicenseManager;
	/**
	 * Supplies a partner's content classes to listContentClasses.
	 */
	private IContentClassService contentClassService;
	
	private ObjectMapper mapper;
	
	/**
	 * Resolves all service references once at construction; the license manager comes through
	 * injection by name, the others from the default ServiceRegistry.
	 */
	public PartnerService() {	
		this.partnerManager = (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		this.partnerUserManager = (IPartnerUserManager) ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
		this.neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
		this.contentClassService = (IContentClassService) ServiceRegistry.getDefault().lookup(IContentClassService.class);
		
		mapper = new ObjectMapper();
	}
		
	/**
	 * Parses the raw JSON body into a Partner and delegates to the typed create. A body that fails
	 * to parse or unmarshal returns 500 with the exception message before any permission check
	 * runs.
	 */
	@Transactional
	@Override
	public Response create(HttpServletRequest servletRequest, String authorizationHeader, String accept, Request request, UriInfo uriInfo, String jsonString) {
		Partner partner = null;
		try {
            JAXBContext jc = JAXBContext.newInstance( Partner.class );
            
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
            mapper.configure(MapperFeature.USE_ANNOTATIONS, false);	
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            
            JSONObject obj = new JSONObject(jsonString);
            
            // Mapping the service namespace to an empty prefix lets JSON keys without a prefix
            // resolve to the namespaced elements that JAXB expects for Partner.
            Map<String,String> xmlToJsonNamespaces = new HashMap<String, String>();
			xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
            		
			Configuration config = new Configuration(xmlToJsonNamespaces);
			
			MappedNamespaceConvention con = new MappedNamespaceConvention(config);
			
			// Presents the JSON object as a stream of XML events, which the JAXB unmarshaller
			// reads as it would an XML document.
			XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
			
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			
			partner = (Partner) (unmarshaller.unmarshal(xmlStreamReader));
		} catch(Exception e) {
			Response.ResponseBuilder builder = null;
			Errors errors = new Errors();
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			builder.entity(errors);
			logger.error(e.getLocalizedMessage());
			return builder.build();
		}
		return this.create(servletRequest, authorizationHeader, accept, request, uriInfo, partner);
	}
		
	/**
	 * Creates a SOURCE partner. The steps run in order: permission check, Accept check, type
	 * check, field validation, backend create, then an affiliation code set on the result and
	 * saved through a second update; the saved partner is converted back using the request's
	 * UriInfo.
	 */
	@Transactional
	@Override
	public Response create(HttpServletRequest servletRequest, String authorizationHeader, String accept, Request request, UriInfo uriInfo, Partner metadata) {		
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		
		try {
			// authorizePermissions returns null when the caller holds the permission; any other
			// builder is its prepared denial and is returned at once.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_CREATE);
    		if(builder != null) {
    			return builder.build();
    		}
    		
			if (!this.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			
			// The type is compared as a string with the enum name, so only exactly SOURCE passes;
			// a null type also fails here, before validatePartner could report it.
			if(!PartnerType.SOURCE.toString().equals(metadata.getType())) {
				throw new BadRequestException("Partner is not a SOURCE partner.");
			}

			this.validatePartner(metadata, null);
			
			// Create passes null as the first argument where update passes the loaded backend
			// entity.
			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.createPartner(PartnerServiceHelper.convertToBackendPartner(null, metadata));
			// The created entity makes its own affiliation code, which is stored through a second
			// updatePartner call; delete later finds child partners by this code.
			String affiliationCode = partner.createAffiliationCode();
			partner.setAffiliationCode(affiliationCode);
			partner = this.partnerManager.updatePartner(partner);
						
			// Only the update result is null-checked; null is reported as a 400.
			if(partner == null) {
				throw new BadRequestException("Partner was not created.");
			}
			
			Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
			
			// The response type is the caller's Accept value lower-cased, e.g. Application/XML
			// becomes application/xml; validContentType has already confirmed it is JSON or XML.
			builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
			
			logger.debug("Partner CREATE successful.");
		} catch(BadRequestException bre) {
			// Each catch records one message and picks a status: 400 for bad requests, 401 for
			// authorization failures, 415 for unsupported media types and 500 for anything else;
			// every case except the 500 also forces an XML content type.
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch(AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		}  
		catch(UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch(Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}

		// Errors is filled only in the catch blocks, so on success the partner entity set above is
		// kept, and on failure the Errors list becomes the entity of the status builder.
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();		
	}
	
	/**
	 * Returns one partner. A missing or inactive partner raises NotFoundException, which this
	 * handler maps to 400 rather than 404, and only SOURCE and SELF partners may be read.
	 */
	@Transactional
	@Override
	public Response get(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader, String accept, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_VIEW);
    		if(builder != null) {
    			return builder.build();
    		}
    		
			if(!this.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			
			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.getPartner(partnerId);
						
			if(partner == null) {
				throw new NotFoundException("Partner not found.");
			}
			
			// Inactive partners are treated the same as missing ones.
			if(!partner.getIsActive()) {
				throw new NotFoundException("Partner not active.");
			}
			
			if(!partner.getType().equals(PartnerType.SOURCE) && !partner.getType().equals(PartnerType.SELF)) {
				throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
			}
			
			Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
						
			builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
			
			logger.debug("Partner GET successful.");
		} catch(BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch(AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch(NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST);
			logger.error(nfe.getMessage());
		} catch(UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch(Exception e) {			
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}
		
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();
	}
	
	/**
	 * Lists the current user's active partners together with their children. This handler makes no
	 * permission call, so the Accept value alone gates it, and when JSON is requested it marshals
	 * the result itself.
	 */
	@Transactional
	@Override
	public Response listAssociatedPartners(HttpServletRequest servletRequest, String authorizationHeader, String accept, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		ResourceList resourceList = new ResourceList();
		Errors errors = new Errors();
		
		try {
			if(!this.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			
			// The timestamps feed only the debug lines that time the backend query and the
			// conversion.
			long t1 = System.currentTimeMillis();
			
			List<com.sysavio.watchpoint.pmm.entities.Partner> partnerList = this.partnerManager.getAllActivePartnersForCurrentUserWithChildren();
			
			// A null list is reported as 400; an empty list passes and yields an empty resource
			// list.
			if(partnerList == null) {
				throw new BadRequestException("Partner query returned no partners.");
			}
			
			long t2 = System.currentTimeMillis();
			logger.debug("Time to get partners from partnerManager:" + (t2 - t1));
			
			for(com.sysavio.watchpoint.pmm.entities.Partner partner : partnerList) {				
				Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
				resourceList.getPartners().add(partnerToReturn);
			}	
			
			long t3 = System.currentTimeMillis();
			logger.debug("Time to convert partners from partnerManager:" + (t3 - t2));
			
			// JSON is produced here instead of through the response entity: JAXB writes the
			// ResourceList into a Jettison mapped writer, with the service and schema-instance
			// namespaces both mapped to empty prefixes and the @ prefix on attributes turned off,
			// so attributes appear as plain JSON keys.
			if(accept != null && accept.toLowerCase().startsWith(JSON_MEDIA)) {
				JAXBContext jc = JAXBContext.newInstance( ResourceList.class );
				Map<String,String> xmlToJsonNamespaces = new HashMap<String, String>();
				xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");				
				Configuration config = new Configuration(xmlToJsonNamespaces);
				config.setSupressAtAttributes(true);				
				MappedNamespaceConvention con = new MappedNamespaceConvention(config);				
				StringWriter writer = new StringWriter();
				XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
				Marshaller marshaller = jc.createMarshaller();
				marshaller.marshal(resourceList, xmlStreamWriter);				
				builder = Response.ok(writer.toString()).type(MediaType.APPLICATION_JSON);
			} else {
				// XML path: the ResourceList itself is the entity, typed with the lower-cased
				// Accept value; accept cannot be null here because validContentType rejected null.
				builder = Response.ok(resourceList).type(accept.toLowerCase());
			}
			
			logger.debug("Partners GET successful.");
		} catch(BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch(UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		}
		catch(Exception e) {				
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}
		
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();		
	}
	
	/**
	 * Lists the active SELF and SOURCE partners visible to the current user, optionally filtered
	 * on the tenant flag.
	 */
	@Transactional
	@Override
	public Response list(HttpServletRequest servletRequest, String authorizationHeader, String accept, String tenants, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		ResourceList resourceList = new ResourceList();
		Errors errors = new Errors();
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_VIEW);
    		if(builder != null) {
    			return builder.build();
    		}
    		
			if(!this.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			
			SearchCriteria sc = new SearchCriteria();
			// isActive = 1 is always part of the criteria, so inactive partners never appear in
			// this list.
			sc.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));
			// tenants narrows the search only when it is exactly true or false; any other value,
			// e.g. yes, and a null or empty value leave every active partner in the result.
			if(tenants != null && !tenants.isEmpty()) {
				if(tenants.equals("true")) {
					sc.addParameter(new ValueParameter("isTenant", SearchType.STRING, "true"));					
				} else if(tenants.equals("false")) {
					sc.addParameter(new ValueParameter("isTenant", SearchType.STRING, "false"));					
				}
			}
			List<com.sysavio.watchpoint.pmm.entities.Partner> partnerList = this.partnerManager.getPartnersBySearchCriteriaForCurrentUser(sc, PartnerType.SELF, PartnerType.SOURCE);			
			if(partnerList == null) {
				throw new BadRequestException("Partner query returned no partners.");
			}
			
			for(com.sysavio.watchpoint.pmm.entities.Partner partner : partnerList) {				
				Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
				resourceList.getPartners().add(partnerToReturn);
			}			
			
			builder = Response.ok(resourceList).type(accept.toLowerCase());
			
			logger.debug("Partners GET successful.");
		} catch(BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch(AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		}  		
		catch(UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		}
		catch(Exception e) {				
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}
		
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();		
	}
	
	/**
	 * Same JSON-to-Partner conversion as the create overload, then delegates to the typed update;
	 * a parse failure returns 500 before any permission check.
	 */
	@Transactional
	@Override
	public Response update(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader, String accept, Request request, UriInfo uriInfo, String jsonString) {
		Partner partner = null;
		try {
            JAXBContext jc = JAXBContext.newInstance( Partner.class );
            
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
            mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            
            JSONObject obj = new JSONObject(jsonString);
            
            Map<String,String> xmlToJsonNamespaces = new HashMap<String, String>();
			xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
            		
			Configuration config = new Configuration(xmlToJsonNamespaces);
			
			MappedNamespaceConvention con = new MappedNamespaceConvention(config);
			
			XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);
			
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			
			partner = (Partner) (unmarshaller.unmarshal(xmlStreamReader));
		} catch(Exception e) {
			Response.ResponseBuilder builder = null;
			Errors errors = new Errors();
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			builder.entity(errors);
			logger.error(e.getLocalizedMessage());
			return builder.build();
		}
		return this.update(servletRequest, partnerId, authorizationHeader, accept, request, uriInfo, partner);
	}
	
	/**
	 * Updates an existing active partner. The partner is loaded before the Accept check, so an
	 * unknown id with a bad Accept value returns 404, not 415, and unlike create, a SELF type is
	 * accepted as well as SOURCE.
	 */
	@Transactional
	@Override
	public Response update(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader, String accept, Request request, UriInfo uriInfo, Partner metadata) {		
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_MODIFY);
    		if(builder != null) {
    			return builder.build();
    		}
    		 
			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.getPartner(partnerId);
			
			if(partner == null) {
				throw new NotFoundException("Partner not found.");
			}
			
			if(!partner.getIsActive()) {
				throw new NotFoundException("Partner not active.");
			}
			
			if(!this.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			
			// A null type throws NullPointerException here, which the generic catch turns into a
			// 500.
			if(!metadata.getType().equals(PartnerType.SOURCE.toString()) && !metadata.getType().equals(PartnerType.SELF.toString())) {
				throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
			}
			
			// partnerId is passed so that the uniqueness checks can skip the partner being
			// updated.
			this.validatePartner(metadata, partnerId);
			
			// Request fields are applied onto the loaded entity, and the id from the path is then
			// set on the result, so it wins over any id the conversion produced.
			partner = PartnerServiceHelper.convertToBackendPartner(partner, metadata);			
			partner.setId(partnerId);
			
			partner = this.partnerManager.updatePartner(partner);			
			if(partner == null) {
				throw new BadRequestException("Partner was not updated.");
			}
				
			Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partner, uriInfo, false);
			
			builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
			
			logger.debug("Partner UPDATE successful.");
		} catch(BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch(AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch(NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch(UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}
		
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();	
	}

	/**
	 * Removes the link between a user name and an active partner. A missing partner, an inactive
	 * partner or a missing link gives 404, a failed delete gives 400, and success gives 204 with
	 * no body.
	 */
	@Override
	@Transactional
	public Response disassociateUserFromPartner(HttpServletRequest servletRequest, String authorizationHeader, Long partnerId, String userName, Request request,
			UriInfo uriInfo, SecurityContext sec) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder,
					PartnerService.PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager
					.getPartner(partnerId);

			if (partner == null)
				throw new NotFoundException("Partner not found.");

			if (!partner.getIsActive())
				throw new NotFoundException("Partner not active.");

			PartnerUser pUser = partnerUserManager
					.getByPartnerAndUserName(partnerId, userName);

			if (pUser == null)
				throw new NotFoundException("Associated Partner User not found.");
			
			// delete signals failure by returning false rather than throwing; that false becomes a
			// 400 naming the partner id and user name.
			if (!partnerUserManager.delete(pUser.getId()))
				throw new BadRequestException(
						"Error while deleting partner user associationg (id: "
								+ partnerId + "), username:  " + userName);

			builder = Response.noContent();

			logger.debug("Partner disassociate successful.");
		}
		catch (AuthorizationException ae) {
			errors.getErrors().add(
					"Caller is unauthorized to execute operation:"
							+ ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:"
					+ ae.getMessage());
		} catch (NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(
					MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}

		return builder.build();
	}

	/**
	 * Links one child partner to a parent through the parent's container context. childId must be
	 * numeric: Long.valueOf on a value such as abc throws NumberFormatException, which ends in the
	 * 500 branch.
	 */
	@Override
	@Transactional
	public Response associateChildToPartner(HttpServletRequest servletRequest, String authorizationHeader, Long partnerId, String childId,
			Request request, UriInfo uriInfo, SecurityContext sec) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		// The backend takes an array of ids; append grows this empty array into the single-element
		// array holding childId.
		String[] partnersIds = {};
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.getPartner(partnerId);

			if (partner == null) 
				throw new NotFoundException("Partner not found.");
			
			// A null childId is checked only after the parent lookup, so a missing parent is
			// reported as 404 first.
			if (childId == null) 
				throw new BadRequestException("Child Id not specified");
			
			com.sysavio.watchpoint.pmm.entities.Partner childPartner = this.partnerManager.getPartner(Long.valueOf(childId));
			
			if (childPartner == null) 
				throw new NotFoundException("Child partner not found.");
			
			// A SELF partner on either side is rejected before the parent's active flag is
			// checked, so an inactive SELF parent gets 400, not 404.
			if (partner.getType() == PartnerType.SELF ||  childPartner.getType() == PartnerType.SELF)
				throw new BadRequestException("SELF Partner cannot have assosiation with another partner");


			if (!partner.getIsActive()) 
				throw new NotFoundException("Partner not active.");
				
			partnersIds = append(partnersIds, childId);

			// The parent's container context id is passed to the backend as a string.
			this.partnerManager.associateChildrenPartners(partnersIds,
					String.valueOf(partner.getContainerContextId()));
			
			builder = Response.noContent();						

			logger.debug("Partner associate successful.");
		}
		catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}

		return builder.build();
	}

	/**
	 * Detaches one child from an active parent. The child id is neither looked up nor parsed here;
	 * it goes to the backend as given, wrapped in a one-element array.
	 */
	@Override
	@Transactional
	public Response disAssociateChildFromPartner(HttpServletRequest servletRequest, String authorizationHeader, Long partnerId, String childId,
			Request request, UriInfo uriInfo, SecurityContext sec) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		String[] partnersIds = {};
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.getPartner(partnerId);
			
			if (partner == null) 
				throw new NotFoundException("Partner not found.");

			if (!partner.getIsActive()) 
				throw new NotFoundException("Partner not active.");
			
			if (childId == null) 
				throw new BadRequestException("Child Id not specified");

			partnersIds = append(partnersIds, childId);

			this.partnerManager.disassociateChildrenPartners(partnersIds,
					String.valueOf(partner.getContainerContextId()));
			
			builder = Response.noContent();						

			logger.debug("Partner associate successful.");
		}
		catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}

		return builder.build();
	}

	/**
	 * Creates a user-to-partner link after checking that the partner exists and is active and that
	 * the user is not already linked to it; success returns 204.
	 */
	@Override
	@Transactional
	public Response associateUserToPartner(HttpServletRequest servletRequest, String authorizationHeader, Long partnerId, String userName, Request request,
			UriInfo uriInfo, SecurityContext sec) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.getPartner(partnerId);
			
			if (partner == null) 
				throw new NotFoundException("Partner not found.");

			if (!partner.getIsActive()) 
				throw new NotFoundException("Partner not active.");

			// The new link is built before the duplicate scan but is saved only if no duplicate is
			// found.
			PartnerUser pUser = new PartnerUser();

			pUser.setPartnerId(partnerId);
			pUser.setUserName(userName);
			
			// Every existing link for the user is scanned, and a link to the same partner id gives
			// 400. Ids are compared as numbers through doubleValue, not as Long references, so two
			// separate Long objects holding 7 match.
			List<PartnerUser> pList = this.partnerUserManager.getByUserName(userName);
			
			if (pList != null && !pList.isEmpty()) 
				for (PartnerUser existingPUser : pList) {
					if(existingPUser.getPartnerId().doubleValue() == partnerId.doubleValue()) 
						throw new BadRequestException("Corresponding Partner User already exists.");
				};

			this.partnerUserManager.create(pUser);

			builder = Response.noContent();						

			logger.debug("Partner associate successful.");
		}
		catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		}
		catch (NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}

		return builder.build();
	}
	
	/**
	 * Deletes an active SOURCE partner that has no child partners. Unlike the other handlers, it
	 * also catches DataOperationException as a 400 and logs every failure with its stack trace.
	 */
	@Transactional
	@Override
	public Response delete(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_DELETE);
    		if(builder != null) {
    			return builder.build();
    		}
    		
			com.sysavio.watchpoint.pmm.entities.Partner partner = this.partnerManager.getPartner(partnerId);
						
			if(partner == null) {
				throw new NotFoundException("Partner not found.");
			}
			
			if(!partner.getIsActive()) {
				throw new NotFoundException("Partner not active.");
			}
			
			// Only SOURCE partners may be deleted; SELF and every other type fail here with 400.
			if(!partner.getType().equals(PartnerType.SOURCE)) {
				throw new BadRequestException("Partner is not a SOURCE partner.");
			}
			
			// Children are found through the parent's affiliation code; one or more children block
			// the delete.
			if(this.partnerManager.findAllChildPartners(partner.getAffiliationCode()).size() >= 1) {
				throw new BadRequestException("Parent partner cannot be deleted. Please delete child partners and try again.");
			}
			
			// deletePartner reports failure as false, which becomes a 400.
			if(!this.partnerManager.deletePartner(partnerId)) {
				throw new BadRequestException("Error while deleting partner (id: " + partnerId + "): ");
			}
			
			builder = Response.noContent();
			
			logger.debug("Partner DELETE successful.");
		} catch(BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage(), bre);
		} catch(DataOperationException doe){
			errors.getErrors().add(doe.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(doe.getMessage(), doe);
		}
		catch(AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
		} catch(NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Response.Status.NOT_FOUND);
			logger.error(nfe.getMessage(), nfe);
		} catch (Exception e) {
			errors.getErrors().add(e.getLocalizedMessage());
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			logger.error(e.getLocalizedMessage(), e);
		}
		
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();			
	}
	
	/**
	 * Lists a partner's content classes. The inner catches handle everything after the permission
	 * check, so the outer catch is reached only when authorizePermissions itself throws, and that
	 * gives 401 with a fixed message.
	 */
	@Override
	@Transactional
	public Response listContentClasses(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader, String accept, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		ResourceList resourceList = new ResourceList();
		Errors errors = new Errors();
		
		try {
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PartnerService.PARTNERS_VIEW);
    		if(builder != null) {
    			return builder.build();
    		}
    		
			try {
				if(!this.validContentType(accept)) {
					throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
				}
				
				com.sysavio.watchpoint.pmm.entities.Partner partner = partnerManager.getPartner(partnerId);					
				// A partner whose provider id is null or empty is reported as not found, the same
				// as a missing partner.
				if (partner == null || partner.getProviderId() == null || partner.getProviderId().equals("")) {
					throw new NotFoundException("Partner with id " + partnerId + " wasn't found");						
				}
							
				List<ContentClass> contentClasses = contentClassService.getPartnerContentClassesWithoutMetadata(partnerId);
										
				// A null list is treated as empty, giving a 200 with an empty content class list.
				if(contentClasses == null) {
					contentClasses = new ArrayList<ContentClass>();
				}				
	
				for (ContentClass contentClass : contentClasses) {
					com.sysavio.cms.services.resources.ContentClass contentClassToReturn  = ContentClassServiceHelper.convertFromBackendContentClass(contentClass, uriInfo);
					resourceList.getContentClasses().add(contentClassToReturn);
				}					 			
				
				builder = Response.ok(resourceList).type(accept.toLowerCase());
				
				logger.debug("Partners GET successful.");
			} catch(UnsupportedMediaTypeException umte) {
				errors.getErrors().add(umte.getMessage());
				builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
				logger.error(umte.getMessage());
			} catch(NotFoundException ex) {
				errors.getErrors().add(ex.getMessage());
				builder = Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_XML);
				logger.error(ex.getMessage());
			} catch(Exception e) {			
				errors.getErrors().add(e.getLocalizedMessage());
				builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
				logger.error(e.getLocalizedMessage());
			}
		} catch(Exception e) {
			errors.getErrors().add("Caller is unauthorized to execute operation.");
			builder = Response.status(Response.Status.UNAUTHORIZED);
		}
		
		if(errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		
		return builder.build();
		
	}
	
	private boolean validContentType(String contentType) {
		if(contentType == null || contentType.isEmpty()) {
			return false;
		} else {
			String cType = contentType.toLowerCase();
			if(cType.startsWith(JSON_MEDIA) || cType.startsWith(MediaType.APPLICATION_XML)) {
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * Works in three phases and reports every problem found together. First it checks that name,
	 * provider id, lookup key and type are present; only if all are present does it check that
	 * none is blank; only if there are still no errors does it check lengths, characters,
	 * uniqueness, contact fields, properties and the tenant license limit. A non-empty error list
	 * is thrown as one BadRequestException; otherwise the method returns true.
	 */
	private boolean validatePartner(Partner metadata, Long partnerId) throws BadRequestException {
		List<String> errorList = new ArrayList<String>();
		
		// This phase only looks for null; empty strings pass here and are caught in the next
		// phase.
		if(metadata.getName() == null) {
			errorList.add("Partner name is not provided. ");
		}
		if(metadata.getProviderId() == null) {
			errorList.add("Provider Id is not provided. ");
		}
		if(metadata.getLookupKey() == null) {			
			errorList.add("Lookup Key is not provided. ");
		}
		if(metadata.getType() == null) {
			errorList.add("Type is not provided. ");
		}
		
		// Gating on an empty list keeps the trim calls below from running on null values.
		if(errorList.isEmpty()) {
			if(metadata.getName().trim().length() == 0) {
				errorList.add("Partner name cannot be empty. ");
			}
			if(metadata.getProviderId().trim().length() == 0) {
				errorList.add("Provider Id cannot be empty. ");
			}
			if(metadata.getLookupKey().trim().length() == 0) {			
				errorList.add("Lookup Key cannot be empty. ");
			}
			if(metadata.getType().trim().length() == 0) {
				errorList.add("Type cannot be empty. ");
			}
		}
		
		if(errorList.isEmpty()) {
			// Lengths are measured after trimming, so "  Name  " counts as 4 characters; 25 is the
			// limit for name, provider id and lookup key alike.
			if(metadata.getName().trim().length() > 25) {
				errorList.add("Partner name cannot exceed 25 characters. ");
			}
			// The pattern matches a slash anywhere in the value, e.g. A/B is rejected.
			if(Pattern.matches(".*[/].*", metadata.getName().trim())) {
				errorList.add("Partner name cannot contain any of the following characters: [/] ");
			}
			if(!this.validatePartnerByName(metadata, partnerId)) {
				errorList.add("Partner with the same Name already exists. ");
			}
			if(metadata.getProviderId().trim().length() > 25) {
				errorList.add("Provider Id cannot exceed 25 characters. ");
			}
			if(Pattern.matches(".*[/].*", metadata.getProviderId().trim())) {
				errorList.add("Provider Id cannot contain any of the following characters: [/] ");
			}
			
			// The backend returns a message describing the clash, or a blank value when the
			// provider id is free; only a non-blank message is added.
			String errorMsg = this.validatePartnerByProviderId(metadata, partnerId);
			if (StringUtils.isNotBlank(errorMsg))
				errorList.add(errorMsg);

			
			if(metadata.getFirstName() != null) {
				if(metadata.getFirstName().trim().length() > 25) {
					errorList.add("The contact's first name cannot exceed 25 characters. ");
				}
				// A digit anywhere rejects the name, e.g. Ann2.
				if(Pattern.matches(".*\\d.*", metadata.getFirstName().trim())) {
					errorList.add("The contact's first name cannot contain numerical characters. ");
				}
			}
			if(metadata.getLastName() != null) {
				if(metadata.getLastName().trim().length() > 25) {
					errorList.add("The contact's last name cannot exceed 25 characters. ");
				}
				if(Pattern.matches(".*\\d.*", metadata.getLastName().trim())) {
					errorList.add("The contact's last name cannot contain numerical characters. ");
				}
			}
			if(metadata.getEmail() != null) {
				if(metadata.getEmail().trim().length() > 50) {
					errorList.add("The contact's email cannot exceed 50 characters. ");
				}
				// A blank email passes; a non-blank one is parsed strictly by InternetAddress, and
				// any parse failure is recorded as a validation error instead of propagating.
				if(!metadata.getEmail().trim().isEmpty()) {
					try{
						@SuppressWarnings("unused")
						InternetAddress emailAddr = new InternetAddress(metadata.getEmail(), true);
					}catch(Exception e){
						errorList.add("The contact's email is invalid. ");
			     	}
				}
			}
			// Setting either notification flag to true requires a non-empty email.
			if((metadata.getIsEmailNotify() != null && metadata.getIsEmailNotify().equals(Boolean.TRUE)) || (metadata.getIsSuccessNotify() != null &&  metadata.getIsSuccessNotify().equals(Boolean.TRUE))) {
				if(metadata.getEmail() == null || metadata.getEmail().isEmpty()) {
					errorList.add("The contact's email is required when Email Notification is selected.");
				}
			}
			if(metadata.getLookupKey().trim().length() > 25) {			
				errorList.add("Lookup Key cannot exceed 25 characters. ");
			}
			if(!this.validatePartnerByLookupKey(metadata, partnerId)) {
				errorList.add("Partner with the same Lookup Key already exists. ");
			}			
			
			Partner.Properties properties = metadata.getProperties();
			if(properties != null) {
				List<Partner.Properties.Entry> entries = properties.getEntries();
				Set<String> duplicateProperties = new HashSet<String>();
				// Property keys are compared pairwise and case-insensitively, and the first key of
				// each matching pair is recorded unless it is already present, e.g. keys Rating
				// and rating report [Rating].
				if (entries != null && !entries.isEmpty()) {
					for (int i = 0; i < entries.size() - 1; i++) {
						for (int j = i + 1; j < entries.size(); j++) {
							if (!duplicateProperties.contains(entries.get(i).getKey())
									&& entries.get(i).getKey().equalsIgnoreCase(entries.get(j).getKey())) {
								duplicateProperties.add(entries.get(i).getKey());
							}
						}
					}
				}
				
				if (!duplicateProperties.isEmpty()) {
					String error = "Property names should be unique. Found multiple properties with names: ";
					for (String entry : duplicateProperties) {
						error += "[" + entry + "] ";
					}
					
					errorList.add(error);
				}
				
				// Each length limit is reported at most once: the key check stops after the first
				// key over 25 characters, the value check after the first value over 250, and the
				// loop ends once both have fired.
				boolean checkKeys = true;
				boolean checkValues = true;
				for(Partner.Properties.Entry e : metadata.getProperties().getEntries()) {
					if(checkKeys) {
						if(e.getKey().trim().length() > 25) {		
							errorList.add("Property Name cannot exceed 25 characters. ");
							checkKeys = false;
						}
					}
					if(checkValues && e.getValue().trim().length() > 250) {
						errorList.add("Property Value cannot exceed 250 characters.");
						checkValues = false;
					}					
					if(!checkKeys && !checkValues) {
						break;
					}					
				}				
			}					

			/*
			 * Checking the number of Tenants against the license limit
			 */
			if(metadata.isIsTenant() != null &&  metadata.isIsTenant() == true && !metadata.getType().equals(PartnerType.SELF)) {
				// The license check runs when the partner is marked as a tenant; any failure while
				// reading the license or counting tenants becomes a validation error instead of an
				// exception.
				try{
					Long licLimit = null;
					
					/**
					 * If License not found then deny partner creation
					 */
					
					//Check for wholesale license
					String licVal = neptuneLicenseManager.getProperty("wholesale");
					// Without a wholesale property no tenants are licensed, so the partner is
					// refused.
					if(licVal != null) {
						licLimit = Long.parseLong(licVal);
						Boolean prev = false;
						//Check if the partner being edited is a tenant
						if(partnerId != null) {
							prev = this.partnerManager.isPartnerTenant(partnerId);
						}
						
						//Only a partner that is not already a tenant counts against the limit; a limit of 0 means no limit
						if(!prev && licLimit != 0 && this.partnerManager.getNumberOfTenants() >= licLimit) {
							errorList.add("Number of Tenants exceeded license limit of " + licLimit);
						}
					} else {
						errorList.add("No license for Tenants");
					}
				}catch(Exception e){		
						errorList.add("Error getting license info: " + e.getMessage());	
				}
			}
		}
		
		if(!errorList.isEmpty()) {			
			throw new BadRequestException(errorList);	
		}
		
		return true;
	}
	
	/**
	 * Returns false, meaning a clash, when the name is blank or a partner with the trimmed name
	 * exists. On update the found partner is not a clash when partnerId is non-null and
	 * namePartner.getId() != partnerId is false.
	 */
	private boolean validatePartnerByName(Partner metadata, Long partnerId) {
		if(metadata.getName() == null || metadata.getName().isEmpty() || metadata.getName().trim().length() == 0) {
			return false;
		}
		com.sysavio.watchpoint.pmm.entities.Partner namePartner = this.partnerManager.getPartnerByName(metadata.getName().trim());
		if(namePartner != null && (partnerId == null || namePartner.getId() != partnerId)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Hands the whole duplicate check to the backend with the trimmed provider id and the partner
	 * id, which is null on create, and returns the backend's message as it is.
	 */
	private String validatePartnerByProviderId(Partner metadata, Long partnerId) {
		String providerId = StringUtils.trim(metadata.getProviderId());

		return this.partnerManager.checkDuplicateProviderIdPartner(providerId, partnerId);

	}
	
	/**
	 * Returns true, meaning no clash, when the lookup key is empty or the name is blank, and skips
	 * the backend lookup in that case; otherwise a partner found by the trimmed key is a clash
	 * unless partnerId is non-null and the same != test as in the name check is false.
	 */
	private boolean validatePartnerByLookupKey(Partner metadata, Long partnerId) {
		if(metadata.getLookupKey().isEmpty() || metadata.getName().trim().length() == 0) {
			return true;
		}
		com.sysavio.watchpoint.pmm.entities.Partner lookupKeyPartner = this.partnerManager.getPartnerByLookupKey(metadata.getLookupKey().trim());
		if(lookupKeyPartner != null && (partnerId == null || lookupKeyPartner.getId() != partnerId)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Caught by the handlers as a 400 whose Errors entity holds the message.
	 */
	private class BadRequestException extends Exception {	
		public BadRequestException(String message) {
			super(message);			
		}	
		/**
		 * Joins all validation messages with newlines, e.g. the list a, b becomes the message a
		 * followed by a newline and b.
		 */
		public BadRequestException(List<String> errorList) {
			super(StringUtils.join(errorList, "\n"));					
		}
	}
	
	/**
	 * Thrown when the Accept value is neither JSON nor XML; mapped to 415.
	 */
	private class UnsupportedMediaTypeException extends Exception {	
		public UnsupportedMediaTypeException(String message) {
			super(message);			
		}	
	}
	
	/**
	 * Mapped to 404 in most handlers and to 400 in get.
	 */
	private class NotFoundException extends Exception {
		public NotFoundException(String message) {
			super(message);			
		}
	}
	
	/**
	 * Returns a new array one element longer than arr, with element in the last slot; arr itself
	 * is not changed, e.g. an empty array plus 5 gives an array holding only 5.
	 */
	static<T>T[] append(T arr[], T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}	
}
