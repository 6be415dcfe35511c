package com.sysavio.watchpoint.pmm.title.conf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the options of fields, keyed by the field's XPath: for each field its options as
 * value to display name. Options added later for the same field join those already there (a
 * repeated value takes the later name).
 */
public class OptionsBuilder {

    private final Map<String, Map<String, String>> fields = new LinkedHashMap<String, Map<String, String>>();

    /**
     * Adds the listed options of every field of every asset of the UI specification.
     */
    public void addOptions(UISpecification specification) {
        for (TitleConf tc : specification.getAllTitleConf()) {
            addOptions(tc);
        }
    }

    void addOptions(TitleConf titleConf) {
        addVariables(titleConf.getMetadata());
    }

    public void addOptions(Map<String, Map<String, String>> options) {
        if (options == null) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> field : options.entrySet()) {
            if (field.getValue() != null) {
                getField(field.getKey()).putAll(field.getValue());
            }
        }
    }

    public Map<String, Map<String, String>> getFields() {
        return fields;
    }

    private void addVariables(List<Variable> variables) {
        for (Variable v : variables) {
            if (v instanceof ComplexVariable) {
                addVariables(((ComplexVariable) v).getChildren());
            } else if (v instanceof SimpleVariable && !((SimpleVariable<?>) v).getOptions().isEmpty()) {
                Map<String, String> options = getField(v.getXPath());
                for (VariableOption<?> option : ((SimpleVariable<?>) v).getOptions()) {
                    options.put(String.valueOf(option.getValue()), option.getName());
                }
            }
        }
    }

    private Map<String, String> getField(String xpath) {
        Map<String, String> options = fields.get(xpath);
        if (options == null) {
            options = new LinkedHashMap<String, String>();
            fields.put(xpath, options);
        }
        return options;
    }
}
