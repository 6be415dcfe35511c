/*
 * Exposes role and module management over REST. Each public handler first checks that the
 * principal stored on the request holds the matching RoleManagement permission, then works through
 * the role or module manager, maps entities to JSON objects and returns a Response. Role reads go
 * through getRolePrivate and convertToJSON; create and update parse the body with Jackson, resolve
 * permission names to id-only Permission objects and hand a persistence Role to the manager.
 * Successful writes pass an old/new pair to RoleAuditor and log the result. Update, the deep role
 * listing and the module listing run inside a JTA transaction looked up by JNDI, committed on
 * success and rolled back in finally otherwise.
 */
package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.rest.exceptions.NeptuneRESTException;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.usermgmt.audit.RoleAuditor;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.authorization.service.IModuleManager;
import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.util.EntityUtil;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

public class RolesResource implements IRolesResource {

    /**
     * Request attribute under which the authenticated principal is expected; checkPermission reads
     * it on every call.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    private static final Logger logger = Logger
            .getLogger(RolesResource.class);

    /**
     * Permission names looked for in the principal's role set; the view permission guards all
     * three read paths (getRolePrivate, getRolesNdeepPerm and getModules).
     */
    private static final String REQUIRED_ACCESS_LEVEL = "RoleManagement_View";
    private static final String REQUIRED_CREATE = "RoleManagement_Create";
    private static final String REQUIRED_UPDATE = "RoleManagement_Modify";
    private static final String REQUIRED_DELETE = "RoleManagement_Delete";
    

    /**
     * Principal of the most recent checkPermission call; it is overwritten per request and shared
     * by every request that uses this instance.
     */
    NeptunePrincipal nsp;

    private IRoleManager manager;
    
    private IModuleManager moduleManager;
    
    private AbstractAuditManager auditManager;
    
    private RoleAuditor auditor;

    /**
     * Obtained from InjectionUtil by name on the first call and cached, so later calls reuse the
     * same manager.
     */
    protected IRoleManager getManager() {
        if (manager == null) {
            manager = InjectionUtil
                    .injectInstance("cms/RoleManager/local",
                            IRoleManager.class);
        }
        return manager;
    }

    /**
     * Cached the same way as the role manager, under its own lookup name.
     */
    protected IModuleManager getModuleManager() {
        if (moduleManager == null)
        {
            moduleManager = InjectionUtil
                    .injectInstance("cms/ModuleManager/local",
                    		IModuleManager.class);
        }
        return moduleManager;
    }
    /**
     * Both audit helpers are process-wide singletons fetched once and kept in fields.
     */
    protected AbstractAuditManager getAuditManager()
    {
        if (auditManager == null)
        {
            auditManager = AbstractAuditManager.getInstance();
        }
        return auditManager;
    }
    
    protected RoleAuditor getAuditor()
    {
        if (auditor == null)
        {
            auditor = RoleAuditor.getInstance();
        }
        return auditor;
    }
    
    @Override
    public Response getRoles(final HttpServletRequest request, final UriInfo uriInfo, final SecurityContext sec) {
        // Passing the empty string selects the list-all branch of getRolePrivate.
        return getRolePrivate("", request);
    }

	/**
	 * Shared read path for the list and single-role endpoints: check view permission, load roles,
	 * serialize, and map failures to 403 or 404.
	 */
	private Response getRolePrivate(String rolename, final HttpServletRequest request) {
		Response.ResponseBuilder builder = null;
		List<Role> roles = new ArrayList<Role>();
        try {
            checkPermission(request, REQUIRED_ACCESS_LEVEL);
            
            // getRoles and handleIncompleteURL pass the literal "", which takes this branch; any
            // other name, as from getRoleFromUri, fetches one role, and a missing role leaves the
            // list empty.
            if(rolename == ""){
                roles = getManager().getRoles();
            } else {
                Role role =  getManager().getRole(rolename);
                if(role != null) roles.add(role);
            }            
            
            // An empty result is turned into an exception so the generic catch answers it; e.g.
            // asking for a name that does not exist gives 404 with the text "Roles not found."
            if(roles == null || roles.size() <= 0)
            {
                throw new Exception("Roles not found.");
            }         

            // Produces the wrapped form {"roles":[...]}, unlike the bare array of
            // getRolesNdeepPerm.
            String jsonRoleSets = convertToJSON(roles);
            if(jsonRoleSets == null || jsonRoleSets.length() == 0) {
                logger
                        .error("Error loading role(s) ");
                builder = Response.status(Response.Status.NOT_FOUND);
                builder.entity(new NeptuneRESTException("Error loading roles(s) : ")
                        .getErrorAsJSON());
                return builder.build();
            }

            builder = Response.ok(jsonRoleSets);

        } catch (NeptuneRESTException e) {
            // Only checkPermission throws NeptuneRESTException here, so this branch means the
            // caller lacks the view permission.
            builder = Response.status(Response.Status.FORBIDDEN);
            builder.entity(e.getErrorAsJSON());
            return builder.build();
        } catch (Exception e) {
            // Every other failure, including lookup and serialization errors, is reported as 404
            // with the exception message when one exists.
            builder = Response.status(Response.Status.NOT_FOUND);
            if (e.getMessage() != null)
            {
                builder.entity(e.getMessage());
            }
            else
            {
                builder.entity("Could not get the Role(s).");
            }
            return builder.build();
        }
        return builder.build();
	}
	
    @Override
    public Response getRoleFromUri(
            final String roleName,
            final HttpServletRequest request, 
            final UriInfo uriInfo,
            final SecurityContext sec) {
        return getRolePrivate(roleName, request);
    }
    
    @Override
    public Response handleIncompleteURL(
    		@Context final HttpServletRequest request, 
    		@Context final UriInfo uriInfo,
    		@Context final SecurityContext sec){
    	// Behaves exactly like getRoles: the full list behind the view permission.
    	return getRolePrivate("", request);
    }
    
    @Override
    public Response createRole(final HttpServletRequest request,
            final UriInfo uriInfo, final SecurityContext sec) {

        Response.ResponseBuilder builder = null;

        ObjectMapper mapper = new ObjectMapper();        
        
        try {
            // The permission check comes before the body is read, so a caller without create
            // permission gets 403 even with malformed input.
            checkPermission(request, REQUIRED_CREATE);

            String body = readBody(request);
            
            // Jackson parse failures are IOExceptions and therefore land in the 400 branch below,
            // as do read errors from readBody.
            com.ericsson.neptune.rest.json.Role roleObject = mapper.readValue(
					body, com.ericsson.neptune.rest.json.Role.class);
            // Permissions are resolved separately because convertJsonToRole copies only scalar
            // fields.
            Set<Permission> permissions = getPermissions(roleObject);
            Role role = convertJsonToRole(roleObject);
            role.setPermissions(permissions);
            // Any id sent in the body is discarded so the manager treats the role as new; the id
            // in the response is whatever createRole leaves on this object.
            role.setId(null);
            getManager().createRole(role);
           
            builder = Response.status(Response.Status.OK);
            builder.entity("{ \"response\": \"Role created with id - " + role.getId() + "\"}");

            // Audited as a creation: the old side is null and the new side is the created role.
            // This runs after the response is prepared, so an exception here still ends in the 500
            // branch.
            getAuditManager().logAudit(getAuditor().audit(null, role), request);
        } catch (NeptuneRESTException nre) {
            builder = Response.status(Response.Status.FORBIDDEN);
            builder.entity(nre.getErrorAsJSON());
            return builder.build();
        } catch (IOException e1) {
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity("Could not parse the input.");
            return builder.build();
        } catch (Exception e) {
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            if (e.getMessage() != null)
            {
                builder.entity(e.getMessage());
            }
            else
            {
                builder.entity("Could not create the Role.");
            }
            return builder.build();
        }

        return builder.build();

    }

	/**
	 * Copies id, name, description and hidden flag only; callers attach permissions afterwards.
	 */
	protected Role convertJsonToRole(com.ericsson.neptune.rest.json.Role roleObject) 
	{
		Role role = new Role();
		role.setId(roleObject.getId());
		role.setName(roleObject.getName());
		role.setDescription(roleObject.getDescription());
		role.setHidden(roleObject.isHidden());
		return role;
	}

	/**
	 * Resolves the requested permission names to ids through the role manager and wraps each id in
	 * an otherwise empty Permission; e.g. names {"A","B"} resolving to [3, 8] yield two objects
	 * carrying only ids 3 and 8. A null id list yields an empty set.
	 */
	protected Set<Permission> getPermissions(com.ericsson.neptune.rest.json.Role role) 
	{
		Set<String> permissions = role.getPermissions();
		Set<Permission> permissionObjects = new HashSet<Permission>();
		List<Long> permissionObjectList = getManager().getPermissionByName(permissions);
		if(permissionObjectList == null) return new HashSet<Permission>();
		for(Long id: permissionObjectList)
		{
			Permission obj = new Permission();
			obj.setId(id);
			permissionObjects.add(obj);
		}
		return permissionObjects;
	}

	@Override
	public Response updateRole(
			final String roleName, 
			final HttpServletRequest request,
			final UriInfo uriInfo, 
			final SecurityContext sec) {

		Response.ResponseBuilder builder = null;

        ObjectMapper mapper = new ObjectMapper();        
        // Set only once begin() has succeeded, so finally never tries to roll back a transaction
        // this call did not start.
        TransactionManager begun = null;
        try {
        	TransactionManager transactionManager = getTransactionManager();
        	transactionManager.begin();
        	begun = transactionManager;
        	
        	// The permission check runs inside the transaction; a 403 exits through finally, which
        	// rolls it back.
        	checkPermission(request, REQUIRED_UPDATE);
        	Role paramRole = getManager().getRole(roleName);
        	// This early return leaves the transaction uncommitted, and finally rolls it back.
        	if(paramRole == null)
        	{
        		builder = Response.status(Response.Status.NOT_FOUND);
                builder.entity("Could not find the role to be updated." );
                return builder.build();
        	}

            String body = readBody(request);
            
            com.ericsson.neptune.rest.json.Role roleObject = mapper.readValue(
					body, com.ericsson.neptune.rest.json.Role.class);
            Set<Permission> permissions = getPermissions(roleObject);
            Role role = convertJsonToRole(roleObject);
            role.setPermissions(permissions);
            // A body without an id takes the stored role's id, while a different id is refused;
            // e.g. for a role found by name with id 7, no body id updates role 7, and body id 9
            // returns 404 "Invalid role id is provided."
            if(role.getId() == null)
            {
            	role.setId(paramRole.getId());
            }

            else if(role.getId().longValue() != paramRole.getId().longValue())
            {
            	builder = Response.status(Response.Status.NOT_FOUND);
                builder.entity("Invalid role id is provided.");
                return builder.build();
            }
            // copyRole is called before updateRole so the auditor's old side reflects the role as
            // loaded and its new side is the role returned by the update.
            Role copy = EntityUtil.copyRole(paramRole, false);
            role = getManager().updateRole(role);
            
            Map<String,String> comparison = getAuditor().audit(copy, role);
            builder = Response.status(Response.Status.OK);
            builder.entity("{ \"response\": \"Role updated with id - " + role.getId() + "\"}");
            
            getAuditManager().logAudit(comparison, request);
            
            // Commit is the last step, after audit logging; any exception before it leaves the
            // transaction for finally to roll back.
            transactionManager.commit();
        } catch (NeptuneRESTException nre) {
            builder = Response.status(Response.Status.FORBIDDEN);
            builder.entity(nre.getErrorAsJSON());
            return builder.build();
        } catch (IOException e1) {
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity("Could not parse the input.");
            return builder.build();
        } catch (Exception e) {
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            if (e.getMessage() != null)
            {
                builder.entity(e.getMessage());
            }
            else
            {
                builder.entity("Could not update the Role.");
            }
            return builder.build();
        } finally {
            // Runs on every exit path; after a successful commit no transaction is bound to the
            // thread, so nothing is rolled back.
            rollbackIfActive(begun);
        }

        return builder.build();
	}

	/**
	 * Looks up the JBoss transaction manager under its JNDI name with a new InitialContext on each
	 * call; a NamingException reaches the caller's generic catch.
	 */
	protected TransactionManager getTransactionManager()
			throws NamingException {
		String jndiName = "java:jboss/TransactionManager";
		InitialContext ctx = new InitialContext();
		return (TransactionManager) ctx.lookup(jndiName);
	}

	/**
	 * Rolls back the transaction still bound to the thread, if any; does nothing after a commit.
	 */
	private void rollbackIfActive(TransactionManager transactionManager) {
		try {
			// getTransaction() returns null when no transaction is associated with the thread,
			// which is the state after commit. Failures are only logged so they cannot replace the
			// response already built.
			if (transactionManager != null && transactionManager.getTransaction() != null) {
				transactionManager.rollback();
			}
		} catch (Exception e) {
			logger.error("Could not roll back the transaction", e);
		}
	}

	@Override
	public Response deleteRole(
			final String roleName,
			final HttpServletRequest request, 
			final UriInfo uriInfo,
            final SecurityContext sec) {

		Response.ResponseBuilder builder = null;

        try {
            // Checked before the lookup, so a caller without delete permission gets 403 whether or
            // not the role exists.
            checkPermission(request, REQUIRED_DELETE);
            Role role = getManager().getRole(roleName);
        	if(role == null)
        	{
        		builder = Response.status(Response.Status.NOT_FOUND);
                builder.entity("Could not find the role to be deleted." );
                return builder.build();
        	}
            // Deletion goes by the role key, not by the name or id used elsewhere.
            getManager().deleteRole(role.getRoleKey());
           
            builder = Response.status(Response.Status.OK);
            builder.entity("{ \"response\": \"Role was successfully deleted\"}");
            
            // Audited as a deletion: the old side is the loaded role and the new side is null.
            getAuditManager().logAudit(getAuditor().audit(role, null), request);
            
        } catch (NeptuneRESTException nre) {
            builder = Response.status(Response.Status.FORBIDDEN);
            builder.entity(nre.getErrorAsJSON());
            return builder.build();
        } catch (Exception e) {
            builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
            if (e.getMessage() != null)
            {
                builder.entity(e.getMessage());
            }
            else
            {
                builder.entity("Could not delete the Role.");
            }
            return builder.build();
        }

        return builder.build();
	}

   
    protected void checkPermission(HttpServletRequest request,
            String permission) throws NeptuneRESTException {

        // The principal is expected to be set by the authentication layer; the required permission
        // name must appear in its role set, otherwise the thrown NeptuneRESTException is mapped to
        // 403 by each caller.
        nsp = (NeptunePrincipal) request
                .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

        Set<String> roles = nsp.getRoles();

        if (!roles.contains(permission)) {
            throw new NeptuneRESTException(
                    "User is not authorized, access denied");
        }
    }

    /**
     * Builds one JSON role per entity, taking permissions from AuthorizationModule by role name
     * rather than from the entity, and wraps the list under the single key "roles".
     */
    protected String convertToJSON(List<Role> roles) throws LoginException, SQLException, JsonGenerationException, IOException {
        
        String jsonRoleSets = null;

        Map<String, List<com.ericsson.neptune.rest.json.Role>> jsonRoles = new HashMap<String, List<com.ericsson.neptune.rest.json.Role>>();
        List<com.ericsson.neptune.rest.json.Role> roleObject = new ArrayList<com.ericsson.neptune.rest.json.Role>();

        Iterator<Role> roleItr = roles.iterator();

        while (roleItr.hasNext()) {

            Role role = roleItr.next();
            com.ericsson.neptune.rest.json.Role jsonRole = new com.ericsson.neptune.rest.json.Role();
            jsonRole.setId(role.getId());
            jsonRole.setName(role.getName());
            jsonRole.setDescription(role.getDescription());
            jsonRole.setHidden(role.isHidden());
            jsonRole.setPermissions(getJsonPermissions(role.getName()));
            jsonRole.setUserCount(role.getUserCount());
            roleObject.add(jsonRole);
        }
        jsonRoles.put("roles", roleObject);

        ObjectMapper mapper = new ObjectMapper();
        jsonRoleSets = mapper.writeValueAsString(jsonRoles);
        return jsonRoleSets;
    }

    /**
     * Single lookup point for a role's permission names, used by both role listings.
     */
    protected Set<String> getJsonPermissions(String roleName) throws LoginException, SQLException {
        return AuthorizationModule.getPermissions(roleName);
    }

    /**
     * Lines are concatenated without separators, so line breaks vanish; e.g. a body of "{",
     * "\"name\":\"ops\"", "}" on three lines becomes {"name":"ops"}.
     */
    protected String readBody(HttpServletRequest request) throws IOException {
        StringBuilder buff = new StringBuilder();
        String line = null;
        BufferedReader reader = request.getReader();
        while ((line = reader.readLine()) != null) {
            buff.append(line);
        }
        return buff.toString();
    }

    
	/**
	 * Same per-role mapping as convertToJSON but returned as a bare JSON array, with the role
	 * load, user counts and permission lookups all done inside one transaction.
	 */
	@Override
	public Response getRolesNdeepPerm(HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		
		Response.ResponseBuilder builder = null;
    	TransactionManager begun = null;
    	try {
	    	// The permission check precedes begin(), so a 403 leaves begun null and finally does
	    	// nothing.
	    	checkPermission(request, REQUIRED_ACCESS_LEVEL);
	    	TransactionManager transactionManager = getTransactionManager();
	    	transactionManager.begin();
	    	begun = transactionManager;
	    	List<Role> roles = getManager().getRoles();
	    	List<com.ericsson.neptune.rest.json.Role> jsonRoles = new ArrayList<com.ericsson.neptune.rest.json.Role>();
	    	for(Role role: roles)
	    	{
	    		com.ericsson.neptune.rest.json.Role jsonRole = new com.ericsson.neptune.rest.json.Role();
	            jsonRole.setId(role.getId());
	            jsonRole.setName(role.getName());
	            jsonRole.setDescription(role.getDescription());
	            jsonRole.setHidden(role.isHidden());
	            jsonRole.setPermissions(getJsonPermissions(role.getName()));
	            jsonRole.setUserCount(role.getUserCount());
	            jsonRoles.add(jsonRole);	    	
	    	}
	    	// Committed once all role data is read and before serialization; a later failure still
	    	// gets 404, and finally finds no transaction left to roll back.
	    	transactionManager.commit();
	    	ObjectMapper mapper = new ObjectMapper();
	        String json = mapper.writeValueAsString(jsonRoles);
	        if(json == null || json.length() == 0)
	        {
	        	logger.error("Error loading role ");
	            builder = Response.status(Response.Status.NOT_FOUND);
	            builder.entity(new NeptuneRESTException("Error loading roles : ").getErrorAsJSON());
	            return builder.build();
	        	
	        }
	        builder = Response.ok(json);
    	} catch (NeptuneRESTException e) {
            builder = Response.status(Response.Status.FORBIDDEN);
            builder.entity(e.getErrorAsJSON());
            return builder.build();
        } catch (Exception e) {
            // Any error here, including JNDI and transaction failures, becomes 404 with the
            // exception message when one exists.
            builder = Response.status(Response.Status.NOT_FOUND);
            if (e.getMessage() != null)
            {
                builder.entity(e.getMessage());
            }
            else
            {
                builder.entity("Could not get the Roles.");
            }
            return builder.build();
        } finally {
            rollbackIfActive(begun);
        }
    	return builder.build();
	}


	/**
	 * Lists every module with its permissions as a JSON array, each module carrying nested
	 * permission objects with display name, id and name; it follows the same permission-check and
	 * transaction sequence as getRolesNdeepPerm.
	 */
	@Override
	public Response getModules(HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		Response.ResponseBuilder builder = null;
    	TransactionManager begun = null;
    	try {
	    	checkPermission(request, REQUIRED_ACCESS_LEVEL);
	    	TransactionManager transactionManager = getTransactionManager();
	    	transactionManager.begin();
	    	begun = transactionManager;
	    	List<Module> modules = getModuleManager().getModules();
	    	List<com.ericsson.neptune.rest.json.Module> jsonModules = new ArrayList<com.ericsson.neptune.rest.json.Module>();
	    	for(Module module: modules)
	    	{
	    		com.ericsson.neptune.rest.json.Module jsonModule = new com.ericsson.neptune.rest.json.Module();
	    		jsonModule.setComponentId(module.getComponentId());
	    		jsonModule.setDisplayKey(module.getDisplayKey());
	    		jsonModule.setDisplayName(module.getDisplayName());
	    		jsonModule.setId(module.getId());
	    		jsonModule.setName(module.getName());
	    		jsonModule.setProviderClassName(module.getProviderClassName());
	    		List<com.ericsson.neptune.rest.json.Permission> jsonPermissions = new ArrayList<>();
	    		// The module's permissions are read while the transaction is still open, before
	    		// the commit below.
	    		for(Permission permission: module.getPermissions())
	    		{
	    			com.ericsson.neptune.rest.json.Permission jsonPermission = new com.ericsson.neptune.rest.json.Permission();
	    			jsonPermission.setDisplayName(permission.getDisplayName());
	    			jsonPermission.setId(permission.getId());
	    			jsonPermission.setName(permission.getName());
	    			jsonPermissions.add(jsonPermission);
	    		}
	    		jsonModule.setPermissions(jsonPermissions);
	    		jsonModules.add(jsonModule);	    	
	    	}
	    	transactionManager.commit();
	    	ObjectMapper mapper = new ObjectMapper();
	        String json = mapper.writeValueAsString(jsonModules);
	        if(json == null || json.length() == 0)
	        {
	        	logger.error("Error loading modules ");
	            builder = Response.status(Response.Status.NOT_FOUND);
	            builder.entity(new NeptuneRESTException("Error loading modules : ").getErrorAsJSON());
	            return builder.build();
	        	
	        }
	        builder = Response.ok(json);
    	} catch (NeptuneRESTException e) {
            builder = Response.status(Response.Status.FORBIDDEN);
            builder.entity(e.getErrorAsJSON());
            return builder.build();
        } catch (Exception e) {
            // Failures map to 404, as in the other read endpoints.
            builder = Response.status(Response.Status.NOT_FOUND);
            if (e.getMessage() != null)
            {
                builder.entity(e.getMessage());
            }
            else
            {
                builder.entity("Could not get the Role.");
            }
            return builder.build();
        } finally {
            rollbackIfActive(begun);
        }
    	return builder.build();
	}
}
