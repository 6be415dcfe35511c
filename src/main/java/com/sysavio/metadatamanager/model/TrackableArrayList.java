package com.sysavio.metadatamanager.model;

import java.util.ArrayList;

/**
 * The field list of an asset.
 */
public class TrackableArrayList extends ArrayList<Field> {

	private static final long serialVersionUID = 1L;
}
