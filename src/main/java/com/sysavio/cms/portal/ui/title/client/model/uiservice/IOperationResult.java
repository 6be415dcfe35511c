package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The interface that representing a operation result response used in UIServices when process called operation over records specified
 * in incoming input {@link IActionInput}.
 *
 */
public interface IOperationResult extends IsSerializable {

    /**
     *
     * @return result message string
     */
    String getMessage();
}
