/*
 * Asynchronous counterpart of IRealmService for GWT: each method has the same name and arguments
 * plus a callback that receives the server's result, or Void where the server returns nothing, and
 * failures reach the callback instead of being thrown.
 */
package com.sysavio.neptune.ui.realm.client.rpc;

import java.util.List;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IRealmServiceAsync {

    void getUsers(AsyncCallback<List<UiUser>> callback);

    void getUser(String userName, AsyncCallback<UiUser> callback);

    void createUser(UiUser user, AsyncCallback<UiUser> callback);

    void updateUser(UiUser user, AsyncCallback<UiUser> callback);

    void deleteUser(String userName, AsyncCallback<Void> callback);

    void getRoles(AsyncCallback<List<UiRole>> callback);

    void getRole(String roleName, AsyncCallback<UiRole> callback);

    void createRole(UiRole role, AsyncCallback<UiRole> callback);

    void updateRole(UiRole role, AsyncCallback<UiRole> callback);

    void deleteRole(String roleName, AsyncCallback<Void> callback);

    void getPermissions(AsyncCallback<List<String>> callback);
}
