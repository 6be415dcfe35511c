package com.sysavio.metadatamanager.model;

/**
 * The ChildParentRelation relates the owner asset to the target asset in a
 * child-parent relationship.
 * 
 */
public class ChildParentRelation extends Relation {

	public ChildParentRelation() {
	}

	public ChildParentRelation(Asset ownerAsset, Asset targetAsset) {
		super(ownerAsset, targetAsset);
	}

	@Override
	public boolean isValid() {
		// This relation type imposes no constraint, so it is always valid.
		return true;
	}

}
