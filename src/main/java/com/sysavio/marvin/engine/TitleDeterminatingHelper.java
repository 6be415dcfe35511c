/*
 * Chooses an operator set for a Title by the predicate's left-hand field name. The id is compared
 * numerically through LongDeterminating, and the status is compared as its text through
 * StringDeterminating.
 */
package com.sysavio.marvin.engine;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.ericsson.cms.criteria.Predicate;

public class TitleDeterminatingHelper {

	/**
	 * These names are public, non-final statics, so reassigning them changes which field names
	 * getDeterminator accepts.
	 */
	public static String titleId = "id";
        public static String titleStatus = "status";	
	public static IDeterminating getDeterminator(Predicate predicate, Title title) 
			throws EvaluatorException {
		String lhsField = predicate.getFieldLeft();
		
		// Matching is case-insensitive, so "ID" selects the id path. Any other field name throws
		// EvaluatorException.
		if (lhsField.equalsIgnoreCase(titleId)) {
			return new LongDeterminating(predicate, title.getId());
        } else if (lhsField.equalsIgnoreCase(titleStatus)) {
            return new StringDeterminating(predicate, title.getStatus().toString());
		} else {
			throw new EvaluatorException("Encountered unsupported field in determinator. Field = " + lhsField);
		}
	}
}
