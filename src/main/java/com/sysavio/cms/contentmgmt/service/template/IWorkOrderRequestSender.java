/*
 * Declares a local EJB contract with one operation, which takes an asset id and a user.
 */
package com.sysavio.cms.contentmgmt.service.template;

import javax.ejb.Local;

@Local
public interface IWorkOrderRequestSender {

  public void sendWorkOrderCreateMessage(long assetId, String user);

}
