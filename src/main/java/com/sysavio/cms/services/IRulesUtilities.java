/*
 * Declares the rule set utility endpoints under "rulesutil", all as POST. Most take a username and
 * password as form fields and pick rule sets by query parameters; one variant reads an
 * Authorization header instead.
 */
package com.sysavio.cms.services;

import java.util.List;

import javax.ws.rs.FormParam;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * REST operations for enabling, deleting and sorting rule sets.
 **/
@Path("rulesutil")
public interface IRulesUtilities {

    /**
     * ruleSetIds is a repeated query parameter, so "?ruleSetIds=1&ruleSetIds=5" gives [1, 5]. An
     * absent enabled is null, not false.
     */
    @POST
    @Path("setenable")
    @Produces("application/xml")
    public Response enable(@FormParam("username") String username, @FormParam("password") String password, @QueryParam("enabled") Boolean enabled, @QueryParam("ruleSetIds") List<Integer> ruleSetIds);

    /**
     * Shares the Java name enable with the form-login variant, but uses its own path and
     * authenticates from the header.
     */
    @POST
    @Path("setrulesetenable")
    @Produces("application/xml")
    public Response enable(@HeaderParam("Authorization") String authorizationHeader, @QueryParam("enabled") Boolean enabled, @QueryParam("ruleSetIds") List<Integer> ruleSetIds);

    @POST
    @Path("deleterulesets")
    @Produces("application/xml")
    public Response delete(@FormParam("username") String username, @FormParam("password") String password, @QueryParam("ruleSetIds") List<Integer> ruleSetIds);

    @POST
    @Path("deleterulesetbyuuid")
    @Produces("application/xml")
    public Response deleteByUuid(@FormParam("username") String username, @FormParam("password") String password, @QueryParam("uuid") String uuid);

    /**
     * Shares the Java name delete with deleterulesets; here the rule sets are chosen by the
     * package query parameter rather than by ids.
     */
    @POST
    @Path("deleteallrulesets")
    @Produces("application/xml")
    public Response delete(@FormParam("username") String username, @FormParam("password") String password, @QueryParam("package") String packageType);

    /**
     * No response type is declared here, and the uuids arrive as one form string, not a list.
     */
    @POST
    @Path("sortrulesets")
    public Response sortByUuids(@FormParam("username") String username, @FormParam("password") String password, @FormParam("uuids") String uuids);

}
