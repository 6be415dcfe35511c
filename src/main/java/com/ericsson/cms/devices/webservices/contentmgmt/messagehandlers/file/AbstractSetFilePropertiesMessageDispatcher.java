package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Base of the handlers that set or add a file of a title: reads the title, lets the subclass
 * give the file (changing the title), sets on it the file properties that the message gives,
 * saves the title and lets the subclass fill the ack.
 */
public abstract class AbstractSetFilePropertiesMessageDispatcher extends AbstractMessageHandler {

    /** The message values set on the file, each under its field (as SetFileProperties sets them). */
    private static final String[][] FILE_PROPERTIES = {
            { "encodeFormat", "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value" },
            { "encodeProfile", "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value" },
            { "materialId", "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value" },
            { "resolution", FieldName.RESOLUTION.toString() }, { "bitrate", FieldName.BITRATE.toString() },
            { "aspectratio", FieldName.ASPECTRATIO.toString() }, { "duration", FieldName.DURATION.toString() },
            { "fileName", FieldName.FILE_NAME.toString() }, { "mimeType", FieldName.MIME_TYPE.toString() },
            { "fileSize", FileFieldNames.FILE_SIZE_XPATH }, { "width", FieldName.WIDTH.toString() },
            { "height", FieldName.HEIGHT.toString() } };

    protected abstract void validateRequiredParameters(WorkflowMessage request);

    protected abstract long getTitleId(WorkflowMessage request);

    /** The file to set, added to or found in the title. */
    protected abstract File getFile(WorkflowMessage request, Title title);

    protected abstract void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title,
            File file, ISavedTitle savedTitle);

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequiredParameters(request);
        Title title = HandlerUtil.getTitle(getTitleId(request));
        File file = getFile(request, title);
        for (String[] property : FILE_PROPERTIES) {
            setField(file, property[1], Util.getStringValueTrimmed(request, property[0]));
        }
        ISavedTitle savedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
        response = WorkflowMessageFactory.createAckMessage(request);
        updateResponseParameters(response, request, title, file, savedTitle);
        return response;
    }

    /** Sets the field at the XPath (adding it when the file has none); a null value changes nothing. */
    protected void setField(Asset asset, String xpath, String value) {
        if (value == null) {
            return;
        }
        Field field = asset.getFirstField(xpath);
        if (field != null) {
            field.setValue(value);
        } else {
            asset.addField(new Field(xpath, value));
        }
    }
}
