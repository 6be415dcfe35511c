package com.ericsson.cms.me.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This enum represents the 3 execution modes that the deconflict panel can
 * execute in.  The save and rules preview mode represent the execution of a normal 
 * profile and the test profile rule respectively.  Template mode is when the deconflict
 * panel is created to edit and save the rules for the template profile.
 * 
 */

public enum DeconflictMode implements IsSerializable {
  /**
   * The enum implements IsSerializable so a mode can travel in GWT RPC calls, and client and
   * server must share the same constants.
   */
  SAVE,
  RULES_PREVIEW,
  TEMPLATE
}
