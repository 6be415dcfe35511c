/*
 * Reads an XML specification through JAXB, from a file path or an input stream, and turns the
 * generated binding objects into a Specification model. The model is a tree of TitleConf nodes,
 * each holding typed Variable metadata. Both unmarshal methods build a JAXB context for the
 * sibling jaxb package and pass the root element to convertToSpecification. Titles recurse through
 * their child titles, and variables are dispatched on their exact binding class, with complex
 * variables recursing into their children. The class loader and resource bundle are stored on the
 * Specification before any title is converted, because option display names and dynamic option
 * providers read them back from it. JAXB failures and content rule violations both reach the
 * caller as SpecificationValidationException.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.BooleanVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.DateVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.FloatVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.IntegerVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ParamType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TimeVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Holds no fields, so one instance can convert several specifications one after another; each call
 * builds its own JAXB context and unmarshaller.
 */
public class SpecificationReader
{

    /**
     * Unmarshals the file at filePath and converts it; classloader is later used to load option
     * provider classes, and bundle to localise option names (it may be null, in which case raw
     * names are kept).
     */
    public Specification unmarshal(String filePath, ClassLoader classloader, ResourceBundle bundle)
        throws SpecificationValidationException
    {
        try
        {
            // The context path is derived from this class's package plus ".jaxb", so the generated
            // binding classes must stay in that subpackage for the cast below to succeed.
            JAXBContext jc = JAXBContext.newInstance(SpecificationReader.class.getPackage().getName()+".jaxb");
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec =
                (com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification)unmarshaller.unmarshal(new File(filePath));

            // Conversion errors are already SpecificationValidationException and pass through
            // untouched; only JAXB errors are wrapped below.
            return convertToSpecification(jaxbSpec, classloader, bundle);
        }
        catch (JAXBException e)
        {
            // Parse and schema binding errors are rethrown in the checked exception type that this
            // API declares, keeping the JAXB cause.
            throw new SpecificationValidationException(e);
        }

    }

    /**
     * Same as the file variant, but reads from a caller-owned stream, which this method does not
     * close.
     */
    public Specification unmarshal(InputStream stream, ClassLoader classloader, ResourceBundle bundle)
        throws SpecificationValidationException
    {
        try
        {
            JAXBContext jc = JAXBContext.newInstance(SpecificationReader.class.getPackage().getName()+".jaxb");
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec =
                (com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification)unmarshaller.unmarshal(stream);

            return convertToSpecification(jaxbSpec, classloader, bundle);
        }
        catch (JAXBException e)
        {
            throw new SpecificationValidationException(e);
        }

    }

    /**
     * Builds the root model: stores the loader and bundle first, then copies the name and
     * converter class, then converts each top-level title in document order.
     */
    private Specification convertToSpecification(
        com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification jaxbSpec,
        ClassLoader classloader, ResourceBundle bundle)
            throws SpecificationValidationException
    {
        Specification s = new Specification();
        // Must be set before any title is converted, since loadDynamicOptions and getDisplayName
        // read these values back from the Specification rather than taking them as parameters.
        s.setClassLoader(classloader);
        s.setBundle(bundle);

        s.setName(jaxbSpec.getName());
        s.setConverterClass(jaxbSpec.getConverterClass());

        List<TitleType> titleList = jaxbSpec.getTitle();
        if (titleList != null)
        {
            for (TitleType title : titleList)
            {
                // Each top-level title becomes a root TitleConf; nested titles are attached inside
                // convertToTitleConf, not here.
                s.addRootTitleConf(convertToTitleConf(s, title));
            }
        }

        return s;
    }
    /**
     * Converts one title and, recursively, all of its descendants; every node shares the same
     * Specification, so all of them see the same loader and bundle.
     */
    private TitleConf convertToTitleConf(Specification specification, TitleType t)
        throws SpecificationValidationException
    {
        TitleConf tc = new TitleConf(specification);
        // Only the name is trimmed; the alias and the min/max bounds are copied exactly as bound.
        tc.setName(trim(t.getName()));
        tc.setAlias(t.getAlias());
        tc.setHasAsset(t.isHasAsset());
        tc.setMin(t.getMin());
        tc.setMax(t.getMax());

        // metadata:
        TitleType.Metadata m = t.getMetadata();
        if (m != null)
        {
            List<VariableType> variables = m.getVariable();
            if (variables != null)
            {
                for (VariableType vt : variables)
                {
                    // A null result is skipped rather than stored, so TitleConf metadata never
                    // holds null entries from this path.
                    Variable variable = convertToVariable(specification, tc, vt);

                    // note: if the conversion returned null, discard the variable.
                    if (variable != null)
                    {
                        tc.addMetadata(variable);
                    }
                }
            }
        }
        // nested Title Conf
        if (t.getChildTitles() != null && t.getChildTitles().getTitle() != null)
        {
            for (TitleType childTitle : t.getChildTitles().getTitle())
            {
                // Depth-first recursion: a child's whole subtree is built before it is added, and
                // children keep their document order.
                TitleConf child = convertToTitleConf(specification, childTitle);
                tc.addChild(child);
            }
        }

        return tc;
    }

    /**
     * Dispatches on the exact runtime class using equals, not instanceof, so a subclass of a
     * binding type is not matched and ends in the exception below.
     */
    private Variable convertToVariable(
        Specification specification, TitleConf tc, VariableType vt)
            throws SpecificationValidationException
    {
        Variable v = null;
        if (BooleanVariableType.class.equals(vt.getClass()))
        {
            BooleanVariableType typedVT = ((BooleanVariableType) vt);
            v = convertToBooleanVariable(specification, tc, typedVT);
        }
        else if (IntegerVariableType.class.equals(vt.getClass()))
        {
            IntegerVariableType typedVT = ((IntegerVariableType) vt);
            v = convertToIntegerVariable(specification, tc, typedVT);
        }
        else if (FloatVariableType.class.equals(vt.getClass()))
        {
            FloatVariableType typedVT = ((FloatVariableType) vt);
            v = convertToFloatVariable(specification, tc, typedVT);
        }
        else if (DateVariableType.class.equals(vt.getClass()))
        {
            DateVariableType typedVT = ((DateVariableType) vt);
            v = convertToDateVariable(specification, tc, typedVT);

        }
        else if (TimeVariableType.class.equals(vt.getClass()))
        {
            TimeVariableType typedVT = ((TimeVariableType) vt);
            v = convertToTimeVariable(specification, tc, typedVT);

        }
        else if (StringVariableType.class.equals(vt.getClass()))
        {
            StringVariableType typedVT = ((StringVariableType) vt);
            v = convertToStringVariable(specification, tc, typedVT);
        }
        else if (ComplexVariableType.class.equals(vt.getClass()))
        {
            ComplexVariableType typedVT = ((ComplexVariableType) vt);
            v = convertToComplexVariable(specification, tc, typedVT);
        }
        else
        {
            String msg =
                "Failed to convert variable type of class: "+vt.getClass();
            // Any VariableType subclass that is not one of the seven listed stops the whole
            // conversion instead of being skipped silently.
            throw new SpecificationValidationException(msg);
        }
        return v;
    }
    /**
     * Builds a boolean variable; this option pattern is repeated for every simple type: when
     * options exist, static options win, and the provider is loaded only when there are none.
     */
    private BooleanVariable convertToBooleanVariable(
        Specification specification, TitleConf tc, BooleanVariableType vt)
            throws SpecificationValidationException
    {
        BooleanVariable v = new BooleanVariable(tc);
        buildSimpleVariable(vt, v);

        BooleanVariableType.Options options = vt.getOptions();
        // With no options element, anyValueAllowed and optionProvider keep whatever defaults the
        // variable class sets.
        if (options != null)
        {
            v.setAnyValueAllowed(options.isAnyValueAllowed());
            String optionProvider = options.getOptionProvider();
            v.setOptionProvider(optionProvider);

            int optionCount = options.getOption().size();
            // The provider name is stored even when static options are present, but it is not
            // loaded; for example, two listed options plus a provider gives exactly those two
            // options.
            if (optionCount > 0)
            {
                // loading options defined in the specification.
                for (BooleanVariableType.Options.Option typeOption : options.getOption())
                {
                    // The option name is used as a bundle key when the bundle has it; otherwise
                    // the raw name becomes the label.
                    String name = getDisplayName(typeOption.getName(), specification.getBundle());
                    Boolean value = typeOption.isValue();

                    v.getOptions().add(new VariableOption(name, value));
                }
            }
            else if (optionProvider != null && optionProvider.trim().length() > 0)
            {
                // Runs only when no static options exist and the provider name holds at least one
                // non-blank character; the provider's values must be Boolean.
                loadDynamicOptions(specification, v.getOptions(), optionProvider, Boolean.class);
            }
        }
        return v;
    }
    private IntegerVariable convertToIntegerVariable(
        Specification specification, TitleConf tc, IntegerVariableType vt)
            throws SpecificationValidationException
    {
        IntegerVariable v = new IntegerVariable(tc);
        buildSimpleVariable(vt, v);

        IntegerVariableType.Options options = vt.getOptions();
        if (options != null)
        {
            v.setAnyValueAllowed(options.isAnyValueAllowed());
            String optionProvider = options.getOptionProvider();
            v.setOptionProvider(optionProvider);

            int optionCount = options.getOption().size();
            if (optionCount > 0)
            {
                // loading options defined in the specification.
                for (IntegerVariableType.Options.Option typeOption : options.getOption())
                {
                    String name = getDisplayName(typeOption.getName(), specification.getBundle());
                    // Integer options carry Long values, and the provider check below uses
                    // Long.class to match.
                    Long value = typeOption.getValue();

                    v.getOptions().add(new VariableOption(name, value));
                }
            }
            else if (optionProvider != null && optionProvider.trim().length() > 0)
            {
                loadDynamicOptions(specification, v.getOptions(), optionProvider, Long.class);
            }
        }
        return v;
    }
    private FloatVariable convertToFloatVariable(
        Specification specification, TitleConf tc, FloatVariableType vt)
            throws SpecificationValidationException
    {
        FloatVariable v = new FloatVariable(tc);
        buildSimpleVariable(vt, v);
        FloatVariableType.Options options = vt.getOptions();

        if (options != null)
        {
            v.setAnyValueAllowed(options.isAnyValueAllowed());
            String optionProvider = options.getOptionProvider();
            v.setOptionProvider(optionProvider);

            int optionCount = options.getOption().size();
            if (optionCount > 0)
            {
                // loading options defined in the specification.
                for (FloatVariableType.Options.Option typeOption : options.getOption())
                {
                    String name = getDisplayName(typeOption.getName(), specification.getBundle());
                    // Float options carry Float values, so a provider returning Double values
                    // would fail the cast check in loadDynamicOptions.
                    Float value = typeOption.getValue();

                    v.getOptions().add(new VariableOption(name, value));
                }
            }
            else if (optionProvider != null && optionProvider.trim().length() > 0)
            {
                loadDynamicOptions(specification, v.getOptions(), optionProvider, Float.class);
            }
        }
        return v;
    }
    private DateVariable convertToDateVariable(
        Specification specification, TitleConf tc, DateVariableType vt)
            throws SpecificationValidationException
    {
        DateVariable v = new DateVariable(tc);
        buildSimpleVariable(vt, v);
        // Date and time variables also copy their display pattern from the binding before options
        // are read.
        v.setDisplayFormat(vt.getDisplayPattern());
        DateVariableType.Options options = vt.getOptions();

        if (options != null)
        {
            v.setAnyValueAllowed(options.isAnyValueAllowed());
            String optionProvider = options.getOptionProvider();
            v.setOptionProvider(optionProvider);

            int optionCount = options.getOption().size();
            if (optionCount > 0)
            {
                // loading options defined in the specification.
                for (DateVariableType.Options.Option typeOption : options.getOption())
                {
                    String name = getDisplayName(typeOption.getName(), specification.getBundle());
                    XMLGregorianCalendar calendar = typeOption.getValue();
                    // The XML calendar is converted through GregorianCalendar into a
                    // java.util.Date; an option with no value keeps a null value instead of
                    // failing.
                    Date value = (calendar != null) ? calendar.toGregorianCalendar().getTime() : null;

                    v.getOptions().add(new VariableOption(name, value));
                }
            }
            else if (optionProvider != null && optionProvider.trim().length() > 0)
            {
                loadDynamicOptions(specification, v.getOptions(), optionProvider, Date.class);
            }
        }
        return v;
    }
    private TimeVariable convertToTimeVariable(
        Specification specification, TitleConf tc, TimeVariableType vt)
            throws SpecificationValidationException
    {
        TimeVariable v = new TimeVariable(tc);
        buildSimpleVariable(vt, v);
        v.setDisplayFormat(vt.getDisplayPattern());
        TimeVariableType.Options options = vt.getOptions();

        if (options != null)
        {
            v.setAnyValueAllowed(options.isAnyValueAllowed());
            String optionProvider = options.getOptionProvider();
            v.setOptionProvider(optionProvider);

            int optionCount = options.getOption().size();
            if (optionCount > 0)
            {
                // loading options defined in the specification.
                for (TimeVariableType.Options.Option typeOption : options.getOption())
                {
                    String name = getDisplayName(typeOption.getName(), specification.getBundle());
                    XMLGregorianCalendar calendar = typeOption.getValue();
                    // Time options are converted to Date exactly as date options are, and provider
                    // values are likewise checked against Date.class.
                    Date value = (calendar != null) ? calendar.toGregorianCalendar().getTime() : null;

                    v.getOptions().add(new VariableOption(name, value));
                }
            }
            else if (optionProvider != null && optionProvider.trim().length() > 0)
            {
                loadDynamicOptions(specification, v.getOptions(), optionProvider, Date.class);
            }
        }
        return v;
    }
    private StringVariable convertToStringVariable(
        Specification specification, TitleConf tc, StringVariableType vt)
            throws SpecificationValidationException
    {
        StringVariable v = new StringVariable(tc);
        buildSimpleVariable(vt, v);
        // String variables add only the long-format flag on top of the shared simple-variable
        // settings.
        v.setLongFormat(vt.isLongFormat());
        StringVariableType.Options options = vt.getOptions();

        if (options != null)
        {
            v.setAnyValueAllowed(options.isAnyValueAllowed());
            String optionProvider = options.getOptionProvider();
            v.setOptionProvider(optionProvider);

            int optionCount = options.getOption().size();
            if (optionCount > 0)
            {
                // loading options defined in the specification.
                for (StringVariableType.Options.Option typeOption : options.getOption())
                {
                    String name = getDisplayName(typeOption.getName(), specification.getBundle());
                    String value = typeOption.getValue();

                    v.getOptions().add(new VariableOption(name, value));
                }
            }
            else if (optionProvider != null && optionProvider.trim().length() > 0)
            {
                loadDynamicOptions(specification, v.getOptions(), optionProvider, String.class);
            }
        }
        return v;
    }

    /**
     * Fills the settings shared by all simple types: the base name, path and bounds first, then
     * the flags, then optional search info.
     */
    private void buildSimpleVariable(SimpleVariableType vt, SimpleVariable<?> v)
        throws SpecificationValidationException
    {
        buildVariable(vt, v);

        v.setRequired(vt.isRequired());
        v.setFilePath(vt.isFilePath());
        v.setKey(vt.isKey());
        v.setSearchField(vt.isSearchField());
        v.setExternalSearchField(vt.isExternalSearchField());
        v.setAttribute(vt.isAttribute());
        v.setJobParameter(vt.isJobParameter());
        v.setJobRuleParameter(vt.isJobRuleParameter());

        SimpleVariableType.SearchInfo si = vt.getSearchInfo();
        if (si != null)
        {
            // The data provider name is trimmed, and null is kept as null.
            v.setSearchFieldDataProvider(trim(si.getDataProvider()));

            List<ParamType> constantsList = si.getConstant();
            if (constantsList != null)
            {
                for (ParamType constant : constantsList)
                {
                    String name = constant.getName();
                    String value = constant.getValue();
                    // A constant counts as present only when it has non-whitespace text; both name
                    // and value are trimmed before they are stored.
                    if (!isNullOrEmpty(name) && !isNullOrEmpty(value))
                    {
                        v.addSearchFieldValue(trim(name), trim(value));
                    }
                    else
                    {
                        // One blank or missing name or value rejects the whole specification;
                        // constants before it have already been added to this variable, which is
                        // then discarded with the exception.
                        throw new SpecificationValidationException("Search Field Constant Name or Value cannot be null, blank or empty");
                    }
                }
            }
        }
    }

    /**
     * Complex variables take only the base settings from buildVariable, not the simple-variable
     * flags, and they have no options.
     */
    private ComplexVariable convertToComplexVariable(
        Specification specification, TitleConf tc, ComplexVariableType vt)
            throws SpecificationValidationException
    {
        ComplexVariable v = new ComplexVariable(tc);
        buildVariable(vt, v);

        v.setShowCollapsed(vt.isShowCollapsed());

        List<VariableType> childTypes = vt.getVariable();
        if (childTypes != null)
        {
            for (VariableType childType : childTypes)
            {
                // Children are converted against the enclosing TitleConf, so nested complex
                // variables recurse to any depth with the same owner.
                Variable child = convertToVariable(specification, tc, childType);
                v.addChild(child);
            }
        }

        return v;
    }

    /**
     * Copies the fields common to every variable kind; values go in as bound, without trimming.
     */
    private void buildVariable(VariableType vt, Variable v)
    {
        v.setName(vt.getName());
        v.setDisplayName(vt.getDisplayName());
        v.setXPath(vt.getXpath());
        v.setMax(vt.getMax());
        v.setMin(vt.getMin());
    }

    /**
     * Loads the provider class through the specification's class loader, instantiates it with its
     * no-argument constructor, and appends its options after checking each value's type.
     */
    private <DataType> void loadDynamicOptions(
        Specification specification, List<VariableOption<DataType>> options, String providerClassName, Class<DataType> dataType)
        throws SpecificationValidationException
    {
        Object providerInstance = null;
        try
        {
            ClassLoader classloader = specification.getClassLoader();
            // Any failure to load or instantiate, such as a missing class or an abstract class, is
            // wrapped with the provider name.
            Class<?> providerClass = classloader.loadClass(providerClassName);
            providerInstance = providerClass.newInstance();
        }
        catch (Exception e)
        {
            String msg = "Failed to create an instance of the variable option provider: "+providerClassName;
            throw new SpecificationValidationException(msg, e);
        }
        // Checked after instantiation, so a class that loads but does not implement
        // IVariableOptionProvider gets its own message.
        if (!(providerInstance instanceof IVariableOptionProvider))
        {
            String msg = "The variable option provider: "+providerClassName
                +" does not implement required interface: "+IVariableOptionProvider.class.getName();
            throw new SpecificationValidationException(msg);
        }
        try
        {
            IVariableOptionProvider<?> provider = (IVariableOptionProvider<?>)providerInstance;
            // Each value is cast to dataType only as a check; for example, an Integer value for a
            // Long variable throws ClassCastException, which is wrapped below, and options added
            // before it remain in the list. A null value passes the cast.
            for (VariableOption<?> option : provider.getOptions())
            {
                // note: make sure the type of the value matches the declared data type.
                dataType.cast(option.getValue());
                options.add((VariableOption<DataType>)option);
            }
        }
        catch (Exception e)
        {
            String msg = "Failed to get the load options from variable option provider: "+providerClassName
                +", expecting option values of type: "+dataType.getName();
            throw new SpecificationValidationException(msg, e);
        }
    }

    /**
     * True for null, empty, or whitespace-only strings, for example "  ".
     */
    private boolean isNullOrEmpty(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Trims without failing on null input.
     */
    private String trim(String s)
    {
        return (s != null) ? s.trim() : null;
    }

    /**
     * Falls back to the raw name when there is no bundle or the key is absent, so an unlocalised
     * specification still gets readable labels.
     */
    private String getDisplayName(String name, ResourceBundle bundle)
    {
        if (bundle != null && bundle.containsKey(name))
        {
            return bundle.getString(name);
        }
        return name;
    }
}
