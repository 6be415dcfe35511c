package com.sysavio.watchpoint.pmm.title.conf;

/**
 * One allowed value of a variable with its display name.
 *
 * @param <ValueDataType> value data type.
 */
public class VariableOption<ValueDataType> {

    private final String name;
    private final ValueDataType value;

    public VariableOption(String name, ValueDataType value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public ValueDataType getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
