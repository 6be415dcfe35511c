/*
 * Exposes partner records through REST-style handlers. Each handler authorizes the caller against
 * a named permission, checks the requested media type, calls the partner, partner-user or
 * content-class back end, and turns the result or failure into an HTTP response. Every handler
 * builds a Response.ResponseBuilder and an Errors list. Exceptions raised during the work are
 * caught in order and mapped to a status (400, 401, 404, 415 or 500), and a final step attaches
 * the Errors list as the body whenever it holds a message. The string-body create and update
 * overloads first turn JSON text into a Partner and then delegate to the typed overloads.
 * Conversion between the resource and back-end Partner types is left to PartnerServiceHelper.
 */
package com.sysavio.cms.services.partner;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * The three back-end services are obtained by field initializers, so they are resolved when an
 * instance is constructed rather than on each request.
 */
public class PartnerService implements IPartnerService {
	private static final Logger logger = Logger.getLogger(PartnerService.class);

	/**
	 * Permission names passed to EndpointsAuthorizationUtil. The view permission guards get, list
	 * and listContentClasses; the modify permission guards create, update and the four association
	 * handlers; the delete permission is used only by delete.
	 */
	private static final String PARTNERS_VIEW = "Partners_View";
	private static final String PARTNERS_MODIFY = "Partners_Modify";
	private static final String PARTNERS_DELETE = "Partners_Delete";

	/**
	 * Matched as a prefix of the lower-cased Accept value in listAssociatedPartners, so a value
	 * such as application/json;charset=UTF-8 still takes the JSON branch.
	 */
	private static final String JSON_MEDIA = "application/json";

	/**
	 * Resolved from the default service registry and used for all partner reads, writes, searches
	 * and child associations in this class.
	 */
	private IPartnerManagement partnerManager = (IPartnerManagement) ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
	/**
	 * Obtained by the injection name shown; holds the user-to-partner links read and written by
	 * the user association handlers.
	 */
	private IPartnerUserManager partnerUserManager = (IPartnerUserManager) InjectionUtil.injectInstance("cms/PartnerUserManager/local",
	        IPartnerUserManager.class);
	/**
	 * Used only by listContentClasses to fetch a partner's content classes.
	 */
	private IContentClassService contentClassService = (IContentClassService) ServiceRegistry.getDefault().lookup(
	        IContentClassService.class);

	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * Parses the JSON body into a Partner and hands it to the typed create. A parse failure of any
	 * kind returns 500 with the exception message, and this happens before any authorization check
	 * runs.
	 */
	@Override
	@Transactional
	public Response create(HttpServletRequest servletRequest, String authorization, String accept, Request request, UriInfo uriInfo,
			String xml) {
		Partner p = null;
		try {
			p = parseXmlToPartner(xml);
		} catch (Exception ex) {
			return response500(ex);
		}
		return create(servletRequest, authorization, accept, request, uriInfo, p);
	}

	/**
	 * Although the parameter is called xml, the text must be JSON. It is parsed into a JSONObject,
	 * exposed as an XML stream through the Jettison mapped convention, and unmarshalled by JAXB
	 * into a Partner. JSONException, XMLStreamException and JAXBException all propagate to the
	 * caller, which reports them as 500.
	 */
	private Partner parseXmlToPartner(String xml) throws JAXBException, JSONException, XMLStreamException {

		JAXBContext jc = JAXBContext.newInstance(Partner.class);

		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		// Throws JSONException when the text is not a JSON object, for example a top-level array.
		JSONObject obj = new JSONObject(xml);

		// Mapping the service namespace to the empty prefix lets plain, unprefixed JSON keys be
		// read as elements in that namespace.
		Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
		xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");

		Configuration config = new Configuration(xmlToJsonNamespaces);

		MappedNamespaceConvention con = new MappedNamespaceConvention(config);

		XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);

		Unmarshaller unmarshaller = jc.createUnmarshaller();
		Partner metadata = (Partner) unmarshaller.unmarshal(xmlStreamReader);

		return metadata;
	}

	/**
	 * Creates a SOURCE partner. After the authorization and media checks it validates the body and
	 * creates the back-end record. It then generates an affiliation code, saves it with a second
	 * write, and returns the converted saved record.
	 */
	@Override
	@Transactional
	public Response create(HttpServletRequest servletRequest, String authorization, String accept, Request request, UriInfo uriInfo,
			Partner partner) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			// Checked after authorization, so a caller stopped by the permission check gets that
			// response even when the Accept value is unsupported.
			if (!ContentTypeUtil.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}

			// Business section.

			// Only allow SOURCE partner type.
			if (!partner.getType().equals(PartnerType.SOURCE.toString())) {
				throw new BadRequestException("Partner is not a SOURCE partner.");
			}

			// Called with a null id here and with the path id in update.
			PartnerServiceHelper.validatePartner(partner, null);

			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.createPartner(PartnerServiceHelper
					.convertToBackendPartner(null, partner));

			// create the affiliation code and store it on the partner.
			String affiliationCode = partnerBE.createAffiliationCode();
			partnerBE.setAffiliationCode(affiliationCode);
			partnerBE = partnerManager.updatePartner(partnerBE);

			// Only the result of the second write is checked; the 400 here means the save that
			// carries the affiliation code returned nothing.
			if (partnerBE == null) {
				throw new BadRequestException("Partner was not created.");
			}
			Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partnerBE, uriInfo, false);
			// The response type echoes the caller's Accept value in lower case; for example,
			// APPLICATION/XML becomes application/xml.
			builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
			logger.debug("Partner CREATE successful.");
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (Exception ex) {
			// Any other failure, such as a NullPointerException from a missing field, becomes 500
			// carrying its localized message.
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		// Only the failure paths add messages, so on success the entity set by Response.ok stays
		// in place. Every handler here ends with this same step.
		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/**
	 * Returns one partner by id, provided it exists, is active, and has type SOURCE or SELF.
	 */
	@Override
	@Transactional
	public Response get(HttpServletRequest servletRequest, Long id, String authorization, String accept, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
			if (builder != null) {
				return builder.build();
			}

			if (!ContentTypeUtil.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}

			// Business section.
			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.getPartner(id);
			checkPartner(partnerBE);
			// GET is only available for SOURCE and SELF partners.
			if (!partnerBE.getType().equals(PartnerType.SOURCE) && !partnerBE.getType().equals(PartnerType.SELF)) {
				throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
			}

			Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partnerBE, uriInfo, false);
			builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
			logger.debug("Partner GET successful.");
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			// Raised by checkPartner for a missing or inactive partner; this handler answers with
			// status 400 and no media type.
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.BAD_REQUEST);
			logger.error(nfe.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/**
	 * Lists the active partners of the current user together with their children. When the Accept
	 * value starts with application/json, the list is serialized to JSON by hand.
	 */
	@Override
	@Transactional
	public Response listAssociatedPartners(HttpServletRequest servletRequest, String authorization, String accept, Request request,
			UriInfo uriInfo) {
		ResourceList resourceList = new ResourceList();
		Response.ResponseBuilder builder;
		Errors errors = new Errors();
		try {
			if (!ContentTypeUtil.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			// t1, t2 and t3 feed only the two debug timings: fetch time and conversion time, in
			// milliseconds.
			long t1 = System.currentTimeMillis();
			List<com.sysavio.watchpoint.pmm.entities.Partner> partnerList = partnerManager
					.getAllActivePartnersForCurrentUserWithChildren();
			// An empty list is not an error and yields an empty ResourceList; only a null result
			// gives 400.
			if (partnerList == null) {
				throw new BadRequestException("Partner query returned no partners.");
			}
			long t2 = System.currentTimeMillis();
			logger.debug("Time to get partners from partnerManager:" + (t2 - t1));
			for (com.sysavio.watchpoint.pmm.entities.Partner partnerBE : partnerList) {
				Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partnerBE, uriInfo, false);
				resourceList.getPartners().add(partnerToReturn);
			}
			long t3 = System.currentTimeMillis();
			logger.debug("Time to convert partners from partnerManager:" + (t3 - t2));
			// JSON is produced here through JAXB plus Jettison rather than by the response writer.
			// Both namespaces map to empty prefixes so keys carry no prefix, and suppressing the
			// at-sign leaves attribute keys unmarked.
			if (accept.toLowerCase().startsWith(JSON_MEDIA)) {
				JAXBContext jc = JAXBContext.newInstance(ResourceList.class);
				Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
				xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
				xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");
				Configuration config = new Configuration(xmlToJsonNamespaces);
				config.setSupressAtAttributes(true);
				MappedNamespaceConvention con = new MappedNamespaceConvention(config);
				StringWriter writer = new StringWriter();
				XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
				Marshaller marshaller = jc.createMarshaller();
				marshaller.marshal(resourceList, xmlStreamWriter);
				// The body is already a JSON string, and the type is fixed to application/json
				// regardless of any parameters the Accept value carried.
				builder = Response.ok(writer.toString()).type(MediaType.APPLICATION_JSON);
			} else {
				// For any other accepted type, serialization of the ResourceList is left to the
				// response writer for that type.
				builder = Response.ok(resourceList).type(accept.toLowerCase());
			}
			logger.debug("Partners GET successful.");
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/**
	 * Searches the partners visible to the current user, limited to SELF and SOURCE types. The
	 * search can be narrowed by a filter expression and by a tenant flag.
	 */
	@Override
	@Transactional
	public Response list(HttpServletRequest servletRequest, String authorization, String accept, String tenants, String filter,
			Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		ResourceList resourceList = new ResourceList();
		Errors errors = new Errors();
		try {
			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
			if (builder != null) {
				return builder.build();
			}

			if (!ContentTypeUtil.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}

			SearchCriteria searchCriteria = new SearchCriteria();
			// Only a non-null parameter from the helper is added to the criteria, so an absent
			// filter leaves the search unnarrowed.
			ValueParameter filterValParamObject = PartnerServiceHelper.convertFilterToValueParameter(filter);
			if (filterValParamObject != null) {
				searchCriteria.addParameter(filterValParamObject);
			}
			// BooleanUtils maps words such as true, yes or on to TRUE and false, no or off to
			// FALSE. Anything unrecognized, including null, gives null, which leaves tenancy
			// unfiltered. A set flag is sent as the string 1 or 0; for example, tenants=yes adds
			// isTenant equal to 1.
			Boolean booleanObj = BooleanUtils.toBooleanObject(tenants);
			if (booleanObj != null) {
				searchCriteria.addParameter(new ValueParameter("isTenant", SearchType.STRING, BooleanUtils.toString(
						booleanObj.booleanValue(), "1", "0")));
			}
            
            // As in listAssociatedPartners, an empty result is returned as an empty list and only
            // a null list gives 400.
            List<com.sysavio.watchpoint.pmm.entities.Partner> partnerList = partnerManager.getPartnersBySearchCriteriaForCurrentUser(
            		searchCriteria, new PartnerType[]{PartnerType.SELF, PartnerType.SOURCE});
			

            if (partnerList == null) {
                throw new BadRequestException("Partner query returned no partners.");
            }

            for (com.sysavio.watchpoint.pmm.entities.Partner partnerBE : partnerList) {
                Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partnerBE, uriInfo, false);
                resourceList.getPartners().add(partnerToReturn);
            }
			
			// Unlike listAssociatedPartners, JSON output here is left to the response writer for
			// the lower-cased Accept type.
			builder = Response.ok(resourceList).type(accept.toLowerCase());
			logger.debug("Partners GET successful.");
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();

	}

	/**
	 * Performs the same JSON-to-Partner step as the string create and then calls the typed update.
	 * Parse failures return 500 before authorization or the partner lookup.
	 */
	@Override
	@Transactional
	public Response update(HttpServletRequest servletRequest, Long id, String authorization, String accept, Request request,
			UriInfo uriInfo, String xml) {
		Partner p = null;
		try {
			p = parseXmlToPartner(xml);
		} catch (Exception ex) {
			return response500(ex);
		}
		return update(servletRequest, id, authorization, accept, request, uriInfo, p);
	}

	/**
	 * Builds a 500 response whose Errors body holds the exception's localized message as its
	 * single entry, with no media type set. Used only by the two string-body overloads.
	 */
	private Response response500(Exception ex) {
		Errors errors = new Errors();
		errors.getErrors().add(ex.getLocalizedMessage());

		Response.ResponseBuilder builder = Response.status(Status.INTERNAL_SERVER_ERROR);

		builder.entity(errors);
		logger.error(ex.getLocalizedMessage());

		return builder.build();
	}

	/**
	 * Merges the given resource onto the stored partner and saves it. First it checks that the
	 * stored partner exists and is active, and that the body's type is SOURCE or SELF.
	 */
	@Override
	@Transactional
	public Response update(HttpServletRequest servletRequest, Long id, String authorization, String accept, Request request,
			UriInfo uriInfo, Partner partner) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			// The lookup and active check run before the media check, so a missing partner gives
			// 404 even when the Accept value is unsupported.
			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.getPartner(id);
			checkPartner(partnerBE);

			if (!ContentTypeUtil.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}

			// Business section.
			if (!partner.getType().equals(PartnerType.SOURCE.toString()) && !partner.getType().equals(PartnerType.SELF.toString())) {
				throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
			}
			PartnerServiceHelper.validatePartner(partner, id);

			// update supported fields.

			partnerBE = PartnerServiceHelper.convertToBackendPartner(partnerBE, partner);

			// Forces the id to the path value, so the record saved is the one addressed by the
			// request whatever id the body or converter carried.
			partnerBE.setId(id);

			// update.
			partnerBE = partnerManager.updatePartner(partnerBE);

			if (partnerBE == null) {
				throw new BadRequestException("Partner was not updated.");
			}

			Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(partnerBE, uriInfo, false);
			builder = Response.ok(partnerToReturn).type(accept.toLowerCase());
			logger.debug("Partner UPDATE successful.");
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/**
	 * Removes the link between a user name and an active partner. It answers 204 on success, 404
	 * when the partner or the link is missing, and 400 when the back end reports that the delete
	 * failed.
	 */
	@Override
	@Transactional
	public Response disassociateUserFromPartner(HttpServletRequest servletRequest, String authorization, Long id, String username,
			Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.getPartner(id);
			checkPartner(partnerBE);

			// The link is looked up by partner id and user name together, so the same user's links
			// to other partners are untouched.
			PartnerUser pUser = partnerUserManager.getByPartnerAndUserName(id, username);

			if (pUser == null) {
				throw new NotFoundException("Associated Partner User not found.");
			} else if (!partnerUserManager.delete(pUser.getId())) {
				throw new BadRequestException("Error while deleting partner user associationg (id: " + id + ")" + ", username:  "
						+ username);
			}

			builder = Response.noContent();
			logger.debug("Partner disassociate successful.");
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();

	}

	/**
	 * Links one child partner under an active parent and answers 204 on success; any pair in which
	 * either side is SELF is refused with 400. The child id arrives as a string and must parse as
	 * a long, otherwise NumberFormatException ends as 500; a null id fails the same way.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public Response associateChildToPartner(HttpServletRequest servletRequest, String authorization, Long parentPartnerId,
			String childPartnerId, Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		String[] partnersIds = {};
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner parentPartnerBE = partnerManager.getPartner(parentPartnerId);
			checkPartner(parentPartnerBE);

			com.sysavio.watchpoint.pmm.entities.Partner childPartnerBE = partnerManager.getPartner(Long.parseLong(childPartnerId));

			// Unlike the parent, the child goes through a null check only, so its active flag is
			// not tested here.
			if (childPartnerBE == null) {
				throw new NotFoundException("Child partner not found.");
			}

			if ((parentPartnerBE.getType() == PartnerType.SELF) || (childPartnerBE.getType() == PartnerType.SELF)) {
				throw new BadRequestException("SELF Partner cannot have association with another partner");
			}
			// append grows the empty array to one element; for example, {} with 17 becomes {17}.
			// The back end receives both the child ids and the parent's container context id as
			// strings.
			partnersIds = append(partnersIds, childPartnerId);
			partnerManager.associateChildrenPartners(partnersIds, String.valueOf(parentPartnerBE.getContainerContextId()));
			builder = Response.noContent();
			logger.debug("Partner associate successful.");
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();

	}

	/**
	 * Unlinks one child from an active parent and answers 204. The child id is passed through as
	 * given, without parsing or lookup, so its format and existence are left to the back end.
	 */
	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public Response disAssociateChildFromPartner(HttpServletRequest servletRequest, String authorization, Long parentPartnerId,
			String childPartnerId, Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		String[] partnersIds = {};
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner parentPartnerBE = partnerManager.getPartner(parentPartnerId);
			checkPartner(parentPartnerBE);

			// This null test is the only check this handler makes on the child id.
			if (childPartnerId == null) {
				throw new BadRequestException("Child Id not specified");
			}

			partnersIds = append(partnersIds, childPartnerId);
			partnerManager.disassociateChildrenPartners(partnersIds, String.valueOf(parentPartnerBE.getContainerContextId()));
			builder = Response.noContent();
			logger.debug("Partner associate successful.");
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();

	}

	/**
	 * Creates a link between a user name and an active partner unless that exact link already
	 * exists, and answers 204.
	 */
	@Override
	@Transactional
	public Response associateUserToPartner(HttpServletRequest servletRequest, String authorization, Long id, String username,
			Request request, UriInfo uriInfo, SecurityContext sec) {

		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.getPartner(id);
			checkPartner(partnerBE);

			PartnerUser pUser = new PartnerUser();
			pUser.setPartnerId(id);
			pUser.setUserName(username);

			// All existing links for the user are scanned: a user may belong to several partners,
			// and only a link to this partner id counts as a duplicate (400). A null or empty list
			// means the user has no links yet.
			List<PartnerUser> pList = partnerUserManager.getByUserName(username);

			if (pList != null && !pList.isEmpty()) {
				for (PartnerUser existingPartnerUser : pList) {
					// Ids are compared through doubleValue, so two distinct Long objects holding
					// 42 still match, which comparing the Long references with == would not
					// guarantee.
					if (existingPartnerUser.getPartnerId().doubleValue() == id.doubleValue()) {
						throw new BadRequestException("Corresponding Partner User already exists.");
					}
				}
			}

			partnerUserManager.create(pUser);

			builder = Response.noContent();
			logger.debug("Partner associate successful.");
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage());
		} catch (BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage());
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.NOT_FOUND);
			logger.error(nfe.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();

	}

	/**
	 * Deletes an active SOURCE partner that has no child partners, under the delete permission,
	 * and answers 204 on success.
	 */
	@Override
	@Transactional
	public Response delete(HttpServletRequest servletRequest, Long id, String authorization, Request request, UriInfo uriInfo) {
		Response.ResponseBuilder builder = null;
		Errors errors = new Errors();
		try {

			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_DELETE);
			if (builder != null) {
				return builder.build();
			}

			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.getPartner(id);
			checkPartner(partnerBE);

			if (!partnerBE.getType().equals(PartnerType.SOURCE)) {
				throw new BadRequestException("Partner is not a SOURCE partner.");
			}

			// Children are found by the partner's affiliation code, the value create stores, so a
			// partner that still has children is refused with 400.
			List<?> childPartners = partnerManager.findAllChildPartners(partnerBE.getAffiliationCode());
			if (!childPartners.isEmpty()) {
				throw new BadRequestException("Parent partner cannot be deleted. Please delete child partners and try again.");
			}
			// A false result and a DataOperationException from the back end both become 400.
			// Unlike the other handlers, every catch here also logs the stack trace.
			boolean deleted = partnerManager.deletePartner(id);
			// throws DataOperationException.
			if (!deleted) {
				throw new BadRequestException("Error while deleting partner (id: " + id + "): ");
			}
			builder = Response.noContent();
			logger.debug("Partner DELETE successful.");
		} catch (DataOperationException | BadRequestException bre) {
			errors.getErrors().add(bre.getMessage());
			builder = Response.status(Status.BAD_REQUEST).type(MediaType.APPLICATION_XML);
			logger.error(bre.getMessage(), bre);
		} catch (AuthorizationException ae) {
			errors.getErrors().add("Caller is unauthorized to execute operation:" + ae.getMessage());
			builder = Response.status(Status.UNAUTHORIZED).type(MediaType.APPLICATION_XML);
			logger.error("Caller is unauthorized to execute operation:" + ae.getMessage(), ae);
		} catch (com.sysavio.cms.services.exception.NotFoundException nfe) {
			errors.getErrors().add(nfe.getMessage());
			builder = Response.status(Status.NOT_FOUND);
			logger.error(nfe.getMessage(), nfe);
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage(), ex);
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	/**
	 * Shared guard for the handlers that act on a stored partner. A null record raises
	 * NotFoundException with Partner not found., and an inactive one raises it with Partner not
	 * active.; each caller maps the exception to its own status.
	 */
	private void checkPartner(com.sysavio.watchpoint.pmm.entities.Partner partnerBE) throws NotFoundException {
		if (partnerBE == null) {
			throw new NotFoundException("Partner not found.");
		}
		if (!partnerBE.getIsActive()) {
			throw new NotFoundException("Partner not active.");
		}
	}

	/**
	 * Lists the content classes of a partner that has a non-empty provider id. Authorization runs
	 * in its own try, so any exception from it becomes a bare 401 with a generic message and
	 * nothing logged.
	 */
	@Override
	@Transactional
	public Response listContentClasses(HttpServletRequest request, Long id, String authorization, String accept, Request httpRequest,
			UriInfo ui) {
		Response.ResponseBuilder builder = null;
		ResourceList resourceList = new ResourceList();
		Errors errors = new Errors();
		try {
			// Authorization section.
			builder = EndpointsAuthorizationUtil.authorizePermissions(request, builder, PARTNERS_VIEW);
			if (builder != null) {
				return builder.build();
			}
		} catch (Exception e) {
			errors.getErrors().add("Caller is unauthorized to execute operation.");
			builder = Response.status(Status.UNAUTHORIZED);
			builder.entity(errors);
			return builder.build();
		}
		try {
			if (!ContentTypeUtil.validContentType(accept)) {
				throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
			}
			com.sysavio.watchpoint.pmm.entities.Partner partnerBE = partnerManager.getPartner(id);
			// Does not use checkPartner: existence is judged by a non-null, non-empty provider id,
			// and the active flag is not tested.
			if (partnerBE == null || partnerBE.getProviderId() == null || "".equals(partnerBE.getProviderId())) {
				throw new NotFoundException("Partner with id " + id + " wasn't found");
			}

			List<ContentClass> contentClassesBE = contentClassService.getPartnerContentClassesWithoutMetadata(id);
			// A null from the service is treated as no classes, so the response is 200 with an
			// empty list.
			if (contentClassesBE == null) {
				contentClassesBE = new ArrayList<ContentClass>();
			}
			for (ContentClass cc : contentClassesBE) {
				com.sysavio.cms.services.resources.ContentClass contentClass = ContentClassServiceHelper
						.convertFromBackendContentClass(cc, ui);
				resourceList.getContentClasses().add(contentClass);
			}

			builder = Response.ok(resourceList).type(accept.toLowerCase());
			logger.debug("Partners GET successful.");
		} catch (UnsupportedMediaTypeException umte) {
			errors.getErrors().add(umte.getMessage());
			builder = Response.status(Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML);
			logger.error(umte.getMessage());
		} catch (NotFoundException ex) {
			errors.getErrors().add(ex.getMessage());
			builder = Response.status(Status.NOT_FOUND).type(MediaType.APPLICATION_XML);
			logger.error(ex.getMessage());
		} catch (Exception ex) {
			errors.getErrors().add(ex.getLocalizedMessage());
			builder = Response.status(Status.INTERNAL_SERVER_ERROR);
			logger.error(ex.getLocalizedMessage());
		}

		if (errors.getErrors().size() > 0) {
			builder.entity(errors);
		}
		return builder.build();
	}

	// Returns a copy of the array with the element added at the end.
	static <T> T[] append(T[] arr, T element) {
		// Arrays.copyOf keeps the runtime component type, so a String[] stays a String[]. The
		// extra last slot is then filled; for example, length 0 gives a one-element array holding
		// element. The array passed in is left unchanged.
		int length = arr.length;
		arr = Arrays.copyOf(arr, length + 1);
		arr[length] = element;
		return arr;
	}
}
