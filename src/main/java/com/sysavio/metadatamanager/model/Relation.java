/*
 * Base for relations from an owner asset to a target asset, which record a direction and the
 * revisions in which they were added and deleted. Equality and hashing use only the two assets, so
 * relations between the same pair match whatever their id, direction, revisions or subclass.
 */
package com.sysavio.metadatamanager.model;

/**
 * Base class for all Relation classes
 * 
 */
public abstract class Relation {
	/* *****************************************************
	 *  Identifier information for the relation.
	 */
    private long id;
    private Asset ownerAsset;					/* Originating Asset */
    private Asset targetAsset;					/* Target Asset */
    private int direction;						/* Direction of the relation */
    /**
     * Relations start in revision 1 unless built with a NextRevision. A deleteRevision of 0 means
     * no deletion has been recorded.
     */
    private int addRevision = 1;				/* Revision in which Relation was added */
	private int deleteRevision = 0;   			/* Revision in which Relation was marked deleted */
    
	public Relation() {
	}
	
	public Relation(Asset ownerAsset, Asset targetAsset) {
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
	}
	
	public Relation(Asset ownerAsset, Asset targetAsset, NextRevision nextRevision) {
		this.ownerAsset = ownerAsset;
		this.targetAsset = targetAsset;
		// deleteRevision is left at 0 here, so the relation is treated as not deleted.
		this.addRevision = nextRevision.getRevisionNumber();
	}
	
	public abstract boolean isValid();
	
	public void setOwnerAsset(Asset ownerAsset) {
		this.ownerAsset = ownerAsset;
	}
	
	public Asset getOwnerAsset() {
		return ownerAsset;
	}

	public Asset getTargetAsset() {
		return targetAsset;
	}

	public void setTargetAsset(Asset targetAsset) {
		this.targetAsset = targetAsset;
	}

	/*
	 *  Getters and setters.
	 */
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public int getAddRevision() {
		return addRevision;
	}

	public void setAddRevision(int addRevision) {
		this.addRevision = addRevision;
	}

	public int getDeleteRevision() {
		return deleteRevision;
	}

	public void setDeleteRevision(int deleteRevision) {
		this.deleteRevision = deleteRevision;
	}
	
    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so relations that are equal also hash alike.
		result = prime * result + ((ownerAsset == null) ? 0 : ownerAsset.hashCode());
		result = prime * result + ((targetAsset == null) ? 0 : targetAsset.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Relation))
			return false;
		Relation other = (Relation) obj;
		// Any pair of Relation subclasses may be equal here, because the check is instanceof
		// rather than an exact class match.
		if (ownerAsset == null) {
			if (other.ownerAsset != null)
				return false;
		} else if (!ownerAsset.equals(other.ownerAsset))
			return false;
		if (targetAsset == null) {
			if (other.targetAsset != null)
				return false;
		} else if (!targetAsset.equals(other.targetAsset))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
	    // Prints the id and then the ids of the assets that are set, for example "[5] (10 20)". A
	    // missing owner leaves "( 20)".
	    String result = "["+id+"] (";
	    
	    if (ownerAsset != null) {
	        result += ownerAsset.getId();
	    }
	    
	    if (targetAsset != null) {
	        result+= " "+targetAsset.getId();
	    }
	    
	    result += ")";
	    
	    return result;
	}
}
