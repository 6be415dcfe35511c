package com.sysavio.metadatamanager.model;

/**
 * One custom field read from a document's indexed xpath entries (".../tns:CustomField{3}/@name==Genre"
 * and ".../tns:CustomField{3}/@value==Drama"), turned back into one TTV entry keyed by its name:
 * ".../tns:CustomField[@name=Genre]{1}/@value==Drama", where the index counts the fields of the
 * same name.
 */
public class CustomField {

	private static final String ELEMENT = "CustomField";

	private final String xPath;
	private String name;
	private String value = "";
	private int ttvXPathCustomFieldIndex = 1;

	/**
	 * @param xPath the indexed xpath of the CustomField element
	 */
	public CustomField(String xPath) {
		this.xPath = xPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the index of the CustomField element in the document
	 */
	public Integer getCustomFieldIndex() {
		int open = xPath.lastIndexOf('{');
		int close = xPath.lastIndexOf('}');
		return Integer.valueOf(xPath.substring(open + 1, close));
	}

	public void setTtvXPathCustomFieldIndex(int ttvXPathCustomFieldIndex) {
		this.ttvXPathCustomFieldIndex = ttvXPathCustomFieldIndex;
	}

	public String constructTTVString() {
		String base = xPath.substring(0, xPath.lastIndexOf(ELEMENT));
		return base + ELEMENT + "[@name=" + name + "]{" + ttvXPathCustomFieldIndex + "}/@value==" + value;
	}
}
