/*
 * Flattens a UI specification's tree of title configurations and variables into a map from a
 * variable's full XPath to its dotted full display name. The public entry point walks the tree
 * from the root configuration through two recursive helpers, one for configuration nodes and one
 * for variables. Each helper builds a node that carries the accumulated name, display name and
 * XPath prefixes, and passes that node down as the parent. Map entries are written as a side
 * effect when a simple variable is reached. The node tree exists only to carry those prefixes, and
 * is pruned of empty branches.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataFieldsMapBuilder {

   /**
    * Maps the full XPath of every simple variable in the specification to its
    * full display name.
    * @param uiSpecification
    * @return the map, or null if no specification is given
    */
   public Map<String, String> buildMetadataFieldsMap(
         UISpecification uiSpecification) {
      Map<String, String> metadataFieldsMap = null;
      if (uiSpecification != null) {
         metadataFieldsMap = new HashMap<String, String>();
         // The root node this returns is thrown away; only the filled map is used.
         processTitleConf(null, uiSpecification.getRootTitleConf(), metadataFieldsMap);
      }
      return metadataFieldsMap;
   }

   /**
    * Builds a node for a configuration, recurses into its child configurations before its
    * variables, and returns null for a non-root configuration that ends up with no children. The
    * root is always kept. Pruning a node does not undo map entries its descendants have already
    * written.
    */
   private MetadataFieldNode processTitleConf(
         MetadataFieldNode parentMetadataFieldNode, TitleConf titleConf,
         Map<String, String> metadataFieldsMap) {
      MetadataFieldNode metadataFieldNode = null;
      if (titleConf != null) {
         metadataFieldNode = new MetadataFieldNode();
         metadataFieldNode.setName(titleConf.getName());
         metadataFieldNode.setDisplayName(titleConf.getAlias());
         // Configurations use their alias as both the display name and the XPath step.
         metadataFieldNode.setxPath(titleConf.getAlias());
         if (parentMetadataFieldNode != null) {
            metadataFieldNode.setFullName(parentMetadataFieldNode
                  .getFullName() + "." + titleConf.getName());
         } else {
            metadataFieldNode.setFullName(titleConf.getName());
         }
         if (parentMetadataFieldNode != null) {
            metadataFieldNode.setFullDisplayName(parentMetadataFieldNode
                  .getFullDisplayName() + "." + titleConf.getAlias());
         } else {
            metadataFieldNode.setFullDisplayName(titleConf.getAlias());
         }
         if (parentMetadataFieldNode != null) {
            metadataFieldNode.setFullXPath(parentMetadataFieldNode
                  .getFullXPath() + "/" + titleConf.getAlias());
         } else {
            // The root's XPath is anchored under "/ECMFSpec/"; deeper configurations add "/" plus
            // their alias. A root aliased "Title" gives "/ECMFSpec/Title", and a child aliased
            // "Asset" gives "/ECMFSpec/Title/Asset".
            metadataFieldNode.setFullXPath("/ECMFSpec/" + titleConf.getAlias());
         }

         for (TitleConf childTitleConf : titleConf.getChildren()) {
            MetadataFieldNode childTitleConfMetadataFieldNode = processTitleConf(
                  metadataFieldNode, childTitleConf, metadataFieldsMap);
            if (childTitleConfMetadataFieldNode != null) {
               metadataFieldNode.getChildren().add(
                     childTitleConfMetadataFieldNode);
            }
         }

         for (Variable variable : titleConf.getMetadata()) {
            MetadataFieldNode variableMetadataFieldNode = processVariable(
                  metadataFieldNode, variable, metadataFieldsMap);
            if (variableMetadataFieldNode != null) {
               metadataFieldNode.getChildren().add(variableMetadataFieldNode);
            }
         }
         if (parentMetadataFieldNode != null
               && metadataFieldNode.getChildren().size() < 1) {
            metadataFieldNode = null;
         }
      }
      return metadataFieldNode;
   }

   /**
    * Handles simple and complex variables; any other Variable subtype, or null, yields null and
    * writes nothing to the map.
    */
   private MetadataFieldNode processVariable(
         MetadataFieldNode parentMetadataFieldNode, Variable variable,
         Map<String, String> metadataFieldsMap) {
      MetadataFieldNode metadataFieldNode = null;
      if (variable != null) {
         if (variable instanceof SimpleVariable) {
            metadataFieldNode = new MetadataFieldNode();
            metadataFieldNode.setName(variable.getName());
            metadataFieldNode.setDisplayName(variable.getDisplayName());
            metadataFieldNode.setxPath(variable.getXPath());
            if (parentMetadataFieldNode != null) {
               metadataFieldNode.setFullName(parentMetadataFieldNode
                     .getFullName() + "." + variable.getName());
            } else {
               metadataFieldNode.setFullName(variable.getName());
            }
            if (parentMetadataFieldNode != null) {
               metadataFieldNode.setFullDisplayName(parentMetadataFieldNode
                     .getFullDisplayName() + "." + variable.getDisplayName());
            } else {
               metadataFieldNode.setFullDisplayName(variable.getDisplayName());
            }
            if (parentMetadataFieldNode != null) {
               // No separator is added, so a variable's XPath must begin with its own "/". Under
               // "/ECMFSpec/Title/Asset", a variable with XPath "/Name" and display name "Name"
               // maps "/ECMFSpec/Title/Asset/Name" to "Title.Asset.Name".
               metadataFieldNode.setFullXPath(parentMetadataFieldNode
                     .getFullXPath() + variable.getXPath());
               // HashMap.put replaces an earlier entry, so when two variables resolve to the same
               // XPath, the one visited last wins.
               metadataFieldsMap.put(parentMetadataFieldNode.getFullXPath()
                     + variable.getXPath(), parentMetadataFieldNode
                     .getFullDisplayName()
                     + "." + variable.getDisplayName());
            } else {
               metadataFieldNode.setFullXPath(variable.getXPath());
               metadataFieldsMap.put(variable.getXPath(),
                     variable.getDisplayName());
            }
         } else if (variable instanceof ComplexVariable) {
            ComplexVariable complexVariable = (ComplexVariable)variable;
            metadataFieldNode = new MetadataFieldNode();
            metadataFieldNode.setName(variable.getName());
            metadataFieldNode.setDisplayName(variable.getDisplayName());
            metadataFieldNode.setxPath(variable.getXPath());
            if (parentMetadataFieldNode != null) {
               metadataFieldNode.setFullName(parentMetadataFieldNode
                     .getFullName() + "." + variable.getName());
            } else {
               metadataFieldNode.setFullName(variable.getName());
            }
            if (parentMetadataFieldNode != null) {
               metadataFieldNode.setFullDisplayName(parentMetadataFieldNode
                     .getFullDisplayName() + "." + variable.getDisplayName());
            } else {
               metadataFieldNode.setFullDisplayName(variable.getDisplayName());
            }
            if (parentMetadataFieldNode != null) {
               // A complex variable passes its parent's XPath through unchanged, without its own
               // step. Its children are keyed under the enclosing configuration's path, even
               // though their display names still include the complex variable's name.
               metadataFieldNode.setFullXPath(parentMetadataFieldNode
                     .getFullXPath());
            } else {
               metadataFieldNode.setFullXPath(variable.getXPath());
            }

            for (Variable childVariable : complexVariable.getChildren()) {
               MetadataFieldNode childVariableMetadataFieldNode = processVariable(
                     metadataFieldNode, childVariable, metadataFieldsMap);
               if (childVariableMetadataFieldNode != null) {
                  metadataFieldNode.getChildren().add(
                        childVariableMetadataFieldNode);
               }
            }
            // A complex variable with no kept children is dropped, whether or not it has a parent.
            if (metadataFieldNode.getChildren().size() < 1) {
               metadataFieldNode = null;
            }
         }
      }
      return metadataFieldNode;
   }

   /**
    * Holds one level's names and their accumulated prefixes while the tree is walked; the map
    * builder only reads the full* values back from parent nodes.
    */
   private static class MetadataFieldNode {
      private String name;
      private String displayName;
      private String xPath;
      private String fullName;
      private String fullDisplayName;
      private String fullXPath;
      /**
       * Created empty for each node, so callers add to it directly without null checks.
       */
      private List<MetadataFieldNode> children = new ArrayList<MetadataFieldNode>();

      public MetadataFieldNode() {
         // A node built with no arguments starts with an empty name, which the builder always
         // overwrites.
         this("");
      }

      public MetadataFieldNode(String name) {
         super();
         this.name = name;
      }

      public String getName() {
         return name;
      }

      public void setName(String name) {
         this.name = name;
      }

      public String getDisplayName() {
         return displayName;
      }

      public void setDisplayName(String displayName) {
         this.displayName = displayName;
      }

      public String getFullName() {
         return fullName;
      }

      public void setFullName(String fullName) {
         this.fullName = fullName;
      }

      public String getFullDisplayName() {
         return fullDisplayName;
      }

      public void setFullDisplayName(String fullDisplayName) {
         this.fullDisplayName = fullDisplayName;
      }

      public List<MetadataFieldNode> getChildren() {
         return children;
      }

      public String getxPath() {
         return xPath;
      }

      public void setxPath(String xPath) {
         this.xPath = xPath;
      }

      public String getFullXPath() {
         return fullXPath;
      }

      public void setFullXPath(String fullXPath) {
         this.fullXPath = fullXPath;
      }
   }
}
