/*
 * GWT RPC result of a validated save: the content class id plus any validation errors.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class SaveStatus implements IsSerializable {
  public long contentClassId;
  /**
   * Starts as an empty list, so callers can loop over it without a null check.
   */
  public List<CCPValidationError> errors = new ArrayList<CCPValidationError>();

}
