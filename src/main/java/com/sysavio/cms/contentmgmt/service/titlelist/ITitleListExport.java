package com.sysavio.cms.contentmgmt.service.titlelist;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local EJB view that exports a title list definition as a DOM document.
 */
@Local
public interface ITitleListExport {

  /**
   * Exports a title list definition and returns the resultant xml document.
   * 
   * @param id
   * @param format
   * @return Document
   */
  public Document export(Long id, String format);

}
