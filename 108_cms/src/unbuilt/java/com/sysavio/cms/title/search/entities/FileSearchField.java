/*
 * Carries one grouped missing-content condition on file fields. Besides the inherited field data,
 * it holds the parent asset types the condition applies to and an invert flag. SearchQueryBuilder
 * builds one for each conjunctive MISSINGCONTENT predicate, and for ORed ones it builds one for
 * each polarity that holds all their asset types.
 */
package com.sysavio.cms.title.search.entities;

import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.Iterator;
import java.util.List;

/**
 * The special query condition for file fields, grouped by their parent asset
 * types
 *
 */
public class FileSearchField extends SearchField {

	private List<String> parentAssetType;
	/**
	 * SearchQueryBuilder passes the negation of the predicate's not flag, so a plain
	 * MISSINGCONTENT predicate arrives with invert set to true.
	 */
	private boolean invert;

	public FileSearchField(String name, List<String> values, SearchType searchType, LogicalOperator treLogicalOperator,
			ParamType paramType, boolean ignoreCase, boolean isConjunction, List<String> parentAssetType,
			boolean invert) {
		super(name, values, searchType, treLogicalOperator, paramType, ignoreCase, isConjunction);
		setParentAssetType(parentAssetType);
		setInvert(invert);
	}

	public List<String> getParentAssetType() {
		return parentAssetType;
	}

	public void setParentAssetType(List<String> parentAssetType) {
		this.parentAssetType = parentAssetType;
	}

	/**
	 * Appends the asset types, comma separated, after the base text, so [A, B] gives "Parent Asset
	 * Types: A,B" followed by CRLF.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("Parent Asset Types: ");

		// Iterate through the parent asset types and list them using a comma
		// as a delimiter
		Iterator<String> iterator = parentAssetType.iterator();
		while (iterator.hasNext()) {
			sb.append(iterator.next());
			if (iterator.hasNext()) {
				sb.append(",");
			}
		}
		sb.append("\r\n");

		return sb.toString();
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public boolean isInvert() {
		return invert;
	}
}
