package com.sysavio.workflow.core;

import org.jbpm.context.def.VariableAccess;

/**
 * A variable a task reads or writes, with the type of its value. The access is a comma-separated
 * list of read, write and required; the mapped name is the name shown to users.
 */
public class TaskVariable extends VariableAccess {

    private static final long serialVersionUID = 1L;

    private Datatype datatype;

    public TaskVariable() {
    }

    public TaskVariable(String variableName, String access, String mappedName, Datatype datatype) {
        super(variableName, access, mappedName);
        this.datatype = datatype;
    }

    public Datatype getDatatype() {
        return datatype;
    }
}
