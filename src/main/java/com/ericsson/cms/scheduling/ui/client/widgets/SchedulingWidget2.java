/*
 * Builds a scheduling form: a row with start and end date boxes, each with a calendar icon and a
 * clear icon, sits above a SchedulingWidget built from the same config. Calls for schedule info,
 * reset, validation, metadata, row selection and enabling go to that inner widget, and the two
 * date boxes are then applied on top. Dates appear in the boxes in the global date pattern and
 * move to and from ScheduleInfo in the common format through GWTDateFormatUtil. The type the inner
 * widget reports decides whether the date boxes count: for ON_DATE they must be empty, and for any
 * other type they carry the start and end dates.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.ui.common.client.widgets.NoClickDateBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SchedulingWidget2 extends VerticalContainer
{
    /**
     * Read once when the class loads and shared by both boxes' display format, strict parsing in
     * validate and the format hint in error messages, so typed text, parsing and the hint all use
     * one pattern.
     */
    private static final String PATTERN_DATE_FORMAT = GWTDateFormatUtil.getGlobalDateFormat();
    private static final DateTimeFormat DATE_FORMAT = DateTimeFormat
            .getFormat(PATTERN_DATE_FORMAT);

    
    FormContainer formContainer;
    LabelWidget startDateLabel;
    NoClickDateBox startNoClickDateBox;
    LabelWidget endDateLabel;
    NoClickDateBox endNoClickDateBox;
    SchedulingWidget schedulingWidget;
    /**
     * Outer row holding both date groups and both calendar icons; the constructor adds it to this
     * container before the inner scheduling widget.
     */
    HorizontalContainer hc=new HorizontalContainer();
    /**
     * Holds the last value given to setEnabled and starts as true.
     */
    boolean isEnabled=true;
    
    I18nSchedulingConstants schedulingConstants = new I18nSchedulingConstants();
    I18nSchedulingMessages schedulingMessages = new I18nSchedulingMessages();
    
    public SchedulingWidget2(SchedulingWidgetConfig widgetConfig) 
    {
    
      HorizontalContainer hcntnr1=new HorizontalContainer();
      HorizontalContainer hcntnr2=new HorizontalContainer();

      hcntnr1.setVerticalAlignment(ALIGN_MIDDLE);
      hcntnr2.setVerticalAlignment(ALIGN_MIDDLE);

      ImageWidget cross_icon1 = new ImageWidget("cms_contentmgmt_ui/resources/images/icon_close.png");
      ImageWidget cross_icon2 = new ImageWidget("cms_contentmgmt_ui/resources/images/icon_close.png");

  	  startDateLabel = new LabelWidget(schedulingConstants.startDateLabel());
  	  startNoClickDateBox = newNoClickDateBoxInstance();

  	  endDateLabel = new LabelWidget(schedulingConstants.endDateLabel());
  	  endNoClickDateBox = newNoClickDateBoxInstance();
   
       formContainer = new FormContainer(HorizontalContainer.ALIGN_LEFT);
  	  formContainer.addRow(startDateLabel,startNoClickDateBox);
  	  formContainer.addRow(endDateLabel,endNoClickDateBox);
    
      ImageWidget img1 = new ImageWidget("cms_scheduling_ui/images/icon_cal.png");
      ImageWidget img2 = new ImageWidget("cms_scheduling_ui/images/icon_cal.png");
      img1.setStyleName("cal1-style");
      img2.setStyleName("cal1-style");
      hcntnr1.add(startDateLabel);
      hcntnr1.add(startNoClickDateBox);
      hcntnr1.add(cross_icon1);
      
      cross_icon1.setStyleName("date-box-cross-icon");
      cross_icon2.setStyleName("date-box-cross-icon");

      hc.add(hcntnr1);
      hc.add(img1);
    

      hcntnr2.add(endDateLabel);
      hcntnr2.add(endNoClickDateBox);
      hcntnr2.add(cross_icon2);
      hc.add(hcntnr2);
      hc.add(img2);

      // The picker is made visible before it is shown, because the text box and clear icon
      // handlers hide it with setVisible(false), and showing it alone would leave it hidden.
      img1.addClickHandler(new ClickHandler(){
          public void onClick(ClickEvent event) {
       	   startNoClickDateBox.getDatePicker().setVisible(true);
       	   startNoClickDateBox.showDatePicker();       	   
          }
       });
      
      img2.addClickHandler(new ClickHandler(){
          public void onClick(ClickEvent event) {
       	   endNoClickDateBox.getDatePicker().setVisible(true);
       	   endNoClickDateBox.showDatePicker();

          }
       });
      
      // Clicking either text box closes the popup and hides both pickers, so the user types the
      // date instead.
      startNoClickDateBox.getTextBox().addClickHandler(new ClickHandler()  {
	         public void onClick(ClickEvent event) {
	        	 startNoClickDateBox.hideDatePicker();
	             endNoClickDateBox.getDatePicker().setVisible(false);
	             startNoClickDateBox.getDatePicker().setVisible(false);
	         }
	    });
      
      endNoClickDateBox.getTextBox().addClickHandler(new ClickHandler()  {
	         public void onClick(ClickEvent event) {
	        	 endNoClickDateBox.hideDatePicker();
	             endNoClickDateBox.getDatePicker().setVisible(false);
	             startNoClickDateBox.getDatePicker().setVisible(false);
	         }
	    });
      
 	 // Clears with an empty string, which validate treats as no date, then hides both pickers.
 	 cross_icon1.addClickHandler(new ClickHandler()
      {
      public void onClick(ClickEvent event) {
     	   startNoClickDateBox.hideDatePicker();
		   startNoClickDateBox.getTextBox().setText("");
		   
           endNoClickDateBox.getDatePicker().setVisible(false);
             startNoClickDateBox.getDatePicker().setVisible(false);
      }
      });
      
     cross_icon2.addClickHandler(new ClickHandler()
      {
      public void onClick(ClickEvent event) {
          endNoClickDateBox.hideDatePicker();
		  endNoClickDateBox.getTextBox().setText("");

          endNoClickDateBox.getDatePicker().setVisible(false);
          startNoClickDateBox.getDatePicker().setVisible(false);
      }
      });

      hcntnr1.setStyleName("table-style-for-date-widget");
      hcntnr2.setStyleName("table-style-for-date-widget");
      hc.setSpacing(4);
      // Order of adds sets the layout: the date row comes first and the scheduling widget below
      // it.
      add(hc);
      // Every delegating method below uses this inner widget, so it must exist before any of them
      // is called.
      schedulingWidget = new SchedulingWidget(widgetConfig);
      add(schedulingWidget);
  } 
    
	/**
	 * @return the scheduleInfo
	 */
	public ScheduleInfo getScheduleInfo() 
	{
		// Starts from the inner widget's info and then overwrites its dates with the box text,
		// changed from the global to the common format. A null type also fails the ON_DATE test,
		// so the dates are copied then too.
		ScheduleInfo scheduleInfo = null;
		scheduleInfo = schedulingWidget.getScheduleInfo();
		ScheduleType scheduleType = schedulingWidget.getScheduleType();
	    
	   if( !ScheduleType.ON_DATE.equals(scheduleType) )
	    {
	      String strStartDate = GWTDateFormatUtil.changeDateFormatFromGlobalToCommon(startNoClickDateBox.getTextBox().getText());
	      scheduleInfo.setStrStartDate(strStartDate);
	      String strEndDate = GWTDateFormatUtil.changeDateFormatFromGlobalToCommon(endNoClickDateBox.getTextBox().getText());
	      scheduleInfo.setStrEndDate(strEndDate);
	    }
		return scheduleInfo;
	}
	/**
	 * The null check lets this run even when the inner widget does not exist.
	 */
	public void setBatchEnabled(boolean enabled) {
		if (schedulingWidget != null) {
			schedulingWidget.batchEnabled(enabled);
		}
	}

	/**
	 * @param scheduleInfo the scheduleInfo to set
	 */
	public void setScheduleInfo(ScheduleInfo scheduleInfo) 
	{
		// Resetting first makes sure that a null info, or a null date in it, leaves the box empty
		// and does not keep the earlier text.
		reset();
		schedulingWidget.setScheduleInfo(scheduleInfo);
		
	    if( scheduleInfo != null )
		  {
	        String strStartDate = scheduleInfo.getStrStartDate();
	        if( strStartDate != null )
	        {
		     startNoClickDateBox.getTextBox().setText(GWTDateFormatUtil.changeDateFormatFromCommonToGlobal(strStartDate));
	        }
	        String strEndDate = scheduleInfo.getStrEndDate();
	        if( strEndDate != null )
	        {
		       endNoClickDateBox.getTextBox().setText(GWTDateFormatUtil.changeDateFormatFromCommonToGlobal(strEndDate));
	        } 
	    }
	}
	/**
	 * Null input gives an empty string; otherwise the text comes from SchedulingWidget.
	 */
	public static String getScheduleInfoString(ScheduleInfo scheduleInfo)
	{
		String scheduleInfoString = "";
		if( scheduleInfo != null )
		{
		scheduleInfoString = SchedulingWidget.getScheduleInfoString(scheduleInfo);
		}
		return scheduleInfoString;
	}

	public void reset()
	{
		schedulingWidget.reset();
		// Both boxes are cleared after the inner widget, so getScheduleInfo then reads empty
		// dates.
		startNoClickDateBox.getTextBox().setText(null);
		endNoClickDateBox.getTextBox().setText(null);
	}
	/**
	 * Messages from the date boxes come first and the inner widget's messages follow. For ON_DATE,
	 * any text in a box is an error. For other types an empty box is accepted, and a box with text
	 * must parse strictly or gets a format message. Order is checked only when both dates parse:
	 * start on the 10th and end on the 9th adds endDateBeforeStartDate, while equal dates pass
	 * because before is strict.
	 */
	public List<String> validate()
	{
		List<String> validationMessages = new ArrayList<String>();
	    ScheduleType scheduleType = schedulingWidget.getScheduleType();
	    
	    String strStartDate = startNoClickDateBox.getTextBox().getText();
	    String strEndDate = endNoClickDateBox.getTextBox().getText();
	    
	    if( ScheduleType.ON_DATE.equals(scheduleType) )
	    {
	    	if( strStartDate != null && !strStartDate.isEmpty() )
	    	{
	    		
	    		validationMessages.add(schedulingConstants.startDateNotRequired());
	    	}
	    	if( strEndDate != null && !strEndDate.isEmpty() )
	    	{
	    		
	    		validationMessages.add(schedulingConstants.endDateNotRequired());
	    	}
	    }else
	    {
	    	Date startDate = null;
	    	if( strStartDate != null && !strStartDate.isEmpty() )
	    	{
	    	  try
	    	  {
	    	    // A failed parse leaves startDate null, so the order check below is skipped and no
	    	    // second message is added.
	    	    startDate = DATE_FORMAT.parseStrict(strStartDate);
	    	  }catch( IllegalArgumentException e  )
	    	  {
	    		  
	    		  validationMessages.add(schedulingMessages.startDateRequiredFormat(PATTERN_DATE_FORMAT));
	    	  }
	    	}
	    	Date endDate = null;
	    	if( strEndDate != null && !strEndDate.isEmpty() )
	    	{
		    	  try
		    	  {
		    	     endDate = DATE_FORMAT.parseStrict(strEndDate);
		    	  }catch( IllegalArgumentException e  )
		    	  {
		    		  
		    		  validationMessages.add(schedulingMessages.endDateRequiredFormat(PATTERN_DATE_FORMAT));
		    	  }
	    	}
	    	if( startDate != null && endDate != null )
	    	{
	    	  if( endDate.before(startDate) )
	    	  {
	    		
	    		validationMessages.add(schedulingConstants.endDateBeforeStartDate());
	    	  }
	    	}
	    }
		List<String> parentValidationMessages = schedulingWidget.validate();
		validationMessages.addAll(parentValidationMessages);
	    return validationMessages;
	}
	public void setMetadataTree(UiMetadataTree metadataTree)
	{
		schedulingWidget.setMetadataTree(metadataTree);
	}
	/**
	 * Returns whatever row the inner widget reports as selected.
	 */
	public SchedulingWidgetRow getSelectedSchedulingWidgetRow()
	{
		return schedulingWidget.getSelectedSchedulingWidgetRow();
	}
	/**
	 * @return the isEnabled
	 */
	public boolean isEnabled() 
	{
		return isEnabled;
	}
	/**
	 * @param isEnabled the isEnabled to set
	 */
	public void setEnabled(boolean isEnabled)
	{
		// The flag, the inner widget and both date boxes are updated together so that they stay in
		// step.
		this.isEnabled = isEnabled;
		schedulingWidget.setEnabled(isEnabled);
		startNoClickDateBox.setEnabled(isEnabled);
		endNoClickDateBox.setEnabled(isEnabled);
	}
	
	/**
	 * Shows 12 characters at a height of 20px. The DefaultFormat makes a date picked from the
	 * calendar appear in the same pattern that validate parses.
	 */
	private NoClickDateBox newNoClickDateBoxInstance(){
		NoClickDateBox dateBox = new NoClickDateBox();
		dateBox.getTextBox().setVisibleLength(12);
		dateBox.getTextBox().setHeight("20px");
		DateBox.DefaultFormat fmt = new DateBox.DefaultFormat(DATE_FORMAT);
		dateBox.setFormat(fmt);
		return dateBox;
	}
}
