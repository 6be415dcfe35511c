/*
 * Accepts any value whose length is at most maxLength, which is 1000 unless another limit is
 * passed to the constructor, and supplies a tooltip. normalize returns the input unchanged.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;

public class StringValidator implements IRulesValidator
{
   private TitleConstants myConstants = GWT.create(TitleConstants.class);
   private int maxLength = 1000;
   
   public StringValidator() {}
   
   public StringValidator(int maxLength)
	{
		this.maxLength = maxLength;
	}
   
   public String normalize(String value)
   {
      return value;
   }
   public boolean validate(String value)
   {
      // A value of exactly maxLength characters passes; a null value throws.
      return value.length() <= maxLength;
   }
   public String getToolTip()
   {
      return myConstants.validStringTitle();
   }
}
