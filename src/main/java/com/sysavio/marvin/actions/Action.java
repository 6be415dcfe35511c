package com.sysavio.marvin.actions;

/**
 * Base of the classes holding rule actions (the methods marked with ActionAnnotations.Action).
 * The Actionator makes a new instance for each action it runs.
 */
public abstract class Action {

	/**
	 * Called when the actions of a run are done; a subclass releases or reports what it gathered.
	 */
	public void cleanUpAction() {
	}
}
