/*
 * Converts between relation objects and the type names stored for them. getInstance builds a new
 * relation from a name, and getType gives the name back for a relation. Any other name or relation
 * throws IllegalArgumentException.
 */
package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.model.ChildParentRelation;
import com.sysavio.metadatamanager.model.ParentChildRelation;
import com.sysavio.metadatamanager.model.Relation;

/**
 * Names the relation kinds in stored documents ("ParentChild", "ChildParent") and makes relations
 * from those names.
 */
public final class RelationFactory {

	/**
	 * Names must match exactly, including case, so "parentchild" is rejected.
	 */
	private static final String PARENT_CHILD = "ParentChild";
	private static final String CHILD_PARENT = "ChildParent";

	private RelationFactory() {
	}

	/**
	 * A null name matches neither constant and throws IllegalArgumentException.
	 */
	public static Relation getInstance(String type) {
		if (PARENT_CHILD.equals(type)) {
			return new ParentChildRelation();
		}
		if (CHILD_PARENT.equals(type)) {
			return new ChildParentRelation();
		}
		throw new IllegalArgumentException("Unknown relation type " + type);
	}

	public static String getType(Relation relation) {
		if (relation instanceof ChildParentRelation) {
			return CHILD_PARENT;
		}
		if (relation instanceof ParentChildRelation) {
			return PARENT_CHILD;
		}
		// A null relation fails both instanceof tests and throws NullPointerException here,
		// because getClass is called on it.
		throw new IllegalArgumentException("Unknown relation " + relation.getClass().getName());
	}
}
