/*
 * Binding for the title-list root content: list metadata first, then asset metadata, in the order
 * that propOrder fixes for both reading and writing.
 */
package com.sysavio.cms.contentmgmt.titlelist.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxbTitleListType", propOrder = {
    "listMetadata",
    "assetMetadata"
})

public class JaxbTitleListType {

    // The required flag shapes any generated schema, but unmarshalling without validation does not
    // enforce it, so this field and assetMetadata can stay null when their element is absent.
    @XmlElement(required = true)
    protected JaxbListMetadata listMetadata;
    @XmlElement(required = true)
    protected JaxbAssetMetadata assetMetadata;


     public JaxbListMetadata getListMetadata() {
        return listMetadata;
    }

     public void setListMetadata(JaxbListMetadata value) {
        this.listMetadata = value;
    }

     public JaxbAssetMetadata getAssetMetadata() {
        return assetMetadata;
    }

     public void setAssetMetadata(JaxbAssetMetadata value) {
        this.assetMetadata = value;
    }

}
