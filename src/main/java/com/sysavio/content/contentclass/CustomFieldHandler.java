/*
 * Walks every title tree of the old specification depth first and, for each old title whose
 * metadata holds a custom fields variable, looks up the new-specification title at the same path.
 * mergeCustomFields starts the walk at each root, and mergeTitle handles one title and recurses
 * into its children. The new specification is changed in place; the old one is only read.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import org.apache.log4j.Logger;

/**
 * Adds the CustomFields variable of every title of the old specification to the title of the
 * same path in the new specification, where that title has none yet.
 */
public class CustomFieldHandler {

	private static Logger logger = Logger.getLogger(CustomFieldHandler.class);

	private final Specification oldSpec;
	private final Specification newSpec;

	public CustomFieldHandler(Specification oldSpec, Specification newSpec) {
		this.oldSpec = oldSpec;
		this.newSpec = newSpec;
	}

	public void mergeCustomFields() {
		for (TitleType root : oldSpec.getTitle()) {
			mergeTitle(root, null);
		}
	}

	private void mergeTitle(TitleType oldTitle, String parentPath) {
		// A root title named Show gives the path Show, and its child Season gives Show/Season.
		String path = parentPath == null ? oldTitle.getName() : parentPath + "/" + oldTitle.getName();
		VariableType customFields = oldTitle.getMetadata() == null ? null : SpecUtil.findCustomFieldsVariable(oldTitle);
		if (customFields != null) {
			TitleType newTitle = SpecUtil.findTitleByPath(newSpec, path);
			if (newTitle == null) {
				logger.warn("The new specification has no title " + path + "; its custom fields are not kept");
			} else if (newTitle.getMetadata() != null && SpecUtil.findCustomFieldsVariable(newTitle) == null) {
				// A variable already present on the new title is never replaced, and a new title
				// without metadata gets nothing.
				SpecUtil.addCustomFieldsVariable(newTitle, customFields);
				logger.info("Kept the custom fields of " + path);
			}
		}
		// Children are visited even when this title had no custom fields, so deeper titles still
		// carry theirs over.
		if (oldTitle.getChildTitles() != null) {
			for (TitleType child : oldTitle.getChildTitles().getTitle()) {
				mergeTitle(child, path);
			}
		}
	}
}
