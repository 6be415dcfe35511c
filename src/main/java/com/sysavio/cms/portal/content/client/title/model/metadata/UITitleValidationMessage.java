package com.sysavio.cms.portal.content.client.title.model.metadata;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

/** Validation message. */
public class UITitleValidationMessage implements IsSerializable, ICopyable {
    /** Message. */
    private String message;
    /** Message type. */
    private UITitleValidationMessageType messageType;
    /** Error code. */
    private String errorCode;

    /** Constructor. */
    public UITitleValidationMessage() { }

    /** Constructor.
     * @param message Message text
     * @param type Message type
     * @param errorCode Error code
     */
    public UITitleValidationMessage(String message, UITitleValidationMessageType type, String errorCode) {
        // Every field is set here, including the error code.
        super();
        this.message = message;
        this.messageType = type;
        this.errorCode = errorCode;
    }

    /** Constructor. */
    public UITitleValidationMessage(String message, UITitleValidationMessageType type) {
        // The error code stays null with this constructor.
        super();
        this.message = message;
        this.messageType = type;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public UITitleValidationMessageType getMessageType() {
        return messageType;
    }
    public void setMessageType(UITitleValidationMessageType messageType) {
        this.messageType = messageType;
    }
    /**
     * Builds the copy through the no-argument constructor and copies the message text, the
     * message type and the error code.
     */
    @Override
    public UITitleValidationMessage createCopy() {
        final UITitleValidationMessage copy = new UITitleValidationMessage();

        copy.setMessage(this.getMessage());
        copy.setMessageType(this.getMessageType());
        copy.setErrorCode(this.getErrorCode());

        return copy;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String code) {
        this.errorCode = code;
    }

}
