/*
 * Builds the JAXB record for exporting one AssetList. The constructor copies the list's
 * properties, turns each list metadata entry into a MetadataRecord whose value is text, and adds
 * one empty asset string per element of the given list. propOrder fixes the order of the child
 * elements, and the id becomes an attribute of titleList. JAXB needs the no-argument constructors
 * to create instances.
 */
package com.sysavio.cms.contentmgmt.titlelist.plugins.basic;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML form of an exported title list: its properties, its metadata and one <asset> element
 * per entry, in list order. The exporter replaces the text of each <asset> with the asset's own
 * metadata document.
 */
@XmlRootElement(name = "titleList")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = {"name", "type", "description", "contentClass", "metadata", "assets"})
public class AssetListConverterRecord {

    @XmlAttribute
    private long id;
    private String name;
    private String type;
    private String description;
    private Long contentClass;
    @XmlElementWrapper(name = "metadata")
    @XmlElement(name = "field")
    private List<MetadataRecord> metadata = new ArrayList<MetadataRecord>();
    // assets has no initializer, so a record made with the no-argument constructor holds a null
    // list until JAXB or the other constructor sets it.
    @XmlElementWrapper(name = "assets")
    @XmlElement(name = "asset")
    private List<String> assets;

    /**
     * A list metadata value as text.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MetadataRecord {
        @XmlAttribute
        private String name;
        @XmlAttribute
        private String dataType;
        private String value;

        public MetadataRecord() {
        }

        MetadataRecord(AssetListMetadata listMetadata) {
            this.name = listMetadata.getName();
            // A missing data type gives a null attribute, which JAXB leaves out of the XML.
            this.dataType = listMetadata.getDataType() == null ? null : listMetadata.getDataType().name();
            Object typed = listMetadata.getTypedValue();
            // Dates become epoch milliseconds, so a date one second after the epoch gives "1000".
            // Byte arrays become Base64 text, because toString on an array gives its type and
            // hash, not its content.
            if (typed instanceof Date) {
                this.value = String.valueOf(((Date) typed).getTime());
            } else if (typed instanceof byte[]) {
                this.value = java.util.Base64.getEncoder().encodeToString((byte[]) typed);
            } else {
                this.value = typed == null ? null : typed.toString();
            }
        }
    }

    public AssetListConverterRecord() {
    }

    public AssetListConverterRecord(AssetList assetList, List<String> assets) {
        this.id = assetList.getId();
        this.name = assetList.getName();
        this.type = assetList.getType();
        this.description = assetList.getDescription();
        this.contentClass = assetList.getContentClass();
        // A null metadata list is skipped, leaving the metadata wrapper empty.
        if (assetList.getListMetadata() != null) {
            for (AssetListMetadata listMetadata : assetList.getListMetadata()) {
                metadata.add(new MetadataRecord(listMetadata));
            }
        }
        // Each entry gets an element, also the ones whose document could not be made.
        this.assets = new ArrayList<String>();
        // The given strings are only counted, never copied. For three entries the record holds
        // three empty strings.
        for (int i = 0; i < assets.size(); i++) {
            this.assets.add("");
        }
    }
}
