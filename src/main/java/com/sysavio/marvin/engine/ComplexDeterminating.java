/*
 * Answers predicates on complex elements, given either one field or a whole asset. Only the
 * emptiness checks and containsUnparsable give answers; every other operator throws
 * IllegalOperationException. The predicate passed to the constructors is not kept.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.IField;
import com.ericsson.cms.criteria.Predicate;

public class ComplexDeterminating implements IDeterminating {
	private IField field;
	private Asset asset;
	
	/**
	 * Each constructor sets one of field or asset, leaving the other null.
	 */
	public ComplexDeterminating(Predicate predicate, IField field) {
		this.field = field;
	}

	public ComplexDeterminating(Predicate predicate, Asset asset) {
		this.asset = asset;
	}

	public boolean contains() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean endsWith() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean equal() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean greaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean greaterThanEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean in() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean isEmpty() throws IllegalOperationException {
		// Empty only when no field is set and the asset is missing or has no direct fields;
		// isNotEmpty is its exact negation.
		return field == null && assetIsEmpty();
	}
	
	public boolean isNotEmpty() {
		return field != null || !assetIsEmpty();
	}
	
	private boolean assetIsEmpty() {
		// Counts only the asset's direct fields, not descendant ones.
		if (asset == null || asset.getFields().size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean lengthEquals() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lengthGreaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lengthLessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lessThanEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean notEqual() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean notIn() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean regex() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean startsWith() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean containsUnparsable() {
		// A set field decides the answer on its own; the asset is examined only when no field was
		// given.
		if (field != null) {
			return !field.getParsable();
		} else if (asset != null) {
			
			// Descendant fields are scanned before direct ones, and the first unparsable field
			// found returns true. Null lists are skipped.
			if (asset.getAllDescendantAssetFields() != null) {
				for (IField f : asset.getAllDescendantAssetFields()) {
					if (!f.getParsable()) {
						return true;
					}
				}				
			}
			
			if (asset.getFields() != null) {
				for (IField f : asset.getFields()) {
					if (!f.getParsable()) {
						return true;
					}
				}
			}
			
		}
		// Reached when neither a field nor an asset was given, or when every field examined was
		// parsable.
		return false;
	}

	public boolean greaterThanToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean lessThanToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean doesNotContain() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean tierEquals(int tier) throws IllegalOperationException {
		throw new IllegalOperationException();
	}


	public boolean equalToToday() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean timeEquals() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean timeLessThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}

	public boolean timeGreaterThan() throws IllegalOperationException {
		throw new IllegalOperationException();
	}
}
