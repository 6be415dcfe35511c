/*
 * Process definition reader that makes sure the start task of a process requiring a title id also
 * requires a provider id. readNode acts only on the start state. It adds a providerId variable to
 * the start task when none exists, or replaces a non-required one with a required copy.
 * Definitions without a start task, or without a required titleId, are left unchanged.
 */
package com.sysavio.cms.workflow;

import com.sysavio.watchpoint.pmm.entities.ReservedVariable;
import com.sysavio.workflow.core.Datatype;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.driver.template.ExtendedJpdlXmlReader;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.NodeCollection;
import org.jbpm.graph.node.StartState;
import org.jbpm.taskmgmt.def.Task;

public class JPDLParser extends ExtendedJpdlXmlReader {
	/**
	 * Access string given to every added or replaced variable; it includes required.
	 */
	private static final String ACCESS = "read,write,required";
	private static final String PROVIDER_DISPLAY_NAME = "Provider ID";

	private static final String PROVIDER_ID = ReservedVariable.PROVIDER_ID
			.toString();

	private static final String TITLE_ID = ReservedVariable.TITLE_ID
			.toString();

	private static final long serialVersionUID = 6657233846847824827L;

	private static final Logger logger = Logger.getLogger(JPDLParser.class);

	public JPDLParser() {
		super(null);
	}

	@Override
	public void readNode(Element nodeElement, Node node,
			NodeCollection nodeCollection) {
		// Only the start state matters; every other node is ignored.
		if (!((Object) node instanceof StartState)) {
			return;
		}
		Task task = processDefinition.getTaskMgmtDefinition().getStartTask();
		if (task == null) {
			return;
		}
		addProviderIdVariable(task);
	}

	protected void addProviderIdVariable(Task task) {
		Collection<TaskVariable> variables = task.getTaskController()
				.getVariableAccesses();
		// A titleId variable counts only when it is marked required.
		if (!hasTitleIdVariable(variables)) {
			return;
		}
		TaskVariable providerId = getProviderIdVariable(variables);
		if (providerId == null) {
			variables.add(createProviderIdVariable());
			logger.info("Added providerId variable");
		} else if (!providerId.isRequired()) {
			makeVariableRequired(variables, providerId);
			logger.info("Variable providerId is required");
		}
	}

	protected boolean hasTitleIdVariable(Collection<TaskVariable> variables) {
		for (TaskVariable variable : variables) {
			if (TITLE_ID.equals(variable.getVariableName())
					&& variable.isRequired()) {
				return true;
			}
		}
		return false;
	}

	protected TaskVariable getProviderIdVariable(
			Collection<TaskVariable> variables) {
		for (TaskVariable variable : variables) {
			if (PROVIDER_ID.equals(variable.getVariableName())) {
				return variable;
			}
		}
		return null;
	}

	protected TaskVariable createProviderIdVariable() {
		return new TaskVariable(PROVIDER_ID, ACCESS, PROVIDER_DISPLAY_NAME,
				Datatype.STRING);
	}

	protected void makeVariableRequired(Collection<TaskVariable> variables,
			TaskVariable variable) {
		// The variable is replaced rather than changed in place. The old one is removed, then a
		// copy is added with the same name, mapped name and data type but with the full access
		// string.
		variables.remove(variable);
		variables.add(new TaskVariable(variable.getVariableName(), ACCESS,
				variable.getMappedName(), variable.getDatatype()));
	}

	/**
	 * Returns a new, empty map on each call.
	 */
	public Map<String, String> getPredefinedActions() {
		return new HashMap<String, String>();
	}

}
