package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

/**
 * All field value validators should implement this class and 
 * be registered against a single field level.
 * 
 * FIXME: It would be much better to have a list of validators for each field criteria.
 */
public interface IRulesValidator
{
   /**
    * The shown implementations dereference value, so a null argument throws rather than failing
    * validation.
    */
   public boolean validate(String value);
   public String normalize(String value);
   public String getToolTip();
}
