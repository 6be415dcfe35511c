package com.sysavio.content.contentclass.util;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;

/**
 * Finds a title of a specification by its path: the title names from a root title joined by
 * "/", e.g. "Movie/Preview".
 */
public class SpecSearchHelper {

	/**
	 * @return the title of the given path, or null
	 */
	public TitleType findTitle(Specification spec, String path) {
		if (spec == null || path == null) {
			return null;
		}
		// A specification may hold several root titles; the path starts at one of them.
		for (TitleType root : spec.getTitle()) {
			TitleType found = findTitle(root, path.split("/"), 0);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private TitleType findTitle(TitleType title, String[] names, int depth) {
		if (!names[depth].equals(title.getName())) {
			return null;
		}
		if (depth == names.length - 1) {
			return title;
		}
		if (title.getChildTitles() == null) {
			return null;
		}
		for (TitleType child : title.getChildTitles().getTitle()) {
			TitleType found = findTitle(child, names, depth + 1);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
