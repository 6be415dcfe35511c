/*
 * Models a parent asset that has a group type, optional links to a series document and a season
 * asset, and a list of revisions that are stamped with this asset's id as they are added.
 * addRootAssetRevision numbers a revision with getLatestRevisionNumber before adding it, and
 * getLatestRootAssetRevision looks up the revision with that same number. fieldsClone copies the
 * type and link ids but not the revisions.
 */
package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class representing Parent Asset types, like Package, Series, and Season
 * 
 * 
 */
public class Group extends Asset implements Serializable {

	private static final long serialVersionUID = 3945489989710490803L;

	private GroupType groupType;

	private List<RootAssetRevision> revisions = new ArrayList<RootAssetRevision>();

	private Long seriesDocumentId;

	private Long seasonAssetId;

	/**
	 * Adds revision to this Asset
	 * 
	 * @param revision
	 */
	public void addRevision(RootAssetRevision revision){
		// The revision takes the group's id as it is now, so set the id first; revisions added
		// earlier are not re-stamped.
		revision.setDocumentId(this.getId());
		// Covers a list left null by setRevisions(null).
		if (this.revisions == null) {
			this.revisions = new ArrayList<RootAssetRevision>();
		}
		this.revisions.add(revision);
	}
	/**
	 * Gets all revisions for this Asset
	 */
	public List<RootAssetRevision> getRevisions() {
		return this.revisions;
	}
	
	public void addRootAssetRevision(RootAssetRevision newRevision) throws MetadataException{
		// The number is whatever getLatestRevisionNumber returns when this is called.
		newRevision.setRevisionNumber(getLatestRevisionNumber());
		this.addRevision(newRevision);
	}
	
	public void setRevisions(List<RootAssetRevision> revisions) {
		// Later addRevision calls append to the list passed in here.
		this.revisions = revisions;
	}

	public Group(long id) {
		super();
		super.setId(id);
	}

	public Group() {
		super();
	}

	@Override
	public String getType() {
		// Throws NullPointerException until a type has been set.
		return groupType.name();
	}

	public void setType(String groupType) {
		// Enum valueOf is case-sensitive, so "SEASON" works but "season" throws
		// IllegalArgumentException.
		this.groupType = GroupType.valueOf(groupType);
	}

	public void setType(GroupType groupType) {
		this.groupType = groupType;
	}

	public static enum GroupType {
		GROUP, PACKAGE, SERIES, SEASON, CHAPTERLIST, MOVIE, PREVIEW;

	}

	//get the revision with the given number
	public RootAssetRevision getRevision(int revisionNumber) {

		// A linear scan that returns the first match, or null if none matches, so later duplicates
		// of a number are never returned.
		for (RootAssetRevision r : revisions) {
			if (r.getRevisionNumber() == revisionNumber) {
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
		// The clone starts with an empty revision list.
		Group clone = new Group();
		clone.groupType = this.groupType;
		clone.seriesDocumentId = this.seriesDocumentId;
		clone.seasonAssetId = this.seasonAssetId;

		setBasics(clone);
		return clone;
	}

}
