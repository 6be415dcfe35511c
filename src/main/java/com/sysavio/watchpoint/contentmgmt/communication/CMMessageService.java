package com.sysavio.watchpoint.contentmgmt.communication;

import com.sysavio.watchpoint.communication.MessageService;

/**
 * Message service for the content-management workflow messages; the handlers are listed by UID
 * in CMMessageHandlers.xml beside this class.
 */
public class CMMessageService extends MessageService
{
    public static final String CONFIGURATION_FILE = "com/sysavio/watchpoint/contentmgmt/communication/CMMessageHandlers.xml";

    public CMMessageService()
    {
        super(CONFIGURATION_FILE);
    }

    @Override
    public String getServiceName()
    {
        return "CM Message Service";
    }
}
