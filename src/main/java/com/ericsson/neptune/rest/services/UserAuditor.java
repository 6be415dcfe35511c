/*
 * Builds the audit text for a user change as a JSON object keyed by "User", listing only the
 * fields that differ between the saved and the new user, or every field when there is no saved
 * user. A single instance is created during class initialization and returned by getInstance.
 * getEntityName labels a user by user name and id.
 */
package com.ericsson.neptune.rest.services;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;

/**
 * Audits the differences between a new User and a saved user.
 */
public class UserAuditor extends AbstractAuditor<User> {

	/**
	 * Filled by calling getInstance while the class initializes, so the instance already exists
	 * when getInstance is first called from outside.
	 */
	private static UserAuditor instance = getInstance();
	
	/**
	 * Creates a new UserAuditor.
	 */
	protected UserAuditor()
	{
	}
	
	public static UserAuditor getInstance()
	{
		if (instance == null)
		{
			instance = new UserAuditor();
		}
		return instance;
	}
	
	@Override
	protected String auditEntity(User oldEntity, User newEntity) 
	{
        ObjectMapper mapper = new ObjectMapper();
        
        ObjectNode jsonNode = mapper.createObjectNode();
        ObjectNode changeNode = mapper.createObjectNode();

        // A null old user means creation: every field below is recorded and the old user is never
        // dereferenced.
        boolean isCreated = (oldEntity == null);        
        
        // Any non-null password on the new user is recorded only as the word "changed"; the
        // password value is never written.
        if (isCreated || newEntity.getPassword() != null) {
            changeNode.put("password", "changed");
        }
        
		// XOR is true exactly when the two flags differ, so only a change of the active flag is
		// recorded.
		if (isCreated || newEntity.isActive() ^ oldEntity.isActive())
		{
			changeNode.put("active",  String.valueOf(newEntity.isActive()));
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getFirstName(), newEntity.getFirstName()))
		{
			changeNode.put("firstName", newEntity.getFirstName());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getLastName(), newEntity.getLastName()))
		{
			changeNode.put("lastName", newEntity.getLastName());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getEmail(), newEntity.getEmail()))
		{
			changeNode.put("email", newEntity.getEmail());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getPhone(), newEntity.getPhone()))
		{
			changeNode.put("phone", newEntity.getPhone());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getExtension(), newEntity.getExtension()))
		{
			changeNode.put("extension", newEntity.getExtension());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getEmployeeId(), newEntity.getEmployeeId()))
		{
			changeNode.put("employeeId", newEntity.getEmployeeId());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getDepartment(), newEntity.getDepartment()))
		{
			changeNode.put("department", newEntity.getDepartment());
		}
		
		if (isCreated || hasStringValueChanged(oldEntity.getLocation(), newEntity.getLocation()))
		{
			changeNode.put("location", newEntity.getLocation());
		}
		
		if (isCreated || newEntity.isExternallyAuthenticated() ^ oldEntity.isExternallyAuthenticated())
		{
			changeNode.put("externallyAuthenticated", String.valueOf(newEntity.isExternallyAuthenticated()));
		}
		
		// Roles count as changed when the sizes differ or the new set lacks an old role; e.g. old
		// {admin, ops} and new {admin, dev} have equal size but fail containsAll, so
		// ["admin","dev"] is written, always the full list of new role names.
		if (isCreated || newEntity.getRoles().size() != oldEntity.getRoles().size() || !newEntity.getRoles().containsAll(oldEntity.getRoles()))
		{
			ArrayNode roleNode = mapper.createArrayNode(); 
			for (Role role : newEntity.getRoles())
			{
				roleNode.add(role.getName());
			}
			changeNode.set("roles", roleNode);
		}
		
		// Returns {"User":{...changes}}, or null when no field differed.
		if (changeNode.elements().hasNext())
		{
			jsonNode.set(getEntityType(), changeNode);
			return jsonNode.toString();
		}
		return null;
	}
	
	protected String getEntityType()
	{
		return "User";
	}
	
	@Override
	protected String getEntityName(User entity)
	{
		// A missing id is shown as -1, e.g. "admin:-1" for a user not yet saved.
		long id = (entity.getId() == null) ? -1 : entity.getId();
		return entity.getUserName()+":"+id;
	}
}
