package com.ericsson.cms.sites.export;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A registered export plug-in: its name, the exporter class and the parameters it takes.
 */
public class ExportPlugin implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String exporterClass;
	private final List<String> paramNames = new ArrayList<String>();

	public ExportPlugin(String name, String exporterClass) {
		this.name = name;
		this.exporterClass = exporterClass;
	}

	public String getName() {
		return name;
	}

	public String getExporterClass() {
		return exporterClass;
	}

	public List<String> getParamNames() {
		return paramNames;
	}
}
