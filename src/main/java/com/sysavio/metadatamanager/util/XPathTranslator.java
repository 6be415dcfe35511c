package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Field;

/**
 * Tells TTV field xpaths from ECMF ones and translates between them, through the field xpath
 * mapping (XPathMapping.dat: "TTV path, ECMF path" a line) that the content-class translator
 * loads. A path with steps of the TTV document's namespace (/tns:Fields/tns:Content/...) is a TTV
 * path too: its ECMF path is the same steps without the prefix.
 */
public class XPathTranslator {

	public enum XPathType {
		TTV_XPATH, ECMF_XPATH
	}

	private static final String TNS = "tns:";

	private static com.sysavio.content.contentclass.util.XPathTranslator mapping() {
		try {
			return com.sysavio.content.contentclass.util.XPathTranslator.instance();
		} catch (Exception e) {
			throw new IllegalStateException("The field xpath mapping cannot be loaded", e);
		}
	}

	private static String key(String xpath) {
		return xpath.startsWith("/Fields") ? xpath : "/Fields" + xpath;
	}

	/**
	 * @return TTV_XPATH when the path has TTV steps or the mapping knows it as a TTV path, else ECMF_XPATH
	 */
	public XPathType getType(String xpath) {
		return xpath != null && (xpath.contains(TNS) || mapping().containsOldPath(key(xpath))) ? XPathType.TTV_XPATH
				: XPathType.ECMF_XPATH;
	}

	public String translateTTVtoECMF(String xpath) {
		return mapping().old2new(xpath.replace(TNS, ""));
	}

	/** Sets the field's xpath to the ECMF one. */
	public void translateTTVtoECMF(Field field) {
		field.setTtvXPath(translateTTVtoECMF(field.getTtvXPath()));
	}

	/** Sets the field's xpath to the TTV one. */
	public void translateECMFtoTTV(Field field) {
		field.setTtvXPath(mapping().new2old(field.getTtvXPath()));
	}
}
