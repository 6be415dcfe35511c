package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IContractManagerValidator;
import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.Frequency;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.IFieldManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * Base of the Contract Manager validators. Each check appends a localized message to the caller's
 * list instead of throwing, so one pass can report every problem.
 */
public class ContractManagerValidator implements IContractManagerValidator {

	/** date format of the custom field */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final int MAX_DEFAULT_CHARS = 50;

	/**
	 * Validate that the parameter value is not null or blank.
	 * 
	 * @param value
	 *            value to validate
	 * @param displayName
	 *            Display name of the value property
	 * @param validationMessages
	 *            List of validation error messages to add a possible error
	 */
	protected void validateRequired(Object value, String displayName,
			String location, List<String> validationMessages) {
		// Non-string values are only checked for null; a string made only of whitespace counts as
		// missing.
		if (value == null || value instanceof String
				&& ((String) value).trim().isEmpty()) {
			Object[] values = new Object[] { displayName, location };
			validationMessages.add(ValidationMessages.getString(
					"contract.manager.required", values));
		}
	}

	/**
	 * Validate that the parameter value is a valid percentage value
	 * 
	 * @param value
	 *            Percentae value to be validated
	 * @param displayName
	 *            Display name of the value property
	 * @param validationMessages
	 *            List of validation error messages to add a possible error
	 */
	protected void validatePercentage(BigDecimal value, String displayName,
			String location, List<String> validationMessages) {
		final BigDecimal HUNDRED = BigDecimal.valueOf(100);
		// Both bounds are inclusive: 0 and 100 pass, while -0.01 and 100.01 are reported. Null is
		// accepted.
		if (value != null
				&& (value.compareTo(BigDecimal.ZERO) < 0 || value
						.compareTo(HUNDRED) > 0)) {
			Object[] values = new Object[] { displayName, location };
			validationMessages.add(ValidationMessages.getString(
					"contract.manager.percentage", values));
		}
	}

	/**
	 * Validate that the parameter value is not greater than Integer.MAX_VALUE
	 * 
	 * @param value
	 *            Long value to be validated
	 * @param displayName
	 *            Display name of the field
	 * @param validationMessages
	 *            List of validation error messages to add a possible error
	 */
	protected void validatePositiveInteger(Long value, String displayName,
			String location, List<String> validationMessages) {
		if (value != null) {
			// Only the upper bound is checked: 2147483648 is reported, 2147483647 passes, and null
			// is accepted.
			if (value > Integer.MAX_VALUE) {
				Object[] values = new Object[] { displayName, value,
						Integer.MAX_VALUE, location };
				validationMessages.add(ValidationMessages.getString(
						"contract.manager.positiveInteger", values));
			}
		}
	}

	/**
	 * Validate that the length of the parameter value is valid
	 * 
	 * @param value
	 *            Value to validate
	 * @param displayName
	 *            String value to show the user the name of the value property
	 * @param maxLength
	 *            Maximum length for the value
	 * @param validationMessages
	 *            list of validation error messages to add a possible error
	 */
	protected void validateLength(String value, String displayName,
			int maxLength, String location, List<String> validationMessages) {
		if (value != null) {
			// The untrimmed length is measured, so surrounding spaces count toward maxLength.
			if (value.length() > maxLength) {
				Object[] values = new Object[] { displayName, location,
						maxLength };
				validationMessages.add(ValidationMessages.getString(
						"contract.manager.length", values));
			}
		}
	}

	/**
	 * Validate that the parameter value is numeric.
	 * 
	 * @param value
	 *            value to validate
	 * @param displayName
	 *            String value to show the user the name of the value property
	 * @param validationMessages
	 *            List of validation error messages to add a possible error
	 */
	protected void validateNumeric(String value, String displayName,
			String location, List<String> validationMessages) {
		// Null and blank values pass. The pattern must match the whole untrimmed string, so "555
		// 1234", " 123" and "-5" are reported.
		if (value != null && value.trim().length() > 0) {
			if (!value.matches("[0-9]+")) {
				Object[] values = new Object[] { displayName, location };
				validationMessages.add(ValidationMessages.getString(
						"contract.manager.numeric", values));
			}
		}
	}

	/**
	 * Validate that the parameter value is not a negative number.
	 * 
	 * @param value
	 *            value to validate
	 * @param displayName
	 *            String value to show the user the name of the value property
	 * @param validationMessages
	 *            List of validation error messages to add a possible error
	 */
	protected void validatePositiveValue(BigDecimal value, String displayName,
			String location, List<String> validationMessages) {
		if (value != null) {
			if (value.signum() == -1) {
				Object[] values = new Object[] { displayName, location };
				validationMessages.add(ValidationMessages.getString(
						"contract.manager.numeric.positive", values));
			}
		}
	}

	/**
	 * Generic method used to validate the custom fields in the screen passed
	 * by parameter.
	 * 
	 * @param customLicFieldValues
	 *            custom fields of a part of the contract to validate
	 * @param screenName
	 *            screen to validate
	 * @param validationMessages
	 *            List of validation error messages to be possibly add the
	 *            errors found.
	 * @param errorSourceName
	 *            Source of the possible error.
	 * @param fieldManager
	 *            FieldManager to obtain the field
	 * @param em
	 *            EntityManager used to look up referenced entities
	 */
	protected void validateCustomFields(
			Set<CustomLicFieldValue> customLicFieldValues,
			ScreenName screenName, List<String> validationMessages,
			String errorSourceName, IFieldManager fieldManager,
			EntityManager em) {
		// A value whose field is not found, or whose field belongs to another screen, is skipped
		// without a message.
		for (CustomLicFieldValue customFieldValue : customLicFieldValues) {
			// Get the whole field
			Field field = fieldManager.findById(customFieldValue
					.getField().getIdField());
			if (field != null && screenName.equals(field.getScreenName())) {
				validateCustomField(field, customFieldValue.getValue(),
						validationMessages, errorSourceName, em);
			}
		}
	}

	/**
	 * Validates one custom field depending on its field type.
	 * 
	 * @param field
	 *            field to be validate
	 * @param value
	 *            value corresponding to the field to be validate.
	 * @param validationMessages
	 *            List of validation error messages to append the possible
	 *            errors found.
	 * @param errorSourceName
	 *            Source of the possible error.
	 * @param em
	 *            EntityManager used to look up referenced entities
	 */
	private void validateCustomField(Field field, String value,
			List<String> validationMessages, String errorSourceName,
			EntityManager em) {
		// A blank value is only checked against the required flag; the order and type checks below
		// run only on non-blank values.
		if (value==null || value.trim().equals("")){
			if (field.getRequired()){
				Object[] values = new Object[] { field.getName(),
						errorSourceName };
				validationMessages
						.add(ValidationMessages
								.getString(
										"custom.field.number.required",
										values));
			}
			
		} else {
			Integer order = field.getFieldOrder();
			if (order != null) {
				// A negative field order is reported for any non-blank value, whatever the field
				// type.
				if (order < 0) {
					Object[] values = new Object[] { field.getName(),
							Integer.MAX_VALUE, errorSourceName };
					validationMessages
							.add(ValidationMessages
									.getString(
											"custom.field.order.positive",
											values));
				}
			}

	
			switch (field.getType()) {
			case Date: {
				try {
					// A new formatter is built per call because SimpleDateFormat is not
					// thread-safe. It is lenient and parse reads only a leading date, so
					// "2020-02-30" and "2020-01-01x" are both accepted.
					SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
					sdf.parse(value);
				} catch (ParseException e) {
					Object[] values = new Object[] { field.getName(),
							errorSourceName };
					validationMessages.add(ValidationMessages.getString(
							"custom.field.invalid.date", values));
				}
				break;
			}
			case Alphanumeric:
			case Text: {
				// Dropdown fields skip all length checks.
				if (!field.getDropdown()) {
					// validate min chars
					if (field.getMinChars() != null
							&& field.getMinChars() > 0) {
						if (value.length() < field.getMinChars()) {
							Object[] values = new Object[] {
									field.getMinChars(), field.getName(),
									errorSourceName };
							validationMessages.add(ValidationMessages
									.getString(
											"custom.field.minimum.character",
											values));
						}
					}
					// validate max chars
					if (field.getMaxChars() != null
							&& field.getMaxChars() > 0) {
						if (value.length() > field.getMaxChars()) {
							Object[] values = new Object[] {
									field.getMaxChars(), field.getName(),
									errorSourceName };
							validationMessages.add(ValidationMessages
									.getString(
											"custom.field.maximum.character",
											values));
						}
					}
					// Checks the field definition, not the value: a field configured with maxChars
					// 80 is reported even for a 3-character value.
					if (field.getMaxChars() != null
							&& field.getMaxChars() > MAX_DEFAULT_CHARS) {
						Object[] values = new Object[] { MAX_DEFAULT_CHARS,
								errorSourceName };
						validationMessages
								.add(ValidationMessages
										.getString(
												"custom.field.maximum.default.character",
												values));
					}
				}
				break;
			}
			case Currency: {
				Currency currency = null;
				// A non-numeric value or a failed lookup leaves currency null, and this is
				// reported as an invalid value.
				try {
					currency = em.find(Currency.class, Long.parseLong(value));
				} catch (Exception e) {
					
				}
				if (currency == null) {
					Object[] values = new Object[] { field.getName(),
							errorSourceName };
					validationMessages.add(ValidationMessages.getString(
							"custom.field.invalid.value", values));
				}
				break;
			}
			case Frequency: {
				Frequency frequency = null;
				// Same rule as Currency: an unparsable id or a failed lookup is reported as an
				// invalid value.
				try {
					frequency = em.find(Frequency.class, Long.parseLong(value));
				} catch (Exception e) {
					
				}
				if (frequency == null) {
					Object[] values = new Object[] { field.getName(),
							errorSourceName };
					validationMessages.add(ValidationMessages.getString(
							"custom.field.invalid.value", values));
				}
				break;
			}
			case Number: {
				Long number = null;
				try {
					// The value is not trimmed. " 42" and "9223372036854775808" both fail and get
					// the same min/max message; "+42" passes.
					number = Long.parseLong(value);
				} catch (Exception e) {

				}
				if (number == null) {
					Object[] values = new Object[] {
							field.getName(), Long.MAX_VALUE,
							errorSourceName, Long.MIN_VALUE };
					validationMessages
							.add(ValidationMessages
									.getString(
											"custom.field.number.min.max",
											values));
				}
				break;
			}
			case Percentage: {
				Float percentage = null;
				try {
					// Unlike Long.parseLong, this accepts leading and trailing whitespace. The
					// range is inclusive: 0 and 100 pass, 100.5 is reported.
					percentage = Float.parseFloat(value);
				} catch (Exception e) {

				}
				if (percentage == null) {
					Object[] values = new Object[] { field.getName(),
							errorSourceName };
					validationMessages
							.add(ValidationMessages
									.getString(
											"custom.field.percentage.value",
											values));
				} else if (!(percentage >= 0.0f && percentage <= 100.0f)) {
					Object[] values = new Object[] { field.getName(),
							errorSourceName };
					validationMessages.add(ValidationMessages.getString(
							"custom.field.percentage", values));

				}
				break;
			}
			// Other field types get no type-specific check.
			default: {
				break;
			}
			}
		}
	}

}
