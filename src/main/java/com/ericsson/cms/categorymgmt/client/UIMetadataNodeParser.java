/*
 * Looks up metadata values by name in a list of nodes, going one level into nodes whose data type
 * is "Set". getNodeContent does the search, and the typed getters turn its result into a long or
 * an Integer.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.model.UIMetadataContent;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataNode;

import java.util.ArrayList;
import java.util.List;

public class UIMetadataNodeParser {

	private List<UIMetadataNode> metadatas;

	public UIMetadataNodeParser(List<UIMetadataNode> data) {
		// A null list is replaced by an empty one, so lookups then find nothing instead of
		// failing.
		metadatas = data != null ? data : new ArrayList<UIMetadataNode>();
	}

	public long geLongDateValue(String key) {
		UIMetadataContent content = getNodeContent(key);
		if (content == null) {
			return 0;
		} else {
			// Returns 0 both for a missing node and for a node with no date.
			return content.getDate() != null ? content.getDate().getTime() : 0;
		}
	}

	public Integer getIntValue(String key) {
		UIMetadataContent content = getNodeContent(key);
		if (content == null) {
			return null;
		} else {
			// Null for a missing node or a missing number, while the date getter falls back to 0
			// instead.
			return content.getNumber() != null ? content.getNumber().intValue() : null;
		}
	}

	public UIMetadataContent getNodeContent(String key) {
		UIMetadataContent content = null;
		// Scans all nodes without stopping at a hit, so a later match replaces an earlier one;
		// e.g. a key found inside a Set and again in a later top-level node gives the later node's
		// content.
		for (UIMetadataNode node : metadatas) {
			if ("Set".equals(node.getSchema().getDataType())) {
				for (UIMetadataNode childNode : node.getContent().getList()) {
					if (key.equals(childNode.getSchema().getName())) {
						content = childNode.getContent();
						// Leaves only the child loop; the outer scan goes on.
						break;
					}
				}
			} else {
				if (key.equals(node.getSchema().getName())) {
					content = node.getContent();
				}
			}
		}
		return content;
	}

}
