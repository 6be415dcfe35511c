package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a content asset.
 * It determines whether a certain asset type is supported and
 * contains associated metadata fields.
 */

public class ContentClassAsset implements Serializable {
	private static final long serialVersionUID = -2735527115040393561L;
	private String path;                       // Asset path e.g. {/Assets/Primary/Field}
	/**
	 * The setters map null back to 1, so these never hold anything but 1 or a caller's value.
	 */
	private int min = 1;                       // A minimum number of asset records, default value is 1
	private int max = 1;                       // A maximum number of asset records, default value is 1
	private int batchMin = 1;
	private int batchMax = 1;
	private boolean hideFileView;              // A flag to hide asset files
	private boolean requiresFile;              // A flag to indicate whether asset files must be present
	private boolean disabled;                  // A flag to disable unused asset fields
	private Map<String, ContentClassField> fields = new HashMap<String, ContentClassField>();  // A field path -> ContentClassField map

	//---------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------
	public ContentClassAsset(String path) {
		this.path = path;
	}

	//---------------------------------------------------------------------
	// Setters/getters
	//---------------------------------------------------------------------
	public String getPath() {
		return path;
	}

	/**
	 * Returns the ContentClassField stored under <i>path</i> or null, if not found
	 */
	public ContentClassField getField(String path) {
		if (fields == null) return null;
		return fields.get(path);
	}

	public Collection<ContentClassField> getFieldList() {
		// Returns null, not an empty collection, when there are no fields. Otherwise it returns a
		// live view of the map values.
		if (fields == null || fields.isEmpty()) return null;
		return fields.values();
	}

	/**
	 * Adds/overwrites provided ContentClassField into the asset's field path
	 */
	public void addField(ContentClassField field) {
		addField(field, false);
	}

	/**
	 * Adds/overwrites provided ContentClassField into the asset's field path
	 *
	 * This method ensures all the parent fields are added into the asset's fields and marked as
	 * unlocked (i.e. modifiable), non-disabled (i.e. enabled) and non-attribute
	 */
	public void addFieldAndParents(ContentClassField field) {
		addField(field, true);
	}

	public void addField(ContentClassField field, boolean addParents) {
		if(field == null) return;
		// Parents are created only for enabled fields with a path. A null path is still stored
		// below under the null key. Example: "/Fields/Inventory/Cast" splits into "", "Fields",
		// "Inventory", "Cast". The loop runs for i=2 only and adds "/Fields/Inventory". "/Fields"
		// itself and the field's own path are never built here.
		if (addParents && field.isEnabled() && field.getPath()!=null) {
			// Parse the field's path, ensure all parent fields are added/active
			// e.g. for the field path of /Fields/Inventory/Cast, the /Fields/Inventory must be enabled too
			String[] tokens = field.getPath().split("/");
			// The prefix is always "/Fields", whatever the path's second segment is.
			StringBuilder pathBuilder = new StringBuilder("/Fields");
			for (int i=2; i < tokens.length-1; i++) {
				pathBuilder.append("/" + tokens[i]);
				String path = pathBuilder.toString();
				// Existing parents are kept as they are, even if disabled. New ones get the
				// defaults: enabled, unlocked and non-attribute.
				if (!fields.containsKey(path)) {
					fields.put(path, new ContentClassField(path));
				}
			}
		}

		// Add/replace the regular field
		fields.put(field.getPath(), field);
	}

	/**
	 * Set active (non-disabled) flag to <i>field</i> and all of its <i>parents</i>
	 */
	public void enableFieldAndParents(ContentClassField field) {
		// Only flags the given field. It is not put into the map.
		if (field==null || field.getPath()==null) return;

		// Enable regular field
		field.setDisabled(false);

		// Enable parent fields
		String[] tokens = field.getPath().split("/");
		StringBuilder pathBuilder = new StringBuilder("/Fields");
		for (int i=2; i < tokens.length-1; i++) {
			pathBuilder.append("/" + tokens[i]);
			String path = pathBuilder.toString();
			ContentClassField f = fields.get(path);
			// Existing parents are re-enabled. Missing ones are created, and new fields are
			// enabled by default.
			if (f != null) {
				f.setDisabled(false);
			}
			else {
				f = new ContentClassField(path);
				fields.put(path, f);
			}
		}
	}

	public boolean isEmpty() {
		return (fields==null || fields.isEmpty());
	}

	public int getMin() {
		return min;
	}

	public void setMin(Integer min) {
		// A null value resets this to the default of 1. The Boolean setters below instead keep the
		// current value.
		if(min == null) this.min = 1;
			else this.min = min;
	}

	public int getMax() {
		return max;
	}

	public void setMax(Integer max) {
		if(max == null) this.max = 1;
			else this.max = max;
	}

	public int getBatchMin() {
		return batchMin;
	}

	public void setBatchMin(Integer batchMin) {
		if(batchMin == null) this.batchMin = 1;
			else this.batchMin = batchMin;
	}

	public int getBatchMax() {
		return batchMax;
	}

	public void setBatchMax(Integer batchMax) {
		if(batchMax == null) this.batchMax = 1;
			else this.batchMax = batchMax;
	}

	public boolean isHideFileView() {
		return hideFileView;
	}

	public void setHideFileView(Boolean hideFileView) {
		// A null value leaves the current flag unchanged.
		if(hideFileView == null) return;
			else this.hideFileView = hideFileView;
	}

	public boolean isRequiresFile() {
		return requiresFile;
	}

	public void setRequiresFile(Boolean requiresFile) {
		if(requiresFile == null) return;
			else this.requiresFile = requiresFile;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		if(disabled == null) return;
			else this.disabled = disabled;
	}
}
