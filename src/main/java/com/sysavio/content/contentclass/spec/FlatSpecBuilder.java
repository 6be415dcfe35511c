/*
 * Walks each root title of a specification depth-first and registers every title under its
 * slash-joined name path, with each metadata variable under a path below "/Fields". Complex
 * variables extend the path for their children, while attribute variables end it with "/@name".
 * Both maps are keyed by path, so a later entry with an equal path replaces the earlier one.
 */
package com.sysavio.content.contentclass.spec;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.ComplexVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

/**
 * Builds the {@link FlatSpec} of a specification, with the title and field paths that
 * SpecAttributeHandler looks up.
 */
public class FlatSpecBuilder {

	private final Specification specification;

	public FlatSpecBuilder(Specification specification) {
		this.specification = specification;
	}

	public FlatSpec build() {
		FlatSpec flatSpec = new FlatSpec();
		for (TitleType root : specification.getTitle()) {
			addTitle(flatSpec, root, null);
		}
		return flatSpec;
	}

	private void addTitle(FlatSpec flatSpec, TitleType title, String parentPath) {
		// A root has a null parent path and keeps its bare name, so the child "Preview" of "Movie"
		// gets "Movie/Preview".
		String path = parentPath == null ? title.getName() : parentPath + "/" + title.getName();
		FlatAsset asset = new FlatAsset(title);
		if (title.getMetadata() != null) {
			for (VariableType variable : title.getMetadata().getVariable()) {
				addVariable(asset, variable, "/Fields");
			}
		}
		flatSpec.addAsset(path, asset);
		if (title.getChildTitles() != null) {
			for (TitleType child : title.getChildTitles().getTitle()) {
				addTitle(flatSpec, child, path);
			}
		}
	}

	private void addVariable(FlatAsset asset, VariableType variable, String parentPath) {
		// Only simple variables can be attributes; attribute "lang" under "/Fields/Title" becomes
		// "/Fields/Title/@lang".
		if (variable instanceof SimpleVariableType && ((SimpleVariableType) variable).isAttribute()) {
			asset.addVariable(parentPath + "/@" + variable.getName(), variable);
			return;
		}
		String path = parentPath + "/" + variable.getName();
		asset.addVariable(path, variable);
		// The complex variable is registered before its children, so both its own path and the
		// deeper paths resolve.
		if (variable instanceof ComplexVariableType) {
			for (VariableType child : ((ComplexVariableType) variable).getVariable()) {
				addVariable(asset, child, path);
			}
		}
	}
}
