/*
 * GWT RPC record that places one validation failure by asset path, field path and partner id.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class CCPValidationError implements IsSerializable {
  public String assetPath;
  public String fieldPath;
  public String partnerId;
}
