/*
 * One row of a ValueList: a DataTypeSpecificWidget followed by an X button that removes the row
 * from its list. The X starts hidden unless enableX is set, and ValueList can show it later
 * through setXVisible.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class ValueListRow extends HorizontalContainer{
  private ValueList myValueList;
  private ButtonWidget xer = new ButtonWidget();
  private DataTypeSpecificWidget data;

  public ValueListRow(ValueList valueList){
    myValueList = valueList;
    // Starts as an empty string field with the X hidden.
    data = new DataTypeSpecificWidget();
    setXVisible(false);
    putUiTogether();
  }
  public ValueListRow(ValueList list, UIFieldDataType dataType, String value, boolean enableX){
    myValueList = list;
    data = new DataTypeSpecificWidget(dataType, value);
    setXVisible(enableX);
    putUiTogether();
  }
  public ValueListRow(ValueList list, UIFieldDataType dataType, boolean enableX){
    myValueList = list;
    // Starts with an empty value of the given type.
    data = new DataTypeSpecificWidget(dataType, "");
    setXVisible(enableX);
    putUiTogether();
  }
  
  private void putUiTogether(){
    xer.setText("X");
    xer.addStyleName("small-button");
    add(data);
    add(xer);
    xer.addClickHandler(new ClickHandler(){
      public void onClick(ClickEvent event) {
        removeMe();
      }
    });
  }
  /**
   * Removes the row both from the container and from the list's rows, so rows keeps matching the
   * shown children that getValues and validate read.
   */
  private void removeMe(){
    myValueList.remove(this);
    myValueList.getRows().remove(this);
  }
  public void setXVisible(boolean visible){
    xer.setVisible(visible);
  }
  /**
   * Returns the widget's string form, such as a date with the midnight suffix.
   */
  public String getValue(){
    return data.getValueAsString();
  }

  public DataTypeSpecificWidget getData() {
    return data;
  }

}
