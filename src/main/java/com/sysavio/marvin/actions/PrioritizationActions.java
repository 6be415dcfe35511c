package com.sysavio.marvin.actions;

import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.Priority;

/**
 * The action of the PRIORITIZATION package: the priority that a title matching the rule gets. The
 * prioritization editor sets its one "priority" parameter to the name of a Priority.
 */
@ActionAnnotations(name = "PRIORITIZATION")
public class PrioritizationActions extends Action {

	@ActionAnnotations.Action(name = "prioritizationLabel", parms = { "priority" })
	public Priority setPriority(String priority) {
		return Priority.valueOf(priority);
	}
}
