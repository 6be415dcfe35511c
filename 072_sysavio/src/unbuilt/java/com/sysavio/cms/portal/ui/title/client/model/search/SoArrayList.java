/*
 * Operator list tied to one field. It returns false and skips any operator without suggested-value
 * support when the field's supportsOther is false, and adds every other operator normally.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.ArrayList;

public class SoArrayList extends ArrayList<SearchOperator>
{
   private static final long serialVersionUID = 1L;
   private IFieldTreeObject fieldObj;

   public SoArrayList(IFieldTreeObject fieldObj)
   {
      super();
      this.fieldObj = fieldObj;
   }

   public boolean add(SearchOperator operator)
   {
      if (!operator.useSuggestedValues())
      {
         if (!fieldObj.supportsOther())
         {
            return false;
         }
      }
      return super.add(operator);
   }
}
