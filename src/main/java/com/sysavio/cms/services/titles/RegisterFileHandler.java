/*
 * Registers a new original file on one asset of a title and saves the title. registerFile loads
 * the title for update and picks the target asset, either the title's top-level asset or one of
 * its descendant items. It demotes every file below that asset holding the same lookup key to
 * HISTORICAL, then builds a File whose fields come from the request and from the file's size on
 * disk. The file is attached to the asset before the title manager saves the whole title with an
 * action source naming the logged-in user; addField drops any field whose value is null.
 */
package com.sysavio.cms.services.titles;

import com.sysavio.cms.services.RESTAuthentication;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;

import org.apache.log4j.Logger;

public class RegisterFileHandler{

    /**
     * Looked up once from the default ServiceRegistry when the handler is constructed;
     * registerFile uses it both to read the title for update and to save it.
     */
    ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);

    // *************************************************************************************************
    // Static data
    // *************************************************************************************************
    // Source or watchpoint identification
    private static final String COMPONENT_NAME = "Content Management";
    /**
     * Passed as the entity name of the TitleActionSource, so every save made here records a null
     * entity name next to the component name and the user.
     */
    private static final String ENTITY_NAME = null;

    // Define Logger
    private static final Logger logger = Logger.getLogger(RegisterFileHandler.class);

    // Define some field's xpaths.
    private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    /**
     * Material id, encode profile and encode format only ever receive null values in registerFile,
     * so addField stores none of them; the lookup-key path is the only custom field a new file can
     * get.
     */
    private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";

    private String fieldType;


    /**
     * Throws a plain Exception before anything is changed when the title cannot be read or is
     * null, has no top-level asset, or has no asset whose id matches the request's asset id.
     */
    public void registerFile(SaveFileRequest saveFileRequest, RESTAuthentication.LoginInfo loginInfo) throws Exception{
        logger.debug("In registerFile : "  + saveFileRequest);
        String fileFolderPath = saveFileRequest.getFileFolderPath();
        String fileName = saveFileRequest.getFileName();
        String lookupKey = saveFileRequest.getLookupKey();
        saveFileRequest.getOriginalFilePath();
        Long titleId = saveFileRequest.getTitleId();
        Long assetId = saveFileRequest.getAssetId();

        // Example: folder "/media/in" and name "a.ts" give "/media/in/a.ts", which is stored as
        // the file URL and also opened below to measure the size.
        String fileURI = fileFolderPath + "/" + fileName;
        // These metadata values, like the checksum below, stay null, so only the URL, lookup key,
        // file name and size can end up on the new file.
        String encodeFormat = null;
        String encodeProfile = null;
        String materialId = null;
        String resolution = null;
        String bitrate = null;
        String aspectratio = null;
        String duration = null;
        String mimeType = null;
        String fileSize = null;
        String width = null;
        String height = null;

        String sourceComponentName = COMPONENT_NAME;
        String sourceEntityName = ENTITY_NAME;
        String sourceId = loginInfo.getUsername();

        String checksum = null;

        Title title  = null;

        try{
            // Any failure is rethrown as a new Exception that carries only the original message
            // text.
            title = this.titleManager.getForUpdate(titleId);
        }catch (Exception e){
            String msg = "Failed to read the Title from the persistence service, error: "+e.getMessage();
            throw new Exception(msg);
        }
        if(title==null){
            String msg = "Did not get a Title from the persistence service.";
            throw new Exception(msg);
        }
        Asset groupAsset = title.getAsset(); //first check the top level before searching the descendants
        if(groupAsset==null){
            String msg = "Did not get a group object for a given title.";
            throw new Exception(msg);
        }
        Asset targetAsset = null;

        //if topLevelAsset is the item asset
        if(groupAsset.getId()==assetId){
            targetAsset = groupAsset;
        }else{
            //otherwise look for the item among the descendants of the group
            Collection<Asset> assetCollection = groupAsset.getAllDescendantItems(false);
            for(Asset asset: assetCollection){
                if(asset.getId()==assetId){
                    targetAsset = asset;
                    break;
                }
            }
        }
        if(targetAsset == null){
            String msg = "Did not get an item object for a given assetId.";
            throw new Exception(msg);
        }

        //can't have two files with the same lookupkey value. so if there is a file, clear the field and set type to HISTORICAL
        if(lookupKey != null && !lookupKey.equals("")){
            // Runs only for a non-empty lookup key. Each File below the target asset whose
            // lookup-key field equals the key has that field cleared to an empty string and is
            // switched to HISTORICAL, so after the save the new file is the one holding the key
            // among the files examined.
            Collection<Asset> resultSet = targetAsset.getAllDescendantItems(true);
            for(Asset childAsset : resultSet){
                if (childAsset instanceof File) {
                    File aFile = (File)childAsset;
                    Field lookupKeyField = aFile.getFirstField(LOOKUP_KEY_XPATH);
                    if(lookupKeyField != null){
                        Object lookupKeyValue = lookupKeyField.getTypedValue();
                        if(lookupKeyValue.equals(lookupKey)){
                            lookupKeyField.setValue("");
                            aFile.setFileType(FileType.HISTORICAL);
                        }
                    }
                }
            }
        }

        File newFile = new File();

        //set type
        newFile.setFileType(FileType.ORIGINAL);

        addField(newFile, FieldName.FILE_URL.toString(), fileURI);    //file_url	the newly created file's location

        addField(newFile, ENCODE_FORMAT_XPATH, encodeFormat);
        addField(newFile, ENCODE_PROFILE_XPATH, encodeProfile);
        addField(newFile, MATERIAL_ID_XPATH, materialId);
        addField(newFile, LOOKUP_KEY_XPATH, lookupKey);

        addField(newFile, FieldName.RESOLUTION.toString(), resolution);
        addField(newFile, FieldName.BITRATE.toString(), bitrate);
        addField(newFile, FieldName.ASPECTRATIO.toString(), aspectratio);
        addField(newFile, FieldName.DURATION.toString(), duration);

        //this is the value of file_name
        addField(newFile, FieldName.FILE_NAME.toString(), fileName);   //file_name	the newly created file's name

        addField(newFile, FieldName.MIME_TYPE.toString(), mimeType);

        //no size given, so take it from the file on disk
        if(fileSize == null || fileSize.equals("")){
            java.io.File javaOuputFile = new java.io.File(fileURI);
            long fileLength = javaOuputFile.length();
            fileSize = fileLength + "";
        }
        addField(newFile, FieldName.FILE_SIZE.toString(), fileSize);     //file_size

        addField(newFile, FieldName.WIDTH.toString(), width);     //width

        addField(newFile, FieldName.HEIGHT.toString(), height);     //height

        addField(newFile,FieldName.FILE_CHECKSUM.toString(), checksum);     //file_checksum

        // Attaching before the update means the single save below persists the new file together
        // with the files demoted above.
        targetAsset.addChild(newFile);
        try {

            //####################################################################################
            // Update the persistence state
            //####################################################################################
            ITitleActionSource source = new TitleActionSource( sourceComponentName, sourceEntityName, sourceId );
            this.titleManager.update(title, false, source);
        }catch (Exception e){
            logger.error("Exception occurred : " + e, e);
            String msg = "Exception updating title : " + e;
            throw new Exception(msg);
        }
    }

    /**
     * A field is added only when the value is non-null and the path is non-blank; an empty-string
     * value is still added as a field.
     */
    private void addField(File file, String fieldPath, String fieldValue){
        if(fieldValue == null ||  fieldPath == null || fieldPath.trim().isEmpty()) return;
        Field aField = new Field(fieldPath, fieldValue);
        file.addField(aField);
    }
}
