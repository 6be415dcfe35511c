package com.sysavio.content.contentclass.spec;

import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One title of a {@link FlatSpec} with its variables under their field paths ("/Fields/Name",
 * "/Fields/Parent/Child", "/Fields/Name/@attribute").
 */
public class FlatAsset {

	private final TitleType titleType;
	private final Map<String, VariableType> variables = new LinkedHashMap<String, VariableType>();

	FlatAsset(TitleType titleType) {
		this.titleType = titleType;
	}

	void addVariable(String path, VariableType variable) {
		variables.put(path, variable);
	}

	public TitleType getTitleType() {
		return titleType;
	}

	/**
	 * @return the variable of the given field path, or null
	 */
	public VariableType findVariableTypeByPath(String path) {
		return variables.get(path);
	}
}
