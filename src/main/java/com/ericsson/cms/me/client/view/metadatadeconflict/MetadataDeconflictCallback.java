package com.ericsson.cms.me.client.view.metadatadeconflict;

/**
 * Callback interface to operate with ui panel for metadata deconflict operation.
 */
public interface MetadataDeconflictCallback {
  public void saveWithEnhancement();
  public void saveWithoutEnhancement();
  public void cancelSave();
  
  public void normalizeAndPreviewTitle();

  public int getFrameRestrictedWidth();
  
  public int getFrameRestrictedHeight();
  
  /**
   * isErrorMessage separates error messages from other messages; clearMessage removes the shown
   * message.
   */
  public void showMessage(String message, boolean isErrorMessage);
  
  public void clearMessage();
}
