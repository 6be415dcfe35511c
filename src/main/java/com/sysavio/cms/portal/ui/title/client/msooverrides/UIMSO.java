/*
 * Serializable GWT RPC bean carrying one MSO's id, its name and its list of overrides. The list
 * can be replaced whole through the setter or grown one item at a time with addMsoOverride.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIMSO implements IsSerializable {

    private Integer msoId;
    private String msoName;
    private List<UIMSOOverride> msoOverrides;

    public Integer getMsoId() {
        return msoId;
    }

    public void setMsoId(Integer msoId) {
        this.msoId = msoId;
    }

    public String getMsoName() {
        return msoName;
    }

    public void setMsoName(String msoName) {
        this.msoName = msoName;
    }

    public List<UIMSOOverride> getMsoOverrides() {
        return msoOverrides;
    }

    public void setMsoOverrides(List<UIMSOOverride> msoOverrides) {
        this.msoOverrides = msoOverrides;
    }

    /**
     * Creates the list lazily, so getMsoOverrides returns null until an override is added or a
     * list is set. Null items and duplicates are appended as given.
     */
    public void addMsoOverride(UIMSOOverride msoOverride){
        if (msoOverrides == null){
            msoOverrides = new ArrayList();
        }
        msoOverrides.add(msoOverride);
    }
}
