package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

/**
 * Result of the delete action: the message shown to the user.
 */
public class DeleteResult implements IOperationResult
{
    private String message;

    public DeleteResult()
    {
    }

    public DeleteResult(String message)
    {
        this.message = message;
    }

    @Override
    public String getMessage()
    {
        return message;
    }
}
