/*
 * Checks that a criteria value is a plain signed or unsigned decimal number of limited length, and
 * supplies the tooltip for it. normalize returns the input unchanged.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data.validate;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;

public class FloatValidator implements IRulesValidator
{
   private TitleConstants myConstants = GWT.create(TitleConstants.class);
   
   public String normalize(String value)
   {
      return value;
   }
   public boolean validate(String value)
   {
      char[] chars = value.toCharArray();
      int i = 0;
      boolean foundDec = false;
      boolean foundDigit = false;
      // Highest character index allowed when the end-of-step check runs. A leading sign and a
      // decimal point each raise it by one. So seven digits pass: "1234567" ends at index 6. Eight
      // digits fail: "12345678" fails at index 7.
      int maxCharacters = 6;

      // An empty value is accepted, so a blank field passes.
      if (chars.length == 0)
         return true;

      if (chars[0] == '+' || chars[0] == '-')
      {
         maxCharacters += 1;
         i += 1;
      }
      for (;i < chars.length; i++)
      {
         if (chars[i] == '.')
         {
            if (foundDec)
               return false;
            foundDec = true;
            maxCharacters += 1;
         }
         else
         {
            if (chars[i] < '0' || chars[i] > '9')
               return false;
            foundDigit = true;
         }
         if (i > maxCharacters)
            return false;
      }
      // At least one digit is required, so "+", "." and "-." all fail.
      return foundDigit;
      
   }
   public String getToolTip()
   {
      return myConstants.validFloatTitle();
   }
}
