/*
 * Supplies the localized user-interface texts for the title criteria screens. Each public method
 * first asks the GWT-generated TitleMessages implementation for its compiled text. It then hands
 * that text to a UILocalizedMessageUtil bound to the "content" bundle, under a key spelled exactly
 * like the method and with the same arguments. Both fields are set once in the constructor, so an
 * instance is usable as soon as it exists, and every method follows the same two-step path.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nTitleMessages {
	   /**
	    * Built by GWT deferred binding from TitleMessages; its results are the texts passed along
	    * below as the default value.
	    */
	   private TitleMessages messages;
	   /**
	    * Resolves each message by key within the "content" bundle, so the key strings below must
	    * match the keys that bundle holds.
	    */
	   private UILocalizedMessageUtil messageUtil;

	   public I18nTitleMessages() {
	       // GWT.create is needed because TitleMessages is an interface whose implementation GWT
	       // generates when the module is compiled.
	       messages = GWT.create(TitleMessages.class);
	       messageUtil = new UILocalizedMessageUtil("content");
	   }
	   /**
	    * The arguments go to both calls: they fill the compiled pattern and are passed again as an
	    * Object array in the same min-then-max order.
	    */
	   public String validLong(java.lang.String min,java.lang.String max){
	       String defVal = messages.validLong(min, max);
	       return messageUtil.getMessage("validLong", defVal, new Object[]{min, max});
	   }
	   public String invalidField(java.lang.String field){
	       String defVal = messages.invalidField(field);
	       return messageUtil.getMessage("invalidField", defVal, new Object[]{field});
	   }
	   public String invalidOperator(java.lang.String operator){
	       String defVal = messages.invalidOperator(operator);
	       return messageUtil.getMessage("invalidOperator", defVal, new Object[]{operator});
	   }
	   public String invalidValue(java.lang.String value, java.lang.String field){
	       String defVal = messages.invalidValue(value, field);
	       return messageUtil.getMessage("invalidValue", defVal, new Object[]{value, field});
	   }
	   /**
	    * Messages without placeholders call getMessage with only the key and the default, passing
	    * no argument array.
	    */
	   public String errorUnexpectedErrorWhileValidateRegExp(){
	       String defVal = messages.errorUnexpectedErrorWhileValidateRegExp();
	       return messageUtil.getMessage("errorUnexpectedErrorWhileValidateRegExp", defVal);
	   }
	   public String errorPredicateRowBasePassedInWasNotHere(){
	       String defVal = messages.errorPredicateRowBasePassedInWasNotHere();
	       return messageUtil.getMessage("errorPredicateRowBasePassedInWasNotHere", defVal);
	   }
	   public String errorCouldNotLocateAssetPath(java.lang.String assetPath){
	       String defVal = messages.errorCouldNotLocateAssetPath(assetPath);
	       return messageUtil.getMessage("errorCouldNotLocateAssetPath", defVal, new Object[]{assetPath});
	   }
	   /**
	    * The parameter is spelled XPath here but xPath in TitleMessages; only its position matters
	    * for either call.
	    */
	   public String errorCouldNotLocateXpath(java.lang.String XPath){
	       String defVal = messages.errorCouldNotLocateXpath(XPath);
	       return messageUtil.getMessage("errorCouldNotLocateXpath", defVal, new Object[]{XPath});
	   }
	   public String errorNotValidBoolean(java.lang.String value){
	       String defVal = messages.errorNotValidBoolean(value);
	       return messageUtil.getMessage("errorNotValidBoolean", defVal, new Object[]{value});
	   }
	   /**
	    * The key keeps the capital L of the method name, unlike the other label keys.
	    */
	   public String LabelRegExp(){
	       String defVal = messages.LabelRegExp();
	       return messageUtil.getMessage("LabelRegExp", defVal);
	   }
	   public String labelSampleValue(){
	       String defVal = messages.labelSampleValue();
	       return messageUtil.getMessage("labelSampleValue", defVal);
	   }
	   public String labelValidationCheck(){
	       String defVal = messages.labelValidationCheck();
	       return messageUtil.getMessage("labelValidationCheck", defVal);
	   }
	   public String labelResultOfRegex(){
	       String defVal = messages.labelResultOfRegex();
	       return messageUtil.getMessage("labelResultOfRegex", defVal);
	   }
	   public String labelRegExpInvalid(){
	       String defVal = messages.labelRegExpInvalid();
	       return messageUtil.getMessage("labelRegExpInvalid", defVal);
	   }
	   public String labelRegExpValid(){
	       String defVal = messages.labelRegExpValid();
	       return messageUtil.getMessage("labelRegExpValid", defVal);
	   }
	   public String buttonProceed(){
	       String defVal = messages.buttonProceed();
	       return messageUtil.getMessage("buttonProceed", defVal);
	   }
	   public String buttonTryItOut(){
	       String defVal = messages.buttonTryItOut();
	       return messageUtil.getMessage("buttonTryItOut", defVal);
	   }
	   public String buttonCancel(){
	       String defVal = messages.buttonCancel();
	       return messageUtil.getMessage("buttonCancel", defVal);
	   }
	   public String buttonOK(){
	       String defVal = messages.buttonOK();
	       return messageUtil.getMessage("buttonOK", defVal);
	   }
	   public String buttonSave(){
	       String defVal = messages.buttonSave();
	       return messageUtil.getMessage("buttonSave", defVal);
	   }
	   public String anchorExpandAll(){
	       String defVal = messages.anchorExpandAll();
	       return messageUtil.getMessage("anchorExpandAll", defVal);
	   }
	   public String anchorCollapseAll(){
	       String defVal = messages.anchorCollapseAll();
	       return messageUtil.getMessage("anchorCollapseAll", defVal);
	   }
	   public String treeItemMe(){
	       String defVal = messages.treeItemMe();
	       return messageUtil.getMessage("treeItemMe", defVal);
	   }
	   /**
	    * Adding a message means declaring it in TitleMessages and adding a method here that
	    * repeats its name as the key.
	    */
	   public String dialogCaptionOverlayPosition(){
	       String defVal = messages.dialogCaptionOverlayPosition();
	       return messageUtil.getMessage("dialogCaptionOverlayPosition", defVal);
	   }
}
