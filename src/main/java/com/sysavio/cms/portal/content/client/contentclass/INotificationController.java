/*
 * Declares the message operations the content class screens use to report results;
 * ContentClassMessagePanel implements it, and the edit views reach their panel only through it.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.sysavio.cms.portal.content.client.contentclass.model.CCPValidationError;
import com.sysavio.cms.portal.content.client.contentclass.model.ValidationError;

import java.util.List;

public interface INotificationController {

	void showErrorMessage(String message);
	
	void showErrors(List<ValidationError> errors);
	
	void showCCPErrors(List<CCPValidationError> errors);
	
	void showWarningMessage(String message);
	
	void showInfoMessage(String message);
	
	void clearMessages();
}
