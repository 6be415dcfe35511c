/*
 * Registers an uploaded file against an asset's title and returns any validation errors as UI
 * messages to a remote client. saveUploadedFileAssets checks the modify capability, builds a
 * request from the first uploaded path and the current user, passes it to the injected title file
 * manager, then inspects the saved title's validation messages. Title service failures reach the
 * caller as NeptuneException.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.title.model.UploadedFileTitleInfo;
import com.sysavio.cms.portal.content.client.title.service.IFileUploadViewService;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleValidationMessageBuilder;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.title.ITitleFileManager;
import com.sysavio.watchpoint.pmm.title.TitleFileRequest;
import com.sysavio.watchpoint.pmm.title.TitleServiceException;
import com.sysavio.watchpoint.pmm.title.TitleValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FileUploadViewService implements IFileUploadViewService, NeptuneRemoteService{

	private Logger logger = Logger.getLogger(FileUploadViewService.class);
	
	/**
	 * Looked up by name once per instance, when the service is constructed.
	 */
	private ITitleFileManager titleFileManager = InjectionUtil.injectInstance("cms/TitleFileManagerProxy/local", 
				ITitleFileManager.class);
	
	
	@Override
	@Transactional
	public UploadedFileTitleInfo saveUploadedFileAssets(Long assetId, 
														Long titleId,
														List<String> uploadedFiles) throws NeptuneException {

		// The message is built before the trace level is checked, so a null uploadedFiles fails
		// here with a NullPointerException.
		logger.trace("In saveUploadedFileAssets() : assetId=" + assetId + " titleId=" + titleId + "  uploadedFiles=" + uploadedFiles.toString());

		//Authorization Check
		String[] necessaryCapabilities = new String[]{"AssetManagement_Modify"};
		NeptuneAuthorizationManager.isAuthorized(necessaryCapabilities);
		
		try {
			// Only the first uploaded path is registered; an empty list makes get(0) throw
			// IndexOutOfBoundsException, which the catch below does not handle.
			TitleFileRequest request = new TitleFileRequest()
										.setAssetId(assetId)
										.setTitleId(titleId)
										.setFilePath(uploadedFiles.get(0))
										.setUsername(NeptuneAuthorizationManager.getAuthorizationService() == null ? null : NeptuneAuthorizationManager.getAuthorizationService().getUserName())
										.setEvent(TreEvent.UIUPDATED.name());
			ISavedTitle title = titleFileManager.registerFile(request);
			UploadedFileTitleInfo res = new  UploadedFileTitleInfo();
			UITitleValidationMessageBuilder messageBuilder = new UITitleValidationMessageBuilder();
			// With no errors the result goes back as freshly constructed, with neither status nor
			// messages set here.
			if(TitleValidator.hasErrors(title.getValidationMessages())) {
				List uiMessages = new ArrayList();
				messageBuilder.buildValidationMessages(title.getValidationMessages(), uiMessages);
				res.setValidationStatus(false);
				
				res.setValidationMessages(uiMessages);
			}
			return res;
		} catch (TitleServiceException tse) {
			// Only the exception's message text is carried into the NeptuneException.
			throw new NeptuneException(tse.getMessage());
		}
	}

	@Override
	public String getRelativePath() {
		return "service/content/title/IFileUploadViewService";
	}

	@Override
	public Class<? extends FileUploadViewService> getServiceImplementation() {
		return this.getClass();
	}

}
