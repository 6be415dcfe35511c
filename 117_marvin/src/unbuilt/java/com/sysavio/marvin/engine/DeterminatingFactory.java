package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;

/**
 * Chooses an evaluator from the data type mapped to the predicate's left xpath.
 */
public class DeterminatingFactory {
	
	public static IDeterminating getDeterminating(TrePredicate predicate, Field field) throws EvaluatorException {
		return getDeterminatingHelper(predicate, field);
	}

	/**
	 * An asset always gets the complex evaluator, whatever its data type.
	 */
	public static IDeterminating getDeterminating(TrePredicate predicate, Asset asset) throws EvaluatorException {
		return new ComplexDeterminating(predicate, asset);
	}

	public static IDeterminating getDeterminating(TrePredicate predicate) throws EvaluatorException {
		// The evaluator is built without a field, the same as for a value that is absent.
		return getDeterminatingHelper(predicate, null);
	}
	
	private static IDeterminating getDeterminatingHelper(TrePredicate predicate, Field field) throws EvaluatorException {
		// When the left field equals its own section type, the complex evaluator handles it.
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
		
		// Type names are matched case-sensitively, and "integer" maps to LongDeterminating.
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
		// Reached for any mapped data type other than the six handled above.
		throw new EvaluatorException("unknown operator: " + dataType + " for xpath: " + xpath);
	}
}
