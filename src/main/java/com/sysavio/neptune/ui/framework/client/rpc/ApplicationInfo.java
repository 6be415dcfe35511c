package com.sysavio.neptune.ui.framework.client.rpc;

import java.util.HashMap;
import java.util.Map;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * What the console needs at start: the signed-in user with the user's roles, and the server's
 * information map that every component gets.
 */
public class ApplicationInfo implements IsSerializable {

    private NeptuneSecurity security;

    private HashMap<String, String> info = new HashMap<String, String>();

    public ApplicationInfo() {
    }

    public ApplicationInfo(NeptuneSecurity security, Map<String, String> info) {
        this.security = security;
        if (info != null) {
            this.info.putAll(info);
        }
    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
