/*
 * Holds the file-level field definitions of one asset definition; the asset sets itself as parent
 * when this file definition is attached to it.
 */
package com.sysavio.cms.portal.ui.title.client.model.specification;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UIAssetFileDefinition implements IsSerializable {

	private UIAssetDefinition parent;
	
	private List<UIAssetFileFieldDefinition> fields = new ArrayList<UIAssetFileFieldDefinition>();

	public UIAssetDefinition getParent() {
		return parent;
	}
	public void setParent(UIAssetDefinition parent) {
		this.parent = parent;
	}
	public List<UIAssetFileFieldDefinition> getFieldDefinitions() {
		return fields;
	}
	
	public void addFieldDefinition(UIAssetFileFieldDefinition definition) {
		// Null definitions are skipped; each added field gets a back-link to this file definition.
		if (definition != null) {
			definition.setAssetFileDefinition(this);
			fields.add(definition);
		}
	}
}
