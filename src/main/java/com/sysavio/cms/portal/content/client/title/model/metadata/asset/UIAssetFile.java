package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.ICopyable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file of an asset, with its metadata fields by field name. A file may be derived from a parent
 * file of the same asset.
 */
public class UIAssetFile implements IsSerializable, ICopyable {
	private Long id;
	private boolean active = true;
	private UIAsset parentAsset;
	private UIAssetFile parentFile;
	private Map<String, UIAssetFileField> fields = new LinkedHashMap<String, UIAssetFileField>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public UIAsset getParentAsset() {
		return parentAsset;
	}

	public void setParentAsset(UIAsset parentAsset) {
		this.parentAsset = parentAsset;
	}

	public UIAssetFile getParentFile() {
		return parentFile;
	}

	public void setParentFile(UIAssetFile parentFile) {
		this.parentFile = parentFile;
	}

	/**
	 * The file's fields, keyed by the name of the field each one wraps
	 */
	public Map<String, UIAssetFileField> getFields() {
		return fields;
	}

	public void addField(UIAssetFileField field) {
		fields.put(field.getField().getName(), field);
	}

	/**
	 * Deep copy of the file and its fields. The parent file link is kept; the parent asset is set
	 * when the copy is added to an asset.
	 */
	@Override
	public UIAssetFile createCopy() {
		UIAssetFile copy = new UIAssetFile();
		copy.setId(id);
		copy.setActive(active);
		copy.setParentFile(parentFile);
		for (UIAssetFileField field : fields.values()) {
			copy.addField(field.createCopy());
		}
		return copy;
	}
}
