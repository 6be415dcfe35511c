package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Handles a register derived file message by saving a file reference
 * to a title. The file is associated with a given parent asset (identified by
 * <code>parentAssetId</code> property of the message) or to the asset that
 * contains the file specified by <code>originalFileId</code> message
 * parameter.
 * 
 * @see AbstractSetFilePropertiesMessageDispatcher
 */
public class RegisterDerivedFileMessageDispatcher extends AbstractSetFilePropertiesMessageDispatcher
{

	/*
	 * Message parameter names
	 */
	private static final String FILE_URI = "fileURI";
	private static final String ORIGINAL_FILE_ID = "originalFileId";
	private static final String DERIVED_FILE_ID = "derivedFileId";
	private static final String PARENT_ASSET_ID = "parentAssetId";
	private static final String RESULT = "result";
	private static final String SUCCESS = "SUCCESS";
	
	/**
	 * IDs of the title's files captured in getFile before the derived file is added, read back in
	 * updateResponseParameters within the same operation.
	 */
	private Set<Long> fileAssetIds = null;	
	
	@Override
	protected void validateRequiredParameters(WorkflowMessage request)
	{
		// Either originalFileId or parentAssetId is required
		Util.validateAtLeastOneRequired(request, ORIGINAL_FILE_ID, PARENT_ASSET_ID);
		
	    Util.validateRequired(request, "titleId", FILE_URI);
	}

	@Override
	protected long getTitleId(WorkflowMessage request)
	{
		return Util.getLongValue(request, "titleId");
	}

	@Override
	protected File getFile(WorkflowMessage request, Title title)
	{  
		String fileURI = Util.getStringValueTrimmed(request, FILE_URI);
		
		// Use Originalfile id for the parent if present otherwise use parentAssetId. 
		Asset parentAsset = getParentAsset(request, title);

		File derivedFile = HandlerUtil.getTitleManager().createDerivedFile();
  	  	setField(derivedFile, FileFieldNames.FILE_URI_XPATH, fileURI);
		
		String fileSize = Util.getStringValueTrimmed(request, "fileSize");
		if(fileSize == null)
		{
			// Without a fileSize parameter, the size is looked up from the file URI.
			fileSize = ContentServerUtil.fileSize(fileURI);
			setField(derivedFile, FileFieldNames.FILE_SIZE_XPATH, fileSize);
		}
		
		// Remember the existing file asset IDs to identify the new one after saving
		fileAssetIds = getFileAssetIds(title);
		
		title.addFile(parentAsset, derivedFile);
		return derivedFile;
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response,
			WorkflowMessage request, Title title, File file, ISavedTitle savedTitle)
	{
		// We need to find new derived file asset ID		
		Set<Long> newFileAssetIds = getFileAssetIds(savedTitle.getTitle());

		// The set difference leaves only IDs that appeared after saving, e.g. before {10, 11},
		// after {10, 11, 12} leaves {12}.
		newFileAssetIds.removeAll(fileAssetIds);
		
		// Zero or several new IDs means the derived file cannot be singled out, so the operation
		// fails instead of reporting a wrong ID.
		if(newFileAssetIds.size() != 1){
			String msg = new StringBuilder("Failed to determine the new derived file asset ID in title[")
							.append(savedTitle.getTitle().getId()).append("].")
						.toString();
			throw new RuntimeException(msg);
		}

		long derivedFileId = newFileAssetIds.iterator().next();
		
		response.putValue(DERIVED_FILE_ID, Long.toString(derivedFileId));
		response.putValue(RESULT, SUCCESS);
	}

	@SuppressWarnings("unchecked")
	private Set<Long> getFileAssetIds(Title title){
		
		Set<Long> fileAssetIdList = new HashSet<Long>();

		for( File file : title.getAllFiles()){
			// File IDs are expected to be Long values.
			fileAssetIdList.add((Long)file.getId());
		}
		
		return fileAssetIdList;		
	}
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request,
			 WorkflowMessage response)
					throws Exception{
		// Cleared before and after each run so IDs from an earlier or failed run are never
		// compared against.
		fileAssetIds = null;
		try {
			return super.performOperation(request, response);
		} finally {
			fileAssetIds = null;
		}
	}
	
	private Asset getParentAsset(WorkflowMessage request, Title title){
		Asset parentAsset = null;
		// originalFileId wins when it is non-empty after trimming. Otherwise parentAssetId is
		// used, which validation requires when originalFileId is absent.
		if ( StringUtils.isNotEmpty( Util.getStringValueTrimmed(request, ORIGINAL_FILE_ID ))){
			long originalFileId = Util.getLongValue(request,ORIGINAL_FILE_ID);
			parentAsset = HandlerUtil.getFileAsset(title, originalFileId);
		}else{
			long parentAssetId = Util.getLongValue(request, PARENT_ASSET_ID);
			parentAsset = HandlerUtil.getAsset(title, parentAssetId);
		}
		return parentAsset;
	}
}
