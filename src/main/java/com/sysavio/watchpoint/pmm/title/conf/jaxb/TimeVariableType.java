package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for timeVariableType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeVariableType", propOrder = { "options" })
public class TimeVariableType
	extends SimpleVariableType {

	// Optional element. It is null when absent and left out when marshalling.
	protected Options options;
	// Held as the given string. This class neither parses it nor applies it to the option values.
	@XmlAttribute
	protected String displayPattern;

	/**
	 * Gets the value of the options property.
	 *
	 * @return possible object is
	 * {@link TimeVariableType.Options }
	 */
	public Options getOptions() {
		return options;
	}

	/**
	 * Sets the value of the options property.
	 *
	 * @param value allowed object is
	 *              {@link TimeVariableType.Options }
	 */
	public void setOptions(Options value) {
		this.options = value;
	}

	/**
	 * Gets the value of the displayPattern property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getDisplayPattern() {
		return displayPattern;
	}

	/**
	 * Sets the value of the displayPattern property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setDisplayPattern(String value) {
		this.displayPattern = value;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "optionProvider", "option" })
	public static class Options {

		// Written before the option entries, as propOrder fixes.
		protected String optionProvider;
		protected List<Option> option;
		@XmlAttribute
		protected Boolean anyValueAllowed;

		/**
		 * Gets the value of the optionProvider property.
		 *
		 * @return possible object is
		 * {@link String }
		 */
		public String getOptionProvider() {
			return optionProvider;
		}

		/**
		 * Sets the value of the optionProvider property.
		 *
		 * @param value allowed object is
		 *              {@link String }
		 */
		public void setOptionProvider(String value) {
			this.optionProvider = value;
		}

		/**
		 * Gets the value of the option property.
		 * <p/>
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the option property.
		 * <p/>
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getOption().add(newItem);
		 * </pre>
		 * <p/>
		 * <p/>
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link TimeVariableType.Options.Option }
		 */
		public List<Option> getOption() {
			// JAXB leaves this null when no option element was read. Creating it here means
			// callers always get a list, and additions to it are marshalled.
			if (option == null) {
				option = new ArrayList<>();
			}
			return this.option;
		}

		// A missing anyValueAllowed attribute reads as false.
		public boolean isAnyValueAllowed() {
			if (anyValueAllowed == null) {
				return false;
			} else {
				return anyValueAllowed;
			}
		}

		public void setAnyValueAllowed(Boolean value) {
			this.anyValueAllowed = value;
		}

		/**
		 * <p>Java class for anonymous complex type.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "value" })
		public static class Option {

			// @XmlSchemaType(name = "time") makes marshalling write the xs:time form: hh:mm:ss
			// plus any fraction and zone, for example 14:30:00. Any date fields set on the
			// calendar are not written.
			@XmlValue
			@XmlSchemaType(name = "time")
			protected XMLGregorianCalendar value;
			// required only shapes a generated schema. Without validation, a missing name
			// attribute leaves this null.
			@XmlAttribute(required = true)
			protected String name;

			/**
			 * Gets the value of the value property.
			 *
			 * @return possible object is
			 * {@link XMLGregorianCalendar }
			 */
			public XMLGregorianCalendar getValue() {
				return value;
			}

			/**
			 * Sets the value of the value property.
			 *
			 * @param value allowed object is
			 *              {@link XMLGregorianCalendar }
			 */
			public void setValue(XMLGregorianCalendar value) {
				this.value = value;
			}

			/**
			 * Gets the value of the name property.
			 *
			 * @return possible object is
			 * {@link String }
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 *
			 * @param value allowed object is
			 *              {@link String }
			 */
			public void setName(String value) {
				this.name = value;
			}

		}

	}

}
