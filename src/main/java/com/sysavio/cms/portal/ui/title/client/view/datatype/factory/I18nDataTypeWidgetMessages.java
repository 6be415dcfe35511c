package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Resolves each widget text in two steps. The GWT-generated message gives the default, and
 * messageUtil is then asked for the message under a key spelled like the method name, with that
 * default passed along.
 */
public class I18nDataTypeWidgetMessages {
   
   /**
    * GWT.create binds the message interface at compile time and supplies the built-in defaults.
    */
   private DataTypeWidgetMessages messages = (DataTypeWidgetMessages) GWT.create(DataTypeWidgetMessages.class);
   /**
    * Lookups go to the "content" message group.
    */
   private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("content");
   
   /**
    * Returns the label to use for the "undefined" value in boolean widgets. 
    */
   public String booleanWidgetUndefinedValue() {
      String defVal = messages.booleanWidgetUndefinedValue();
      // The key string is spelled like the method name. Renaming one without the other changes
      // which message is looked up.
      return messageUtil.getMessage("booleanWidgetUndefinedValue", defVal);      
   }
   
   /**
    * Returns the label to use for the "true" value in boolean widgets. 
    */
   public String booleanWidgetTrueValue() {
      String defVal = messages.booleanWidgetTrueValue();
      return messageUtil.getMessage("booleanWidgetTrueValue", defVal);      
   }

   /**
    * Returns the label to use for the "false" value in boolean widgets. 
    */
   public String booleanWidgetFalseValue() {
      String defVal = messages.booleanWidgetFalseValue();
      return messageUtil.getMessage("booleanWidgetFalseValue", defVal);
   }
   
   /**
    * Returns the label to use as tooltip for boolean widgets. 
    */
   public String booleanWidgetToolTip() {
      String defVal = messages.booleanWidgetToolTip();
      return messageUtil.getMessage("booleanWidgetToolTip", defVal);      
   }
   
   /**
    * Returns the label to use as error tooltip for boolean widgets. 
    */
   public String booleanWidgetErrorToolTip() {
      String defVal = messages.booleanWidgetErrorToolTip();
      return messageUtil.getMessage("booleanWidgetErrorToolTip", defVal);      
   }
   
   /**
    * Returns the label to use as tooltip for string widgets. 
    */
   public String stringWidgetToolTip() {
      String defVal = messages.stringWidgetToolTip();
      return messageUtil.getMessage("stringWidgetToolTip", defVal);      
   }
   
   /**
    * Returns the label to use as error tooltip for string widgets. 
    */
   public String stringWidgetErrorToolTip() {
      String defVal = messages.stringWidgetErrorToolTip();
      return messageUtil.getMessage("stringWidgetErrorToolTip", defVal);      
   }
   
   /**
    * Returns the label to use as tooltip for float widgets. 
    */
   public String floatWidgetToolTip() {
      String defVal = messages.floatWidgetToolTip();
      return messageUtil.getMessage("floatWidgetToolTip", defVal);      
   }

   /**
    * Returns the label to use as error tooltip for float widgets. 
    */
   public String floatWidgetErrorToolTip() {
      String defVal = messages.floatWidgetErrorToolTip();
      return messageUtil.getMessage("floatWidgetErrorToolTip", defVal);      
   }
   
   /**
    * Returns the label to use as tooltip for integer widgets. 
    */
   public String integerWidgetToolTip() {
      String defVal = messages.integerWidgetToolTip();
      return messageUtil.getMessage("integerWidgetToolTip", defVal);      
   }
   
   /**
    * Returns the label to use as error tooltip for integer widgets. 
    */
   public String integerWidgetErrorToolTip() {
      String defVal = messages.integerWidgetErrorToolTip();
      return messageUtil.getMessage("integerWidgetErrorToolTip", defVal);      
   }   

   /**
    * Returns the default format to use for time widget values. 
    */
   public String timeWidgetFormat() {
      String defVal = messages.timeWidgetFormat();
      // The time widget uses this value as a pattern for its converter, so any text found under
      // this key must be a valid time pattern, not just a label.
      return messageUtil.getMessage("timeWidgetFormat", defVal);      
   }
   
   /**
    * Returns the label to use as tooltip for time widgets. 
    */
   public String timeWidgetToolTip(String format) {
      String defVal = messages.timeWidgetToolTip(format);
      // The format goes both into the generated default and into the argument array of the lookup,
      // so either text can show the expected pattern.
      return messageUtil.getMessage("timeWidgetToolTip", defVal, new Object[]{format});      
   }

   /**
    * Returns the label to use as tooltip for time code widgets. 
    */
   public String timeCodeWidgetToolTip() {
      String defVal = messages.timeCodeWidgetToolTip();
      return messageUtil.getMessage("timeCodeWidgetToolTip", defVal);      
   }

   /**
    * Returns the label to use as error tooltip for time widgets. 
    */
   public String timeWidgetErrorToolTip(String format) {
      String defVal = messages.timeWidgetErrorToolTip(format);
      return messageUtil.getMessage("timeWidgetErrorToolTip", defVal, new Object[]{format});      
   }

   /**
    * Returns the label to use as error tooltip for time code widgets. 
    */
   public String timeCodeWidgetErrorToolTip() {
      String defVal = messages.timeCodeWidgetErrorToolTip();
      return messageUtil.getMessage("timeCodeWidgetErrorToolTip", defVal);      
   }
   
   /**
    * Returns the default format to use for date widget values. 
    */
   public String dateWidgetFormat() {
      String defVal = messages.dateWidgetFormat();
      // The date widget uses this value as a pattern for its converter, so any text found under
      // this key must be a valid date pattern, not just a label.
      return messageUtil.getMessage("dateWidgetFormat", defVal);      
   }
   
   /**
    * Returns the label to use as tooltip for date widgets. 
    */
   public String dateWidgetToolTip(String format) {
      String defVal = messages.dateWidgetToolTip(format);
      return messageUtil.getMessage("dateWidgetToolTip", defVal, new Object[]{format});      
   }
   
   /**
    * Returns the label to use as error tooltip for date widgets. 
    */
   public String dateWidgetErrorToolTip(String format) {
      String defVal = messages.dateWidgetErrorToolTip(format);
      return messageUtil.getMessage("dateWidgetErrorToolTip", defVal, new Object[]{format});      
   }
   
   /**
    * Returns the label to use for error tooltip on required fields. 
    */
   public String requiredFieldErrorToolTip() {
      String defVal = messages.requiredFieldErrorToolTip();
      return messageUtil.getMessage("requiredFieldErrorToolTip", defVal);      
   }   
}
