/*
 * Carries one criteria value in one of six typed slots. dataType records which setter ran last,
 * and setValue and toString both dispatch on that tag. Setting a value of another type moves the
 * tag but leaves earlier slots holding their old values. Floats are kept as text so that both
 * float setters share a slot, and getFloatValue parses that text on each call. IsSerializable lets
 * instances travel over GWT RPC.
 */
package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;

import java.util.Date;

public class UIGenericType implements IsSerializable
	{

		private String stringValue;
		/**
		 * Holds values of the integer data type, widened to Long.
		 */
		private Long intValue;
		/**
		 * Kept as text; getFloatValue converts it back on demand.
		 */
		private String floatValue;
		private Date dateValue;
		private String timeValue;
		private Boolean booleanValue;
		/**
		 * Every setter replaces this tag, so it names the type of the most recent value; it is
		 * null until a setter is called.
		 */
		private UIFieldDataType dataType;

		public void setStringValue(String stringValue)
			{
				this.stringValue = stringValue;
				this.dataType = new StringDataType();
			}

		public String getStringValue()
			{
				return this.stringValue;
			}

		public void setLongValue(Long intValue)
			{
				this.intValue = intValue;
				this.dataType = new IntegerDataType();
			}

		public Long getLongValue()
			{
				return this.intValue;
			}

		public void setFloatValue(Float floatValue)
			{
				this.floatValue = floatValue.toString();
				this.dataType = new FloatDataType();
			}

		public void setFloatValue(String floatValue)
			{
				this.floatValue = floatValue;
				this.dataType = new FloatDataType();
			}

		public Float getFloatValue()
			{
				// Parsed on every call: for example, "2.5" yields 2.5f, and text that is not
				// numeric throws NumberFormatException.
				return Float.parseFloat(this.floatValue);
			}

		public String getFloatValueAsString()
			{
				return this.floatValue;
			}

		public void setDateValue(Date dateValue)
			{
				this.dateValue = dateValue;
				this.dataType = new DateDataType();
			}

		public Date getDateValue()
			{
				return this.dateValue;
			}

		public void setTimeValue(String timeValue)
			{
				this.timeValue = timeValue;
				this.dataType = new TimeDataType();
			}

		public String getTimeValue()
			{
				return this.timeValue;
			}

		public UIFieldDataType getDataType()
			{
				return this.dataType;
			}

		public void setBooleanValue(Boolean booleanValue)
			{
				this.booleanValue = booleanValue;
				this.dataType = new BooleanDataType();
			}

		public Boolean getBooleanValue()
			{
				return this.booleanValue;
			}

		/**
		 * The object must match the tag's Java type: Long for IntegerDataType and Float for
		 * FloatDataType, otherwise the cast throws ClassCastException. Any type not listed,
		 * including StringDataType, is treated as a String.
		 */
		public void setValue(Object value, UIFieldDataType dataType)
			{
				if (dataType instanceof BooleanDataType)
					setBooleanValue((Boolean) value);
				else if (dataType instanceof DateDataType)
					setDateValue((Date) value);
				else if (dataType instanceof TimeDataType)
					setTimeValue((String) value);
				else if (dataType instanceof IntegerDataType)
					setLongValue((Long) value);
				else if (dataType instanceof FloatDataType)
					setFloatValue((Float) value);
				else
					setStringValue((String) value);
			}

		@Override
		public String toString()
			{
				// Only the slot named by the current tag is read. If no setter has run, dataType
				// is null and the chain falls through to getStringValue.
				if (this.dataType instanceof BooleanDataType)
					return getBooleanValue().toString();
				else if (this.dataType instanceof DateDataType)
					return getDateValue().toString();
				else if (this.dataType instanceof TimeDataType)
					return getTimeValue();
				else if (this.dataType instanceof IntegerDataType)
					return getLongValue().toString();
				else if (this.dataType instanceof FloatDataType)
					return getFloatValueAsString();
				else
					return getStringValue();
			}
	}
