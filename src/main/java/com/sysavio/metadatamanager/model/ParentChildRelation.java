/*
 * A relation from an owner asset to a target asset that needs no validity check; it adds nothing
 * else to Relation.
 */
package com.sysavio.metadatamanager.model;

public class ParentChildRelation extends Relation {
	public ParentChildRelation() {
		super();
	}
	
	public ParentChildRelation(Asset ownerAsset, Asset targetAsset) {
		super(ownerAsset, targetAsset);
	}
	
	public ParentChildRelation(Asset ownerAsset, Asset targetAsset, NextRevision nextRevision) {
		super(ownerAsset, targetAsset, nextRevision);
	}
	
	/**
	 * A parent-child relation is always considered valid.
	 * @return true
	 */
	@Override
	public boolean isValid() {
		return true;
	}
}
