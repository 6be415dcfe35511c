/*
 * Category record that GWT RPC can send between client and server, since it implements
 * IsSerializable. It carries id, name, parent id, associated package id, internal version,
 * hyperlinks, metadata nodes and a list of sibling strings. The getters hand out the node's own
 * lists, not copies, so callers that edit a returned list change this node. toString prints only
 * the hyperlinks and metadata.
 */
package com.ericsson.cms.categorymgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UICategoryNode implements IsSerializable
{
   private Long id;
   private String name;
   private Long parentId;
   private Long associateCatPackageId;
   private Long internalVersion;
   /**
    * Both lists start empty rather than null, but the setters accept any value, including null,
    * which is why toString checks for null before looping.
    */
   private List<UICategoryHyperlink> hyperlinks = new ArrayList<UICategoryHyperlink>();
   private List<UIMetadataNode> metadata = new ArrayList<UIMetadataNode>();
   /**
    * Unlike the two lists above, siblings has no default and stays null until setSiblings is
    * called.
    */
   private List<String> siblings;

   public Long getId()
   {
      return id;
   }

   public void setId(Long id)
   {
      this.id = id;
   }

   public List<UICategoryHyperlink> getHyperlinks()
   {
      return hyperlinks;
   }

   public void setHyperlinks(List<UICategoryHyperlink> hyperlinks)
   {
      this.hyperlinks = hyperlinks;
   }

   public List<UIMetadataNode> getMetadata()
   {
      return metadata;
   }

   public void setMetadata(List<UIMetadataNode> metadata)
   {
      this.metadata = metadata;
   }

   /**
    * With hyperlinks A and B and one metadata node M, the result is "Path:->A->BMetadata: M". Each
    * part uses the element's own toString, and id, name and the other scalar fields are left out.
    */
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      String path = "Path:";
      sb.append(path);
      if( hyperlinks != null )
      {
         for( UICategoryHyperlink link : hyperlinks )
            sb.append("->" + link.toString());
      }

      String mdata = "Metadata:";
      sb.append(mdata);
      if( metadata != null )
      {
         for( UIMetadataNode node : metadata )
            sb.append(" " + node.toString());
      }
      return sb.toString();
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return this.name;
   }

   public void setParentId(Long id)
   {
      this.parentId = id;
   }

   public Long getParentId()
   {
      return this.parentId;
   }

   public Long getAssociateCatPackageId()
   {
      return associateCatPackageId;
   }

   public void setAssociateCatPackageId(Long associateCatPackageId)
   {
      this.associateCatPackageId = associateCatPackageId;
   }

   public Long getInternalVersion()
   {
      return internalVersion;
   }

   public void setInternalVersion(Long internalVersion)
   {
      this.internalVersion = internalVersion;
   }

   public List<String> getSiblings()
   {
      return siblings;
   }

   public void setSiblings(List<String> siblings)
   {
      this.siblings = siblings;
   }
}
