package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for booleanVariableType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "booleanVariableType", propOrder = { "options" })
public class BooleanVariableType
	extends SimpleVariableType {

	// Optional element. It is null when absent from the XML, and a null value is left out when
	// marshalling.
	protected Options options;

	/**
	 * Gets the value of the options property.
	 *
	 * @return possible object is
	 * {@link BooleanVariableType.Options }
	 */
	public Options getOptions() {
		return options;
	}

	/**
	 * Sets the value of the options property.
	 *
	 * @param value allowed object is
	 *              {@link BooleanVariableType.Options }
	 */
	public void setOptions(Options value) {
		this.options = value;
	}

	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "optionProvider", "option" })
	public static class Options {

		// This is written before the option entries because propOrder fixes that order. Any new
		// element field must also be listed in propOrder, or building the JAXB context fails.
		protected String optionProvider;
		protected List<Option> option;
		// This is Boolean rather than boolean so that a missing attribute stays null and is not
		// written back. isAnyValueAllowed reads null as false.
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
		 * {@link BooleanVariableType.Options.Option }
		 */
		public List<Option> getOption() {
			// With FIELD access, JAXB sets the field directly and leaves it null when no option
			// element is present. Creating the list on first read means callers never get null.
			if (option == null) {
				option = new ArrayList<Option>();
			}
			return this.option;
		}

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

			// Element text of the option. As a primitive it is false until set, and it is always
			// written.
			@XmlValue
			protected boolean value;
			@XmlAttribute(required = true)
			protected String name;

			/**
			 * Gets the value of the value property.
			 */
			public boolean isValue() {
				return value;
			}

			/**
			 * Sets the value of the value property.
			 */
			public void setValue(boolean value) {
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
