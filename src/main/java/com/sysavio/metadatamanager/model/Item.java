/*
 * Models a leaf asset whose type is one of the ItemType constants. getType needs a type to be set
 * first, and fieldsClone copies that type onto a new Item and then calls setBasics.
 */
package com.sysavio.metadatamanager.model;

import java.io.Serializable;

public class Item extends Asset implements Serializable {

	private static final long serialVersionUID = -7794188245188017127L;

	private ItemType itemType;

	public Item(long id) {
		super();
		super.setId(id);
	}

	public Item() {
		super();
	}

	@Override
	public String getType() {
		return itemType.name();
	}

	public void setType(String itemType) {
		// Case-sensitive: the string must match a constant name exactly, or
		// IllegalArgumentException is thrown.
		this.itemType = ItemType.valueOf(itemType);
	}

	public void setType(ItemType itemType) {
		this.itemType = itemType;
	}

	public static enum ItemType {
		CONTENT, AUDIO, VIDEO, IMAGE, POSTER, BOXCOVER, DUMMY, TRICK, TITLE, CHAPTER, ENCRYPTED, BARKER, FILE, LOGICALCLIP, MOVIESEGMENTGROUP, PREVIEWSEGMENTGROUP, DISPLAY, GAME;
	}

	@Override
	public Item fieldsClone() {
		Item clone = new Item();
		clone.itemType = this.itemType;
		setBasics(clone);
		return clone;
	}
}
