package com.sysavio.cms.portal.ui.title.client.model.uiservice;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.application.Service;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;

/**
 * Interface for an atomic Service action that deals with Titles. These are services
 * to translate a title from one form to another. For instance when converting imported Series to 
 * Series Title and Season the Orginal Title status is changed from Monolithic to Series and Season.
 */
public interface ITitleActionService extends Service, IsSerializable {

	/**
	 * Execute the operation of a selected identifiers.
	 * @param selectedIds                  List of selected ids
	 * @param operationName                Selected operation name   	 
	 * @param input                        Input data associated with the operation/parameters needed to get the result view.
	 * @param operationCallback            OperationCall back class to invoke when done.
	 */	
	public void execute(List<Long> selectedIds, String operationName, IActionInput input, AsyncCallback<IOperationResult> operationCallback);

	/**
	 * Gets an object implementing an empty view 
	 * to collect or display specific information.
	 * @param operationResult Result of the remote operation that other views may need to function.
	 * @param input view input that may pre-populate the result view or
	 *              to collect user input needed to finish the operation.
	 * Note: The passed in view will have the VIEW_INPUT parameter already set. 
	 */
	public void gotoResultPage(IOperationResult operationResult, IView input);
	
	/**
	 * Populates operation parameters list
	 */
	public void getServiceParameters(NeptuneAsyncCallback<List<String>> parametersCallback);

	/**
	 * Return the name of this operation.
	 */
	public String getName();

	/**
	 * Return the description of this operation.
	 */
	public String getDescription();

	
	/**
	 * Return whether this operation needs a confirmation.
	 */
	public boolean getConfirmation();

	
	/**
	 * Return true if this service selected for the title
	 */
	public boolean isSelected(ViewInput viewInput);

	/**
	 * Return true if this operation needs titles to be selected.
	 */
	public boolean needTitlesTobeSelected();
	/**
	 * Return true if this operation is only applicable to series titles
	 */
	public boolean applicableForSeriesTitle();
}
