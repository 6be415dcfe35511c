/*
 * Builds typed input widgets for boolean, integer, float, date, time and string values, picking a
 * text box, list box, combo box, text area, date box or position field from the given
 * configuration. Each create method picks a converter, builds the widget, adds option entries
 * after a leading entry mapped to null while skipping option names in the excluded set, and then
 * either sets tooltips or marks the widget read-only. Date and time converters pair a settable
 * input pattern with a display format taken from the configuration or from a localized default.
 * Boolean text goes through an inner converter that accepts only "true" or "false".
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.sysavio.cms.portal.ui.title.client.I18nTitleMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.widget.TypedPositionFieldWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedComboBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedDateBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.BooleanConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.DateConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.FloatConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IDateConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

import java.util.List;
import java.util.Set;

public class DefaultDataTypeWidgetFactory extends DataTypeWidgetFactory {

   /**
    * Shared by every instance and used only by RestrictedBooleanConverter to build its parse error
    * text, separately from the per-instance messages field.
    */
   private static final I18nTitleMessages MESSAGES = new I18nTitleMessages();
   
   /**
    * Supplies the entry labels, tooltips and fallback display formats used by every create method;
    * subclasses reach it through getMessages.
    */
   private I18nDataTypeWidgetMessages messages = new I18nDataTypeWidgetMessages();
   /**
    * Pattern that createDateWidget hands to DateConverter as the input side; the display side
    * comes from the configuration or the localized default.
    */
   private String inputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
   /**
    * Input-side pattern for the DateConverter built in createTimeWidget, paired there with the
    * resolved display time format.
    */
   private String inputTimeFormat = "HH:mm:ss";
   /**
    * Passed as the width argument to every TypedComboBoxWidget this factory creates.
    */
   private static final int COMBOBOX_WIDTH = 500;
   
   // protected access to messages for subclasses
   protected I18nDataTypeWidgetMessages getMessages() {
      return messages;
   }

   /**
    * Uses a list box rather than a text box, so the user picks from entries; the first entry,
    * labelled as undefined, maps to null.
    */
   @Override
   /**
    * Creates and configures a boolean widget based on the specified configuration.
    */
   public DataTypeWidget<Boolean> createBooleanWidget(WidgetConfiguration configuration) {
      // The restricted converter turns blank text into null and rejects anything but trimmed,
      // case-insensitive "true" or "false".
      IValueConverter<Boolean> converter = new RestrictedBooleanConverter();
      TypedListBoxWidget<Boolean> widget = new TypedListBoxWidget<Boolean>(converter);
      // Added before any other entry so that choosing it yields null, letting the field hold no
      // value.
      widget.addItem(messages.booleanWidgetUndefinedValue(), null);
      if (!configuration.hasOptions()) {
         // add true / false only if the widget is NOT configured with a ValueOption
         widget.addItem(messages.booleanWidgetTrueValue(), new Boolean(true));
         widget.addItem(messages.booleanWidgetFalseValue(), new Boolean(false));
      } else {
         // Option names serve both as labels and as the keys checked against the excluded set; a
         // null set excludes nothing.
         Set<String> excludedKeys = configuration.getExcludedOptionKeys();
         List<UIValueOption> options = configuration.getOptions();
         for (UIValueOption val : options) {
            if (excludedKeys != null && excludedKeys.contains(val.getName())) {
               continue;
            }
            // Boolean.parseBoolean maps any value other than case-insensitive "true" to false, so
            // an option valued "yes" or "1" becomes false.
            widget.addItem(val.getName(), Boolean.parseBoolean(val.getValue()));
         }
      }
      // Editable widgets get tooltips; read-only ones get none and are only locked.
      if (!configuration.isReadOnly()) {
         widget.setToolTip(messages.booleanWidgetToolTip());
         widget.setErrorToolTip(messages.booleanWidgetErrorToolTip());
      } else {
         widget.setReadOnly(true);
      }

      
      return widget;
   }
   
   /**
    * No options gives a free text box; options with any value allowed give an editable combo box;
    * options without it give a fixed list box.
    */
   @Override
   /**
    * Creates and configures an integer widget based on the specified configuration.
    */
   public DataTypeWidget<Long> createIntegerWidget(WidgetConfiguration configuration) {
      DataTypeWidget<Long> widget = null;
      IValueConverter<Long> converter = (IValueConverter) new IntegerConverter();     
      if (!configuration.hasOptions()) {
         widget = new TypedTextBoxWidget<Long>(converter);
      }
      else {
         if (!configuration.isAnyValueAllowed()) {
            // use list box with non-editable list
            TypedListBoxWidget<Long> listWidget = new TypedListBoxWidget<Long>((IValueConverter) new IntegerConverter());
            // Blank label mapped to null, added first so the user can clear the selection.
            listWidget.addItem("", null);
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            List<UIValueOption> options = configuration.getOptions();
            for (UIValueOption val : options) {
               if (excludedKeys != null && excludedKeys.contains(val.getName())) {
                  continue;
               }
               // Long.parseLong throws NumberFormatException for a value such as "1.5" or "",
               // which stops widget creation.
               listWidget.addItem(val.getName(), Long.parseLong(val.getValue()));
            }
            widget = listWidget;
         }
         else {
            // use combobox with editable list
            TypedComboBoxWidget<Long> comboWidget = new TypedComboBoxWidget<Long>(converter, COMBOBOX_WIDTH);
            comboWidget.addItem("", null);
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            List<UIValueOption> options = configuration.getOptions();
            for (UIValueOption val : options) {
               if (excludedKeys != null && excludedKeys.contains(val.getName())) {
                  continue;
               }
               comboWidget.addItem(val.getName(), Long.parseLong(val.getValue()));
            }
            widget = comboWidget;
         }         
      }
      if (!configuration.isReadOnly()) {
         widget.setToolTip(messages.integerWidgetToolTip());
         widget.setErrorToolTip(messages.integerWidgetErrorToolTip());
      } else {
         widget.setReadOnly(true);
      }
      

      return widget;
   }

   /**
    * Float values stay strings here: option values are added as given and never parsed, so a
    * malformed number in an option reaches the widget unchanged.
    */
   @Override
   /**
    * Creates and configures a float widget based on the specified configuration.
    */
   public DataTypeWidget<String> createFloatWidget(WidgetConfiguration configuration) {
      DataTypeWidget<String> widget = null;
      IValueConverter<String> converter = (IValueConverter) new FloatConverter();
      if (!configuration.hasOptions()) {
         widget = new TypedTextBoxWidget<String>(converter);
      } else {
         if (!configuration.isAnyValueAllowed()) {
            // use list box with non-editable list
            TypedListBoxWidget<String> listWidget = new TypedListBoxWidget<String>(converter);
            listWidget.addItem("", null);
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            List<UIValueOption> options = configuration.getOptions();
            for (UIValueOption val : options) {
               if (excludedKeys != null && excludedKeys.contains(val.getName())) {
                  continue;
               }
               listWidget.addItem(val.getName(), val.getValue());
            }
            widget = listWidget;
         } else {
            // use combobox with editable list
            TypedComboBoxWidget<String> comboWidget = new TypedComboBoxWidget<String>(converter, COMBOBOX_WIDTH);
            comboWidget.addItem("", null);
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            List<UIValueOption> options = configuration.getOptions();
            for (UIValueOption val : options) {
               if (excludedKeys != null && excludedKeys.contains(val.getName())) {
                  continue;
               }
               comboWidget.addItem(val.getName(), val.getValue());
            }
            widget = comboWidget;
         }
      }
      if (!configuration.isReadOnly()) {
         widget.setToolTip(messages.floatWidgetToolTip());
         widget.setErrorToolTip(messages.floatWidgetErrorToolTip());
      } else {
         widget.setReadOnly(true);
      }
            
      return widget;
   }


   /**
    * A null or whitespace-only format, such as "  ", falls back to the localized default; the
    * resolved format feeds both the converter and the tooltip text.
    */
   @Override
   /**
    * Creates and configures a date widget based on the specified configuration.
    */
   public DataTypeWidget<String> createDateWidget(DateWidgetConfiguration configuration) {
      String dateFormat = configuration.getDateFormat();
      if (dateFormat == null || dateFormat.trim().length() == 0) {
         dateFormat = messages.dateWidgetFormat();
      }
      // Values are read with inputDateFormat and shown with dateFormat, so changing either changes
      // how stored and displayed dates map to each other.
      IDateConverter converter = new DateConverter(inputDateFormat, dateFormat);
      // The raw cast lets the date box be returned as a String widget.
      DataTypeWidget<String> widget = (DataTypeWidget) new TypedDateBoxWidget(converter);
      if (!configuration.isReadOnly()) {
         widget.setToolTip(messages.dateWidgetToolTip(dateFormat));
         widget.setErrorToolTip(messages.dateWidgetErrorToolTip(dateFormat));
      } else {
         widget.setReadOnly(true);
      }

      return widget;
   }
   
   /**
    * Time values use a plain text box backed by a DateConverter built from inputTimeFormat and the
    * resolved display format, with the same blank-format fallback as dates.
    */
   @Override
   /**
    * Creates and configures a time widget based on the specified configuration.
    */
   public DataTypeWidget<String> createTimeWidget(TimeWidgetConfiguration configuration) {
      DataTypeWidget<String> widget = null;
      String timeFormat = configuration.getTimeFormat();
      if (timeFormat == null || timeFormat.trim().length() == 0) {
         timeFormat = messages.timeWidgetFormat();
      }
      IValueConverter<String> converter = (IValueConverter) new DateConverter(inputTimeFormat, timeFormat);
      widget = new TypedTextBoxWidget<String>(converter);
      if (!configuration.isReadOnly()) {
         widget.setToolTip(messages.timeWidgetToolTip(timeFormat));
         widget.setErrorToolTip(messages.timeWidgetErrorToolTip(timeFormat));
      } else {
         widget.setReadOnly(true);
      }
     
      return widget;
   }

   /**
    * Long form is checked first, so a long-form configuration gets a text area even when it has
    * options; the position field is reached only when there are no options.
    */
   @Override
   /**
    * Creates and configures a string widget based on the specified configuration.
    */
   public DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration) {
      DataTypeWidget<String> widget = null;
      IValueConverter<String> converter = (IValueConverter) new StringConverter();
      if (configuration.isLongForm()) {
         TypedTextAreaWidget<String> textAreaWidget = new TypedTextAreaWidget<String>(converter);
         widget = textAreaWidget;
      } else {
         // Options without any value allowed give a fixed list box; options with it fall to the
         // combo box branch below.
         if (configuration.hasOptions() && (!configuration.isAnyValueAllowed())) {
            // use list box with non-editable list
            TypedListBoxWidget<String> listBox = new TypedListBoxWidget<String>(converter);
            listBox.addItem("", null);
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            List<UIValueOption> options = configuration.getOptions();
            for (UIValueOption option : options) {
               if (excludedKeys != null && excludedKeys.contains(option.getName())) {
                  continue;
               }
               listBox.addItem(option.getName(), option.getValue());
            }
            widget = listBox;
         } else if (configuration.hasOptions()) {
            // use combobox with editable list
            TypedComboBoxWidget<String> comboBox = new TypedComboBoxWidget<String>(converter, COMBOBOX_WIDTH);
            comboBox.addItem("", null);
            Set<String> excludedKeys = configuration.getExcludedOptionKeys();
            List<UIValueOption> options = configuration.getOptions();
            for (UIValueOption option : options) {
               if (excludedKeys != null && excludedKeys.contains(option.getName())) {
                  continue;
               }
               comboBox.addItem(option.getName(), option.getValue());
            }
            widget = comboBox;
         } else if (configuration.isPositionField()) {
            widget = new TypedPositionFieldWidget<String>(converter);
         } else {
            widget = new TypedTextBoxWidget<String>(converter);
         }
      }
      if (!configuration.isReadOnly()) {
         widget.setToolTip(messages.stringWidgetToolTip());
         widget.setErrorToolTip(messages.stringWidgetErrorToolTip());
      } else {
         widget.setReadOnly(true);
      }


      return widget;
   }
   
   /**
    * Returns the pattern used to parse the input date values.
    * 
    * @return java.lang.String
    */
   public String getInputDatePattern() {
      return inputDateFormat;
   }

   /**
    * Sets the pattern used to parse the input date values.
    * 
    * @param format java.lang.String
    */
   public void setInputDateFormat(String format) {
      // Only date widgets created after this call use the new pattern; converters already built
      // keep the string they were given.
      inputDateFormat = format;
   }
   
   /**
    * Returns the pattern used to parse the input time values.
    * 
    * @return java.lang.String
    */
   public String getInputTimeFormat() {
      return inputTimeFormat;
   }
   
   /**
    * Sets the pattern used to parse the input time values.
    * 
    * @param format java.lang.String
    */
   public void setInputTimeFormat(String format) {
      // Affects only time widgets created after this call; existing converters keep the earlier
      // string.
      inputTimeFormat = format;
   }
   

   /**
    * Inner, non-static class, created only by createBooleanWidget, that tightens text parsing for
    * boolean list boxes.
    */
   private class RestrictedBooleanConverter extends BooleanConverter {

      public RestrictedBooleanConverter() {
         super();
      }

      /*
       * Returns the Boolean representation of the specified String reference.
       */
      @Override
      public Boolean getTypedValue(String value) {
         Boolean result = null;
         // Null, empty or whitespace-only text yields null rather than an error.
         if (value == null || value.trim().length() == 0) {
            // empty values have no boolean value
         } else if (value.trim().equalsIgnoreCase("false")
               || value.trim().equalsIgnoreCase("true")) {
            // only "true" and "false" are accepted
            result = new Boolean(value.trim());
         } else {
            // Any other text, for example "yes" or "1", throws with a localized message that
            // quotes the untrimmed input.
            throw new ValueFormatException(MESSAGES.errorNotValidBoolean(value));
         }
         return result;
      }
   }
}
