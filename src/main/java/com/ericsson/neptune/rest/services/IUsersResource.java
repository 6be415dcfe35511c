package com.ericsson.neptune.rest.services;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * This is a web service interface. This interface is used for Get/Create/Update/Delete Users.
 */

@Path("/users")
public interface IUsersResource {

    public static final String PERMISSION_USRS_VIEW = "Users_View";
    public static final String PERMISSION_USRS_MODIFY = "Users_Modify";

    /**
     * Get all users in neptune.
     * 
     * @param userName the userName
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @return a Web response
     */
    @GET
    @Path("/getUsers")
    @Produces(MediaType.APPLICATION_JSON)
    @RolesAllowed(PERMISSION_USRS_VIEW)
    Response getUser(@DefaultValue("") @QueryParam("userName") String userName,
                     @Context HttpServletRequest request,
                     @Context UriInfo uriInfo,
                     @Context SecurityContext sec);

    /**
     * Gets the user given the principal.
     * 
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @return the user given the principal
     */
    @GET
    @Path("/self")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    Response getSelf(@Context HttpServletRequest request,
                     @Context UriInfo uriInfo,
                     @Context SecurityContext sec);

    /**
     * This method handle the incomplete URL of GET request and replace the default value for detail parameter,.
     * 
     * @see #getUserFromUri(String username, HttpServletRequest request,UriInfo uriInfo, SecurityContext sec, String detail)
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @param detail the detail
     * @return a Web response
     */

    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    Response handleIncompleteURL(@Context HttpServletRequest request,
                                 @Context UriInfo uriInfo,
                                 @Context SecurityContext sec,
                                 @DefaultValue("permissions") @QueryParam("detail") String detail);

    /**
     * Get the user by name.
     * 
     * The default values for the request parameters are detail="permissions".
     * 
     * @param username name of user
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @param detail the detail
     * @return a Web response
     */

    @GET
    @Path("/{username}")
    @Produces(MediaType.APPLICATION_JSON)
    Response getUserFromUri(@PathParam("username") String username,
                             @Context HttpServletRequest request,
                             @Context UriInfo uriInfo,
                             @Context SecurityContext sec,
                             @DefaultValue("permissions") @QueryParam("detail") String detail);

    /**
     * Creates a new user.
     * 
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @return a Web response
     */

    @POST
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    Response createUser(@Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext sec);

    /**
     * Modifies an existing user.
     * 
     * @param username name of user
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @return a Web response
     */

    @PUT
    @Path("/{username}")
    @Produces(MediaType.APPLICATION_JSON)
    Response updateUser(@PathParam("username") String username,
                        @Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext sec);

    /**
     * Deletes the user with the specified name.
     * 
     * @param username name of user
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @return a Web response
     */

    @DELETE
    @Path("/{username}")
    @Produces(MediaType.APPLICATION_JSON)
    Response deleteUser(@PathParam("username") String username,
                        @Context HttpServletRequest request,
                        @Context UriInfo uriInfo,
                        @Context SecurityContext sec);

    /**
     * Synchronize a user.
     * 
     * @param username name of user
     * @param password user password
     * @param request HttpServletRequest 
     * @return Web response
     */
    @POST
    @Path("/sync")
    Response syncUser(@QueryParam("username") String username,
                      @QueryParam("password") String password,
                      @Context HttpServletRequest request);
    
    /**
     * Get users together with their role ids.
     * 
     * @param userName the userName
     * @param request HttpServletRequest
     * @param uriInfo UriInfo
     * @param sec a SecurityContext
     * @return a Web response
     */
    @GET
    @Path("/getUsersAndRoleIds")
    @Produces(MediaType.APPLICATION_JSON)
    Response getUsersAndRoleIds(@DefaultValue("") @QueryParam("userName") String userName,
                     @Context HttpServletRequest request,
                     @Context UriInfo uriInfo,
                     @Context SecurityContext sec);

}
