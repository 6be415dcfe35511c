package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;

/**
 * Supplies the options of a variable at run time; named by class in the specification.
 *
 * @param <ValueDataType> option value data type.
 */
public interface IVariableOptionProvider<ValueDataType> {

    List<VariableOption<ValueDataType>> getOptions();
}
