/*
 * Copies display attributes from an old flat spec onto the matching titles and fields of a new
 * JAXB specification, changing the new objects in place. run walks the new title tree depth-first,
 * building a slash-joined path of title names, and looks up the old asset at that path. For a
 * title with a match, it copies the alias and descends through the metadata variables. It builds
 * an XPath under "/Fields" for each variable and finds the old variable by that path, or by the
 * path translated with XPathTranslator.new2old. The old asset found for the current title is kept
 * in a field that processVariable reads, so processTitle must set it first.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.spec.FlatAsset;
import com.sysavio.content.contentclass.spec.FlatSpec;
import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.StringVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Copies the attributes of the old flat spec onto the matching titles and
 * variables of the new spec.
 */
public class SpecAttributeHandler
{
   private static Logger logger = Logger.getLogger(SpecAttributeHandler.class);
   
   private FlatSpec oldSpec;
   private Specification newSpec;
   /**
    * Set by processTitle and read by processVariable during that title's walk. It stays valid only
    * until the next title is processed.
    */
   private FlatAsset currentOldAsset;
   
   public SpecAttributeHandler(final FlatSpec anOldSpec, final Specification aNewSpec) throws Exception
   {
      super();

      oldSpec = anOldSpec;
      newSpec = aNewSpec;
   }
   
   // ***************************************************
   
   public void run() throws Exception
   {
      walkTitleTree(newSpec.getTitle(), null);
   }

   private void walkTitleTree(final TitleType aTitle, final String parentTitlePath) throws Exception
   {
      String name = aTitle.getName();
      // Example: a root named "Movie" with a child "Trailer" gives the paths "Movie" and
      // "Movie/Trailer". These paths are what findAssetByPath is asked for.
      String titlePath = (parentTitlePath == null ? name : parentTitlePath + "/" + name);
      
      processTitle(aTitle, titlePath);
      
      // The title itself is processed before its children. Children are walked even when the
      // parent had no old asset.
      if (aTitle.getChildTitles() == null)
         return;
      
      List<TitleType> childTitles = aTitle.getChildTitles().getTitle();
      Iterator<TitleType> it = childTitles.iterator();
      
      while (it.hasNext())
      {
         TitleType childTitle = (TitleType)it.next();
         walkTitleTree(childTitle, titlePath);
      }
   }

   private void processTitle(final TitleType aTitle, final String titlePath) throws Exception
   {
      // get corresponding old title
      currentOldAsset = oldSpec.findAssetByPath(titlePath);
      
      // Titles with no old counterpart keep their attributes unchanged. The recursion in
      // walkTitleTree still reaches their children.
      if (currentOldAsset == null)
      {
         return;
      }
      
      // title type
      aTitle.setAlias(currentOldAsset.getTitleType().getAlias());
      
      for (VariableType variableType : aTitle.getMetadata().getVariable())
      {
         this.processVariable(variableType, "/Fields");
      }
   }
   
   private void processVariable(final VariableType aVariable, final String parentXPath)
         throws Exception
   {
      String fieldName = aVariable.getName();
      
      if (aVariable instanceof SimpleVariableType)
      {
         SimpleVariableType simpleVariable = (SimpleVariableType)aVariable;
         String fieldXPath = null;
         // Example: an attribute field "system" under "/Fields/Rating" becomes
         // "/Fields/Rating/@system". An element field gives "/Fields/Rating/system".
         if (simpleVariable.isAttribute() == true)
            fieldXPath = parentXPath + "/@" + fieldName;
         else
            fieldXPath = parentXPath + "/" + fieldName;
         
         VariableType oldVariable = currentOldAsset.findVariableTypeByPath(fieldXPath);
         
         if (oldVariable == null)
         {
            // The old spec may use other paths for the same field, so the translated path is tried
            // second. If neither path finds a match, copyAttributes receives null and changes
            // nothing.
            String oldFieldXPath = XPathTranslator.instance().new2old(fieldXPath);
            oldVariable = currentOldAsset.findVariableTypeByPath(oldFieldXPath);
         }

         this.copyAttributes(oldVariable, simpleVariable);
      } // end of if clause
      else if (aVariable instanceof ComplexVariableType)
      {
         ComplexVariableType complexVariable = (ComplexVariableType)aVariable;
         String fieldXPath = parentXPath + "/" + fieldName;
         VariableType oldVariable = currentOldAsset.findVariableTypeByPath(fieldXPath);
         
         if (oldVariable == null)
         {
            String oldFieldXPath = XPathTranslator.instance().new2old(fieldXPath);
            oldVariable = currentOldAsset.findVariableTypeByPath(oldFieldXPath);
         }
         
         this.copyAttributes(oldVariable, complexVariable);
         
         // Children are visited with this field's XPath as their parent, even when no old variable
         // was found for the complex field itself.
         List<VariableType> children = complexVariable.getVariable();
         for (VariableType child : children)
         {
            this.processVariable(child, fieldXPath);
         }
      } // end of else if clause
   } // end of method

   private void copyAttributes(final VariableType oldVariable,
         final VariableType newVariable)
   {
      if (oldVariable == null || newVariable == null)
      {
         return;
      }
      
      newVariable.setDisplayName(oldVariable.getDisplayName());
      
      // Only TRUE is copied; FALSE is written as NULL.
      Boolean show = oldVariable.isShowCollapsed();
      // Example: an old value of TRUE gives true, while FALSE or null both give null.
      newVariable.setShowCollapsed(((show != null && show.booleanValue() == true)) ? true : null);
      
      if (oldVariable instanceof SimpleVariableType && newVariable instanceof SimpleVariableType)
      {
         boolean oldIsSimple = oldVariable instanceof SimpleVariableType;
         boolean newIsSimple = newVariable instanceof SimpleVariableType;
         if (newIsSimple == true && oldIsSimple == true)
         {
            SimpleVariableType newSimpleVar = (SimpleVariableType)newVariable;
            SimpleVariableType oldSimpleVar = (SimpleVariableType)oldVariable;
            
            // FALSE values are written as NULL, as above
            Boolean jobParameter = oldSimpleVar.isJobParameter();
            newSimpleVar.setJobParameter((jobParameter != null && jobParameter == true) ? true : null);
            
            Boolean jobRuleParameter = oldSimpleVar.isJobRuleParameter();
            newSimpleVar.setJobRuleParameter((jobRuleParameter != null && jobRuleParameter == true) ? true : null);
            
            boolean oldIsString = oldVariable instanceof StringVariableType;
            boolean newIsString = newVariable instanceof StringVariableType;
            if (oldIsString == true && newIsString == true)
            {
               StringVariableType newStringVar = (StringVariableType)newVariable;
               StringVariableType oldStringVar = (StringVariableType)oldVariable;
               // Unlike the flags above, longFormat is copied as it stands, so FALSE and null are
               // kept as they are.
               newStringVar.setLongFormat(oldStringVar.isLongFormat());
            }
         }
      }
   }

}
