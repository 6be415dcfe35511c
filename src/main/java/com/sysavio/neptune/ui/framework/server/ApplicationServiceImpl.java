/*
 * Server side of the console's start call. It resolves the signed-in user name, loads that user
 * through the user manager found under USER_MANAGER, and turns each permission of each of the
 * user's roles into a role string: module name, an underscore, then permission name. These
 * strings, together with the merged maps of all loaded server information providers, go back in an
 * ApplicationInfo. getRelativePath returns the same path the client interface is annotated with.
 */
package com.sysavio.neptune.ui.framework.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.ui.framework.client.rpc.ApplicationInfo;
import com.sysavio.neptune.ui.framework.client.rpc.IApplicationService;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.ServiceProviders;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/**
 * Tells the console who is signed in, with the roles (MODULE_PERMISSION) that the user's roles
 * grant, and gives it the entries of every server information provider.
 */
public class ApplicationServiceImpl implements IApplicationService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(ApplicationServiceImpl.class);

    /**
     * Lookup name passed to InjectionUtil to obtain the user manager.
     */
    private static final String USER_MANAGER = "cms/UserManager/local";

    public String getRelativePath() {
        return "service/neptune/application";
    }

    public Class<?> getServiceImplementation() {
        return IApplicationService.class;
    }

    public ApplicationInfo getApplicationInfo() throws NeptuneException {
        IAuthorizationService authorizationService = NeptuneAuthorizationManager.getAuthorizationService();
        String userName = authorizationService.getUserName();
        // Without a name there is no session user, so the client receives a NeptuneException
        // instead of an ApplicationInfo.
        if (userName == null) {
            throw new NeptuneException("Nobody is signed in.");
        }
        User user = InjectionUtil.injectInstance(USER_MANAGER, IUserManager.class).getUser(userName);
        // Unknown and inactive users are refused in the same way.
        if (user == null || !user.isActive()) {
            throw new NeptuneException("The user " + userName + " is not an active user of the application.");
        }
        // A set, so a permission granted by two roles appears once.
        Set<String> roles = new HashSet<String>();
        if (user.getRoles() != null) {
            for (Role role : user.getRoles()) {
                if (role.getPermissions() == null) {
                    continue;
                }
                for (Permission permission : role.getPermissions()) {
                    // Permissions without a module are skipped. Module "RoleManagement" with
                    // permission "View" gives "RoleManagement_View", the string RolePanel.VIEW
                    // checks for.
                    if (permission.getModule() != null) {
                        roles.add(permission.getModule().getName() + "_" + permission.getName());
                    }
                }
            }
        }
        return new ApplicationInfo(new NeptuneSecurity(userName, roles), collectInfo());
    }

    /**
     * Merges the entries of every loaded IServerInfoProvider into one map.
     */
    private Map<String, String> collectInfo() {
        Map<String, String> info = new HashMap<String, String>();
        for (IServerInfoProvider provider : ServiceProviders.load(IServerInfoProvider.class)) {
            try {
                Map<String, String> entries = provider.getInfo();
                if (entries != null) {
                    // A key that a later provider also returns takes that provider's value,
                    // following the load order.
                    info.putAll(entries);
                }
            } catch (RuntimeException e) {
                logger.error("The server information provider " + provider.getClass().getName() + " failed", e);
            }
        }
        return info;
    }
}
