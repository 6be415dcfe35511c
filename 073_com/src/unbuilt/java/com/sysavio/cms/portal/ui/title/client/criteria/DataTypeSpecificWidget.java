/*
 * Edits one search value with an input that fits its data type: a text box for string, integer and
 * float values, a date picker, a true/false list, or a time box. All four inputs are added once,
 * and resetField shows only the one for the current type. setValue and resetFieldWithGenericType
 * fill the matching input and then call resetField. hasContents, validate, getValue and
 * getValueAsString all branch on the same currDataType. Error styling applies only to the text
 * box, which switches between the whitebox and pinkbox styles.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class DataTypeSpecificWidget extends HorizontalContainer {
	 private TitleConstants myConstants = GWT.create(TitleConstants.class);

	  /**
	   * Decides which input is shown and read; null hides every input and makes validate pass.
	   */
	  private UIFieldDataType currDataType;
	  private TextBoxWidget textWidget;
	  private DateBox dateBox;
	  private TimeBox timeWidget;
	  /**
	   * When true, validate checks the text box as a regular expression instead of against the
	   * data type; it is set only through resetField.
	   */
	  private boolean isRegex = false;
	  private static final String DATE_FORMAT = "yyyy-MM-dd";
	  /**
	   * Used by the date picker to show and parse text, and by setValue and getValueAsString to
	   * convert dates to and from strings.
	   */
	  private DateTimeFormat dateFormater = DateTimeFormat.getFormat(DATE_FORMAT);
	  private ListBoxWidget<Boolean> boolWidget = new ListBoxWidget<Boolean>();

	  public DataTypeSpecificWidget(){
	    addTheWidgets();
	    // Starts as an empty string field that is not in regex mode.
	    resetField(new StringDataType(), false);
	  }

	  public DataTypeSpecificWidget(UIFieldDataType DataType, String value){
	    addTheWidgets();
	    // isRegex is still false here, so a widget built this way never starts in regex mode.
	    setValue(DataType, isRegex, value);
	  }
	  
	  /**
	   * The true/false list keeps its own size; the width goes only to the text box, the time box
	   * and the date picker's own text box.
	   */
	  public void setVisibleLength(int length){
		
	    textWidget.setVisibleLength(length);
	    timeWidget.setVisibleLength(length);
	    dateBox.getTextBox().setVisibleLength(length);
	  }
	   /**
	     * returns true if the widget has a value set
	     */
	    public boolean hasContents() {
	        // Boolean and time fields always count as filled, whatever the time text holds.
	        if (currDataType instanceof BooleanDataType) {
	            return true;
	        }
	        else if (currDataType instanceof IntegerDataType) {
	            return !textWidget.getText().equals("");
	        }
	        else if (currDataType instanceof FloatDataType){
	            return !textWidget.getText().equals("");
	        }
	        else if (currDataType instanceof StringDataType){
	            return !textWidget.getText().equals("");
	        }
	        else if (currDataType instanceof DateDataType) {
	            return !dateBox.getTextBox().getText().equals("");
	        }
	        else if (currDataType instanceof TimeDataType) {
	            return true;
	        }
	        // Reached for a null type or for any type not tested above.
	        return false;
	    }
	  private void addTheWidgets(){
	    textWidget = new TextBoxWidget();
	    // Re-checks on every change, in the mode that leaves a blank box unmarked.
	    textWidget.addChangeHandler(getValidatedTextHandler());
	    textWidget.setMaxLength(1000);
	    dateBox = new DateBoxWidget();
	    // The tooltip shows the expected date pattern.
	    dateBox.setTitle(myConstants.validDateTitle() +" " + dateFormater.getPattern());
	    // The picker renders and parses typed text with the same yyyy-MM-dd formatter that
	    // setValue and getValueAsString use.
	    DateBox.DefaultFormat fmt =  new DateBox.DefaultFormat(dateFormater);
	    dateBox.setFormat(fmt);
	    boolWidget.addItem(myConstants.falseText(),false);
	    boolWidget.addItem(myConstants.trueText(), true);
	    // The false entry is added first, so a new widget starts on false.
	    boolWidget.setSelectedIndex(0);
	    timeWidget = new TimeBox();
	    add(textWidget);
	    add(dateBox);
	    add(boolWidget);
	    add(timeWidget);
	    // The text box starts in the whitebox style.
	    resetErrorState();
	  }
	  
	  private ChangeHandler getValidatedTextHandler(){
		  return new ChangeHandler(){

			public void onChange(ChangeEvent event) {
				//validate quietly
				validate(true);
				
			}
			  
		  };
	  }
	  /**
	   * In this strict form a blank value fails and marks the text box pinkbox.
	   */
	  public boolean validate(){
	  	return validate(false);
	  }
	  private boolean isValidRegex(String s){
		  // regex syntax is not checked on the client
		  return true;
	  }
	  
	  /**
	   * Blank handling comes first, then regex mode, then date, and only then the data type's own
	   * isValid. For example, an empty integer box with ignoreBlanks true stays whitebox and
	   * passes, but with ignoreBlanks false it turns pinkbox and fails.
	   */
	  public boolean validate(boolean ignoreBlanks){
		  if(currDataType == null || (currDataType instanceof BooleanDataType)){
			  return true;
		  }
		  // hasContents is false for a null type, but that case has already returned above.
		  if(!hasContents()){
			  if(ignoreBlanks){
				  setUiErrorState(true);
				  return true;
			  }
			  setUiErrorState(false);
			  return false;
		  }
		  if(isRegex){
			  boolean isValidRegex = isValidRegex(textWidget.getText());
			  setUiErrorState(isValidRegex);
			  return isValidRegex;
		  }
		  // A date is valid only if the picker holds a parsed date; the text box style is left
		  // unchanged.
		  if(currDataType instanceof DateDataType){
			  if(dateBox.getValue() != null){
				  return true;
			  }	  
			  return false;
		  }
		  String s;
		  //TODO: Make timewidget smarter so this is not a hack
		  if(currDataType instanceof TimeDataType){
			  // Time values are read from the time box and all other values from the text box, and
			  // the result then goes to currDataType.isValid.
			  s= timeWidget.getValue();
		  }else{
			  s = textWidget.getText();
		  }
		 
		  boolean validationResult = currDataType.isValid(s);
		  setUiErrorState(validationResult);
		  return validationResult;
	  }
	  
	  /**
	   * Stores the type and regex flag, then shows exactly one input for the type, or none for
	   * null.
	   */
	  public void resetField(UIFieldDataType dataType, boolean isRegex){
	    this.isRegex = isRegex;
	    currDataType = dataType;
	    if(dataType == null){
	      dateBox.setVisible(false);
	      boolWidget.setVisible(false);
	      textWidget.setVisible(false);
	      timeWidget.setVisible(false);
	    }else if( dataType instanceof BooleanDataType ){
	      dateBox.setVisible(false);
	      boolWidget.setVisible(true);
	      textWidget.setVisible(false);
	      timeWidget.setVisible(false);
	    }else if( dataType instanceof DateDataType ){
	      dateBox.setVisible(true);
	      boolWidget.setVisible(false);
	      textWidget.setVisible(false);
	      timeWidget.setVisible(false);
	    }else if( dataType instanceof TimeDataType ){
	      dateBox.setVisible(false);
	      boolWidget.setVisible(false);
	      textWidget.setVisible(false);
	      timeWidget.setVisible(true);
	    }else{
	      dateBox.setVisible(false);
	      boolWidget.setVisible(false);
	      timeWidget.setVisible(false);
	      textWidget.setVisible(true);
	      if(dataType instanceof StringDataType){
	    	  textWidget.setTitle(myConstants.validStringTitle());
	      }else if(dataType instanceof IntegerDataType){
	    	  textWidget.setTitle(myConstants.validIntegerTitle());
	      }else if(dataType instanceof FloatDataType){
	    	  textWidget.setTitle(myConstants.validFloatTitle());
	      }
	      // Refreshes the text box style for the new type without marking a blank box as an error.
	      validate(true);
	    }
	  }

	  /**
	   * Fills the input that matches the generic value's type, then switches to that type while
	   * keeping the current regex flag.
	   */
	  public void resetFieldWithGenericType(UIGenericType genericType) {
	    UIFieldDataType dataType = genericType.getDataType();
	    if( dataType instanceof IntegerDataType
	      || dataType instanceof StringDataType
	      || dataType instanceof FloatDataType ){
	      textWidget.setText(genericType.toString());
	    }else if( dataType instanceof DateDataType ){
	      dateBox.setValue(genericType.getDateValue());
	    }else if( dataType instanceof BooleanDataType ){
	      boolWidget.setSelectedItem(genericType.getBooleanValue());
	    }else if( dataType instanceof TimeDataType){
	      timeWidget.setValue(genericType.toString());
	    }
	    resetField(dataType, isRegex);
	  }

	  /**
	   * Returns a typed value: Boolean for the list, Long for integers, Float for floats, String
	   * for strings and times, and the picker's Date for dates. Returns null for a null or unknown
	   * type.
	   */
	  public Object getValue(){
	    if(currDataType instanceof BooleanDataType){
	      return boolWidget.getSelectedItem();
	    }
	    else if (currDataType instanceof IntegerDataType){
	      // A blank box gives null; text that is not a number makes Long.parseLong throw
	      // NumberFormatException.
	      return textWidget.getText().equals("")? null : Long.parseLong(textWidget.getText());
	    }
	    else if (currDataType instanceof FloatDataType){
	      return textWidget.getText().equals("")? null : Float.parseFloat(textWidget.getText());
	    }
	    else if (currDataType instanceof StringDataType){
	      return textWidget.getText();
	    }
	    else if (currDataType instanceof DateDataType){
	      return dateBox.getValue();
	    }
	    else if (currDataType instanceof TimeDataType){
	      return timeWidget.toString();
	    }
	    return null;
	  }

	  /**
	   * Fills the input for the given type from its string form, then calls resetField.
	   */
	  public void setValue(UIFieldDataType dataType, boolean isRegex, String value){
	    if( dataType instanceof IntegerDataType
	      || dataType instanceof StringDataType
	      || dataType instanceof FloatDataType ){
	      textWidget.setText(value);
	    }else if( dataType instanceof DateDataType ){
	      // Only the first ten characters are parsed, the length of a yyyy-MM-dd value; a shorter
	      // string makes substring throw.
	      dateBox.setValue(dateFormater.parse(stripTime(value)));
	    }else if( dataType instanceof BooleanDataType ){
	      // new Boolean gives true only for the text true in any letter case; any other string, or
	      // null, gives false.
	      boolWidget.setSelectedItem(new Boolean(value));
	    }else if( dataType instanceof TimeDataType){
	      timeWidget.setValue(value);
	    }
	    resetField(dataType, isRegex);
	  }
	  /**
	   * Gives the string form that setValue reads back.
	   */
	  public String getValueAsString(){
	    if(currDataType instanceof BooleanDataType){
	      return boolWidget.getSelectedItem().toString();
	    }
	    else if (currDataType instanceof IntegerDataType
	        || currDataType instanceof StringDataType
	        || currDataType instanceof FloatDataType){
	      return textWidget.getText();
	    }
	    else if (currDataType instanceof TimeDataType){
	      return timeWidget.toString();
	    }
	    else if (currDataType instanceof DateDataType){
	      // The formatted date gets a midnight time suffix, which setValue's stripTime cuts off
	      // again.
	      return addTime(dateFormater.format(dateBox.getValue()));
	    }
	    return null;
	  }

	  /**
	   * setStyleName replaces all of the text box's style names with the chosen one.
	   */
	  private void setUiErrorState(boolean valid){
	    String style = valid?"whitebox":"pinkbox";
	    textWidget.setStyleName(style);
	  }

	  private void resetErrorState(){
	    setUiErrorState(true);
	  }
	  private String addTime(String date){
	    String suffix = "T00:00:00.000";
	    return date + suffix;
	  }

	  private String stripTime(String date){
	    return date.substring(0, 10);
	  }
	public UIFieldDataType getCurrDataType() {
		return currDataType;
	}
	/**
	 * Changes which branch the readers take without changing which input is shown or the regex
	 * flag.
	 */
	public void setCurrDataType(UIFieldDataType currDataType) {
		this.currDataType = currDataType;
	}
	public TextBoxWidget getTextWidget() {
		return textWidget;
	}
}
