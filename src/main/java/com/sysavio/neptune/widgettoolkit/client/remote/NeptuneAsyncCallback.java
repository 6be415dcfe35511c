package com.sysavio.neptune.widgettoolkit.client.remote;

import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;

/**
 * The callback of every console RPC. A call that failed because the session has ended (HTTP 401
 * or 403) reloads the console, which sends the user to sign in again; every other outcome goes
 * to onNeptuneSuccess or onNeptuneFailure.
 */
public abstract class NeptuneAsyncCallback<T> implements AsyncCallback<T> {

    public abstract void onNeptuneSuccess(T result);

    public abstract void onNeptuneFailure(Throwable caught);

    public void onSuccess(T result) {
        onNeptuneSuccess(result);
    }

    public void onFailure(Throwable caught) {
        if (isSessionExpired(caught)) {
            Window.alert("Your session has expired. Please sign in again.");
            Window.Location.reload();
            return;
        }
        onNeptuneFailure(caught);
    }

    private static boolean isSessionExpired(Throwable caught) {
        if (caught instanceof StatusCodeException) {
            int code = ((StatusCodeException) caught).getStatusCode();
            return code == Response.SC_UNAUTHORIZED || code == Response.SC_FORBIDDEN;
        }
        return false;
    }
}
