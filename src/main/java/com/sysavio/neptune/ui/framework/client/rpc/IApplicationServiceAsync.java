/*
 * Asynchronous client-side form of the application information call.
 */
package com.sysavio.neptune.ui.framework.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IApplicationServiceAsync {

    void getApplicationInfo(AsyncCallback<ApplicationInfo> callback);
}
