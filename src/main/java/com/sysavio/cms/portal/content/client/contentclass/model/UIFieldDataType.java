/*
 * The value types a content class field can hold, sent over GWT RPC.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIFieldDataType implements IsSerializable {
  STRING,
  BOOLEAN,
  INTEGER,
  FLOAT,
  DATE,
  TIME;
}
