package com.sysavio.neptune.ui.framework.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * The start of the console.
 */
@RemoteServiceRelativePath("service/neptune/application")
public interface IApplicationService extends RemoteService {

    /**
     * @return the signed-in user with the user's roles and the server's information map
     * @throws NeptuneException when nobody is signed in
     */
    ApplicationInfo getApplicationInfo() throws NeptuneException;
}
