/*
 * Sends workflow messages to the PMM and content-management message services and checks the
 * replies they return. Each request is a notification under key "42", built from name/value pairs,
 * marshalled to XML and wrapped in a string payload. The reply's payload is parsed back into a
 * WorkflowMessage, so the tests can read its type, UID, key and values. assertNack holds the shape
 * that every refusal here must have: a nack under the request's UID, error code ERR-001, and an
 * error message that contains a given part.
 */
package com.sysavio.watchpoint.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.contentmgmt.communication.CMMessageService;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import org.junit.Test;

/**
 * PM2-PM12: a workflow message reaches its handler through MessageService.receive, which finds the
 * handler by the message UID in the service's handler file (PMMMessageHandlers.xml,
 * CMMessageHandlers.xml); every failure comes back as a nack carrying error-code and error-message.
 */
public class MessageServiceTest {

    private static WorkflowMessage send(IMessage request, boolean pmm) throws Exception {
        // The flag picks the service, so the same UID can be tried on each service to show which
        // one serves it.
        IMessage reply = pmm ? new PMMMessageService().receive(request) : new CMMessageService().receive(request);
        // The reply's payload is expected to be workflow-message XML; loading and unmarshalling it
        // gives back the typed message.
        return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(reply.getPayload().getContent()));
    }

    private static WorkflowMessage send(String uid, boolean pmm, String... nameValues) throws Exception {
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("42"),
                WorkflowMessage.MessageType.notification);
        // nameValues alternates name, value; an odd count makes nameValues[i + 1] run past the end
        // and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValues.length; i += 2) {
            message.putValue(nameValues[i], nameValues[i + 1]);
        }
        String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message));
        return send(new MessageImpl(new StringPayload(xml)), pmm);
    }

    /**
     * The error message is the assertTrue failure text, so a wrong refusal shows what the service
     * actually said.
     */
    private static void assertNack(WorkflowMessage reply, String uid, String messagePart) {
        assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
        assertEquals(uid, reply.getMessageUID().getUID());
        assertEquals("ERR-001", reply.getValue("error-code"));
        assertTrue(reply.getValue("error-message"), reply.getValue("error-message").contains(messagePart));
    }

    @Test
    public void aUidThatNoHandlerServesIsNacked() throws Exception {
        WorkflowMessage reply = send("NoSuchMessage", true);
        assertNack(reply, "NoSuchMessage", "NoSuchMessage");
        // A nack keeps the request's key as well as its UID.
        assertEquals("42", reply.getKey().getKey());
        // The PMM UIDs are not served by the content-management service, and the other way round.
        assertNack(send("StoreInfo", false, "titleId", "1", "name", "n"), "StoreInfo", "StoreInfo");
        // Sent with pmm true, so the PMM service must refuse a UID that only the
        // content-management service handles.
        assertNack(send("DeleteTitle", true, "titleId", "1"), "DeleteTitle", "DeleteTitle");
    }

    @Test
    public void handlersRefuseMissingOrNonPositiveParameters() throws Exception {
        assertNack(send("StoreInfo", true, "name", "n", "value", "v"), "StoreInfo", "'titleId' is missing");
        assertNack(send("RetrieveInfo", true, "titleId", "0", "name", "n"), "RetrieveInfo", "greater than zero");
        assertNack(send("UpdateMaterialProgress", true, "titleId", "-3", "status", "Ingested", "success", "true"),
                "UpdateMaterialProgress", "greater than zero");
        // A titleId of only a space is reported as missing, the same as an absent one.
        assertNack(send("DeleteTitle", false, "titleId", " "), "DeleteTitle", "'titleId' is missing");
        // No values at all: the missing-titleId check still produces the nack.
        assertNack(send("NationalizeTitle", false), "NationalizeTitle", "'titleId' is missing");
    }

    @Test
    public void anUnreadableMessageIsNackedUnderAnUnknownUid() throws Exception {
        // A payload that is not workflow-message XML cannot yield a UID, so the nack falls back to
        // the fixed UID "Unknown UID".
        WorkflowMessage reply = send(new MessageImpl(new StringPayload("not a workflow message")), true);
        assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
        assertEquals("Unknown UID", reply.getMessageUID().getUID());
        assertEquals("ERR-001", reply.getValue("error-code"));
    }
}
