/*
 * Checks a custom field definition: that its name and screen name fit the length limit, that its
 * type is set, that its default value suits that type, that a required field has a default, and
 * any extra checks for that type. Currency and frequency defaults must be ids that the injected
 * managers can find. All messages collect in one list, any unexpected exception becomes a message
 * too, and a single exception is thrown at the end.
 */
package com.ericsson.cms.contractmgmt.validation;

import com.ericsson.cms.contractmgmt.validation.interfaces.IFieldValidator;
import com.ericsson.ejb.Field;
import com.ericsson.enumeration.FieldType;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICurrencyManager;
import com.ericsson.service.IFrequencyManager;

import java.util.ArrayList;
import java.util.List;

public class FieldValidator extends ContractManagerValidator implements
		IFieldValidator {

	/**
	 * This limit applies to the field name, the screen name and alphanumeric or text default
	 * values.
	 */
	private final static int VALUE_MAX_LENGTH = 50;

	private final ICurrencyManager currencyManager;
	private final IFrequencyManager frequencyManager;
	
	public FieldValidator(ICurrencyManager currencyManager, IFrequencyManager frequencyManager) {
		this.currencyManager = currencyManager;
		this.frequencyManager = frequencyManager;
	}
	
	@Override
	public void validate(Field customField)
			throws ContractManagerValidationException {
		
		List<String> validationMessages = new ArrayList<String>();

		// Any runtime failure inside the checks becomes an unhandledException message, so callers
		// only ever receive ContractManagerValidationException.
		try {
			if(customField == null) {
				validationMessages.add(ValidationMessages.getString("customField.isNull"));
			} else {
				if(customField.getName() == null) {
					validationMessages.add(ValidationMessages.getString("customfield.missingFieldName"));
				} else {
					validateLength(VALUE_MAX_LENGTH, customField.getName(), "Custom field name", validationMessages);
				}

				if(customField.getScreenName() == null) {
					validationMessages.add(ValidationMessages.getString("customfield.missingResourceType", customField.getName()));
				} else {
					validateLength(VALUE_MAX_LENGTH, customField.getScreenName().name(), "Custom field screen name", validationMessages);
				}
				

				if(customField.getType() == null) {
					validationMessages.add(ValidationMessages.getString("customfield.missingDataType", customField.getName()));
				} else {
					
					// The default-value and required checks run for every typed field, before the
					// checks specific to each type.
					validateDefaultValue(customField, validationMessages);
					validateRequired(customField, validationMessages);
					
					switch (customField.getType()) {
					case Alphanumeric:
					case Text:
						validateMinMax(customField, validationMessages);
						break;
					// These types need no extra check beyond validateDefaultValue.
					case Date:
					case Number:
					case Percentage:
						break;
					case Currency:
						validateCurrency(customField, validationMessages);
						break;
					case Frequency:
						validateFrequency(customField, validationMessages);
						break;
					// Reached only for type constants not listed above.
					default:
						validationMessages.add(ValidationMessages.getString("customfield.invalidDataType", customField.getName()));
					}
				}
			}
		} catch (Exception e) {
			validationMessages.add(ValidationMessages.getString("customfield.unhandledException", e.getLocalizedMessage()));
		}
		
		if(!validationMessages.isEmpty()) {
			throw new ContractManagerValidationException(validationMessages);
		}
	}
	
	private void validateFrequency(Field customField, List<String> validationMessages) {
		String defaultValue = customField.getDefaultValue();
		
		if ( defaultValue != null ) {
			try {
				// The default must parse as a long and match an existing frequency. A value like
				// "abc" throws NumberFormatException, which is caught and gives the same message
				// as an id that is not found.
				if(frequencyManager.findById(Long.parseLong(defaultValue)) == null) {
					validationMessages.add(ValidationMessages.getString("customfield.invalidFrequencyDefaultValue", defaultValue, customField.getName()));
				}
			} catch (Exception e) {
				validationMessages.add(ValidationMessages.getString("customfield.invalidFrequencyDefaultValue", defaultValue, customField.getName()));
			}
		}
	}
	
	private void validateCurrency(Field customField,
			List<String> validationMessages) {
		String defaultValue = customField.getDefaultValue();
		if ( defaultValue != null ) {
			try {
				if(currencyManager.findById(Long.parseLong(defaultValue)) == null) {
					validationMessages.add(ValidationMessages.getString("customfield.invalidCurrencyDefaultValue", defaultValue, customField.getName()));
				}
			} catch (Exception e) {
				validationMessages.add(ValidationMessages.getString("customfield.invalidCurrencyDefaultValue", defaultValue, customField.getName()));
			}
		}
	}

	private void validateLength(int length, String value, String location, List<String> validationMessages) {
		if(value != null){
			// The value is trimmed before measuring, so a 52-character value whose last two
			// characters are spaces passes a limit of 50.
			if(value.trim().length() > length) {
				validationMessages.add(ValidationMessages.getString("customfield.invalidLength", location, value, length));
			}
		}
	}
	
	private void validateDefaultValue(Field customField, List<String> validationMessages) {
		String name = customField.getName();
		FieldType type = customField.getType();
		String value = customField.getDefaultValue();
		if(type != null && value != null)
		{
			switch(type) {
			case Alphanumeric:
				validateLength(VALUE_MAX_LENGTH, value, "Default alphanumeric value", validationMessages);
				// Only letters, digits and spaces are allowed; an empty string also matches.
				if(!value.matches("[a-zA-Z0-9 ]*")) {
					validationMessages.add(ValidationMessages.getString("customfield.invalidAlphanumericDefaultValue", value, name));
				}
				break;
			case Text:
				validateLength(VALUE_MAX_LENGTH, value, "Default text value", validationMessages);
				break;
			case Number:
				try {
					// The default must be a whole number within long range: "12" passes, but "1.5"
					// fails.
					Long.parseLong(value);
				} catch (NumberFormatException nfe) {
					validationMessages.add(ValidationMessages.getString("customfield.invalidNumberDefaultValue", value, name));
				}
				break;
			case Percentage:
				try {
					Double number = Double.parseDouble(value);
					// The range is 0 to 100 inclusive, so "100.0" passes and "-1" fails. "NaN"
					// parses, but both comparisons are false, so it also fails.
					if(!(number >= 0 && number <= 100)) {
						validationMessages.add(ValidationMessages.getString("customfield.invalidPercentageDefaultValue", value, name));	
					}
				} catch (NumberFormatException nfe) {
					validationMessages.add(ValidationMessages.getString("customfield.invalidPercentageDefaultValue", value, name));
				}
				break;
			}
		}
	}
	
	private void validateRequired(Field customField, List<String> validationMessages) {
		// Boolean.TRUE.equals treats a null required flag as not required.
		if(Boolean.TRUE.equals(customField.getRequired()) && customField.getDefaultValue() == null) {
			validationMessages.add(ValidationMessages.getString("customfield.missingDefaultValue", customField.getName()));
		}
	}

	private void validateMinMax(Field customField, List<String> validationMessages) {
		Integer min = customField.getMinChars();
		Integer max = customField.getMaxChars();
		String name = customField.getName();
		
		
		if(min != null && min < 0) {
			validationMessages.add(ValidationMessages.getString("customfield.invalidMinChars", min, name));
		}
		if(max != null && max < 0) {
			validationMessages.add(ValidationMessages.getString("customfield.invalidMaxChars", max, name));
		}
		// A max of 0 skips the comparison, so min 5 with max 0 passes, while min 5 with max 3
		// fails.
		if(max != null && max > 0 && min != null && max < min) {
			validationMessages.add(ValidationMessages.getString("customfield.maxCharsLessThanMinChars", max, min, name));
		}
	}
}
