/*
 * Serves the REST endpoints that create, read, list, update and delete partner records and manage
 * their user and child-partner links, all backed by the partner manager, partner user manager and
 * content class services. Most methods follow one path: the permission check through
 * EndpointsAuthorizationUtil, then the accept header check, then a backend lookup or write, then a
 * PartnerServiceHelper conversion into the resource type. Each checked failure is thrown as a
 * typed exception and mapped to an HTTP status, with an Errors list as the body. The JSON-string
 * overloads of create and update first unmarshal the body into a Partner through JAXB over a
 * Jettison stream, then hand it to the typed overload. The backend services are fetched once when
 * the instance is built, and every call on that instance shares them and the one ObjectMapper.
 */
package com.sysavio.cms.services.partner;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.AuthorizationException;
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
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

/**
 * PartnerService implements the IPartnerService interface.  This includes a
 * minimal set of REST APIs to handle CRUD operations for the Partner resource.
 */
public class PartnerService implements IPartnerService {

    private static final Logger logger = Logger.getLogger(PartnerService.class);
    
    /**
     * Permission names passed to EndpointsAuthorizationUtil.authorizePermissions: view guards get,
     * list and listContentClasses; create guards the typed create; modify guards update and the
     * four association methods; delete guards delete.
     */
    public static final String PARTNERS_VIEW = "Partners_View";

    public static final String PARTNERS_CREATE = "Partners_Create";	

	public static final String PARTNERS_MODIFY = "Partners_Modify";

	private static final String PARTNERS_DELETE = "Partners_Delete";

    /**
     * Matched as a prefix of the lowercased accept header in listAssociatedPartners, so a value
     * such as "Application/JSON; charset=UTF-8" still selects the JSON branch.
     */
    private static final String JSON_MEDIA = "application/json";

    /**
     * The partner manager interface.
     */
    private IPartnerManagement partnerManager = ((IPartnerManagement) ServiceRegistry.getDefault().lookup(
            IPartnerManagement.class));

	/**
	 * Looked up by name through InjectionUtil when the service is built; only
	 * disassociateUserFromPartner and associateUserToPartner use it, to read, create and delete
	 * user-to-partner links.
	 */
	private IPartnerUserManager partnerUserManager = (IPartnerUserManager) InjectionUtil.injectInstance("cms/PartnerUserManager/local",IPartnerUserManager.class);

    /**
     * Only listContentClasses uses this, to fetch the content classes linked to a partner.
     */
    private IContentClassService contentClassService = (IContentClassService) ServiceRegistry.getDefault().lookup(
            IContentClassService.class);

    /**
     * One mapper serves every call on this instance; the JSON overloads of create and update set
     * its features again at the start of each call.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Create a Partner
     */
    @Transactional
    @Override
    public Response create(HttpServletRequest servletRequest, String authorizationHeader,
            String accept, Request request, UriInfo uriInfo, String jsonString) {

        // Stays null until unmarshalling succeeds; every failure before that returns early, so the
        // typed create never receives a null from this path.
        Partner partner = null;
        try {
            // The JAXB context is built on each call for the Partner resource class alone, so the
            // JSON root element must map to Partner or the cast below fails.
            JAXBContext jc = JAXBContext.newInstance(Partner.class);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
            mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // A body that is not valid JSON throws here and ends in the catch below as a 500
            // response.
            JSONObject obj = new org.codehaus.jettison.json.JSONObject(jsonString);
            Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
            // Maps the services XML namespace to an empty JSON prefix, so plain JSON keys are read
            // as elements of that namespace, which the Partner JAXB bindings can then match.
            xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
            Configuration config = new Configuration(xmlToJsonNamespaces);
            MappedNamespaceConvention con = new MappedNamespaceConvention(config);
            // Presents the JSON object to JAXB as a sequence of XML stream events, so the same
            // annotated Partner class serves both XML and JSON input.
            XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);

            Unmarshaller unmarshaller = jc.createUnmarshaller();
            partner = (Partner) unmarshaller.unmarshal(xmlStreamReader);
        } catch (Exception e) {
            // Parse and unmarshal failures return 500 with the exception message as the only
            // error. This happens before any permission or media-type check, because those run
            // only in the typed overload.
            ResponseBuilder builder = null;
            Errors errors = new Errors();
            errors.getErrors().add(e.getLocalizedMessage());

            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            builder.entity(errors);

            logger.error(e.getLocalizedMessage());
            return builder.build();
        }

        // Delegates with the parsed Partner; permission, accept and type checks all happen in the
        // typed overload.
        return create(servletRequest, authorizationHeader, accept, request, uriInfo, partner);

    }

    /**
     * Create a Partner
     */
    @Transactional
    @Override
    public Response create(HttpServletRequest servletRequest, String authorizationHeader,
            String accept, Request request, UriInfo uriInfo, Partner metadata) {

        // A null builder means no response has been decided yet; a non-null builder returned by
        // the permission check is a refusal that ends the call at once.
        ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // When the caller lacks the permission, the utility hands back a ready-made response
            // that is returned as is. That early return skips the Errors entity step at the end of
            // the method.
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_CREATE);
            if (builder != null ) return builder.build();
            // The accept header is checked before the body is inspected, so an unsupported media
            // type yields 415 even for an invalid partner.
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            // Only SOURCE partners can be created through this endpoint. A body without a type
            // is refused the same way.
            if (!PartnerType.SOURCE.toString().equals(metadata.getType())) {
                throw new BadRequestException("Partner is not a SOURCE partner.");
            }

            // Passes null as the partner id, where update passes the id being changed.
            PartnerServiceHelper.validatePartner(metadata, null);
            Partner partnerToReturn = null;
            // Passing null as the existing entity makes the helper build a fresh backend partner
            // from the resource, unlike update, which merges into the loaded one.
            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager.createPartner(PartnerServiceHelper
                    .convertToBackendPartner(null,metadata));
            //Populate the AFFILIATION_CODE in PARTNER DB Table
            String affiliationCode = backendPartner.createAffiliationCode();
            // The affiliation code is computed from the entity createPartner returned, so it must
            // come after the create. A second write through updatePartner then stores it, within
            // the same @Transactional call.
            backendPartner.setAffiliationCode(affiliationCode);
            backendPartner = partnerManager.updatePartner(backendPartner);

            // Only the result of updatePartner is null-checked; a null there becomes a 400 with
            // this message.
            if (backendPartner == null) {
                throw new BadRequestException("Partner was not created.");
            }

            partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(backendPartner,
                    uriInfo, false);
            // The entity is sent in the requested media type; the header is lowercased first, so
            // "Application/XML" is sent as "application/xml".
            builder = Response.ok(partnerToReturn).type(accept.toLowerCase());

            logger.debug("Partner CREATE successful.");

        } catch (BadRequestException bre) {
            // Checked failures become 400, 401 or 415 responses typed as XML whatever the accept
            // header said; the generic Exception branch sets a status only and leaves the type to
            // the framework.
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(bre.getMessage());
        } catch (AuthorizationException ae) {
            errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
            builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());

            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(umte.getMessage());

        } catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());

            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage());
        }

        // Errors is filled only on a catch path, so a success carries the partner alone and a
        // failure carries the error list.
        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }

        return builder.build();
    }

    /**
     * Retrieve a Partner by its ID
     */
    @Transactional
    @Override
    public Response get(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader,
                        String accept, Request request, UriInfo uriInfo) {
        ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // Same early-return rule as create: a non-null builder from the permission check is
            // the whole response.
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
            if (builder != null ) return builder.build();
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }
            Partner partnerToReturn = null;
            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager
                    .getPartner(partnerId);
            // A missing partner and an inactive one both come back as 404, with different
            // messages.
            if (backendPartner == null) {
                throw new NotFoundException("Partner not found.");
            }
            if (!backendPartner.getIsActive()) {
                throw new NotFoundException("Partner not active.");
            }
            // Only SOURCE and SELF partners are visible through this endpoint; any other type gets
            // 400 even though the record exists.
            if (backendPartner.getType().equals(PartnerType.SOURCE) == false
                    && backendPartner.getType().equals(PartnerType.SELF) == false) {
                throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
            }
            partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(backendPartner,
                    uriInfo, false);
            builder = Response.ok(partnerToReturn).type(accept.toLowerCase());

            logger.debug("Partner GET successful.");

        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(bre.getMessage());
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
		} catch (NotFoundException nfe) {
            errors.getErrors().add(nfe.getMessage());

            // Unlike the other error branches, the 404 response sets no media type.
            builder = Response.status(Response.Status.NOT_FOUND);
            logger.error(nfe.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());

            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(umte.getMessage());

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
     * Retrieve all partners accessible to current user's group
     */
    @Transactional
    @Override
    public Response listAssociatedPartners(HttpServletRequest servletRequest, String authorizationHeader,
            String accept, Request request, UriInfo uriInfo) {

        ResponseBuilder builder = null;
        ResourceList resourceList = new ResourceList();
        Errors errors = new Errors();

        try {

            // This method makes no permission check before reading; it goes straight to the accept
            // header check.
            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            long t1 = System.currentTimeMillis();
            // No user or filter data is passed in; the manager works out the current user itself
            // and includes child partners in the result.
            List<com.sysavio.watchpoint.pmm.entities.Partner> partnerList = partnerManager.
                    getAllActivePartnersForCurrentUserWithChildren();
            
            // A null list becomes 400, while an empty list falls through to a 200 with an empty
            // ResourceList.
            if (partnerList == null) {
                throw new BadRequestException("Partner query returned no partners.");
            }
            long t2 = System.currentTimeMillis();
            // Fetch and conversion times are logged in milliseconds at debug level, for example t1
            // = 1000, t2 = 1250 logs 250.
            logger.debug("Time to get partners from partnerManager:" +(t2-t1));

            for (com.sysavio.watchpoint.pmm.entities.Partner backendPartner : partnerList) {
                Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(
                        backendPartner, uriInfo, false);

                resourceList.getPartners().add(partnerToReturn);
            }
            long t3 = System.currentTimeMillis();
            logger.debug("Time to convert partners from partnerManager:" +(t3-t2));

            // When the client asks for JSON, the list is marshalled by hand through Jettison and
            // sent as a ready string. Any other accepted type returns the ResourceList object for
            // the framework to serialise.
            if (accept != null && accept.toLowerCase().startsWith(JSON_MEDIA)) {
                JAXBContext jc = JAXBContext.newInstance(ResourceList.class);

                Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
                xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                // The XML Schema instance namespace is also mapped to no prefix, so any xsi
                // attributes come out as plain keys.
                xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");

                Configuration config = new Configuration(xmlToJsonNamespaces);
                // Attributes are written as plain JSON keys without the "@" prefix that Jettison
                // adds by default.
                config.setSupressAtAttributes(true);
                MappedNamespaceConvention con = new MappedNamespaceConvention(config);

                StringWriter writer = new StringWriter();

                XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);

                Marshaller marshaller = jc.createMarshaller();

                marshaller.marshal(resourceList, xmlStreamWriter);

                // The type is set to plain application/json, whatever extra parameters were in the
                // accept header.
                builder = Response.ok(writer.toString()).type(MediaType.APPLICATION_JSON);
            } else {
                builder = Response.ok(resourceList).type(accept.toLowerCase());
            }

            logger.debug("Partners GET successful.");

        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(bre.getMessage());

        } catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());

            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(umte.getMessage());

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
     * Get the list of Partners.
     */
    @Transactional
    @Override
    public Response list(HttpServletRequest servletRequest, String authorizationHeader,
            String accept, String tenants, String filter,
            Request request, UriInfo uriInfo) {
        ResponseBuilder builder = null;
        ResourceList resourceList = new ResourceList();
        Errors errors = new Errors();


        try {
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
            if (builder != null ) return builder.build();

            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            SearchCriteria criteria = new SearchCriteria();

            // The helper turns the filter string into one search parameter; a null result adds no
            // filter condition.
            ValueParameter filterParameter = PartnerServiceHelper.convertFilterToValueParameter(filter);
            if ( filterParameter != null ) criteria.addParameter(filterParameter);

            // BooleanUtils accepts "true", "false", "yes", "no", "on" and "off" in any case and
            // returns null for anything else, null included. So "YES" adds isTenant = "1", "off"
            // adds isTenant = "0", and "maybe" adds no tenant condition.
            Boolean isTenants = BooleanUtils.toBooleanObject(tenants);
            if (isTenants != null) {
                criteria.addParameter(new ValueParameter("isTenant", SearchType.STRING, BooleanUtils.toString(isTenants.booleanValue(), "1", "0")));
            }

            // The search is limited to partners visible to the current user and to the SELF and
            // SOURCE types, the same two types get allows.
            List<com.sysavio.watchpoint.pmm.entities.Partner> partners = partnerManager
                    .getPartnersBySearchCriteriaForCurrentUser(criteria, new PartnerType[] {
                            PartnerType.SELF, PartnerType.SOURCE });

            // As in listAssociatedPartners, null becomes 400 and an empty result is a 200 with no
            // partners.
            if (partners == null) {
                throw new BadRequestException("Partner query returned no partners.");
            }

            for (com.sysavio.watchpoint.pmm.entities.Partner backendPartner : partners) {
                Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(
                        backendPartner, uriInfo, false);

                resourceList.getPartners().add(partnerToReturn);
            }

            builder = Response.ok(resourceList).type(accept.toLowerCase());

            logger.debug("Partners GET successful.");

        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(bre.getMessage());
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());

            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(umte.getMessage());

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

    /*
     * Update a Partner using a string of JSON metadata
     */
    @Transactional
    @Override
    public Response update(HttpServletRequest servletRequest, Long partnerId,
            String authorizationHeader, String accept,
            Request request, UriInfo uriInfo, String jsonString) {

        // Same JSON-to-Partner path as the string create; the path id is not read during parsing
        // and is passed on unchanged.
        Partner partner = null;
        try {
            JAXBContext jc = JAXBContext.newInstance(Partner.class);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
            mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            JSONObject obj = new org.codehaus.jettison.json.JSONObject(jsonString);
            Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();
            xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
            Configuration config = new Configuration(xmlToJsonNamespaces);
            MappedNamespaceConvention con = new MappedNamespaceConvention(config);
            XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);

            Unmarshaller unmarshaller = jc.createUnmarshaller();
            partner = (Partner) unmarshaller.unmarshal(xmlStreamReader);
        }
        catch (Exception e) {
            ResponseBuilder builder = null;
            Errors errors = new Errors();
            errors.getErrors().add(e.getLocalizedMessage());

            // A parse failure here also returns 500 before any permission, existence or media-type
            // check.
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            builder.entity(errors);

            logger.error(e.getLocalizedMessage());
            return builder.build();
        }

        // The typed overload does the permission check, the existence check and the write.
        return update(servletRequest, partnerId, authorizationHeader, accept, request, uriInfo, partner);

    }

    /**
     * Update a Partner by its ID
     */
    @Transactional
    @Override
    public Response update(HttpServletRequest servletRequest, Long partnerId,
            String authorizationHeader, String accept,
            Request request, UriInfo uriInfo, Partner metadata) {

        ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // The update permission is checked before the partner is loaded, so an unauthorised
            // caller learns nothing about whether the id exists.
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null ) return builder.build();

            // Existence and active state are checked before the accept header, so an unknown id
            // with a bad accept value gets 404, not 415.
            com.sysavio.watchpoint.pmm.entities.Partner checkBackendPartner = partnerManager
                    .getPartner(partnerId);
            if (checkBackendPartner == null) {
                throw new NotFoundException("Partner not found.");
            }
            if (!checkBackendPartner.getIsActive()) {
                throw new NotFoundException("Partner not active.");
            }

            if (!ContentTypeUtil.validContentType(accept)) {
                throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
            }

            // The body's type is dereferenced directly: a body with no type throws a
            // NullPointerException, which the generic branch turns into 500, while create answers
            // the same case with 400.
            if (!metadata.getType().equals(PartnerType.SOURCE.toString())
                    && !metadata.getType().equals(PartnerType.SELF.toString())) {
                throw new BadRequestException("Partner is not a SOURCE or SELF partner.");
            }
            // Validation gets the id being updated, where create passes null.
            PartnerServiceHelper.validatePartner(metadata, partnerId);
            // The helper merges the request fields into the loaded entity rather than building a
            // new one.
            checkBackendPartner = PartnerServiceHelper.convertToBackendPartner(checkBackendPartner, metadata);
            // The id is set again after conversion so the write always targets the partner named
            // in the path, whatever id the body held.
            checkBackendPartner.setId(partnerId);

            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager.updatePartner(checkBackendPartner);

            // A null from updatePartner is reported as 400; the response otherwise shows the
            // entity as the manager returned it.
            if (backendPartner == null) {
                throw new BadRequestException("Partner was not updated.");
            }

            Partner partnerToReturn = PartnerServiceHelper.convertFromBackendPartner(backendPartner, uriInfo, false);
            builder = Response.ok(partnerToReturn).type(accept.toLowerCase());

            logger.debug("Partner UPDATE successful.");

        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(bre.getMessage());
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
		} catch (NotFoundException nfe) {
            errors.getErrors().add(nfe.getMessage());

            builder = Response.status(Response.Status.NOT_FOUND);
            logger.error(nfe.getMessage());
		} catch (UnsupportedMediaTypeException umte) {
            errors.getErrors().add(umte.getMessage());

            builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(umte.getMessage());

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
     * Disassociate a user from a Partner by its ID
     */
    @Transactional
    @Override
    public Response disassociateUserFromPartner(HttpServletRequest servletRequest, String authorizationHeader, Long partnerId, String userName,
            Request request, UriInfo uriInfo, SecurityContext sec) {

        ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // The user-link methods share the modify permission with update and the child-link
            // methods.
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null ) return builder.build();

            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager.getPartner(partnerId);
            
            if (backendPartner == null) {
                throw new NotFoundException("Partner not found.");
            }
            if (!backendPartner.getIsActive()) {
                throw new NotFoundException("Partner not active.");
            }
            // The link is looked up by the partner id and user name pair, so a user linked only to
            // other partners gives 404 here.
            PartnerUser pUser = partnerUserManager.getByPartnerAndUserName(partnerId, userName);
            if (pUser == null) {
                throw new NotFoundException("Associated Partner User not found.");
            }
            // The manager reports delete failure by returning false rather than throwing, so the
            // boolean is turned into a 400.
            if (!partnerUserManager.delete(pUser.getId())) {
                throw new BadRequestException("Error while deleting partner user associationg (id: " + partnerId + "), username:  " + userName);
            }
            // Success is 204 with no body; the Errors list stays empty, so no entity is attached.
            builder = javax.ws.rs.core.Response.noContent();
            logger.debug("Partner disassociate successful.");
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
		} catch (NotFoundException nfe) {
             errors.getErrors().add(nfe.getMessage());

             builder = Response.status(Response.Status.NOT_FOUND);
             logger.error(nfe.getMessage());
         } catch (BadRequestException bre) {
             errors.getErrors().add(bre.getMessage());

             builder = Response.status(Response.Status.BAD_REQUEST).type(
                     MediaType.APPLICATION_XML_TYPE);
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
     * Associate a Child Partner to a Parent Partner for a Partner by its ID
     */
    @Transactional
    @Override
    public Response associateChildToPartner(HttpServletRequest servletRequest, String authorizationHeader,
			Long partnerId, String childId, Request request, UriInfo uriInfo,
			SecurityContext sec) {

        ResponseBuilder builder = null;
        Errors errors = new Errors();
        // Starts empty and is grown to exactly one element by append, because the manager's
        // association calls take an array of ids.
        String[] partnersIds = new String[]{};
        try {
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null ) return builder.build();

            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager.getPartner(partnerId);

            if (backendPartner == null) {
                throw new NotFoundException("Partner not found.");
            }
            
            // The null check must come before Long.valueOf below; a non-numeric id there throws
            // NumberFormatException, which the generic branch reports as 500.
            if(childId == null) {
            	throw new BadRequestException("Child Id not specified");
            }

            //get the child partner using ChildId
            com.sysavio.watchpoint.pmm.entities.Partner backendChildPartner = partnerManager.getPartner(Long.valueOf(childId));
            // A missing child gets 404, just as a missing parent does, but with its own message.
            if (backendChildPartner == null) {
                throw new NotFoundException("Child partner not found.");
            }
            
          //check if child or parent partner type is SELF. If one of them has SELF they cannot be associated
            if (backendPartner.getType() == PartnerType.SELF || backendChildPartner.getType() == PartnerType.SELF ) {
            	throw new BadRequestException("SELF Partner cannot have assosiation with another partner");
            }
            
           
            if (!backendPartner.getIsActive()) {
                throw new NotFoundException("Partner not active.");
            }
            
            if(childId == null) {
            	throw new BadRequestException("Child Id not specified");
            }
            
            
            		
    		partnersIds = append(partnersIds, childId);

           // The association is keyed by the parent's container context id, turned into a string,
           // not by its partner id; the child is passed by the id string the caller sent.
           partnerManager.associateChildrenPartners(partnersIds, String.valueOf(backendPartner.getContainerContextId()));
           
            // Success is 204 with no body, as in the other association methods.
            builder = javax.ws.rs.core.Response.noContent();
            logger.debug("Partner associate successful.");
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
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
     * DisAssociate a Child Partner to a Parent Partner for a Partner by its ID
     */
    @Transactional
    @Override
	public Response disAssociateChildFromPartner(
			HttpServletRequest servletRequest, String authorizationHeader,
			Long partnerId, String childId, Request request, UriInfo uriInfo,
			SecurityContext sec) {
    	
    	  ResponseBuilder builder = null;
          Errors errors = new Errors();
          // Same one-element array pattern as associateChildToPartner.
          String[] partnersIds = new String[]{};
          try {
        	  builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
              if (builder != null ) return builder.build();

              com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager.getPartner(partnerId);
              
              if (backendPartner == null) {
                  throw new NotFoundException("Partner not found.");
              }
              if (!backendPartner.getIsActive()) {
                  throw new NotFoundException("Partner not active.");
              }
              // Unlike associateChildToPartner, the child id is neither parsed nor loaded here, so
              // this method does no child existence check and no SELF check before calling the
              // manager.
              if(childId == null) {
              	throw new BadRequestException("Child Id not specified");
              }
              
                      		
      		partnersIds = append(partnersIds, childId);

             // Mirrors the associate call: the child ids and the parent's container context id as
             // a string go to disassociateChildrenPartners.
             partnerManager.disassociateChildrenPartners(partnersIds, String.valueOf(backendPartner.getContainerContextId()));
              builder = javax.ws.rs.core.Response.noContent();
              logger.debug("Partner associate successful.");
          } catch (AuthorizationException ae) {
        	  errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	  builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
        	  logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
          } catch (BadRequestException bre) {
              errors.getErrors().add(bre.getMessage());

              builder = Response.status(Response.Status.BAD_REQUEST).type(
                      MediaType.APPLICATION_XML_TYPE);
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
     * Associate a user to a Partner for a Partner by its ID
     */
    @Transactional
    @Override
    public Response associateUserToPartner(HttpServletRequest servletRequest, String authorizationHeader,
			Long partnerId, String userName, Request request, UriInfo uriInfo,
			SecurityContext sec) {

        ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_MODIFY);
            if (builder != null ) return builder.build();

            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager.getPartner(partnerId);

            if (backendPartner == null) {
                throw new NotFoundException("Partner not found.");
            }
            if (!backendPartner.getIsActive()) {
                throw new NotFoundException("Partner not active.");
            }
            
            // The new link is built before the duplicate scan but saved only if no existing link
            // matches.
            PartnerUser pUser = new PartnerUser();
            pUser.setPartnerId(partnerId);
            pUser.setUserName(userName);
            
            // Scans every link for this user name; a null or empty result means no link exists,
            // and the create goes ahead.
            List<PartnerUser> pList = partnerUserManager.getByUserName(userName);
            if(pList != null && !pList.isEmpty()) {
            	for (PartnerUser existingPUser : pList) {
            		// Comparing doubleValue compares the numbers rather than the Long object
            		// references, so an existing id 42 and a path id 42 count as a duplicate and
            		// give 400.
            		if(existingPUser.getPartnerId().doubleValue() == partnerId.doubleValue()) { 
            			throw new BadRequestException("Corresponding Partner User already exists.");
            		}
            	}
            }
            // The result of create is not checked; the method answers 204 unless create throws.
            partnerUserManager.create(pUser);
           
            builder = javax.ws.rs.core.Response.noContent();
            logger.debug("Partner associate successful.");
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage());
        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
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
     * Delete a Partner by its ID
     */
    @Transactional
    @Override
    public Response delete(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader,
            Request request, UriInfo uriInfo) {

        ResponseBuilder builder = null;
        Errors errors = new Errors();

        try {
            // Delete has its own permission, separate from modify.
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_DELETE);
            if (builder != null ) return builder.build();

            com.sysavio.watchpoint.pmm.entities.Partner backendPartner = partnerManager
                    .getPartner(partnerId);
            if (backendPartner == null) {
                throw new NotFoundException("Partner not found.");
            }
            if (!backendPartner.getIsActive()) {
                throw new NotFoundException("Partner not active.");
            }
            // Only SOURCE partners can be deleted; a SELF or other-typed partner gets 400.
            if (backendPartner.getType().equals(PartnerType.SOURCE) == false) {
                throw new BadRequestException("Partner is not a SOURCE partner.");
            }
            
            //check if parent has any child associated
    		List < com.sysavio.watchpoint.pmm.entities.Partner > parent = partnerManager.findAllChildPartners(backendPartner.getAffiliationCode());
    		if (!parent.isEmpty()) {
    			throw new BadRequestException("Parent partner cannot be deleted. Please delete child partners and try again.");
    		}
    			

            // Delete the partner with the specified ID...
            if (!partnerManager.deletePartner(partnerId)) {
                throw new BadRequestException("Error while deleting partner (id: " + partnerId
                        + "): ");
            }

            builder = javax.ws.rs.core.Response.noContent();
            logger.debug("Partner DELETE successful.");

        } catch (BadRequestException bre) {
            errors.getErrors().add(bre.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            // This method logs the throwable as well as the message, so its error logs include
            // stack traces.
            logger.error(bre.getMessage(), bre);
        } catch (DataOperationException doe) {
            errors.getErrors().add(doe.getMessage());

            builder = Response.status(Response.Status.BAD_REQUEST).type(
                    MediaType.APPLICATION_XML_TYPE);
            logger.error(doe.getMessage(), doe);
        } catch (AuthorizationException ae) {
        	errors.getErrors().add("Caller is unauthorized to execute operation:" +ae.getMessage());
        	builder = Response.status(Response.Status.UNAUTHORIZED).type(
					MediaType.APPLICATION_XML_TYPE);
            logger.error("Caller is unauthorized to execute operation:" +ae.getMessage(), ae);
		} catch (NotFoundException nfe) {
            errors.getErrors().add(nfe.getMessage());

            builder = Response.status(Response.Status.NOT_FOUND);
            logger.error(nfe.getMessage(), nfe);
		} catch (Exception e) {
            errors.getErrors().add(e.getLocalizedMessage());

            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            logger.error(e.getLocalizedMessage(), e);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }

        return builder.build();
    }


    /**
     * Retrieve Content classes by associated Partner ID
     */
    @Transactional
    @Override
    public Response listContentClasses(HttpServletRequest servletRequest, Long partnerId, String authorizationHeader, String accept, Request request, UriInfo uriInfo) {

        ResponseBuilder builder = null;
        ResourceList resourceList = new ResourceList();
        Errors errors = new Errors();

        try {
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PARTNERS_VIEW);
            if (builder != null ) return builder.build();

            // The inner try catches every exception after the permission check, including generic
            // ones. So the outer catch below sees only exceptions from authorizePermissions, and
            // it answers those with a fixed 401 message and no log entry.
            try {

                if (!ContentTypeUtil.validContentType(accept)) {
                    throw new UnsupportedMediaTypeException("Unsupported media type: " + accept + ".");
                }

                
                com.sysavio.watchpoint.pmm.entities.Partner backendPartner =
                        this.partnerManager.getPartner(partnerId);
                // A partner with a null or empty provider id is treated as not found, just like a
                // missing one, and the id is repeated in the message.
                if (backendPartner == null || backendPartner.getProviderId() == null || backendPartner.getProviderId().equals("")) {
                    throw new NotFoundException("Partner with id " + partnerId + " wasn't found");
                }

                List<ContentClass> contentClasses =  contentClassService.getPartnerContentClassesWithoutMetadata(partnerId);
                // A null list from the content class service is swapped for an empty one, so the
                // response is 200 with no content classes rather than an error.
                if (contentClasses == null) {
                    contentClasses = new ArrayList<ContentClass>();
                }

                for (ContentClass contentClass : contentClasses) {
                    // Each backend content class is turned into the resource form by
                    // ContentClassServiceHelper and added to the same ResourceList type the
                    // partner listings use.
                    com.sysavio.cms.services.resources.ContentClass contentClassToReturn = ContentClassServiceHelper.convertFromBackendContentClass(
                            contentClass, uriInfo);
                    resourceList.getContentClasses().add(contentClassToReturn);
                }

                builder = Response.ok(resourceList).type(accept.toLowerCase());
                logger.debug("Partners GET successful.");

            } catch (UnsupportedMediaTypeException umte) {
                errors.getErrors().add(umte.getMessage());

                builder = Response.status(Response.Status.UNSUPPORTED_MEDIA_TYPE).type(MediaType.APPLICATION_XML_TYPE);
                logger.error(umte.getMessage());
            } catch (NotFoundException ex) {
                errors.getErrors().add(ex.getMessage());

                // This 404 is typed as XML, unlike the 404 responses in the other methods.
                builder = Response.status(Response.Status.NOT_FOUND).type(MediaType.APPLICATION_XML_TYPE);
                logger.error(ex.getMessage());
            } catch (Exception e) {
                errors.getErrors().add(e.getLocalizedMessage());

                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                logger.error(e.getLocalizedMessage());
            }
        } catch (Exception e) {
            // Any exception from the permission check becomes 401 with a fixed message; the
            // exception's own text is neither returned nor logged.
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED);
        }

        if (errors.getErrors().size() > 0) {
            builder.entity(errors);
        }

        return builder.build();
    }
 
 /**
  * Returns a new array one slot longer with the element at the end, and leaves the input array
  * unchanged. Arrays.copyOf keeps the runtime component type, so a String[] stays a String[]: for
  * example an empty array plus "7" gives a one-element array holding "7".
  */
 static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}

}
