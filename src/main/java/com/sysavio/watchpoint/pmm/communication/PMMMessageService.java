package com.sysavio.watchpoint.pmm.communication;

import com.sysavio.watchpoint.communication.MessageService;

/**
 * Message service for the PMM workflow messages; the handlers are listed by UID in
 * PMMMessageHandlers.xml beside this class.
 */
public class PMMMessageService extends MessageService
{
    public static final String CONFIGURATION_FILE = "com/sysavio/watchpoint/pmm/communication/PMMMessageHandlers.xml";

    public PMMMessageService()
    {
        super(CONFIGURATION_FILE);
    }

    @Override
    public String getServiceName()
    {
        return "PMM Message Service";
    }
}
