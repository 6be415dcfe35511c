/*
 * Picks the right-hand-side value widget for a rule action on a chosen field, from the field's
 * data type and the action's map of allowed value types.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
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
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.rules.ui.client.data.UIAction;

import java.util.List;

public class RulesActionValueFactory{
  
  /**
   * Null field or action falls back to a plain string text box. Otherwise the field's data type
   * name, or "complex" when it has none, is looked up in the action's value type map. A missing
   * entry means the action takes no value, so an empty widget is returned. Suggested values are
   * used only when both the action and the field allow them. Example: an integer field whose
   * mapped type is IntegerDataType gets a text box with a LongValidator, pre-filled with value if
   * it is non-empty.
   */
  public static SingleValueWidget getRHSWidget(IFieldTreeObject selectedField, UIAction action, String value){
    if (selectedField == null || action == null)
      return new ValueTextBox(new StringValidator());
    
    // if field spec didn't have a dataType, default to complex
    UIFieldDataType fieldDataType = selectedField.getDataType();
    String dataTypeStr;
    if (fieldDataType!= null)
      dataTypeStr = fieldDataType.getName();
    else
      dataTypeStr = "complex";
    
    // use this UI Type to find a matching values type to create different types of RHS widgets
    UIFieldDataType dataType = action.getValueTypeMap().get(dataTypeStr);
    List<UIValueOption> suggestedValues = null;
    
    if (action.useSuggestedValues() && selectedField.supportsSuggestValues())
      suggestedValues = selectedField.getSuggestedValues();
  
    // If a value type didn't match, no value widget is needed
    if (dataType == null)
      return new EmptyRHS();
    
    // The instanceof chain picks the widget by the mapped value type, not by the field's own type.
    // A mapped type matching none of the branches gets a plain string text box.
    if (dataType instanceof IntegerDataType) {
      return  buildValTextBox(new LongValidator(), value, suggestedValues);
    } else if (dataType instanceof StringDataType) {
      return  buildValTextBox(new StringValidator(), value, suggestedValues);
    } else if (dataType instanceof BooleanDataType) {
      return  BuildBooleanBox(value);
    } else if (dataType instanceof FloatDataType) {
      return  buildValTextBox(new FloatValidator(), value, suggestedValues);
    } else if (dataType instanceof DateDataType) {
      return buildDateBox(value);
    } else if (dataType instanceof TimeDataType) {
      return  buildValTextBox(new TimeValidator(), value, suggestedValues);
    }
    return  new ValueTextBox(new StringValidator());
  }
  
  /**
   * Four cases: no value and no suggestions gives a bare box; a value without suggestions
   * pre-fills the box; a value with suggestions passes both; suggestions alone pass only the list.
   * An empty string counts as no value, so value "" with a list takes the last branch.
   */
  private static SingleValueWidget buildValTextBox(IRulesValidator val, String value, 
      List<UIValueOption> suggestedValues){
    if ((value==null||value.isEmpty()) && suggestedValues == null)
      return new ValueTextBox(val);
    else if (value!=null && !value.isEmpty()){
      if (suggestedValues == null)
        return new ValueTextBox(val, value);
      else
        return new ValueTextBox(val, suggestedValues, false, value);
    }
    return new ValueTextBox(val, suggestedValues, false);
  }
  
  /**
   * Date and boolean widgets take no suggested values; a null or empty value gives an unset
   * widget.
   */
  private static SingleValueWidget buildDateBox(String value){
    if (value == null || value.isEmpty()){
      return new ValueDateBox();
    }
    else
      return new ValueDateBox(value);
  }
 
  private static SingleValueWidget BuildBooleanBox(String value){
    if (value == null || value.isEmpty()){
      return new ValueBooleanBox();
    }
    else
      return new ValueBooleanBox(value);
  }
 
}
