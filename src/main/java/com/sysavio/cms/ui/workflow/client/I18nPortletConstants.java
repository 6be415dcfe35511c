/*
 * Supplies the portlet's fixed labels and status texts. Each method reads the compiled default
 * from the GWT-generated PortletConstants and passes it, with a string key, to
 * messageUtil.getMessage, returning that call's result. Both helpers are set once in the
 * constructor and only read afterwards, so no method changes state or depends on call order. The
 * keys are string literals written apart from the method names, so renaming a method leaves the
 * key it looks up unchanged.
 */
package com.sysavio.cms.ui.workflow.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nPortletConstants {

	/**
	 * Source of the default text for every lookup. It is queried on every call, before messageUtil
	 * is asked.
	 */
	private PortletConstants messages;
	/**
	 * Bound to the "portlet" name. Every public method ends in its getMessage(key, default) call.
	 */
	private UILocalizedMessageUtil messageUtil;
	
	public I18nPortletConstants() {
		// No method checks either field for null, so every lookup relies on this constructor
		// having run.
		messages = (PortletConstants) GWT.create(PortletConstants.class);
		messageUtil = new UILocalizedMessageUtil("portlet");
	}

	public String woTitle() {
		// Every accessor below follows this pattern: the compiled default comes first, then the
		// messageUtil lookup under a key spelled like the method name, case included.
		String defVal = messages.woTitle();
		return messageUtil.getMessage("woTitle", defVal);
	}

	public String woACTIVE() {
		// Upper-case suffixes stay verbatim in the key, so this key is woACTIVE.
		// getString("woACTIVE") sends the same key to messageUtil but gets its default through
		// messages.getString instead of messages.woACTIVE.
		String defVal = messages.woACTIVE();
		return messageUtil.getMessage("woACTIVE", defVal);
	}

	public String woQUEUED() {
		String defVal = messages.woQUEUED();
		return messageUtil.getMessage("woQUEUED", defVal);
	}

	public String woPAUSED() {
		String defVal = messages.woPAUSED();
		return messageUtil.getMessage("woPAUSED", defVal);
	}

	public String woBRANCHED() {
		String defVal = messages.woBRANCHED();
		return messageUtil.getMessage("woBRANCHED", defVal);
	}

	public String woCOMPLETED() {
		String defVal = messages.woCOMPLETED();
		return messageUtil.getMessage("woCOMPLETED", defVal);
	}

	public String woCANCELLED() {
		String defVal = messages.woCANCELLED();
		return messageUtil.getMessage("woCANCELLED", defVal);
	}

	public String woERROR() {
		String defVal = messages.woERROR();
		return messageUtil.getMessage("woERROR", defVal);
	}

	public String woNoData() {
		// The NoData accessors (wo, res, clu, gr, cs and the others) use the same two steps and
		// return whatever messageUtil yields, empty or not.
		String defVal = messages.woNoData();
		return messageUtil.getMessage("woNoData", defVal);
	}

	public String resTitle() {
		// The res group mirrors the wo group: a title, then one text per upper-case state name.
		// Underscores are kept in keys such as resINITIALIZATION_ERROR.
		String defVal = messages.resTitle();
		return messageUtil.getMessage("resTitle", defVal);
	}

	public String resINITIALIZING() {
		String defVal = messages.resINITIALIZING();
		return messageUtil.getMessage("resINITIALIZING", defVal);
	}

	public String resONLINE() {
		String defVal = messages.resONLINE();
		return messageUtil.getMessage("resONLINE", defVal);
	}

	public String resOFFLINE() {
		String defVal = messages.resOFFLINE();
		return messageUtil.getMessage("resOFFLINE", defVal);
	}

	public String resINITIALIZATION_ERROR() {
		String defVal = messages.resINITIALIZATION_ERROR();
		return messageUtil.getMessage("resINITIALIZATION_ERROR", defVal);
	}

	public String resHEARTBEAT_ERROR() {
		String defVal = messages.resHEARTBEAT_ERROR();
		return messageUtil.getMessage("resHEARTBEAT_ERROR", defVal);
	}

	public String resERROR() {
		String defVal = messages.resERROR();
		return messageUtil.getMessage("resERROR", defVal);
	}

	public String resINACTIVE() {
		String defVal = messages.resINACTIVE();
		return messageUtil.getMessage("resINACTIVE", defVal);
	}

	public String resINVALID() {
		String defVal = messages.resINVALID();
		return messageUtil.getMessage("resINVALID", defVal);
	}

	public String resCurrentlyUsed() {
		String defVal = messages.resCurrentlyUsed();
		return messageUtil.getMessage("resCurrentlyUsed", defVal);
	}

	public String resNoData() {
		String defVal = messages.resNoData();
		return messageUtil.getMessage("resNoData", defVal);
	}

	public String cluTitle() {
		// The clu texts, including the longer MSG ones, take no arguments. Any text that needs a
		// value inserted has to come from elsewhere, such as the parameterized methods of
		// I18nPortletMessages.
		String defVal = messages.cluTitle();
		return messageUtil.getMessage("cluTitle", defVal);
	}

	public String cluONLINE() {
		String defVal = messages.cluONLINE();
		return messageUtil.getMessage("cluONLINE", defVal);
	}

	public String cluHEARTBEAT_ERROR() {
		String defVal = messages.cluHEARTBEAT_ERROR();
		return messageUtil.getMessage("cluHEARTBEAT_ERROR", defVal);
	}

	public String cluOFFLINE() {
		String defVal = messages.cluOFFLINE();
		return messageUtil.getMessage("cluOFFLINE", defVal);
	}

	public String cluNODE() {
		String defVal = messages.cluNODE();
		return messageUtil.getMessage("cluNODE", defVal);
	}

	public String cluONLINEMSG() {
		String defVal = messages.cluONLINEMSG();
		return messageUtil.getMessage("cluONLINEMSG", defVal);
	}

	public String cluPartialOFFLINEMSG() {
		String defVal = messages.cluPartialOFFLINEMSG();
		return messageUtil.getMessage("cluPartialOFFLINEMSG", defVal);
	}

	public String cluOFFLINEMSG() {
		String defVal = messages.cluOFFLINEMSG();
		return messageUtil.getMessage("cluOFFLINEMSG", defVal);
	}

	public String cluNODES() {
		String defVal = messages.cluNODES();
		return messageUtil.getMessage("cluNODES", defVal);
	}

	public String cluNoData() {
		String defVal = messages.cluNoData();
		return messageUtil.getMessage("cluNoData", defVal);
	}

	public String grTitle() {
		// Only static gr text lives here. The gr sync texts that take threshold seconds as ints
		// are in I18nPortletMessages.
		String defVal = messages.grTitle();
		return messageUtil.getMessage("grTitle", defVal);
	}

	public String grNoData() {
		String defVal = messages.grNoData();
		return messageUtil.getMessage("grNoData", defVal);
	}

	public String csTitle() {
		String defVal = messages.csTitle();
		return messageUtil.getMessage("csTitle", defVal);
	}

	public String csNoData() {
		String defVal = messages.csNoData();
		return messageUtil.getMessage("csNoData", defVal);
	}

	public String userTaskTitle() {
		String defVal = messages.userTaskTitle();
		return messageUtil.getMessage("userTaskTitle", defVal);
	}

	public String nodeNameColumn() {
		String defVal = messages.nodeNameColumn();
		return messageUtil.getMessage("nodeNameColumn", defVal);
	}

	public String userTaskNoData() {
		String defVal = messages.userTaskNoData();
		return messageUtil.getMessage("userTaskNoData", defVal);
	}

	public String queueTitle() {
		String defVal = messages.queueTitle();
		return messageUtil.getMessage("queueTitle", defVal);
	}

	public String queueNoData() {
		String defVal = messages.queueNoData();
		return messageUtil.getMessage("queueNoData", defVal);
	}

	public String activeProcesses() {
		String defVal = messages.activeProcesses();
		return messageUtil.getMessage("activeProcesses", defVal);
	}

	public String activeProcessesNoData() {
		String defVal = messages.activeProcessesNoData();
		return messageUtil.getMessage("activeProcessesNoData", defVal);
	}

	public String queuedUserTasksPortletTitle() {
		// Argument-free form. I18nPortletMessages has queuedUserTasksPortletTitleWithCount for the
		// version that includes a task count.
		String defVal = messages.queuedUserTasksPortletTitle();
		return messageUtil.getMessage("queuedUserTasksPortletTitle", defVal);
	}

	public String queuedUserTasksPortletLoading() {
		String defVal = messages.queuedUserTasksPortletLoading();
		return messageUtil.getMessage("queuedUserTasksPortletLoading", defVal);
	}

	public String queuedUserTasksPortletNoData() {
		String defVal = messages.queuedUserTasksPortletNoData();
		return messageUtil.getMessage("queuedUserTasksPortletNoData", defVal);
	}

	public String componentDisplayName() {
		String defVal = messages.componentDisplayName();
		return messageUtil.getMessage("componentDisplayName", defVal);
	}

	public String appLabel() {
		// These short label keys keep their prefixes exactly as written, for example edbLabel.
		String defVal = messages.appLabel();
		return messageUtil.getMessage("appLabel", defVal);
	}

	public String csLabel() {
		String defVal = messages.csLabel();
		return messageUtil.getMessage("csLabel", defVal);
	}

	public String esLabel() {
		String defVal = messages.esLabel();
		return messageUtil.getMessage("esLabel", defVal);
	}

	public String edbLabel() {
		String defVal = messages.edbLabel();
		return messageUtil.getMessage("edbLabel", defVal);
	}

	public String ptLabel() {
		String defVal = messages.ptLabel();
		return messageUtil.getMessage("ptLabel", defVal);
	}

	public String ctLabel() {
		String defVal = messages.ctLabel();
		return messageUtil.getMessage("ctLabel", defVal);
	}

	public String getString(String key) {
		// Looks up a key chosen at run time. messages.getString(key) is evaluated before
		// messageUtil is called, so its result, or any exception it raises for a key
		// PortletConstants lacks, comes before messageUtil sees the key.
		return messageUtil.getMessage(key, messages.getString(key));
	}
	
	public String statusHeaderLabel(){
		// From here on the default is fetched inline in the getMessage call. Java evaluates
		// arguments left to right, so this behaves the same as the two-step form above.
		return messageUtil.getMessage("statusHeaderLabel", messages.statusHeaderLabel());
	}
	
	public String workOrderAmountHeaderLabel(){
		return messageUtil.getMessage("workOrderAmountHeaderLabel", messages.workOrderAmountHeaderLabel());
	}
	
	public String nodeTypeHeaderLabel(){
		return messageUtil.getMessage("nodeTypeHeaderLabel", messages.nodeTypeHeaderLabel());
	}
	
	public String onlineHeaderLabel(){
		return messageUtil.getMessage("onlineHeaderLabel", messages.onlineHeaderLabel());
	}

	public String errorHeaderLabel(){
		return messageUtil.getMessage("errorHeaderLabel", messages.errorHeaderLabel());
	}
	public String processTimeHeaderLabel(){
		return messageUtil.getMessage("processTimeHeaderLabel", messages.processTimeHeaderLabel());
	}
	public String taskHeaderLabel(){
		return messageUtil.getMessage("taskHeaderLabel", messages.taskHeaderLabel());
	}
	
	public String titleHeaderLabel(){
		return messageUtil.getMessage("titleHeaderLabel", messages.titleHeaderLabel());
	}
	
	public String progressHeaderLabel(){
		return messageUtil.getMessage("progressHeaderLabel", messages.progressHeaderLabel());
	}
	
	public String resourceHeaderLabel(){
		return messageUtil.getMessage("resourceHeaderLabel", messages.resourceHeaderLabel());
	}
	
	public String resourceNameLabel(){
		return messageUtil.getMessage("resourceNameLabel", messages.resourceNameLabel());
	}
	
	public String canNotGetClusterStatusError(){
		// Argument-free counterpart of canNotGetClusterStatusErrorMessage in I18nPortletMessages,
		// which also takes an int status code.
		return messageUtil.getMessage("canNotGetClusterStatusError", messages.canNotGetClusterStatusError());
	}

	public String grReplicationItemLabel() {
		return messageUtil.getMessage("grReplicationItemLabel", messages.grReplicationItemLabel());
	}

	public String grReplicationStatusLabel() {
		return messageUtil.getMessage("grReplicationStatusLabel", messages.grReplicationStatusLabel());
	}

	public String grLastSuccessSyncLabel() {
		return messageUtil.getMessage("grLastSuccessSyncLabel", messages.grLastSuccessSyncLabel());
	}

	public String grSyncFailureTimeLabel() {
		// Last of the gr labels. Adding a label here means adding the matching method on
		// PortletConstants too, since the default is read through it.
		return messageUtil.getMessage("grSyncFailureTimeLabel", messages.grSyncFailureTimeLabel());
	}
}
