package com.sysavio.cms.portal.content.client.customfield.enums;

/**
 * How a custom field is edited, stored as its id: a text box (any value), a drop-down (one of the
 * field's values) or a combo box (one of the values, or any other).
 */
public enum FieldTypeOptionsEnum {
	TEXT_BOX(0), DROP_DOWN(1), COMBO_BOX(2);

	private final int id;

	private FieldTypeOptionsEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * The option with the given id, or null for an unknown id
	 */
	public static FieldTypeOptionsEnum fromId(int id) {
		for (FieldTypeOptionsEnum option : values()) {
			if (option.id == id) {
				return option;
			}
		}
		return null;
	}
}
