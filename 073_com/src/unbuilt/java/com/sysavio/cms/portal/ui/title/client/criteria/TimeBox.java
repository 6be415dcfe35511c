/*
 * Holds a time of day as hh:mm:ss text in one text box, starting at 00:00:00. On each change it
 * first normalizes the text, then styles the box whitebox or pinkbox depending on whether a shared
 * TimeDataType accepts the result. getValue and toString both return the raw text.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class TimeBox extends HorizontalContainer {
  private TextBoxWidget timeWidget = new TextBoxWidget();
  private TitleConstants myConstants = GWT.create(TitleConstants.class);
  /**
   * Static, so every TimeBox validates with the same TimeDataType instance.
   */
  private static TimeDataType TIME = new TimeDataType();
  public TimeBox(){
    this("00:00:00");
  }
  public TimeBox(String value){
    setValue(value);
    putDaUiTogether();
  }
  
  public void setVisibleLength(int length){
	  timeWidget.setVisibleLength(length);
  }

  protected void putDaUiTogether(){
	  TextBox box = timeWidget;
	  box.setTitle(myConstants.validTimeTitle());
	  box.addChangeHandler(new ChangeHandler(){
		public void onChange(ChangeEvent event) {
			normalize();
			updateWidgetErrorState(TIME.isValid(timeWidget.getText()));
			
		}
	  });
    add(timeWidget);
  }

  /**
   * Splits on colons, carries overflow upward and rewrites the text zero-padded; in any case it
   * cannot handle, the text is left as typed.
   */
  public void normalize(){
    String[] strValues = timeWidget.getText().split(":");
    int [] intValues = new int[3];
    // More than three parts leaves the text unchanged.
    if(strValues.length > 3){
      return;
    }
    for(int i = 0; i < strValues.length; i++){
      String val = strValues[i];
      try{
        // Any part that is not a number, including an empty one, leaves the text unchanged;
        // missing trailing parts stay zero, so 5 becomes 05:00:00.
        intValues[i] = Integer.parseInt(val);
      }catch(NumberFormatException x){
        return;
      }
    }
    // carry overflowing seconds into minutes and minutes into hours
    for(int i = 2; i > 0; i--){
      intValues[i-1] += intValues[i]/60;
      intValues[i] %= 60;
    }
    // Hours above 23 after carrying leave the text as typed.
    if(intValues[0] > 23 || intValues[1] > 59|| intValues[2]>59){
      return;
    }else{
      timeWidget.setText(padWitZero(intValues[0])+":"+padWitZero(intValues[1])+":"+ padWitZero(intValues[2]));
    }
  }
  /**
   * Pads single digits: 7 gives 07, while 42 stays 42.
   */
  private String padWitZero(int num){
    if(num > 9){
      return new Integer(num).toString();
    }
    return "0"+num;
  }
  public void updateWidgetErrorState(boolean valid){
	  String style = valid?"whitebox":"pinkbox";
	  timeWidget.setStyleName(style);
  }
  @Override
  public String toString(){
    return timeWidget.getText();
  }
  public void setValue(String value){
    timeWidget.setText(value);
  }
  public String getValue(){
    return timeWidget.getText();
  }

}
