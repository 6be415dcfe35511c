package com.sysavio.metadatamanager.enums;

/**
 * The input widgets of a custom field; the stored field type is the id.
 */
public enum CustomFieldOptionsEnum {
	TEXT_BOX(0), TEXT_AREA(1), DROP_DOWN(2), COMBO_BOX(3);

	private final int id;

	private CustomFieldOptionsEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * @return the option with this id, or null
	 */
	public static CustomFieldOptionsEnum fromId(int id) {
		for (CustomFieldOptionsEnum option : values()) {
			if (option.id == id) {
				return option;
			}
		}
		return null;
	}
}
