package com.ericsson.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Exception to handle the validations exception at entity level.
 * 
 *
 */
public class ContractManagerValidationException extends ContractManagerException {
    
    private static final long serialVersionUID = -3343828547462584475L;

    /** List of Errors to be stored. */
    private List<String> validationMessages = new ArrayList<String>();
    
    /**
     * Empty Constructor.
     * Set Error Code to CM_001 for Default Exceptions
     */
    public ContractManagerValidationException(){
        super("CM_001");
    }
    
    /**
     * Constructor With ErrorCode
     * @param errorCode
     */
    public ContractManagerValidationException(final String errorCode){
        super(errorCode);
    }
    
    /**
     * Constructor with Error Code and Exception instance
     * @param e
     * @param errorCode
     */
    public ContractManagerValidationException(final String errorCode,final Throwable e){
        
        super(errorCode,e);
    }
    
    /**
     * Constructor with (Default Error Code - CM_001) and List of Validation Messages.
     * @param messages
     */
    public ContractManagerValidationException(final List<String> messages){
        super("CM_001");
        setValidationMessages(messages);
    }

    /**
     * Getter for Validation Messages
     * @return the validationMessages
     */
    public List<String> getValidationMessages() {
        return validationMessages;
    }

    /**
     * @param validationMessages the validationMessages to set
     */
    public void setValidationMessages(final List<String> validationMessages) {
        // A null argument empties the current list instead of storing null, so getMessage and
        // addValidationMessage always have a list to use.
        if (validationMessages == null) {
            this.validationMessages.clear();
        } else {
            // The caller's list is kept by reference, so later changes by either side are shared,
            // and an unmodifiable list makes addValidationMessage throw.
            this.validationMessages = validationMessages;
        }
    }
    
    /**
     * Additional Method to simply add Validation message.
     * Otherwise, complete list has to be set first.
     * @param validationMessage
     */
    public void addValidationMessage(final String validationMessage){
        this.validationMessages.add(validationMessage);
    }

    @Override
    public String getMessage(){
        String message="";
        // With messages present the text is the list form, e.g. "[a, b]"; with none it falls back
        // to the error code, e.g. "CM_001".
        if(validationMessages != null && validationMessages.size()>0)
            message = validationMessages.toString();
        else
            message = super.getErrorCode();
        
        return message;
    }
}
