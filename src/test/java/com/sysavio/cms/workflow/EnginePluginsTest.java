/*
 * Loads the engine's JPDL reader by class name, has it parse a minimal process definition whose
 * start task's controller holds the given variables, and reads back the start task's variables.
 * plugin checks the loaded class's type, startVariables builds and parses the template, and
 * variable looks one entry up by name. Three cases are covered: a required titleId adds a required
 * providerId, an existing providerId is made required and keeps its mapped name, and a
 * non-required titleId leaves the list alone.
 */
package com.sysavio.cms.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.driver.template.ExtendedJpdlXmlReader;

import java.io.StringReader;
import java.util.List;

import org.jbpm.graph.def.ProcessDefinition;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * WF18: the engine's JPDL reader plug-in, loaded by class name, reads a template as the engine
 * does and makes the provider id a required start variable where the title id is.
 */
public class EnginePluginsTest {

    static Class<?> plugin(String name, String type) throws Exception {
        Class<?> plugin = Class.forName(name);
        // A class that is not a subtype of the given type fails here with its name in the message,
        // rather than with a ClassCastException at the caller's cast.
        assertTrue(name + " is a " + type, Class.forName(type).isAssignableFrom(plugin));
        return plugin;
    }

    static List<TaskVariable> startVariables(String variables) throws Exception {
        ExtendedJpdlXmlReader reader = (ExtendedJpdlXmlReader) plugin("com.sysavio.cms.workflow.JPDLParser",
                "com.sysavio.workflow.driver.template.ExtendedJpdlXmlReader").getDeclaredConstructor().newInstance();
        // The start state's task named 'start' becomes the start task, and only the controller's
        // content changes between calls.
        ProcessDefinition template = reader.readProcessDefinition(new InputSource(new StringReader(
                "<process-definition name='Ingest'><start-state name='start'><task name='start'><controller>"
                        + variables + "</controller></task><transition to='end'/></start-state>"
                        + "<end-state name='end'/></process-definition>")));
        assertEquals("start", template.getStartState().getName());
        // The variable list is converted without a type check, so this suppression covers the
        // unchecked conversion to TaskVariable.
        @SuppressWarnings("unchecked")
        List<TaskVariable> read = template.getTaskMgmtDefinition().getStartTask().getTaskController().getVariableAccesses();
        return read;
    }

    /**
     * Returns null when no variable has the name, so a missing providerId shows up as a
     * NullPointerException on isRequired rather than as an assertion failure.
     */
    static TaskVariable variable(List<TaskVariable> variables, String name) {
        for (TaskVariable variable : variables) {
            if (variable.getVariableName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    @Test
    public void jpdlReaderRequiresTheProviderWithTheTitle() throws Exception {
        List<TaskVariable> added = startVariables("<variable name='titleId' access='read,write,required'/>");
        // One declared titleId plus the added providerId gives 2.
        assertEquals(2, added.size());
        assertTrue(variable(added, "providerId").isRequired());

        // With providerId already declared but not required, the count stays 2, so nothing is
        // duplicated; the variable is made required and its mapped name Provider is kept.
        List<TaskVariable> forced = startVariables("<variable name='titleId' access='read,write,required'/>"
                + "<variable name='providerId' access='read,write' mapped-name='Provider'/>");
        assertEquals(2, forced.size());
        assertTrue(variable(forced, "providerId").isRequired());
        assertEquals("Provider", variable(forced, "providerId").getMappedName());

        // Without 'required' on titleId nothing is added, leaving 1.
        List<TaskVariable> untouched = startVariables("<variable name='titleId' access='read,write'/>");
        assertEquals(1, untouched.size());
    }
}
