/*
 * Turns two versions of a role into the JSON change text that AbstractAuditor.audit puts in an
 * audit record. Each field is compared on its own; names and descriptions treat null and empty as
 * equal, permissions are compared as sets of ids, and only differing fields are written.
 */
package com.ericsson.neptune.usermgmt.audit;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;

import java.util.HashSet;
import java.util.Set;

/**
 * Audits the differences between a new role and a saved role.
 */
public class RoleAuditor extends AbstractAuditor<Role> {

    /**
     * One shared instance; the class keeps no fields of its own state, so concurrent calls share
     * nothing.
     */
    private static final RoleAuditor instance = new RoleAuditor();

    protected RoleAuditor() {
    }

    public static RoleAuditor getInstance() {
        return instance;
    }

    /**
     * A null oldEntity means creation, and every field is then recorded. Returns null when
     * nothing differs; otherwise for example {"Role":{"description":"x"}}.
     */
    @Override
    protected String auditEntity(Role oldEntity, Role newEntity) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode jsonNode = mapper.createObjectNode();
        ObjectNode changeNode = mapper.createObjectNode();
        // On a creation every field is written, even null ones, since there is nothing to compare
        // against.
        boolean isCreated = (oldEntity == null);

        if (isCreated || hasStringValueChanged(oldEntity.getName(), newEntity.getName())) {
            changeNode.put("name", newEntity.getName());
        }
        if (isCreated || hasStringValueChanged(oldEntity.getDescription(), newEntity.getDescription())) {
            changeNode.put("description", newEntity.getDescription());
        }
        // XOR is true only when the two flags differ; the value is written as the text true or
        // false.
        if (isCreated || newEntity.isHidden() ^ oldEntity.isHidden()) {
            changeNode.put("hidden", String.valueOf(newEntity.isHidden()));
        }
        Set<Long> newIds = permissionIds(newEntity);
        // Comparing id sets ignores order and duplicates, so reordering the same permissions
        // records nothing.
        if (isCreated || !newIds.equals(permissionIds(oldEntity))) {
            ArrayNode permissionNode = mapper.createArrayNode();
            if (newEntity.getPermissions() != null) {
                for (Permission permission : newEntity.getPermissions()) {
                    // Lists names, falling back to the id when a permission has no name; a
                    // permission with neither is written as the text null.
                    permissionNode.add(permission.getName() != null ? permission.getName()
                            : String.valueOf(permission.getId()));
                }
            }
            changeNode.set("permissions", permissionNode);
        }
        if (changeNode.elements().hasNext()) {
            jsonNode.set(getEntityType(), changeNode);
            return jsonNode.toString();
        }
        return null;
    }

    private static Set<Long> permissionIds(Role role) {
        Set<Long> ids = new HashSet<Long>();
        if (role.getPermissions() != null) {
            for (Permission permission : role.getPermissions()) {
                ids.add(permission.getId());
            }
        }
        return ids;
    }

    @Override
    protected String getEntityType() {
        return "Role";
    }

    @Override
    protected String getEntityName(Role entity) {
        // A role without an id gets -1, so a new role named Admin is named Admin:-1.
        long id = (entity.getId() == null) ? -1 : entity.getId();
        return entity.getName() + ":" + id;
    }
}
