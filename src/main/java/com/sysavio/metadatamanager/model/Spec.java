/*
 * Deprecated enumeration of three specification constants, with no behaviour.
 */
package com.sysavio.metadatamanager.model;

@Deprecated
public enum Spec {
	CL1_1, MSTV, TTV 
}
