package com.sysavio.marvin.udt;

/**
 * The enum represents various types of validation messages that are usually represented in the user interface. For example, if
 * the number of nationalized assets do not match to the overall types, the user should be notified. The severity of these
 * errors varies so the user should be presented differently in the ui according to this type.
 */
public enum ValidationMessageType {
	/**
	 * Declaration order sets ordinal() and compareTo, so place any new type where that ordering
	 * still holds.
	 */
	Info, Warning, Error, SweetJesusWeAreAllGoingToDie;
}
