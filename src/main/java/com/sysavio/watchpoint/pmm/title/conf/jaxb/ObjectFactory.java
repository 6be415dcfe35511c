package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.sysavio.watchpoint.pmm.title.conf.jaxb package.
 * <p>An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups.  Factory methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sysavio.watchpoint.pmm.title.conf.jaxb
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link DateVariableType.Options.Option }
	 */
	public DateVariableType.Options.Option createDateVariableTypeOptionsOption() {
		// JAXB loads this @XmlRegistry class when a context is built from this package name. The
		// classes created here, and those they reference, become known to that context. Each
		// method returns a bare instance: Boolean attributes are null, list fields are null until
		// their getter is first called, and primitives hold Java defaults.
		return new DateVariableType.Options.Option();
	}

	/**
	 * Create an instance of {@link TimeVariableType.Options.Option }
	 */
	public TimeVariableType.Options.Option createTimeVariableTypeOptionsOption() {
		// The returned option has a null value, which is left out when marshalling until set.
		return new TimeVariableType.Options.Option();
	}

	/**
	 * Create an instance of {@link IntegerVariableType.Options.Option }
	 */
	public IntegerVariableType.Options.Option createIntegerVariableTypeOptionsOption() {
		// The returned option holds 0 until setValue is called.
		return new IntegerVariableType.Options.Option();
	}

	/**
	 * Create an instance of {@link IntegerVariableType.Options }
	 */
	public IntegerVariableType.Options createIntegerVariableTypeOptions() {
		return new IntegerVariableType.Options();
	}

	/**
	 * Create an instance of {@link Specification }
	 */
	public Specification createSpecification() {
		// Specification carries @XmlRootElement, so a document whose root element is specification
		// unmarshals to this class. The instance returned here has null name and converterClass
		// until they are set.
		return new Specification();
	}

	/**
	 * Create an instance of {@link DateVariableType }
	 */
	public DateVariableType createDateVariableType() {
		return new DateVariableType();
	}

	/**
	 * Create an instance of {@link IntegerVariableType }
	 */
	public IntegerVariableType createIntegerVariableType() {
		return new IntegerVariableType();
	}

	/**
	 * Create an instance of {@link BooleanVariableType.Options }
	 */
	public BooleanVariableType.Options createBooleanVariableTypeOptions() {
		// The returned Options reads isAnyValueAllowed as false because the attribute is still
		// null.
		return new BooleanVariableType.Options();
	}

	/**
	 * Create an instance of {@link TitleType }
	 */
	public TitleType createTitleType() {
		// Returned with min and max at 0, not the schema default of 1. That default only applies
		// when a present but empty min or max element is read.
		return new TitleType();
	}

	/**
	 * Create an instance of {@link FloatVariableType.Options.Option }
	 */
	public FloatVariableType.Options.Option createFloatVariableTypeOptionsOption() {
		// Float options leave name optional, so the returned option may stay nameless on
		// marshalling.
		return new FloatVariableType.Options.Option();
	}

	/**
	 * Create an instance of {@link StringVariableType }
	 */
	public StringVariableType createStringVariableType() {
		return new StringVariableType();
	}

	/**
	 * Create an instance of {@link ParamType }
	 */
	public ParamType createParamType() {
		return new ParamType();
	}

	/**
	 * Create an instance of {@link FloatVariableType }
	 */
	public FloatVariableType createFloatVariableType() {
		return new FloatVariableType();
	}

	/**
	 * Create an instance of {@link BooleanVariableType }
	 */
	public BooleanVariableType createBooleanVariableType() {
		return new BooleanVariableType();
	}

	/**
	 * Create an instance of {@link BooleanVariableType.Options.Option }
	 */
	public BooleanVariableType.Options.Option createBooleanVariableTypeOptionsOption() {
		return new BooleanVariableType.Options.Option();
	}

	/**
	 * Create an instance of {@link SimpleVariableType.SearchInfo }
	 */
	public SimpleVariableType.SearchInfo createSimpleVariableTypeSearchInfo() {
		// The returned SearchInfo has a null dataProvider and no constant list until getConstant
		// is called.
		return new SimpleVariableType.SearchInfo();
	}

	/**
	 * Create an instance of {@link TitleType.ChildTitles }
	 */
	public TitleType.ChildTitles createTitleTypeChildTitles() {
		// The returned ChildTitles holds no titles until entries are added through getTitle.
		return new TitleType.ChildTitles();
	}

	/**
	 * Create an instance of {@link TimeVariableType.Options }
	 */
	public TimeVariableType.Options createTimeVariableTypeOptions() {
		return new TimeVariableType.Options();
	}

	/**
	 * Create an instance of {@link TitleType.Metadata }
	 */
	public TitleType.Metadata createTitleTypeMetadata() {
		// The returned Metadata holds no variables until entries are added through getVariable.
		return new TitleType.Metadata();
	}

	/**
	 * Create an instance of {@link ParamListType }
	 */
	public ParamListType createParamListType() {
		return new ParamListType();
	}

	/**
	 * Create an instance of {@link StringVariableType.Options.Option }
	 */
	public StringVariableType.Options.Option createStringVariableTypeOptionsOption() {
		return new StringVariableType.Options.Option();
	}

	/**
	 * Create an instance of {@link FloatVariableType.Options }
	 */
	public FloatVariableType.Options createFloatVariableTypeOptions() {
		return new FloatVariableType.Options();
	}

	/**
	 * Create an instance of {@link ComplexVariableType }
	 */
	public ComplexVariableType createComplexVariableType() {
		// Nested variables are added through getVariable on the returned instance.
		return new ComplexVariableType();
	}

	/**
	 * Create an instance of {@link DateVariableType.Options }
	 */
	public DateVariableType.Options createDateVariableTypeOptions() {
		return new DateVariableType.Options();
	}

	/**
	 * Create an instance of {@link StringVariableType.Options }
	 */
	public StringVariableType.Options createStringVariableTypeOptions() {
		return new StringVariableType.Options();
	}

	/**
	 * Create an instance of {@link TimeVariableType }
	 */
	public TimeVariableType createTimeVariableType() {
		return new TimeVariableType();
	}
}
