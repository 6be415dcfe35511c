/*
 * Builds a workflow control message of type notification with command "create", sent under the UID
 * given to the constructor. Subclass constructors fill the message through putParameter and
 * setAdditionalParameters. build() then merges both maps through getParameters and converts the
 * message with WPCLConverter. Every value is cut to at most 4000 characters on the way out.
 */
package com.sysavio.cms.services.titles.wpcl;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTitlesServiceMessageBuilder {

    /**
     * Held by reference as given and may stay null, in which case only the putParameter entries
     * are sent.
     */
    private Map<String, String> additionalParameters;
    private Map<String, String> parameters = new HashMap<String, String>();
    private String msgUID;

    public AbstractTitlesServiceMessageBuilder(String msgUID) {
        this.msgUID = msgUID;
    }

    public IMessage build() throws Exception {
        WorkflowMessage msg = newNotificationCreateMessage();
        Map<String, String> allParameters = getParameters();
        for (String name: allParameters.keySet()) {
            msg.putValue(name, allParameters.get(name));
        }
        return new WPCLConverter().convert(msg);
    }

    /**
     * Returns a new map on each call. Additional entries go in first and putParameter entries
     * second, so a name present in both ends with the putParameter value: if both hold "asyncKey",
     * the constructor's value is the one sent.
     */
    public Map<String, String> getParameters() {

        Map<String, String> allParameters = new HashMap<String, String>();

        if (additionalParameters != null) {
            for (String additionalParameterName: additionalParameters.keySet()) {
                allParameters.put(additionalParameterName, normalizeParameter(additionalParameters.get(additionalParameterName)));
            }
        }

        if (parameters != null)
            for (String parameterName: parameters.keySet()) {
                allParameters.put(parameterName, normalizeParameter(parameters.get(parameterName)));
            }
            // Runs whether or not the preceding if matched, since the braceless if covers only the
            // loop.
            return allParameters;
    }

    private WorkflowMessage newNotificationCreateMessage() {
        final WorkflowMessage msg = WorkflowMessageFactory.createControlMessage(msgUID);
        msg.setType(WorkflowMessage.MessageType.notification);
        msg.setCommand(new WPCLCommand("create"));
        return msg;
    }

    /**
     * A null value is kept as a null entry rather than dropped. Other values are stored through
     * toString, so a Long 42 becomes "42".
     */
    public void putParameter(String name, Object value) {
        if (value == null) {
            parameters.put(name, null);
        } else {
            parameters.put(name, value.toString());
        }
    }

    private static final int MAX_PARAMETER_SIZE = 4000;

    /**
     * A 4500-character value comes back as its first 4000 characters; null and shorter values pass
     * through unchanged.
     */
    private String normalizeParameter(String value) {
        if (value != null && value.length() > MAX_PARAMETER_SIZE) {
            return value.substring(0, MAX_PARAMETER_SIZE);
        }
        return value;
    }

    public void setAdditionalParameters(Map<String, String> additionalParameters) {
        this.additionalParameters = additionalParameters;
    }
}
