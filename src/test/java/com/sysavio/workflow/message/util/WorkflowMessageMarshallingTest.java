/*
 * Builds one message holding a command with two parameters and a payload with a string, a list and
 * a null. It reads that message back first through a DOM Document with Marshaller and
 * Unmarshaller, then through WPCLConverter's IMessage form, checking the fields after each trip. A
 * message built with a null UID must make marshal throw MarshalException.
 */
package com.sysavio.workflow.message.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.util.Arrays;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Workflow library: a workflow message (command, parameters, payload values, lists, nulls)
 * marshals to its WPCL XML and back, also through the string form that the routers send
 * (WPCLConverter); a message without a UID is refused.
 */
public class WorkflowMessageMarshallingTest {

    @Test
    public void roundTripsThroughXmlAndTheSentForm() throws Exception {
        // The key is given as the long 42 but is read back as the string "42".
        WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl("uid-1"), new MessageKeyImpl(42L));
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", "QC Review");
        command.addParameter("priority", "HIGH");
        message.setCommand(command);
        WorkflowPayload payload = new WorkflowPayload();
        payload.putValue("titleId", "1001");
        // The second file name holds &, < and >, so the round trip only passes if the XML escapes
        // and unescapes them.
        payload.putValue("files", Arrays.asList("a.mpg", "b & <c>.jpg"));
        // A null value must come back as null, not as an empty string or the text "null".
        payload.putValue("note", null);
        message.setPayload(payload);

        Document document = Marshaller.newMarshaller().marshal(message);
        WorkflowMessage read = Unmarshaller.unmarshal(document);
        assertEquals("uid-1", read.getMessageUID().getUID());
        assertEquals("42", read.getKey().getKey());
        assertEquals("create", read.getCommand().getName());
        assertEquals("QC Review", read.getCommand().getParameterValue("_template"));
        assertEquals("HIGH", read.getCommand().getParameterValue("priority"));
        assertEquals("1001", read.getPayload().getValue("titleId"));
        // The list is read with getParameterValue and compared as a List, so its order must
        // survive the trip.
        assertEquals(Arrays.asList("a.mpg", "b & <c>.jpg"), read.getPayload().getParameterValue("files"));
        assertNull(read.getPayload().getValue("note"));

        // The converter trip checks only the UID, one command parameter and the list, a subset of
        // the XML trip's checks.
        IMessage sent = new WPCLConverter().convert(message);
        WorkflowMessage back = new WPCLConverter().convert(sent);
        assertEquals("uid-1", back.getMessageUID().getUID());
        assertEquals("QC Review", back.getCommand().getParameterValue("_template"));
        assertEquals(Arrays.asList("a.mpg", "b & <c>.jpg"), back.getPayload().getParameterValue("files"));
    }

    @Test
    public void refusesAMessageWithoutUid() {
        try {
            Marshaller.newMarshaller().marshal(new WorkflowMessage(null));
            fail("marshalled a message without UID");
        } catch (MarshalException expected) {
            // the UID names the message to the engine
        }
    }
}
