/*
 * Clip editor panel whose hint, attribute row, start and end time boxes and message label come
 * from a UiBinder template and are injected into the @UiField members by the constructor. reset()
 * restores the default mark-in and mark-out times and blanks the message.
 */
package com.sysavio.cms.portal.content.client.title.view.keyframes;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class LogicalClipPanel extends Composite {

	private static final String DEAFULT_MARK_IN_TIME = "00:00:00";
	private static final String DEAFULT_MARK_OUT_TIME = "00:05:00";

  interface MyUiBinder extends UiBinder<Widget, LogicalClipPanel> {}
  private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

  @UiField Label clipHintMsg;

  @UiField 
  HorizontalPanel clipAttributesPanel;
  
  @UiField 
  TextBox clipStartTime; 
  
  @UiField 
  TextBox clipEndTime; 
  
  @UiField 
  Label clipMsg; 
  
  public LogicalClipPanel() {
    initWidget(uiBinder.createAndBindUi(this));
  }
  
  /**
   * Needs the constructor's createAndBindUi to have run, since the fields are null until then;
   * clipHintMsg is left unchanged.
   */
  public void reset() {
	  clipStartTime.setText(DEAFULT_MARK_IN_TIME);
	  clipEndTime.setText(DEAFULT_MARK_OUT_TIME);
	  clipMsg.setText("");
  }
  
}
