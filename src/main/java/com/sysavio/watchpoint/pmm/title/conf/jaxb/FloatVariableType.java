package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for floatVariableType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "floatVariableType", propOrder = { "options" })
public class FloatVariableType
	extends SimpleVariableType {

	// Optional element. It is null when absent and left out when marshalling.
	protected Options options;

	/**
	 * Gets the value of the options property.
	 *
	 * @return possible object is
	 * {@link FloatVariableType.Options }
	 */
	public Options getOptions() {
		return options;
	}

	/**
	 * Sets the value of the options property.
	 *
	 * @param value allowed object is
	 *              {@link FloatVariableType.Options }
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

		// Written before the option entries, as propOrder fixes.
		protected String optionProvider;
		protected List<Option> option;
		// Boolean so that an absent attribute stays null and is not written back.
		// isAnyValueAllowed reads null as false.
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
		 * {@link FloatVariableType.Options.Option }
		 */
		public List<Option> getOption() {
			// Null after unmarshalling when no option element was present. It is created here so
			// callers always get a list.
			if (option == null) {
				option = new ArrayList<>();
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

			// Element text held as a 32-bit float, so the value is 0.0 until set. Decimal values
			// may not round-trip exactly; for example, 0.1 is stored as the nearest float.
			@XmlValue
			protected float value;
			// Unlike the other Option classes, name is not marked required here, so it is optional
			// in a generated schema and may be null.
			@XmlAttribute
			protected String name;

			/**
			 * Gets the value of the value property.
			 */
			public float getValue() {
				return value;
			}

			/**
			 * Sets the value of the value property.
			 */
			public void setValue(float value) {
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
