package com.sysavio.metadatamanager.search;

/**
 * One step of a field xpath with the number of times the schema lets it occur.
 */
public class XpathNodeCardinality {

	private String nodeName;
	private int cardinality;

	public XpathNodeCardinality(String nodeName, int cardinality) {
		this.nodeName = nodeName;
		this.cardinality = cardinality;
	}

	public String getNodeName() {
		return nodeName;
	}

	public int getCardinality() {
		return cardinality;
	}

	public void setCardinality(int cardinality) {
		this.cardinality = cardinality;
	}
}
