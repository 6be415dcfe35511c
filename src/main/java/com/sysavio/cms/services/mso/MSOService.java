/*
 * Serves the MSO endpoints: create, read, list, update and delete MSO records, link and unlink
 * distribution sites to an MSO, and look up a site by name. Each endpoint follows the same
 * sequence: run the permission check, call the MSO or site manager obtained in the constructor,
 * record any failure text in an Errors object while setting a status builder, and then build
 * either the error response or a success body. The private convert helpers translate between
 * service resources and stored entities, and build href links from the request's UriInfo. Create
 * and update each have two overloads: one takes a bound Mso resource, the other a raw JSON string
 * that Jettison turns into an XML stream for JAXB to unmarshal. defineMediaType picks the response
 * type, and validContentType decides whether a request body type is accepted.
 */
package com.sysavio.cms.services.mso;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.resources.Mso;
import com.sysavio.cms.services.resources.ResourceList;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.cms.util.ResponseTypeUtilities;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLStreamReader;

import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamReader;

/**
 * Holds no per-request state; the only fields are the two manager references assigned in the
 * constructor, which every endpoint reads.
 */
public class MSOService implements IMSOService
{
    /**
     * Fallback response type, and one of the two media types accepted for request bodies and
     * Accept values.
     */
    private static final String DEFAULT_MEDIA = "application/xml";
    /**
     * Endpoints compare against this with the case-sensitive contains() to choose the JSON string
     * body; the two media helpers compare against it case-insensitively.
     */
    private static final String JSON_MEDIA = "application/json";
    /**
     * Permission names passed to EndpointsAuthorizationUtil; each endpoint passes one or two, for
     * example create passes create and modify, and delete passes delete and modify.
     */
    private static final String PERMISSION_SITES_CREATE = "Sites_Create";
    private static final String PERMISSION_SITES_UPDATE = "Sites_Modify";
    private static final String PERMISSION_SITES_VIEW = "Sites_View";
    private static final String PERMISSION_SITES_DELETE = "Sites_Delete";
    /**
     * Source of MSO entities for every endpoint; getSite and the association endpoints also use
     * siteManager.
     */
    private IMSOManager msoManager;
    private ISiteManager siteManager;

    /**
     * Initialize the site manager and mso manager from JNDI name
     */
    public MSOService()
    {
        // The name strings must match the bindings under which the local manager beans are
        // published; both fields are assigned only here and never reassigned.
        msoManager = InjectionUtil.injectInstance("cms/MSOManager/local", IMSOManager.class);
        siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    }

    @Override
    public Response createMSO(final HttpServletRequest servletRequest, String authorizationHeader, String contentType, Request request,
            UriInfo uriInfo, SecurityContext sec, Mso metadata)
    {
        // Stays null unless the permission check returns a denial builder or a failure branch
        // below sets a status; on success it is replaced by an OK builder.
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO returnMSO = null;

        // Runs before authorization, so an unsupported body type gets 400 without any permission
        // check; 'application/json; charset=UTF-8' passes because only the prefix is compared.
        if (validContentType(contentType))
        {
            try
            {
                // Verify access is authorized (that caller has authority)
                builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE,
                        PERMISSION_SITES_UPDATE);
                // A non-null builder means the check produced its own response, which is returned
                // at once and bypasses the Errors handling below.
                if (builder != null)
                {
                    return builder.build();
                }

                // The inner try keeps persistence failures (500 with the exception message) apart
                // from exceptions thrown by the authorization call, which the outer catch reports
                // as 401.
                try
                {
                    // Only the non-null fields of the request resource are copied into a new
                    // entity before it is saved.
                    returnMSO = convertMso(metadata);
                    msoManager.saveMSO(returnMSO);
                }
                catch (Exception e)
                {
                    errors.getErrors().add(e.getLocalizedMessage());
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                }
            }
            catch (Exception e)
            {
                // Any exception escaping the authorization call, or the inner catch itself, is
                // reported as 401 with a fixed message.
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                builder = Response.status(Response.Status.UNAUTHORIZED).type(contentType);
            }
        }
        else
        {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
        }

        // Any collected message selects the error path; whichever branch added the message also
        // set builder.
        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            builder = Response.ok(convertMSO(returnMSO, uriInfo)).type(contentType);
        }

        return builder.build();
    }

    /**
     * Builds a new, unsaved entity from the resource; a null name or description leaves that
     * entity field at its default. A null argument throws NullPointerException, which the callers'
     * inner catch reports as 500.
     */
    private MSO convertMso(Mso mso)
    {
        MSO response = new MSO();
        if (mso.getName() != null)
        {
            response.setMsoName(mso.getName());
        }
        if (mso.getDescription() != null)
        {
            response.setMsoDescription(mso.getDescription());
        }
        return response;
    }

    @Override
    @Transactional
    public Response deleteMSO(HttpServletRequest servletRequest, String authorizationHeader, String accept, String msoId, Request request,
            UriInfo uriInfo, SecurityContext sec)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO mso = null;
        // Computed before the authorization call so that every branch, the 401 one included, can
        // label its response with it.
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_DELETE,
                    PERMISSION_SITES_UPDATE);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                // new Integer throws NumberFormatException for a non-numeric or out-of-range id
                // such as 'abc' or '3000000000'; the catch below reports it as 500.
                mso = this.msoManager.getMSOById(new Integer(msoId));
                if (mso == null)
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND).type(returnType);
                }
                else
                {
                    // Deletes the instance just loaded; on success the response is an empty 200
                    // typed with returnType.
                    this.msoManager.deleteMSO(mso);
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            builder = Response.ok().type(returnType);
        }

        return builder.build();
    }

    @Override
    @Transactional
    public Response getAssociatedSites(HttpServletRequest servletRequest, String authorizationHeader, String accept, String msoId,
            Date expires, Request request, UriInfo uriInfo, SecurityContext sec)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO mso = null;
        // Holds one link per associated site; it stays empty when the MSO is missing or loading
        // fails.
        ResourceList resourceList = new ResourceList();
        String jsonResponse = null;
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE,
                    PERMISSION_SITES_UPDATE);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                mso = this.msoManager.getMSOById(new Integer(msoId));
                if (mso != null)
                {
                    for (MediapathDistributionSite site : mso.getMediaPathSiteSet())
                    {
                        com.sysavio.cms.services.resources.Site siteResponse = new com.sysavio.cms.services.resources.Site();
                        siteResponse.setName(site.getName());
                        siteResponse.setHref(uriInfo.getBaseUri() + "sites/" + site.getId());
                        resourceList.getSites().add(siteResponse);
                    }
                }
                else
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND);
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }

            // Runs even after a lookup failure, but jsonResponse is used only on the success path.
            // An Accept of exactly 'application/json' selects the JSON string; any other value
            // sends the JAXB-bound list.
            if (returnType.contains(JSON_MEDIA))
            {
                jsonResponse = ResponseTypeUtilities.toJSON(resourceList);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            // A null jsonResponse means the XML type was chosen, so the ResourceList object itself
            // is handed to the JAX-RS runtime to serialize.
            if (jsonResponse == null)
            {
                builder = Response.ok(resourceList).type(returnType);
            }
            else
            {
                builder = Response.ok(jsonResponse).type(returnType);
            }
        }

        return builder.build();
    }

    @Override
    @Transactional
    public Response getMSO(HttpServletRequest servletRequest, String authorizationHeader, String accept, String msoId, Date lastModified,
            Request request, UriInfo uriInfo, SecurityContext sec)
    {
        MSO mso = null;
        Response.ResponseBuilder builder = null;
        String jsonResponse = null;
        Errors errors = new Errors();
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
            if (builder != null)
            {
                return builder.build();
            }

            // Declared outside the inner try and set only when the MSO exists.
            Mso resp = null;
            try
            {
                // Parses the path id the same way as the other endpoints, but here a parse failure
                // gets its own catch below.
                mso = this.msoManager.getMSOById(new Integer(msoId));
                if (mso != null)
                {
                    // The request path already ends in the id, so the variant that appends nothing
                    // is used: path '/msos/7' gives base + 'msos/7/'.
                    resp = this.convertMsoSlashEnd(mso, uriInfo);
                    if (returnType.contains(JSON_MEDIA))
                    {
                        jsonResponse = ResponseTypeUtilities.toJSON(resp);
                    }
                    if (jsonResponse == null)
                    {
                        builder = Response.ok(resp).type(returnType);
                    }
                    else
                    {
                        builder = Response.ok(jsonResponse).type(returnType);
                    }
                }
                else
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND);
                }
            }
            catch (NumberFormatException e)
            {
                // Caught before the generic handler, so a non-numeric id here yields 400 where the
                // other endpoints give 500.
                errors.getErrors().add("Invalid msoId");
                builder = Response.status(Response.Status.BAD_REQUEST);
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        // The success builder was already set inside the try, so only the error case needs an
        // entity attached here.
        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        return builder.build();
    }

    /**
     * Builds the outward resource and appends the entity id to the current request path.
     * getPath().substring(1) drops the first character, and a slash is added only when the path
     * lacks a trailing one, so '/msos' and '/msos/' both give base + 'msos/' + id. An empty path
     * throws StringIndexOutOfBoundsException.
     */
    private Mso convertMSO(MSO mso, UriInfo request)
    {
        Mso response = new Mso();
        response.setDescription(mso.getMsoDescription());
        response.setName(mso.getMsoName());
        String slash = "/";
        if (request.getPath().endsWith("/"))
        {
            slash = "";
        }
        String href = request.getBaseUri() + request.getPath().substring(1) + slash + mso.getId();
        response.setHref(href);
        return response;
    }

    /**
     * Same as convertMSO but appends no id, for requests whose path already names the MSO; path
     * '/msos/7' yields base + 'msos/7/', and '/msos/7/' yields the same.
     */
    private Mso convertMsoSlashEnd(MSO mso, UriInfo request)
    {
        Mso response = new Mso();
        response.setDescription(mso.getMsoDescription());
        response.setName(mso.getMsoName());
        String slash = "/";
        if (request.getPath().endsWith("/"))
        {
            slash = "";
        }
        String href = request.getBaseUri() + request.getPath().substring(1) + slash;
        response.setHref(href);
        return response;
    }

    @Override
    @Transactional
    public Response updateMSO(HttpServletRequest servletRequest, String authorizationHeader, String accept, Date lastModified,
            String msoId, Request request, UriInfo uriInfo, SecurityContext sec, Mso mso)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();

        MSO msoObj = null;
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                // A missing MSO gives 404; a non-numeric id gives NumberFormatException, which the
                // catch below reports as 500.
                msoObj = this.msoManager.getMSOById(new Integer(msoId));
                if (msoObj == null)
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND);
                }
                else
                {
                    // Partial update: null fields in the request keep the stored values, so a body
                    // carrying only a name leaves the existing description unchanged.
                    if (mso.getDescription() != null)
                    {
                        msoObj.setMsoDescription(mso.getDescription());
                    }
                    if (mso.getName() != null)
                    {
                        msoObj.setMsoName(mso.getName());
                    }
                    // The loaded entity is changed in place and then saved; the response below is
                    // built from that same instance.
                    this.msoManager.saveMSO(msoObj);
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            // msoObj is non-null here, because no message was recorded only when the lookup
            // succeeded and the save returned normally.
            builder = Response.ok(convertMsoSlashEnd(msoObj, uriInfo)).type(returnType);

        }
        return builder.build();
    }

    @Override
    @Transactional
    public Response updateMSO(final HttpServletRequest servletRequest, String authorizationHeader, String accept, Date lastModified,
            String msoId, Request request, UriInfo uriInfo, SecurityContext sec, String jsonString)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO msoObj = null;
        Mso serviceMso = null;
        ObjectMapper mapper = new ObjectMapper();
        // Starts as an empty string rather than null; on success this JSON text is always the
        // body, whichever type returnType names.
        String jsonResponse = "";
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                msoObj = this.msoManager.getMSOById(new Integer(msoId));
                if (msoObj == null)
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND);
                }
                else
                {
                    // The JSON text is not bound by Jackson; it is turned into a StAX stream with
                    // Jettison and unmarshalled by JAXB, so field names follow the Mso class's XML
                    // binding.
                    JAXBContext jc = JAXBContext.newInstance(Mso.class);

                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
                    mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
                    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    // A malformed string throws here and is reported as 500 with the parser's
                    // message.
                    JSONObject obj = new JSONObject(jsonString);
                    Map xmlToJsonNamespaces = new HashMap();
                    // Maps that XML namespace to an empty JSON prefix, so keys in the incoming
                    // JSON are read without any namespace prefix.
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                    XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);

                    Unmarshaller unmarshaller = jc.createUnmarshaller();
                    // The reader presents the JSONObject as XML events; unmarshal reads them as
                    // Mso and getValue() unwraps the JAXBElement.
                    serviceMso = unmarshaller.unmarshal(xmlStreamReader, Mso.class).getValue();
                    // Same partial-update rule as the other overload: only non-null fields replace
                    // the stored values.
                    if (serviceMso.getDescription() != null)
                    {
                        msoObj.setMsoDescription(serviceMso.getDescription());
                    }
                    if (serviceMso.getName() != null)
                    {
                        msoObj.setMsoName(serviceMso.getName());
                    }
                    this.msoManager.saveMSO(msoObj);
                    Mso responseMso = convertMsoSlashEnd(msoObj, uriInfo);
                    // The saved entity is rendered with the request path as its href, then
                    // serialized to a JSON string for the body.
                    jsonResponse = ResponseTypeUtilities.toJSON(responseMso);
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                // Unlike most 500 branches, this one also sets the response type from returnType.
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR).type(returnType);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            builder = Response.ok(jsonResponse).type(returnType);
        }

        return builder.build();
    }

    @Override
    @Transactional
    public Response associateSite(HttpServletRequest servletRequest, String authorizationHeader, String accept, String msoId, String siteId,
            Request request, UriInfo uriInfo, SecurityContext sec)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO mso = null;
        MediapathDistributionSite site = null;
        ResourceList resourceList = new ResourceList();
        String jsonResponse = null;
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                mso = this.msoManager.getMSOById(new Integer(msoId));
                if (mso == null)
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND);
                }
                else
                {
                    // siteId is parsed like msoId. The cast assumes the stored site is a
                    // MediapathDistributionSite; any other Site subtype throws ClassCastException,
                    // reported as 500.
                    site = (MediapathDistributionSite) siteManager.getSite(new Integer(siteId));
                    if (site == null)
                    {
                        errors.getErrors().add("Site not found");
                        builder = Response.status(Response.Status.NOT_FOUND);
                    }
                    else
                    {
                        // The link is recorded on the MSO side: the site is added to the MSO's
                        // collection and then the MSO is saved.
                        mso.getMediaPathSiteSet().add(site);
                        this.msoManager.saveMSO(mso);
                        // The success body is a ResourceList holding the single updated MSO, whose
                        // href is the request path with a trailing slash.
                        resourceList.getMsos().add(convertMsoSlashEnd(mso, uriInfo));
                    }
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }

            if (returnType.contains(JSON_MEDIA))
            {
                jsonResponse = ResponseTypeUtilities.toJSON(resourceList);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            if (jsonResponse == null)
            {
                builder = Response.ok(resourceList).type(returnType);
            }
            else
            {
                builder = Response.ok(jsonResponse).type(returnType);
            }
        }

        return builder.build();
    }

    @Override
    @Transactional
    public Response deleteSiteAssociation(HttpServletRequest servletRequest, String authorizationHeader, String accept, String msoId,
            String siteId, Request request, UriInfo uriInfo, SecurityContext sec)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO mso = null;
        MediapathDistributionSite site = null;
        ResourceList resourceList = new ResourceList();
        String jsonResponse = null;
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_UPDATE,
                    PERMISSION_SITES_DELETE);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                mso = this.msoManager.getMSOById(new Integer(msoId));
                if (mso == null)
                {
                    errors.getErrors().add("MSO not found");
                    builder = Response.status(Response.Status.NOT_FOUND);
                }
                else
                {
                    site = (MediapathDistributionSite) siteManager.getSite(new Integer(siteId));
                    if (site == null)
                    {
                        errors.getErrors().add("Site not found");
                        builder = Response.status(Response.Status.NOT_FOUND);
                    }
                    else
                    {
                        // Removing a site that is not in the collection changes nothing, yet the
                        // MSO is still saved and 200 returned.
                        mso.getMediaPathSiteSet().remove(site);
                        this.msoManager.saveMSO(mso);
                        resourceList.getMsos().add(convertMsoSlashEnd(mso, uriInfo));
                    }
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }
            if (returnType.contains(JSON_MEDIA))
            {
                jsonResponse = ResponseTypeUtilities.toJSON(resourceList);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            if (jsonResponse == null)
            {
                builder = Response.ok(resourceList).type(returnType);
            }
            else
            {
                builder = Response.ok(jsonResponse).type(returnType);
            }
        }

        return builder.build();
    }

    @Override
    public Response getList(HttpServletRequest servletRequest, String authorizationHeader, Date expires, String accept, Request request,
            UriInfo uriInfo, SecurityContext sec)
    {
        Response.ResponseBuilder builder = null;
        ResourceList list = new ResourceList();
        Errors errors = new Errors();
        String jsonResponse = null;
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                // Lists every MSO; an empty result gives an empty list with 200. convertMSO
                // appends each id to the collection path, so '/msos' gives base + 'msos/4' for id
                // 4.
                List<MSO> msoList = this.msoManager.getAllMSOs();
                for (MSO mso : msoList)
                {
                    list.getMsos().add(convertMSO(mso, uriInfo));
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }

            if (returnType.contains(JSON_MEDIA))
            {
                jsonResponse = ResponseTypeUtilities.toJSON(list);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            if (jsonResponse == null)
            {
                builder = Response.ok(list).type(returnType);
            }
            else
            {
                builder = Response.ok(jsonResponse).type(returnType);
            }
        }

        return builder.build();
    }

    @Override
    public Response getSite(HttpServletRequest servletRequest, String authorizationHeader, String accept, String siteName,
            Date lastModified, Request request, UriInfo uriInfo, SecurityContext sec)
    {
        Site site = null;
        com.sysavio.cms.services.resources.Site resp = null;
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        String jsonResponse = null;
        String returnType = defineMediaType(accept);
        try
        {
            // Verify access is authorized (that caller has authority)
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_VIEW);
            if (builder != null)
            {
                return builder.build();
            }

            try
            {
                // Looked up by name, not id. If the manager returns null, convertSite throws
                // NullPointerException, whose message is recorded here before the null check
                // below.
                site = this.siteManager.getSiteByName(siteName);
                resp = this.convertSite(site, uriInfo);
            }
            catch (Exception e)
            {
                errors.getErrors().add(e.getLocalizedMessage());
                builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            }

            if (returnType.contains(JSON_MEDIA))
            {
                jsonResponse = ResponseTypeUtilities.toJSON(resp);
            }
        }
        catch (Exception e)
        {
            errors.getErrors().add("Caller is unauthorized to execute operation.");
            builder = Response.status(Response.Status.UNAUTHORIZED).type(returnType);
        }

        // Decided after every try block: whenever site is still null, including after a failed
        // permission call, the response becomes 404 and 'Site not found' is appended to any
        // earlier message.
        if (site != null)
        {
            if (jsonResponse == null)
            {
                builder = Response.ok(resp).type(returnType);
            }
            else
            {
                builder = Response.ok(jsonResponse).type(returnType);
            }
        }
        else
        {
            errors.getErrors().add("Site not found");
            builder = Response.status(Response.Status.NOT_FOUND);
        }

        // When the site was found but JSON conversion was not reached, no message exists and the
        // OK builder is used unchanged.
        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }

        return builder.build();

    }

    private com.sysavio.cms.services.resources.Site convertSite(Site site, UriInfo request)
    {
        com.sysavio.cms.services.resources.Site response = new com.sysavio.cms.services.resources.Site();
        response.setName(site.getName());
        String href = request.getBaseUri() + "sites/" + site.getId();
        response.setHref(href);
        return response;
    }

    @Override
    public Response createMSO(final HttpServletRequest servletRequest, String authorizationHeader, String contentType, Request request,
            UriInfo uriInfo, SecurityContext sec, String jsonString)
    {
        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        MSO mso = null;
        Mso serviceMso = null;
        ObjectMapper mapper = new ObjectMapper();
        Mso responseMso = null;
        String jsonResponse = null;

        // Same prefix test as the bound overload, applied to the declared type of the raw string
        // body.
        if (validContentType(contentType))
        {
            try
            {
                // Verify access is authorized (that caller has authority)
                builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_SITES_CREATE,
                        PERMISSION_SITES_UPDATE);
                if (builder != null)
                {
                    return builder.build();
                }

                try
                {
                    JAXBContext jc = JAXBContext.newInstance(Mso.class);

                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
                    mapper.configure(MapperFeature.USE_ANNOTATIONS, false);
                    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
                    // A string that is not a JSON object throws here and is reported as 500 with
                    // the parser's message.
                    JSONObject obj = new JSONObject(jsonString);
                    Map xmlToJsonNamespaces = new HashMap();
                    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
                    Configuration config = new Configuration(xmlToJsonNamespaces);
                    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                    XMLStreamReader xmlStreamReader = new MappedXMLStreamReader(obj, con);

                    Unmarshaller unmarshaller = jc.createUnmarshaller();
                    serviceMso = unmarshaller.unmarshal(xmlStreamReader, Mso.class).getValue();
                    // From here the flow matches the other create overload: copy the non-null
                    // fields, save, then link the saved entity with its id appended to the request
                    // path.
                    mso = convertMso(serviceMso);
                    this.msoManager.saveMSO(mso);
                    responseMso = convertMSO(mso, uriInfo);
                    jsonResponse = ResponseTypeUtilities.toJSON(responseMso);
                }
                catch (Exception e)
                {
                    errors.getErrors().add(e.getLocalizedMessage());
                    builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
                }
            }
            catch (Exception e)
            {
                errors.getErrors().add("Caller is unauthorized to execute operation.");
                builder = Response.status(Response.Status.UNAUTHORIZED).type(contentType);
            }
        }
        else
        {
            errors.getErrors().add("Invalid Content Type.");
            builder = Response.status(Response.Status.BAD_REQUEST);
        }

        if (errors.getErrors().size() > 0)
        {
            builder.entity(errors);
        }
        else
        {
            // The success body is the JSON text of the saved MSO, labeled with the request's
            // Content-Type rather than with an Accept value.
            builder = Response.ok(jsonResponse).type(contentType);
        }

        return builder.build();
    }

    /**
     * Rejects null; otherwise applies a case-insensitive prefix test against the two supported
     * types, so 'Application/JSON;charset=utf-8' is accepted and 'text/plain' is not.
     */
    private boolean validContentType(String contentType)
    {
        if (contentType == null)
        {
            return false;
        }
        String cType = contentType.toLowerCase();
        if (!cType.startsWith(JSON_MEDIA) && !cType.startsWith(DEFAULT_MEDIA))
        {
            return false;
        }
        return true;
    }

    private String defineMediaType(String accept)
    {
        if (accept != null && (accept.toLowerCase().equals(JSON_MEDIA) || accept.toLowerCase().equals(DEFAULT_MEDIA)))
        {
            return accept;
        }
        return DEFAULT_MEDIA;
    }
}
