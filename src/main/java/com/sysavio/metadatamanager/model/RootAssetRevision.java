package com.sysavio.metadatamanager.model;

import java.util.Date;

/**
 * Revision record of a root asset. The revision number starts at 1, and the revision time is set
 * at construction and has no setter.
 */
public class RootAssetRevision {

	private long id;

	private long documentId;

	private Group group;

	private int revisionNumber = 1;
	
	private String revisionSource;
	
	private String revisionComment;
	
	private Date revisionTime = new Date();
	
	private String externalRevision;
	
	private boolean draft;
	
	/**
	 * Describes the shape of getVersion(): external revision, the asset delimiter, then the
	 * internal revision number.
	 */
	public static String REVISION_FORMAT = "ExternalRevision" + Asset.EXTERNAL_INTERNAL_REVISION_DELIMITER
											+ "InternalRevision";
			
	public RootAssetRevision() {
	}

	public RootAssetRevision(String revisionSource, String revisionComment, String externalRevision) {
		super();
		this.revisionSource = revisionSource;
		this.revisionComment = revisionComment;
		this.externalRevision = externalRevision;
	}
	
	/**
	 * A null external revision becomes "", so the result always ends with the delimiter and
	 * revision number. For example, external "3" at revision 2 gives "3", the delimiter, then "2".
	 * With no external revision it gives just the delimiter and "2".
	 */
	public String getVersion() {
		String externalRevision = "";
		if(getExternalRevision() != null){
			externalRevision = getExternalRevision();
		}
		return externalRevision + Asset.EXTERNAL_INTERNAL_REVISION_DELIMITER+ getRevisionNumber();
	}

	public String getExternalRevision() {
		return externalRevision;
	}

	public void setExternalRevision(String externalRevision) {
		this.externalRevision = externalRevision;
	}

	/**
	 * @return the id
	 */
	/**
	 * @return the id of the stored document (root asset) this revision belongs to
	 */
	public long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(long documentId) {
		this.documentId = documentId;
	}

	public long getId() {
		return id;
	}
	
	/**
	 * @param id
	 *            id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * @return Group
	 */
	public Group getGroup() {
		return group;
	}
	
	/**
	 * @param group
	 *            Group to set
	 */
	public void setGroup(Group group) {
		this.group = group;
	}
	
	/**
	 * @return the revisionNumber
	 */
	public int getRevisionNumber() {
		return revisionNumber;
	}

	/**
	 * @param revisionNumber the revisionNumber to set
	 */
	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	/**
	 * @return the revisionSource
	 */
	public String getRevisionSource() {
		return revisionSource;
	}

	/**
	 * @param revisionSource the revisionSource to set
	 */
	public void setRevisionSource(String revisionSource) {
		this.revisionSource = revisionSource;
	}

	/**
	 * @return the revisionComment
	 */
	public String getRevisionComment() {
		return revisionComment;
	}

	/**
	 * @param revisionComment the revisionComment to set
	 */
	public void setRevisionComment(String revisionComment) {
		this.revisionComment = revisionComment;
	}

	/**
	 * @return the revisionTime
	 */
	public Date getRevisionTime() {
		return revisionTime;
	}

	public boolean isDraft() {
		return draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Lists only number, source, comment and time; id, group, draft and external revision are
		// left out.
		sb.append("Revision("+getRevisionNumber()+"): RevisionSource("+getRevisionSource()+"), RevisionComment("+getRevisionComment()+"), RevisionTime("+getRevisionTime()+")");
		return sb.toString();
	}
	
}
