package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * Display variable texts used in the content cms.
 */
public interface TitleViewConstants extends ConstantsWithLookup
{
  /**
   * Values are also looked up by method name at runtime, so renaming a method changes its key.
   */
  public String INVALID_LICENSE_DATE();
  public String MISSING_REQUIRED_FILE_FIELDS();
  public String MULTIPLE_ORIGINAL_FILES();
  public String LOOKUP_KEY_VIOLATION();
}
