/*
 * Holds two ordered string-to-string parameter maps that travel over GWT RPC. It can build a copy
 * whose maps are new, so later puts on the copy leave this instance's maps unchanged.
 */
package com.sysavio.cms.portal.content.client.title.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UISftpUpload implements IsSerializable, ICopyable {

    /**
     * LinkedHashMap keeps insertion order, and createCopy adds entries in that same order, so a
     * copy lists the parameters as the original does.
     */
    Map<String, String> appltRegParams = new LinkedHashMap<String, String>();
    Map<String, String> appltXtrParams = new LinkedHashMap<String, String>();

    @Override
    public UISftpUpload createCopy() {
        UISftpUpload copy = new UISftpUpload();
        for (Iterator<String> iter = appltRegParams.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            String val = appltRegParams.get(key);
            copy.getAppltRegParams().put(key, val);
        }

        for (Iterator<String> iter = appltXtrParams.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            String val = appltXtrParams.get(key);
            copy.getAppltXtrParams().put(key, val);
        }
        return copy;
    }



    public Map<String, String> getAppltRegParams() {
        return appltRegParams;
    }

    /**
     * Stores the given map itself, not a copy, so later changes by the caller show up here and in
     * the next createCopy.
     */
    public void setAppltRegParams(Map<String, String> appltParams) {
        this.appltRegParams = appltParams;
    }

    public Map<String, String> getAppltXtrParams() {
        return appltXtrParams;
    }

    public void setAppltXtrParams(Map<String, String> appltParams) {
        this.appltXtrParams = appltParams;
    }

}
