/*
 * Declares the parameterised UI messages for the title criteria screens. GWT generates the
 * implementation and puts each method's arguments, in declaration order, into the {0}, {1}
 * placeholders of the pattern keyed by the method name.
 */
package com.sysavio.cms.portal.ui.title.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Interface to represent the messages contained in resource bundle TitleMessages.
 */
public interface TitleMessages extends Messages {

	String validLong(String min, String max);

	String invalidField(String field);

	String invalidOperator(String operator);

	/**
	 * Value is argument {0} and field is {1}, the order I18nTitleMessages also follows.
	 */
	String invalidValue(String value, String field);

	String errorUnexpectedErrorWhileValidateRegExp();

	String errorPredicateRowBasePassedInWasNotHere();

	String errorCouldNotLocateAssetPath(String assetPath);

	String errorCouldNotLocateXpath(String xPath);

	String errorNotValidBoolean(String value);

	String LabelRegExp();

	String labelSampleValue();

	String labelValidationCheck();

	String labelResultOfRegex();

	String labelRegExpInvalid();

	String labelRegExpValid();

	String buttonProceed();

	String buttonTryItOut();

	String buttonCancel();

	String buttonOK();

	String buttonSave();

	String anchorExpandAll();

	String anchorCollapseAll();

	String treeItemMe();

	String dialogCaptionOverlayPosition();

}
