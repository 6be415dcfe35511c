/*
 * Builds the input widget for a rule action's right-hand value from the selected field and action.
 * getRHSWidget finds the action's value type in a map keyed by the field's data type name,
 * collects the field's suggested values if both sides allow it, and branches on that type.
 * INTEGER, STRING, FLOAT and TIME use the shared text box builder with a type-specific validator,
 * while BOOLEAN and DATE have their own builders.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.data.EmptyRHS;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueBooleanBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueDateBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.data.UIAction;

import java.util.Collection;

public class RulesActionValueFactory {
	
	/**
	 * Returns a string text box when either argument is null, an EmptyRHS when the action maps no
	 * type for the field's type name, and otherwise a widget for the mapped type, prefilled when
	 * value is non-empty. For example, a field whose type name maps to INTEGER gets a text box
	 * with a LongValidator.
	 */
	public static SingleValueWidget getRHSWidget(IFieldTreeObject treeObject, UIAction action, String value) {
		if(treeObject == null || 
				action == null) {
			//no selection yet
			return new ValueTextBox(new StringValidator());
		}
		UIDataType fieldDataType = treeObject.getDataType();
		String dataTypeStr;
		
		if(fieldDataType != null) {
			dataTypeStr  = fieldDataType.getName();
		} else{
			// A field with no data type is looked up in the action's value type map under this
			// fixed key.
			dataTypeStr = "complex";
		}
		//Get action's data type
		UIDataType dataType = action.getValueTypeMap().get(dataTypeStr);
		// Stays null unless both the action and the field support suggestions, and null later
		// selects a text box constructor without a suggestion list.
		Collection<UIValueOption> suggestedValues = null;
		if(action.useSuggestedValues() && treeObject.supportsSuggestValues()) {
			suggestedValues = treeObject.getSuggestedValues();
		}
		
		if(dataType == null){
			//something went wrong and action isn't configured correctly.  They shouldn't be getting 
			//this far
			return new EmptyRHS();
		}else if(dataType == UIDataType.INTEGER) {
			return buildValTextBox(new LongValidator(), value, suggestedValues);
		} else if(dataType == UIDataType.STRING) {
			return buildValTextBox(new StringValidator(), value, suggestedValues);
		} else if(dataType == UIDataType.BOOLEAN) {
			return BuildBooleanBox(value);
		} else if(dataType == UIDataType.FLOAT) {
			return buildValTextBox(new FloatValidator(), value, suggestedValues);
		} else if(dataType == UIDataType.DATE) {
			return buildDateBox(value);
		} else if(dataType == UIDataType.TIME) {
			return buildValTextBox(new TimeValidator(), value, suggestedValues);		
		} else {
			// Any mapped type not handled above gets a string-validated text box, and value and
			// suggestions are not used.
			return new ValueTextBox(new StringValidator());
		}
	}
	
	/**
	 * Chooses one of four ValueTextBox constructors from two checks: whether value is non-empty
	 * and whether suggestedValues is non-null. An empty string is treated like null, but an empty
	 * suggestion collection is still passed on because only null is tested.
	 */
	private static SingleValueWidget buildValTextBox(IRulesValidator validator, String value,
			Collection<UIValueOption> suggestedValues) {
		if((value == null || value.isEmpty()) && suggestedValues == null) {
			return new ValueTextBox(validator);
		} else {
			if(value == null || value.isEmpty()) {
				return new ValueTextBox(validator, suggestedValues, false);	
			} else {
				if(suggestedValues == null) {
					return new ValueTextBox(validator, value);
				} else {
					return new ValueTextBox(validator, suggestedValues, false, value);
				}
			}
		}
	}
	
	/**
	 * A null or empty value gives a default date box, and any other value is handed to the box to
	 * prefill it.
	 */
	private static SingleValueWidget buildDateBox(String value) {
		if(value == null || value.isEmpty()) {
			return new ValueDateBox();
		} else {
			return new ValueDateBox(value);
		}
	}
	
	/**
	 * Treats null and empty alike and gives a default box, and any other string is passed through
	 * to set the initial state.
	 */
	private static SingleValueWidget BuildBooleanBox(String value) {
		if(value == null || value.isEmpty()) {
			return new ValueBooleanBox();
		} else {
			return new ValueBooleanBox(value);
		}
	}
}
