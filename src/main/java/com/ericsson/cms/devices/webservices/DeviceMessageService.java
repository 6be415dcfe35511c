package com.ericsson.cms.devices.webservices;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.communication.MessageService;
import com.sysavio.watchpoint.contentmgmt.communication.CMMessageService;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

/**
 * The SOAP service (Axis message style, WEB-INF/server-config.wsdd) through which the workflow
 * engine sends its messages to the device handlers: the workflow message in the request body goes
 * to the handler that /WEB-INF/device-message-handlers.xml maps its MessageUID to, and the
 * handler's ack or nack is the reply body. The other UIDs go to the PMM or CM message service
 * (PMMActivator) whose handler file names them, through its receive.
 */
public class DeviceMessageService {

    private static final Logger logger = Logger.getLogger(DeviceMessageService.class);

    public static final String MAPPING_FILE = "device-message-handlers.xml";

    public static final String HANDLER_NODE = "handler";

    private static Map<String, String> handlers;

    public Document receive(Document body) throws Exception {
        WorkflowMessage request = Unmarshaller.unmarshal(body);
        String uid = request.getMessageUID().getUID();
        String handlerClass = getHandlers().get(uid);
        WorkflowMessage response;
        MessageService service = handlerClass == null ? getMessageService(uid) : null;
        if (service != null) {
            IMessage reply = service.receive(new MessageImpl(new StringPayload(XMLDocumentUtility.convertToString(body))));
            return XMLDocumentUtility.loadXml(reply.getPayload().getContent());
        } else if (handlerClass == null) {
            logger.error("No handler for the workflow message UID " + uid);
            response = new WorkflowMessage(request.getMessageUID(), request.getKey(), WorkflowMessage.MessageType.nack);
            response.putValue("error-message", "No handler for message UID " + uid);
        } else {
            MessageHandler handler = (MessageHandler) Class.forName(handlerClass.trim()).getDeclaredConstructor().newInstance();
            response = handler.handleMessage(request);
        }
        return Marshaller.newMarshaller().marshal(response);
    }

    /** The registered PMM or CM message service that has a handler for the UID, or null. */
    private static MessageService getMessageService(String uid) throws Exception {
        MessageService[] services = { HandlerUtil.getPMMMessageService(),
                ServiceRegistry.getDefault().lookup(CMMessageService.class) };
        for (MessageService service : services) {
            if (service != null && service.handles(uid)) {
                return service;
            }
        }
        return null;
    }

    private static synchronized Map<String, String> getHandlers() throws Exception {
        if (handlers == null) {
            handlers = HandlerUtil.loadHandlers(MAPPING_FILE, HANDLER_NODE);
        }
        return handlers;
    }
}
