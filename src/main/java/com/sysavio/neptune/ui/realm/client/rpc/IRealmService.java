package com.sysavio.neptune.ui.realm.client.rpc;

import java.util.List;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The users and roles of the console, for the Admin screens. Each call needs the matching
 * permission (UserManagement_View/Create/Modify/Delete, RoleManagement_View/Create/Modify/Delete).
 */
@RemoteServiceRelativePath("service/neptune/realm")
public interface IRealmService extends RemoteService {

    List<UiUser> getUsers() throws NeptuneException;

    UiUser getUser(String userName) throws NeptuneException;

    UiUser createUser(UiUser user) throws NeptuneException;

    UiUser updateUser(UiUser user) throws NeptuneException;

    void deleteUser(String userName) throws NeptuneException;

    List<UiRole> getRoles() throws NeptuneException;

    UiRole getRole(String roleName) throws NeptuneException;

    UiRole createRole(UiRole role) throws NeptuneException;

    UiRole updateRole(UiRole role) throws NeptuneException;

    void deleteRole(String roleName) throws NeptuneException;

    /**
     * @return every permission that a role may grant (MODULE_PERMISSION)
     */
    List<String> getPermissions() throws NeptuneException;
}
