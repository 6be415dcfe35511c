package com.sysavio.marvin.engine;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.IField;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the evaluation classes.
 */
public final class EvalUtil {

	private EvalUtil() {
	}

	/**
	 * The fields of the tree at the xpath; with exact false, also the fields below it.
	 */
	public static List<IField> getFields(FieldTree tree, String xpath, boolean exact) {
		List<IField> fields = new ArrayList<IField>();
		for (Field field : tree.depthFirstTraversal()) {
			if (field == null || field.getTtvXPath() == null) {
				continue;
			}
			if (field.getTtvXPath().equals(xpath) || (!exact && field.getTtvXPath().startsWith(xpath + "/"))) {
				fields.add(field);
			}
		}
		return fields;
	}
}
