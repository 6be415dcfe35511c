package com.ericsson.cms.scheduling.ui.client.data;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A node of the tree of fields a schedule can filter on or map to work-order variables; a node
 * without a name only groups its children.
 */
public class UiMetadataTree implements IsSerializable {

    private String name;
    private String displayName;
    private String fullName;
    private String fullDisplayName;
    private List<UiMetadataTree> children = new ArrayList<UiMetadataTree>();

    public UiMetadataTree() {
    }

    /**
     * @param fullName the names from the top of the tree, joined with "." (as schedules store
     *            references, e.g. "General.Job Execution Date")
     * @param fullDisplayName the display names from the top, joined with "."
     */
    public UiMetadataTree(String name, String displayName, String fullName, String fullDisplayName) {
        this.name = name;
        this.displayName = displayName;
        this.fullName = fullName;
        this.fullDisplayName = fullDisplayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFullDisplayName() {
        return fullDisplayName;
    }

    public List<UiMetadataTree> getChildren() {
        return children;
    }
}
