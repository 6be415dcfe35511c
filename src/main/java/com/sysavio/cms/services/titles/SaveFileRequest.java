/*
 * Holds six values, four strings and two Long ids, in a plain mutable bean that is read and
 * written through paired getters and setters, with no validation or defaults.
 */
package com.sysavio.cms.services.titles;

/**
 * The Class SaveFileRequest.
 */
public class SaveFileRequest {
  private String fileFolderPath;
  private String fileName;
  private String lookupKey;
  private String originalFilePath;
  /**
   * Boxed Long, like assetId, so it stays null until its setter is called, and code that unboxes
   * it must check for null first.
   */
  private Long titleId;
  private Long assetId;

  public String getFileFolderPath() {
    return fileFolderPath;
  }

  public void setFileFolderPath(String fileFolderPath) {
    this.fileFolderPath = fileFolderPath;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getLookupKey() {
    return lookupKey;
  }

  public void setLookupKey(String lookupKey) {
    this.lookupKey = lookupKey;
  }

  public String getOriginalFilePath() {
    return originalFilePath;
  }

  public void setOriginalFilePath(String originalFilePath) {
    this.originalFilePath = originalFilePath;
  }

  public Long getTitleId() {
    return titleId;
  }

  public void setTitleId(Long titleId) {
    this.titleId = titleId;
  }

  public Long getAssetId() {
    return assetId;
  }

  public void setAssetId(Long assetId) {
    this.assetId = assetId;
  }
}
