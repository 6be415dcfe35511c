package com.ericsson.cms.devices.webservices;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.pmm.communication.MessageHandler;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

/**
 * The SOAP service (Axis message style, WEB-INF/server-config.wsdd) through which the workflow
 * engine sends its messages to the device handlers: the workflow message in the request body goes
 * to the handler that /WEB-INF/device-message-handlers.xml maps its MessageUID to, and the
 * handler's ack or nack is the reply body.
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
        if (handlerClass == null) {
            logger.error("No handler for the workflow message UID " + uid);
            response = new WorkflowMessage(request.getMessageUID(), request.getKey(), WorkflowMessage.MessageType.nack);
            response.putValue("error-message", "No handler for message UID " + uid);
        } else {
            MessageHandler handler = (MessageHandler) Class.forName(handlerClass.trim()).getDeclaredConstructor().newInstance();
            response = handler.handleMessage(request);
        }
        return Marshaller.newMarshaller().marshal(response);
    }

    private static synchronized Map<String, String> getHandlers() throws Exception {
        if (handlers == null) {
            handlers = HandlerUtil.loadHandlers(MAPPING_FILE, HANDLER_NODE);
        }
        return handlers;
    }
}
