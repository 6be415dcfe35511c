package com.sysavio.watchpoint.pmm.core;

/**
 * Instances come only from the static factories. fieldXPath and displayId stay null until their
 * setters are called.
 */
public class TitleValidationMessage {
	public enum Type {Info, Warning, Error};
	private Type type;
	private String code;
	private String message;
	private String assetType;
	private String fieldXPath;
	private String displayId;
	
	/**
	 * The message text is left null here, so toString ends in "null" for these messages.
	 */
	public static TitleValidationMessage createErrorAssetMessage(String assetType, String code){
		TitleValidationMessage msg = new TitleValidationMessage(Type.Error, assetType);
		msg.code = code;
		return msg;
	}
	
	/**
	 * assetType is left null for messages built this way.
	 */
	public static TitleValidationMessage createMessage(Type type, String code, String message){
		TitleValidationMessage msg = new TitleValidationMessage(type);
		msg.code = code;
		msg.message = message;
		return msg;
	}
	
	private TitleValidationMessage(Type type, String assetType){
		this.type = type;
		this.assetType = assetType;
	}
	
	private TitleValidationMessage(Type type){
		this(type, null);
	}
	
	public Type getType(){
		return type;
	}
	
	/**
	 * Leaves out code and displayId, so two messages that differ only in those print the same.
	 */
	public String toString(){
		return "[type="+type+", assetType="+assetType+", fieldXPath="+fieldXPath+"] : "+message;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getAssetType(){
		return assetType;
	}
	
	public String getFieldXPath(){
		return fieldXPath;
	}
	
	public String getMessage(){
		return message;
	}

	public void setFieldXPath(String fieldXPath) {
		this.fieldXPath = fieldXPath;
	}
	
	/**
	 * @return a string that can be used by clients interacting with the Title Manager
	 * to display a close item on their user interface
	 */
	public String getDisplayId() {
		return displayId;
	}

	/**
	 * @param displayId a string that can be used by clients interacting with the Title Manager
	 * to display a close item on their user interface.  This could be an object id.
	 */
	public void setDisplayId(String displayId) {
		this.displayId = displayId;
	}
}
