/*
 * Models a grouping asset whose kind comes from GroupType and which keeps a list of root asset
 * revisions, optional referenced title ids, and optional series and season ids. Revisions added
 * here are stamped with the group's id. addRootAssetRevision also numbers the revision before
 * storing it.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents Asset types: Group, Package, Series, and Season.
 *
 */

public class Group extends Asset implements Serializable {

    private static final long serialVersionUID = 3945489989710490803L;

    public enum GroupType {GROUP, PACKAGE, SERIES, SEASON, CHAPTERLIST, MOVIE, PREVIEW}

    private GroupType groupType;
    private List<RootAssetRevision> revisions = new ArrayList<RootAssetRevision>();
    private List<Long> refTitleIds;
    private Long seriesDocumentId;
    private Long seasonAssetId;

	public Group(long id) {
		setId(id);
	}
	
	public Group() {
	}
	
	public void addRevision(RootAssetRevision revision) {
		// The group's id is copied onto the revision, so setId must run before revisions are
		// added.
		revision.setDocumentId(getId());
		if (revisions == null) {
			revisions = new ArrayList<RootAssetRevision>();
		}
		revisions.add(revision);
	}
	
	public List<RootAssetRevision> getRevisions() {
		return revisions;
	}

    public void addRootAssetRevision(RootAssetRevision newRevision) throws MetadataException {
        // The number comes from getLatestRevisionNumber before the revision is added to the list.
        newRevision.setRevisionNumber(getLatestRevisionNumber());
        addRevision(newRevision); 
    }

    public void setRevisions(List<RootAssetRevision> revisions) {
        this.revisions = revisions;
    }
    
	public String getType() {
		// Throws if no type has been set.
		return groupType.name();
	}

	public void setType(String groupType) {
		// The name must exactly match a constant, such as "SERIES"; any other name throws
		// IllegalArgumentException.
		setType(GroupType.valueOf(groupType));
	}
	
	public void setType(GroupType groupType) {
		this.groupType = groupType;
	}
	
	public RootAssetRevision getRevision(int revisionNumber) {
		// A linear search that returns the first revision with that number, or null if there is
		// none.
		for (RootAssetRevision r : revisions) {
			if ( r.getRevisionNumber() == revisionNumber ) {
				return r;
			}
		}
		return null;
	}
	
	public RootAssetRevision getLatestRootAssetRevision() {
		return getRevision(getLatestRevisionNumber());
	}

    public Long getSeriesDocumentId() {
        return seriesDocumentId;
    }

    public Long getSeasonAssetId() {
        return seasonAssetId;
    }

    public void setSeriesDocumentId(Long seriesDocumentId) {
        this.seriesDocumentId = seriesDocumentId;
    }

    public void setSeasonAssetId(Long seasonAssetId) {
        this.seasonAssetId = seasonAssetId;
    }

	@Override
    public Group fieldsClone() {
        // Copies the type and the series and season ids; revisions and referenced title ids are
        // not copied.
        Group clone = new Group();
        clone.groupType = groupType;
        clone.seriesDocumentId = seriesDocumentId;
        clone.seasonAssetId = seasonAssetId;
        setBasics(clone);
        return clone;
    }

	public void addReferencedTitleId(Long titleId) {
		if (refTitleIds == null) 
			refTitleIds = new ArrayList<>();
		
		refTitleIds.add(titleId);
	}

	/**
	 * Long is an object, so this removes the first matching id by value, not by position.
	 */
	public void removeReferencedTitleId(Long titleId) { if (refTitleIds != null) refTitleIds.remove(titleId);
	}

	public List<Long> getReferencedTitleIds() {
		return this.refTitleIds;
	}

	public void setReferencedTitleIds(List<Long> titleIds) {
		refTitleIds=titleIds;	
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(super.toString());
		String EOL = System.getProperty("line.separator");
		builder.append(EOL);
		if (refTitleIds != null) {
			builder.append("ReferenceTitleIds: ");
			int size = refTitleIds.size();
			int i = 0;
			for (Long id : refTitleIds) {
				builder.append(id);
				// A comma goes between ids but not after the last one, so [5, 7] prints "5,7".
				if (++i < size)
					builder.append(",");
			}
			builder.append(EOL);
		}
		return builder.toString();
	}
}
