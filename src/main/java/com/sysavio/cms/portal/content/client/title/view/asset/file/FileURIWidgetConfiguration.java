/*
 * Extends the string widget configuration with a list of asset file paths, which is set through a
 * setter rather than either constructor.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIStringFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;

import java.util.List;

public class FileURIWidgetConfiguration extends StringWidgetConfiguration {
    /**
     * Stays null until setFilePaths is called, so getFilePaths returns null before then.
     */
    private List<UIAssetFilePath> filePaths;
    
    public FileURIWidgetConfiguration() {
    }
    
    public FileURIWidgetConfiguration(UIStringFieldDefinition fieldDefinition) {
        super(fieldDefinition);
    }
    
    public List<UIAssetFilePath> getFilePaths() {
        return filePaths;
    }
    
    /**
     * Stores the caller's list reference as is, without copying it.
     */
    public void setFilePaths(List<UIAssetFilePath> filePaths) {
        this.filePaths = filePaths;
    }
}
