/*
 * An asset whose type comes from ItemType and is set either as an enum value or by its constant
 * name.
 */
package com.sysavio.metadatamanager.model;

public class Item extends Asset {
    private ItemType itemType;

    public Item(long identifier) {
        super();
        setId(identifier);
    }

    public Item() {
        super();
    }

    public String getType() {
        return itemType.name();
    }

    public void setType(String itemType) {
        // valueOf accepts only exact names such as "VIDEO"; any other text throws
        // IllegalArgumentException.
        this.itemType = ItemType.valueOf(itemType);
    }

    public void setType(ItemType itemType) {
        this.itemType = itemType;
    }

    public enum ItemType {
        CONTENT, PREVIEW, AUDIO, VIDEO, MOVIE, IMAGE, POSTER, BOXCOVER, DUMMY, TRICK, TITLE, CHAPTER, ENCRYPTED, BARKER, FILE
    }
}
