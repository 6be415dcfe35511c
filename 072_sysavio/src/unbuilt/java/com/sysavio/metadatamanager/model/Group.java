/*
 * Keeps an asset's root asset revisions under a type taken from GroupType. Revisions added here
 * are linked back to the group, and lookups scan the list by revision number. addRootAssetRevision
 * numbers a new revision from getLatestRevisionNumber before storing it, and
 * getLatestRootAssetRevision looks up that same number.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.util.ArrayList;
import java.util.List;

public class Group extends Asset {
    private GroupType groupType;

    private List<RootAssetRevision> revisions = new ArrayList<RootAssetRevision>();

    public void addRevision(RootAssetRevision revision) {
        // The back-reference is set before the null check, so the revision is linked to this group
        // even when the list must be recreated after setRevisions(null).
        revision.setGroup(this);
        if (revisions == null) {
            revisions = new ArrayList<RootAssetRevision>();
        }
        revisions.add(revision);
    }

    public List<RootAssetRevision> getRevisions() {
        return this.revisions;
    }

    public void addRootAssetRevision(RootAssetRevision newRevision)
            throws MetadataException {
        // The revision takes whatever number getLatestRevisionNumber reports at this moment,
        // before it joins the list.
        newRevision.setRevisionNumber(getLatestRevisionNumber());
        this.addRevision(newRevision);
    }

    public void setRevisions(List<RootAssetRevision> revisions) {
        this.revisions = revisions;
    }

    public Group(long identifier) {
        super();
        setId(identifier);
    }

    public Group() {
        super();
    }

    public String getType() {
        // Needs setType to have run first, because groupType starts unset.
        return groupType.name();
    }

    public void setType(String groupType) {
        // valueOf takes only an exact constant name such as "PACKAGE"; any other text throws
        // IllegalArgumentException.
        this.groupType = GroupType.valueOf(groupType);
    }

    public void setType(GroupType groupType) {
        this.groupType = groupType;
    }

    public enum GroupType {
        GROUP, PACKAGE, CHAPTERLIST
    }

    /*
     * Returns the revision with the given revision number, or null if there is none.
     */
    public RootAssetRevision getRevision(int revisionNumber) {
        // Linear scan: if several revisions share a number, the first in list order is returned.
        for (RootAssetRevision r : this.revisions) {
            if(r.getRevisionNumber() == revisionNumber) {
                return r;
            }
        }
        return null;
    }

    /*
     * Returns the revision matching the latest revision number, or null if there is none.
     */
    public RootAssetRevision getLatestRootAssetRevision() {
        return getRevision(getLatestRevisionNumber());
    }
}
