package com.sysavio.watchpoint.pmm.title.conf.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The auto-fill providers of a specification: &lt;autofillProviders&gt;&lt;provider/&gt;...
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "autofillProviderListType", propOrder = { "provider" })
public class AutofillProviderListType {

	protected List<AutofillProviderType> provider;

	/**
	 * The live list; a null list (none in the document) is replaced with an empty one.
	 */
	public List<AutofillProviderType> getProvider() {
		if (provider == null) {
			provider = new ArrayList<AutofillProviderType>();
		}
		return this.provider;
	}
}
