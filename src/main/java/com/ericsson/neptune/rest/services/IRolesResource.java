package com.ericsson.neptune.rest.services;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * This is a web service interface. This interface is used for Get/Create/Update/Delete Roles.
 */

@Path("/roles")
public interface IRolesResource {

    public static final String PERMISSION_ROLES_VIEW = "Users_View";
    public static final String PERMISSION_ROLES_MODIFY = "Users_Modify";

    /**
     * Get all roles.
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a response
     */
    @GET
    @Path("/getRoles")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed(PERMISSION_ROLES_VIEW)
    Response getRoles(@Context HttpServletRequest request,
                      @Context UriInfo uriInfo,
                      @Context SecurityContext securityContext);

    /**
     * Get role by name.
     * @param roleName the role name
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @GET
    @Path("/{rolename}")
    @Produces(MediaType.APPLICATION_JSON)
    Response getRoleFromUri(@PathParam("rolename") String roleName,
                             @Context HttpServletRequest request,
                             @Context UriInfo uriInfo,
                             @Context SecurityContext securityContext);

    /**
     * Handle incomplete url.
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    Response handleIncompleteURL(@Context HttpServletRequest request,
                                 @Context UriInfo uriInfo,
                                 @Context SecurityContext securityContext);

    /**
     * Create a new role.
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @POST
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    Response createRole(@Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext securityContext);

    /**
     * Update a role.
     * @param roleName the role name
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @PUT
    @Path("/{rolename}")
    @Produces(MediaType.APPLICATION_JSON)
    Response updateRole(@PathParam("rolename") String roleName,
                        @Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext securityContext);

    /**
     * Delete a role by name.
     * @param roleName the role name
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @DELETE
    @Path("/{rolename}")
    @Produces(MediaType.APPLICATION_JSON)
    Response deleteRole(@PathParam("rolename") String roleName,
                        @Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext securityContext);

    /**
     * Returns a JSON formatted list of all roles and their permissions.
     * 
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @GET
    @Path("/getRolesNdeepPerm")
    @Produces(MediaType.APPLICATION_JSON)
    Response getRolesNdeepPerm(@Context HttpServletRequest request,
                               @Context UriInfo uriInfo,
                               @Context SecurityContext securityContext);

    /**
     * Returns a JSON formatted list of the modules.
     * 
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param securityContext a SecurityContext
     * @return a Web response
     */
    @GET
    @Path("/getModules")
    @Produces(MediaType.APPLICATION_JSON)
    Response getModules(@Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext securityContext);

}
