package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * A row of the content class type table: the id is the ordinal of {@link ContentClass.Type}.
 */
public class ContentClassType implements Serializable {

	private static final long serialVersionUID = -8024457329013476012L;

	private int id;
	private String name;

	public ContentClassType() {
	}

	public ContentClassType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
