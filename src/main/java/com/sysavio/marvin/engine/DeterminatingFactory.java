/*
 * Chooses the IDeterminating implementation for a predicate. ComplexDeterminating is used when the
 * left field equals its section type, or when its xpath has no data type but has children.
 * Otherwise the data type that DataTypeMappingReader gives for the xpath selects a typed class.
 * Field-to-field comparisons are rewritten as a PredicateRightValue whose single value is the
 * right-hand field's value, so the typed classes only ever read literal right-hand values.
 */
package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.IField;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.ArrayList;
import java.util.List;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

public class DeterminatingFactory {
	
	public static IDeterminating getDeterminating(Predicate predicate, IField field) throws EvaluatorException {
		return getDeterminatingHelper(predicate, field);
	}

	/**
	 * Compares a field with another field: the right-hand field's value is the comparison value.
	 */
	public static IDeterminating getDeterminating(Predicate predicate, IField fieldLhs, IField fieldRhs) throws EvaluatorException {
		// Copies the left side, operator and flags from the original predicate, so only the source
		// of the right-hand value changes.
		PredicateRightValue byValue = new PredicateRightValue();
		byValue.setFieldLeft(predicate.getFieldLeft());
		byValue.setFieldLeftSectionType(predicate.getFieldLeftSectionType());
		byValue.setFieldTypeLhs(predicate.getFieldTypeLhs());
		byValue.setOperator(predicate.getOperator());
		byValue.setNot(predicate.getNot());
		byValue.setIgnoreCase(predicate.getIgnoreCase());
		byValue.setDataType(predicate.getDataType());
		List<String> values = new ArrayList<String>();
		// A null right-hand field or value leaves the list empty; DateDeterminating then fails
		// with EvaluatorException while being constructed, and BooleanDeterminating fails when
		// evaluated.
		if (fieldRhs != null && fieldRhs.getValue() != null) {
			values.add(fieldRhs.getValue());
		}
		byValue.setValue(values);
		return getDeterminatingHelper(byValue, fieldLhs);
	}

	public static IDeterminating getDeterminating(Predicate predicate, Asset asset) throws EvaluatorException {
		// Assets always take the complex path without any data type lookup.
		return new ComplexDeterminating(predicate, asset);
	}

	public static IDeterminating getDeterminating(Predicate predicate) throws EvaluatorException {
		// A null field makes the typed classes treat the field as absent: isEmpty is true and the
		// comparisons return false.
		return getDeterminatingHelper(predicate, null);
	}
	
	private static IDeterminating getDeterminatingHelper(Predicate predicate, IField field) throws EvaluatorException {
		if (predicate.getFieldLeft().equals(predicate.getFieldLeftSectionType())) {
			return new ComplexDeterminating(predicate, field);
		}

		String xpath = predicate.getFieldLeft();
		
		DataTypeMappingReader dtr = DataTypeMappingReader.getInstance();
		String dataType = dtr.determineDataType(xpath);
		if (dataType==null) {
			// an xpath without a data type but with children is treated as complex
			if (dtr.hasChildren(xpath)) {
				return new ComplexDeterminating(predicate, field);
			} else {
				throw new EvaluatorException("invalid xpath: " + xpath);
			}
		}
		
		// Data type strings are matched exactly, and "integer" maps to LongDeterminating; any
		// other type, such as "decimal", ends in the EvaluatorException below.
		if (dataType.equals("boolean")) {
			return new BooleanDeterminating(predicate, field);
		} else if (dataType.equals("string")) {
			return new StringDeterminating(predicate, field);
		} else if (dataType.equals("date")) {
			return new DateDeterminating(predicate, field);
		} else if (dataType.equals("float")) {
			return new FloatDeterminating(predicate, field);
		} else if (dataType.equals("integer")) {
			return new LongDeterminating(predicate, field);
		}else if (dataType.equals("time")) {
			return new TimeDeterminating(predicate, field);
		}
		throw new EvaluatorException("unknown operator: " + dataType + " for xpath: " + xpath);
	}
}
