/*
 * Forwards a command-bus message to a SOAP adaptor endpoint and hands back the raw SOAP reply
 * wrapped as an HTTP message. The single-message send converts the message to a WorkflowMessage.
 * When that message carries a titleId, send fills in a missing providerId through the title's
 * partner and adds the title's priority as a command parameter, then converts the message back.
 * The XML, without its declaration, is embedded in a SOAP envelope body and posted. The title and
 * partner services are looked up through the static getters on each enriching call, and the
 * list-based send is unsupported.
 */
package com.sysavio.watchpoint.routing;

import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.StringReader;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * This implementation intercepts SOAP commands to add information like
 * provider id, and priority to the command bus message.
 *
 */
public class SoapRouter implements IRoutingService {

    /**
     * Final destination of the title.
     */
    private static final String DESTINATION = "http://app:7070/workflow/services/AdaptorService";
    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    private static final String PRIORITY = "priority";
    private static final String PROVIDER_ID = "providerId";
    private static final String TITLE_ID = "titleId";
    /**
     * WFS_MESSAGE is a plain-text placeholder that is replaced by the message XML. That XML must
     * therefore carry no XML declaration, because a declaration may only appear at the very start
     * of a document.
     */
    private static final String ENVELOPE_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Header/><soapenv:Body>WFS_MESSAGE</soapenv:Body></soapenv:Envelope>";
    private static Logger logger = Logger.getLogger(SoapRouter.class);

    @Override
    public IMessage send(IMessage msg) throws CommunicationException {
        IMessage responseMessage = null;

        try {
            SOAPMessage message = MessageFactory.newInstance().createMessage();
            // An empty SOAPAction header is added to every outgoing request.
            message.getMimeHeaders().addHeader("SOAPAction", "");

            WorkflowMessage wfsmsg = new WPCLConverter().convert(msg);

            // Only a non-blank titleId triggers enrichment; otherwise the original message content
            // is sent unchanged.
            String titleId = wfsmsg.getPayload().getValue(TITLE_ID);

            String msgContent = "";
            if (titleId != null && titleId.trim().length() > 0) {
                String providerId = wfsmsg.getPayload().getValue(PROVIDER_ID);
                if (providerId == null || providerId.trim().isEmpty()) {
                    // A non-numeric titleId makes Long.valueOf throw NumberFormatException. The
                    // generic catch below turns this into a CommunicationException.
                    Long partnerId = getTitleManager().get(Long.valueOf(titleId)).getPartnerId();
                    providerId = getPartnerManager().getPartner(partnerId).getProviderId();
                }

                // Priority is always looked up, even when the payload already supplied a
                // providerId.
                String priority = getTitleManager().getPriority(Long.valueOf(titleId));

                wfsmsg.getPayload().putValue(PROVIDER_ID, providerId);
                wfsmsg.getCommand().addParameter(PRIORITY, priority);

                // Converting back serialises the enriched payload and command, so the added
                // providerId and priority appear in the XML that is sent.
                IMessage request = new WPCLConverter().convert(wfsmsg);
                msgContent = request.getPayload().getContent();
            }
            else {
                msgContent = msg.getPayload().getContent();
            }

            // Strip the XML declaration so the content can be embedded in the envelope body
            int declarationEnd = msgContent.indexOf("?>");
            // For example, "<?xml version=\"1.0\"?><cmd/>" becomes "<cmd/>". Content without "?>"
            // is left as is.
            if (declarationEnd >= 0) {
                msgContent = msgContent.substring(declarationEnd + 2);
            }

            String envelopeInstance = ENVELOPE_TEMPLATE.replace("WFS_MESSAGE", msgContent);

            SOAPPart soapPart = message.getSOAPPart();
            soapPart.setContent(new StreamSource(new StringReader(envelopeInstance)));

            logger.debug("Making SOAP call to " + DESTINATION);
            SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
            SOAPMessage reply = connection.call(message, DESTINATION);
            SOAPBody body = reply.getSOAPBody();

            // A SOAP fault is only logged. The reply is still returned, so callers must inspect
            // the response themselves.
            if (body.getFault() != null) {
                SOAPFault fault = body.getFault();
                logger.warn(fault.getFaultString());
            }

            String response = XMLDocumentUtility.convertToString(reply.getSOAPPart());
            HTTPMessage httpMessage = new HTTPMessage(new HTTPPayload(response));
            logger.debug("responsemessage: " + httpMessage);
            connection.close();
            return (IMessage) httpMessage;
        } catch (SOAPException ex) {
            // SOAP-level failures are caught first. Every other exception, such as service lookup
            // or parsing errors, gets the second message.
            throw new CommunicationException("Could not send SOAP message.", ex);
        } catch (Exception ex) {
            throw new CommunicationException("Could not send xml from SOAP response message.", ex);
        }
    }

    @Override
    public WorkflowMessage send(WorkflowMessage message, List<IDestination> destinations) throws CommunicationException {
        // List-based routing is not supported by this router.
        throw new UnsupportedOperationException("This should not be called");
    }

    /**
     * Get a reference to our global title manager service
     * @return the Title Manager service
     * @throws RuntimeException when the service cannot be looked up
     */
    public static ITitleManager getTitleManager() {

        // Resolves the title manager by its name on each call rather than holding a reference.
        return InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
    }

    /**
     * Get the partner management service from the service registry
     * @return the partner management service
     */
    public static IPartnerManagement getPartnerManager() {
        // Uses the default service registry; the result is dereferenced without a null check when
        // the providerId must be resolved.
        return ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    }
}
