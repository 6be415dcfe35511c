/*
 * Serves REST calls that read, create, update, delete and synchronize users, turning each outcome
 * into a JAX-RS Response instead of letting exceptions escape. Read calls first validate query
 * parameters and the caller's permission, then fetch users through AuthorizationModule or the user
 * manager and serialize them with Jackson into a JSON object keyed "usersAndRoles" or "users".
 * Write calls check a permission held by the request's principal, parse the body into the JSON
 * user type, resolve role names to ids, pass the persisted User to the user manager and then log
 * an audit record. Managers, auditor and synchronizer are looked up lazily and cached in fields.
 * Several operations run inside a JTA transaction that the finally block rolls back unless it was
 * already committed.
 */
package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.rest.authorization.AuthorizationModule;
import com.ericsson.neptune.rest.exceptions.NeptuneRESTException;
import com.ericsson.neptune.rest.util.ApplicationContextUtil;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.usermgmt.sync.IUserSynchronizer;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.Resource;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.ws.WebServiceContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Rest API resource for users
 */
public class UsersResource implements IUsersResource {
	@Resource
	private WebServiceContext context;
	/**
	 * Request attribute that is expected to hold the authenticated NeptunePrincipal;
	 * checkPermission and getSelf both read it and cast it without a type check.
	 */
	private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

	private static final Logger logger = Logger.getLogger(UsersResource.class);

	/**
	 * Permission names are matched literally against the principal's role set in checkPermission:
	 * reads need this one, while create, modify and delete each need their own constant below.
	 */
	private static final String REQUIRED_ACCESS_LEVEL = "UserManagement_View";

	private static final String REQUIRED_CREATE = "UserManagement_Create";
	private static final String REQUIRED_UPDATE = "UserManagement_Modify";
	private static final String REQUIRED_DELETE = "UserManagement_Delete";
	/**
	 * Overwritten on every checkPermission or getSelf call, so it holds the principal of the most
	 * recent request this instance handled.
	 */
	protected NeptunePrincipal nsp;
	protected IUserManager manager;
	protected IRoleManager roleManager;
	private AbstractAuditManager auditManager;
	private UserAuditor auditor;
	private IUserSynchronizer userSynchronizer;
	private ThreadLocalRequestStore requestStore;

	/**
	 * The first call looks the manager up by name and caches it; because the field is protected, a
	 * subclass can assign it beforehand and the lookup is skipped.
	 */
	protected IUserManager getManager() {
		if (manager == null) {
			manager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
		}

		return manager;
	}

	protected IRoleManager getRoleManager() {
		if (roleManager == null) {
			roleManager = InjectionUtil.injectInstance("cms/RoleManager/local", IRoleManager.class);
		}

		return roleManager;
	}

	/**
	 * Fetched once from the audit manager's static accessor and reused on later calls.
	 */
	protected AbstractAuditManager getAuditManager() {
		if (auditManager == null) {
			auditManager = AbstractAuditManager.getInstance();
		}
		return auditManager;
	}

	/**
	 * Same lazy pattern as getAuditManager; the auditor builds the change maps that are passed to
	 * logAudit.
	 */
	protected UserAuditor getAuditor() {
		if (auditor == null) {
			auditor = UserAuditor.getInstance();
		}
		return auditor;
	}

	@Override
	public Response getUser(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		return getUserPrivate(userName, request, uriInfo, sec, true);
	}

	/**
	 * Runs in two phases with separate error mapping: request checks first, where a
	 * NeptuneRESTException becomes 403, then the lookup, where a NeptuneRESTException becomes 404.
	 * Passing false for enforceAuthorization skips only the permission check, never the
	 * query-parameter check.
	 */
	protected Response getUserPrivate(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec,
			boolean enforceAuthorization) {
		ResponseBuilder builder = null;
		try {
			// Only the "userName" and "detail" keys are accepted; for example "?userName=a&sort=x"
			// fails on "sort" and the caller gets 403 before any permission is checked.
			MultivaluedMap<String, String> map = uriInfo.getQueryParameters();
			for (Entry<String, List<String>> entry : map.entrySet()) {
				if (!"userName".equals(entry.getKey()) && !"detail".equals(entry.getKey())) {
					throw new NeptuneRESTException("Invalid URL, access denied");
				}
			}
			if (enforceAuthorization) {
				checkPermission(request, REQUIRED_ACCESS_LEVEL);
			}
		} catch (NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		} catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}

		try {

			Map<User, Set<String>> usersNRoles = AuthorizationModule.getUsersAndRoleSets(userName);

			// If no users were found throw an NeptuneRESTException
			if (usersNRoles.size() <= 0) {
				throw new NeptuneRESTException("User not found.");
			}

			String jsonRoleSets = convertToJSON(usersNRoles);

			// If jsonRoleSets is null or empty answer with NOT_FOUND
			if (jsonRoleSets == null || jsonRoleSets.length() == 0) {
				logger.error("Error loading user(s) " + userName);
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
				return builder.build();
			} else {
				builder = Response.ok(jsonRoleSets);
				return builder.build();
			}
		} catch (NeptuneRESTException nre) {
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(nre.getErrorAsJSON());
			return builder.build();
		} catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		}
	}

	/**
	 * Builds the "usersAndRoles" wrapper from the AuthorizationModule map, with each user's
	 * role-set names taken from the map value; serialization errors are printed and yield null
	 * instead of being thrown.
	 */
	private String convertToJSON(Map<User, Set<String>> usersNRoles) {
		String jsonRoleSets = null;
		Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
		Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();

		Iterator<User> userItr = usersNRoles.keySet().iterator();

		while (userItr.hasNext()) {
			User user = userItr.next();
			com.ericsson.neptune.rest.json.User jsonUser = new com.ericsson.neptune.rest.json.User();

			jsonUser.setActive(user.isActive());
			jsonUser.setDepartment(user.getDepartment());
			jsonUser.setEmail(user.getEmail());
			jsonUser.setEmployeeId(user.getEmployeeId());
			jsonUser.setExtension(user.getExtension());
			jsonUser.setFirstName(user.getFirstName());
			jsonUser.setHidden(user.isHidden());
			jsonUser.setId(user.getId());
			jsonUser.setLastName(user.getLastName());
			jsonUser.setLocation(user.getLocation());
			jsonUser.setPhone(user.getPhone());
			// Role names come straight from the map entry for this user, not from the User
			// entity's own roles.
			jsonUser.setRoleSets(usersNRoles.get(user));
			jsonUser.setUserName(user.getUserName());
			jsonUsers.add(jsonUser);
		}

		jsonUsersNRoles.put("usersAndRoles", jsonUsers);
		ObjectMapper mapper = new ObjectMapper();
		try {
			// NON_NULL leaves out every field whose value is null, so users lacking, say, a phone
			// simply have no "phone" key.
			mapper.setSerializationInclusion(Include.NON_NULL);

			jsonRoleSets = mapper.writeValueAsString(jsonUsersNRoles);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonRoleSets;

	}

	@Override
	public Response getSelf(HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		ResponseBuilder builder = null;
		// A missing attribute leaves nsp null, and the next line's getUserName throws the
		// NullPointerException handled below as 403.
		nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

		try {
			// Authorization is not enforced here, so a caller can read their own record without
			// the view permission; query parameters are still validated.
			return getUserPrivate(nsp.getUserName(), request, uriInfo, sec, false);
		} catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}
	}

	@Override
	public Response handleIncompleteURL(HttpServletRequest request, UriInfo uriInfo, SecurityContext sec, String detail) {
		// detail must be non-null because equalsIgnoreCase is called on it; "ROLES" and "roles"
		// both pick the role-listing branch.
		if (detail.equalsIgnoreCase("roles")) {
			// If anyone enters the users/roles then return all users with
			// their roles
			return getUserWithRoles("", request, uriInfo, sec);
		} else {
			return getUserPrivate("", request, uriInfo, sec, true);
		}
	}

	@Override
	public Response getUserFromUri(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec,
			String detail) {
		if (detail.equalsIgnoreCase("roles")) {
			return getUserWithRoles(userName, request, uriInfo, sec);
		} else {
			return getUserPrivate(userName, request, uriInfo, sec, true);
		}
	}

	/**
	 * Reads users straight from the user manager inside a transaction and lists role names from
	 * each entity's roles; failures answer 400 here, unlike the 404 that getUserPrivate gives.
	 */
	protected Response getUserWithRoles(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		ResponseBuilder builder = null;

		Set<User> users = new HashSet<User>();
		TransactionManager transactionManager = null;

		try {
			// Generate Transaction
			transactionManager = getTransactionManager();
			// The transaction begins before the permission check, so a rejected caller still
			// leaves a begun transaction that the finally block rolls back.
			transactionManager.begin();

			checkPermission(request, REQUIRED_ACCESS_LEVEL);

			// A null or blank name lists every user. If getUser returns null, that null goes into
			// the set and the conversion then throws, which ends in the generic 400 branch.
			if (userName != null && !userName.trim().isEmpty()) {
				users.add(getManager().getUser(userName));
			} else {
				users.addAll(getManager().getUsers());
			}

			String jsonUsersWithRoleSets = convertUsersToJSON(users);

			if (jsonUsersWithRoleSets == null || jsonUsersWithRoleSets.trim().isEmpty()) {
				logger.error("Error loading user(s) " + userName);
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			} else {
				builder = Response.ok(jsonUsersWithRoleSets);
			}

			// Committed even when the response is NOT_FOUND, since that branch only concerns an
			// empty serialization and not a failure.
			transactionManager.commit();
			return builder.build();
		} catch (NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		} catch (IOException e) {
			logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(e.getMessage());
			return builder.build();
		} catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		} finally {
			// Runs after commit as well; rollbackIfActive only rolls back when the thread still
			// has a transaction.
			rollbackIfActive(transactionManager);
		}
	}

	/**
	 * Every NeptuneRESTException passed here becomes 403 with the exception's JSON error body.
	 */
	protected Response setNeptuneRestException(NeptuneRESTException nre) {
		ResponseBuilder builder = Response.status(Response.Status.FORBIDDEN);
		builder.entity(nre.getErrorAsJSON());
		return builder.build();
	}

	/**
	 * Unlike convertToJSON, this wraps users under the "users" key, derives role names from each
	 * entity's Role objects and lets Jackson's IOException reach the caller.
	 */
	protected String convertUsersToJSON(Set<User> users) throws IOException {

		Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
		Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();

		for (User user : users) {
			com.ericsson.neptune.rest.json.User jsonUser = new com.ericsson.neptune.rest.json.User();

			jsonUser.setActive(user.isActive());
			jsonUser.setDepartment(user.getDepartment());
			jsonUser.setEmail(user.getEmail());
			jsonUser.setEmployeeId(user.getEmployeeId());
			jsonUser.setExtension(user.getExtension());
			jsonUser.setFirstName(user.getFirstName());
			jsonUser.setHidden(user.isHidden());
			jsonUser.setId(user.getId());
			jsonUser.setLastName(user.getLastName());
			jsonUser.setLocation(user.getLocation());
			jsonUser.setPhone(user.getPhone());
			// A fresh set is attached before filling, because getRoleSets is then read back and
			// added to.
			jsonUser.setRoleSets(new HashSet<String>());

			for (Role role : user.getRoles()) {
				jsonUser.getRoleSets().add(role.getName());
			}
			jsonUser.setUserName(user.getUserName());
			jsonUsers.add(jsonUser);
		}

		jsonUsersNRoles.put("users", jsonUsers);
		ObjectMapper mapper = new ObjectMapper();
		String jsonRoleSets = "";

		mapper.setSerializationInclusion(Include.NON_NULL);
		jsonRoleSets = mapper.writeValueAsString(jsonUsersNRoles);

		return jsonRoleSets;
	}

	@Override
	public Response createUser(@Context HttpServletRequest request, @Context UriInfo uriInfo, @Context SecurityContext sec) {
		ResponseBuilder builder = null;
		ObjectMapper mapper = new ObjectMapper();
		try {
			checkPermission(request, REQUIRED_CREATE);

			String body = readBody(request);
			// Malformed JSON raises a JsonProcessingException, which the first catch maps to 400
			// with the parser's message.
			com.ericsson.neptune.rest.json.User jsonUser = mapper.readValue(body, com.ericsson.neptune.rest.json.User.class);

			// An empty or missing roleset throws a JsonParseException, which is also a
			// JsonProcessingException and therefore answers 400; unknown role names throw
			// ValidationException, which goes through setException as 500.
			Set<Role> rolesObjects = getRoles(jsonUser);
			User user = convertJsonToUser(jsonUser);
			user.setRoles(rolesObjects);

			// Clear any supplied id so that a new user is created.
			user.setId(null);
			getManager().createUser(user);
			builder = Response.status(Status.OK).type("application/json");
			// The id reported is whatever the user holds after createUser returns.
			builder.entity("{ \"response\": \"User created with id - " + user.getId() + "\"}");

			// The audit receives null as the previous state and the new user as the current state.
			getAuditManager().logAudit(getAuditor().audit(null, user), request);
			return builder.build();
		} catch (JsonProcessingException e) {
			logger.error("ERROR ON REST SERVICES: JSON ==> " + e.getMessage());
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(e.getMessage());
			return builder.build();
		} catch (NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		} catch (IOException e1) {
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity("Could not parse the input.");
			return builder.build();
		} catch (Exception e) {
			return setException(e, "Could not create the User.");
		}
	}

	/**
	 * Resolves the submitted role names to ids through the role manager. A missing or empty set
	 * throws JsonParseException, and any name without a match makes the call fail with every
	 * unmatched name listed.
	 */
	protected Set<Role> getRoles(com.ericsson.neptune.rest.json.User jsonUser) throws ValidationException, JsonParseException {
		if (jsonUser.getRoleSets() == null || jsonUser.getRoleSets().isEmpty()) {
			throw new JsonParseException(null, "The roleset cannot be empty");
		}

		Map<String, Long> roleIds = getRoleManager().getRoleNameIdMap(jsonUser.getRoleSets());
		List<String> errorRoles = new ArrayList<String>();
		// Example: names {"Admin","Ghost"} with the map {"Admin"=5} give sizes 2 and 1; removing
		// the known key leaves {"Ghost"}, and the message ends with "invalid: Ghost".
		if (roleIds.size() != jsonUser.getRoleSets().size()) {
			// This removes entries from the role set held by jsonUser itself, so after a failure
			// that object keeps only the invalid names.
			jsonUser.getRoleSets().removeAll(roleIds.keySet());
			errorRoles.addAll(jsonUser.getRoleSets());
			List<String> errorMessages = new ArrayList<String>();
			errorMessages.add("The following roleSets provided are invalid: " + StringUtils.join(errorRoles, ","));
			throw new ValidationException(errorMessages);
		}

		Set<Role> roles = new HashSet<Role>();
		// Each Role carries only its id; names and other fields stay unset, and the user manager
		// receives roles identified by id alone.
		for (Entry<String, Long> entry : roleIds.entrySet()) {
			Role role = new Role();
			role.setId(entry.getValue());
			roles.add(role);
		}
		return roles;
	}

	/**
	 * Unlike the read-side converters, this one copies password, external key and id; callers
	 * decide afterwards whether the supplied id is kept.
	 */
	private User convertJsonToUser(com.ericsson.neptune.rest.json.User jsonUser) {
		User u = new User();

		u.setActive(jsonUser.isActive());
		u.setDepartment(jsonUser.getDepartment());
		u.setEmail(jsonUser.getEmail());
		u.setEmployeeId(jsonUser.getEmployeeId());
		u.setExtension(jsonUser.getExtension());
		u.setFirstName(jsonUser.getFirstName());
		u.setHidden(jsonUser.isHidden());
		u.setLastName(jsonUser.getLastName());
		u.setLocation(jsonUser.getLocation());
		u.setPhone(jsonUser.getPhone());
		u.setUserName(jsonUser.getUserName());
		u.setExternalKey(jsonUser.getExternalKey());
		u.setPassword(jsonUser.getPassword());
		u.setId(jsonUser.getId());

		return u;
	}

	/**
	 * Lines are concatenated without their separators. Reading drains the request's reader, so the
	 * body can be read only once per request.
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
	 * The principal is read from the request attribute and the permission must appear exactly,
	 * case included, in its role set; a missing principal surfaces as a NullPointerException, not
	 * as a NeptuneRESTException.
	 */
	protected void checkPermission(HttpServletRequest request, String permission) throws NeptuneRESTException {
		nsp = (NeptunePrincipal) request.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);

		// Check if the user holds the required permission
		Set<String> roles = nsp.getRoles();

		if (roles.contains(permission)) {
			// continue with the flow. Nothing to do.
		} else {
			// throw NeptuneRESTException
			throw new NeptuneRESTException("User is not authorized, access denied");
		}
	}

	/**
	 * Loads the stored user by path name, merges the body into a new User that keeps the stored
	 * id, resolves roles, audits the difference and updates, all inside one transaction; each
	 * early return leaves that transaction to the rollback in finally.
	 */
	@Override
	public Response updateUser(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		ResponseBuilder builder = null;
		ObjectMapper mapper = new ObjectMapper();
		TransactionManager transactionManager = null;
		try {

			// Generate Transaction
			transactionManager = getTransactionManager();

			transactionManager.begin();

			checkPermission(request, REQUIRED_UPDATE);

			// The path name, not the body, selects which user is updated.
			User paramUser = getManager().getUser(userName);

			if (paramUser == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity("Could not find the user to be updated.");
				return builder.build();
			}

			String body = readBody(request);
			com.ericsson.neptune.rest.json.User jsonUser = mapper.readValue(body, com.ericsson.neptune.rest.json.User.class);

			User user = convertJsonToUser(jsonUser);
			// A body without an id inherits the stored one; a differing id answers 404. Both ids
			// are compared through longValue so that two equal Long objects still match.
			if (user.getId() == null) {
				user.setId(paramUser.getId());
			} else if (user.getId().longValue() != paramUser.getId().longValue()) {
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity("Invalid user id is provided.");
				return builder.build();
			}
			// Here an empty roleset's JsonParseException is caught as IOException, giving 400
			// "Could not parse the input." rather than the parser message that createUser returns.
			Set<Role> rolesObjects = getRoles(jsonUser);
			user.setRoles(rolesObjects);

			// The comparison is taken before updateUser runs, so it reflects the stored state
			// against the incoming one.
			Map<String, String> comparison = getAuditor().audit(paramUser, user);
			getManager().updateUser(user);

			builder = Response.status(Status.OK).type("application/json");
			builder.entity("{ \"response\": \"User updated with id - " + user.getId() + "\"}");

			getAuditManager().logAudit(comparison, request);

			transactionManager.commit();
			return builder.build();
		} catch (NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		} catch (IOException e1) {
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity("Could not parse the input.");
			return builder.build();
		} catch (Exception e) {
			// Covers ValidationException from getRoles and persistence errors, answering 500 via
			// setException.
			return setException(e, "Could not update the User.");
		} finally {
			rollbackIfActive(transactionManager);
		}
	}

	/**
	 * Rollback errors are logged and swallowed so that the finally block never replaces the
	 * response already chosen.
	 */
	private void rollbackIfActive(TransactionManager transactionManager) {
		try {
			// After a commit the thread normally has no transaction and getTransaction returns
			// null, so only uncommitted work is rolled back.
			if (transactionManager != null && transactionManager.getTransaction() != null) {
				transactionManager.rollback();
			}
		} catch (Exception e) {
			logger.error("Could not roll back the transaction", e);
		}
	}

	/**
	 * Each call creates a new InitialContext and looks the manager up under the JBoss JNDI name.
	 */
	protected TransactionManager getTransactionManager() throws NamingException {
		return (TransactionManager) new InitialContext().lookup("java:jboss/TransactionManager");
	}

	/**
	 * Runs without a transaction; the user is fetched by name, then removed by its user key, then
	 * audited with null as the new state.
	 */
	@Override
	public Response deleteUser(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {

		ResponseBuilder builder = null;

		try {
			checkPermission(request, REQUIRED_DELETE);

			User userObj = getManager().getUser(userName);

			if (userObj == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
				builder.entity("Could not find the user to be deleted.");
				return builder.build();
			}

			getManager().deleteUser(userObj.getUserKey());
			builder = Response.status(Status.OK).type("application/json");
			builder.entity("{ \"response\": \"User was successfully deleted\"}");

			getAuditManager().logAudit(getAuditor().audit(userObj, null), request);

			return builder.build();
		} catch (NeptuneRESTException e) {
			return setNeptuneRestException(e);
		} catch (Exception e) {
			return setException(e, "Could not delete the User.");
		}
	}

	/**
	 * Always 500; the exception's own message is preferred and the given text is used only when
	 * that message is null.
	 */
	protected Response setException(Exception e, String message) {
		ResponseBuilder builder;
		builder = Response.status(Status.INTERNAL_SERVER_ERROR);
		if (e.getMessage() != null) {
			builder.entity(e.getMessage());
		} else {
			builder.entity(message);
		}

		return builder.build();
	}

	/**
	 * Synchronizes a user by name and password inside a transaction. Any failure is logged and
	 * answered with an empty 500 body.
	 */
	@Override
	public Response syncUser(String username, String password, HttpServletRequest request) {
		// The request is placed in a thread-local store so code reached through the synchronizer
		// can get at it; the finally block removes it so a pooled thread does not carry it into a
		// later request.
		getRequestStore().getStore().set(request);
		TransactionManager transactionManager = null;
		try {
			// Generate Transaction
			transactionManager = getTransactionManager();
			transactionManager.begin();
			getUserSynchronizer().syncUser(username, password);
			transactionManager.commit();
			return Response.ok().build();
		} catch (Exception e) {
			logger.error("cannot sync user[" + username + "]", e);
			return Response.serverError().build();
		} finally {
			rollbackIfActive(transactionManager);
			getRequestStore().getStore().remove();
		}
	}

	/**
	 * Fetched by bean name from the application context on first use unless setUserSynchronizer
	 * has already supplied one.
	 */
	private IUserSynchronizer getUserSynchronizer() {
		if (userSynchronizer == null) {
			userSynchronizer = ApplicationContextUtil.getBean("userSynchronizer", IUserSynchronizer.class);
		}

		return userSynchronizer;
	}

	/**
	 * An injected synchronizer makes getUserSynchronizer skip its bean lookup.
	 */
	public void setUserSynchronizer(IUserSynchronizer userSynchronizer) {
		this.userSynchronizer = userSynchronizer;
	}

	private ThreadLocalRequestStore getRequestStore() {
		if (requestStore == null) {
			requestStore = ThreadLocalRequestStore.getInstance();
		}
		return requestStore;
	}

	/**
	 * An injected store makes getRequestStore skip its singleton lookup.
	 */
	public void setRequestStore(ThreadLocalRequestStore requestStore) {
		this.requestStore = requestStore;
	}

	/**
	 * Same checks as getUser, but the users are paired with numeric role ids rather than role-set
	 * names.
	 */
	@Override
	public Response getUsersAndRoleIds(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec) {
		return getUserAndRoleIdsPrivate(userName, request, uriInfo, sec, true);
	}
	
	/**
	 * Mirrors getUserPrivate step by step, including the 403 request checks followed by 404 lookup
	 * errors; it differs only in the map source and the converter.
	 */
	protected Response getUserAndRoleIdsPrivate(String userName, HttpServletRequest request, UriInfo uriInfo, SecurityContext sec,
			boolean enforceAuthorization) {
		ResponseBuilder builder = null;
		try {
			MultivaluedMap<String, String> map = uriInfo.getQueryParameters();
			for (Entry<String, List<String>> entry : map.entrySet()) {
				if (!"userName".equals(entry.getKey()) && !"detail".equals(entry.getKey())) {
					throw new NeptuneRESTException("Invalid URL, access denied");
				}
			}
			if (enforceAuthorization) {
				checkPermission(request, REQUIRED_ACCESS_LEVEL);
			}
		} catch (NeptuneRESTException nre) {
			return setNeptuneRestException(nre);
		} catch (NullPointerException npe) {
			logger.fatal("Principal object is null. Cannot Login.");
			builder = Response.status(Response.Status.FORBIDDEN);
			builder.entity(npe.getMessage());
			return builder.build();
		}

		try {

			// Each user maps to a set of numeric role ids; an empty map is handled below exactly
			// as in getUserPrivate.
			Map<User, Set<Long>> usersNRoles = AuthorizationModule.getUsersAndRoleIds(userName);
			
			
			// If no users were found throw an NeptuneRESTException
						if (usersNRoles.size() <= 0) {
							throw new NeptuneRESTException("User not found.");
						}
			
			String jsonRoleSets = convertUnRToJSON(usersNRoles);

			// If jsonRoleSets is null or empty answer with NOT_FOUND
						
			if (jsonRoleSets == null || jsonRoleSets.length() == 0) {
								logger.error("Error loading user(s) " + userName);
								builder = Response.status(Response.Status.NOT_FOUND);
								builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
								return builder.build();
			} else {
				
				builder = Response.ok(jsonRoleSets);
				return builder.build();
			}
		} catch (NeptuneRESTException nre) {
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(nre.getErrorAsJSON());
			return builder.build();
		} catch (Exception e) {
			logger.error("Error loading user " + userName, e);
			builder = Response.status(Response.Status.NOT_FOUND);
			builder.entity(new NeptuneRESTException("Error loading user(s) : " + userName).getErrorAsJSON());
			return builder.build();
		}
	}


/**
 * Same wrapper key and null-on-failure behaviour as convertToJSON; only the per-user role field
 * differs.
 */
private String convertUnRToJSON(Map<User, Set<Long>> usersNRoles) {
	String jsonRoleSets = null;
	Map<String, Set<com.ericsson.neptune.rest.json.User>> jsonUsersNRoles = new HashMap<String, Set<com.ericsson.neptune.rest.json.User>>();
	Set<com.ericsson.neptune.rest.json.User> jsonUsers = new HashSet<com.ericsson.neptune.rest.json.User>();

	Iterator<User> userItr = usersNRoles.keySet().iterator();

	while (userItr.hasNext()) {
		User user = userItr.next();
		com.ericsson.neptune.rest.json.User jsonUser = new com.ericsson.neptune.rest.json.User();

		jsonUser.setActive(user.isActive());
		jsonUser.setDepartment(user.getDepartment());
		jsonUser.setEmail(user.getEmail());
		jsonUser.setEmployeeId(user.getEmployeeId());
		jsonUser.setExtension(user.getExtension());
		jsonUser.setFirstName(user.getFirstName());
		jsonUser.setHidden(user.isHidden());
		jsonUser.setId(user.getId());
		jsonUser.setLastName(user.getLastName());
		jsonUser.setLocation(user.getLocation());
		jsonUser.setPhone(user.getPhone());
		// Role ids go into roleIds while roleSets stays null, so NON_NULL omits it from the
		// output.
		jsonUser.setRoleIds(usersNRoles.get(user));
		jsonUser.setUserName(user.getUserName());
		jsonUsers.add(jsonUser);
	}

	jsonUsersNRoles.put("usersAndRoles", jsonUsers);
	ObjectMapper mapper = new ObjectMapper();
	try {
		mapper.setSerializationInclusion(Include.NON_NULL);

		jsonRoleSets = mapper.writeValueAsString(jsonUsersNRoles);
	} catch (JsonGenerationException e) {
		e.printStackTrace();
	} catch (JsonMappingException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}

	return jsonRoleSets;

}

}
