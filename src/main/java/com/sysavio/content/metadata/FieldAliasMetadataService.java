package com.sysavio.content.metadata;

import com.sysavio.metadatamanager.util.FieldAliasMappingReader;

import org.apache.log4j.Logger;

/**
 * The metadata service of the ServiceRegistry: field aliases are those of the metadata manager's
 * FieldAliasMapping.dat ("alias, ECMF xpath").
 */
public class FieldAliasMetadataService implements IMetadataService {

	private static final Logger logger = Logger.getLogger(FieldAliasMetadataService.class);

	public String getServiceName() {
		return IMetadataService.class.getName();
	}

	public void start() {
		logger.info("Metadata service started with " + FieldAliasMappingReader.getInstance().getAliasMap().size() + " field aliases");
	}

	public void stop() {
		logger.info("Metadata service stopped");
	}

	public String findFieldXPathByAlias(String alias) {
		return alias == null ? null : FieldAliasMappingReader.getInstance().getAliasMap().get(alias.trim());
	}

	/**
	 * An alias gives the XPath it names; an XPath ("/...") is already one of the specification and
	 * is returned as it is; anything else is unknown (null).
	 */
	public String translateXPath(String xpath) {
		if (xpath == null) {
			return null;
		}
		String aliased = findFieldXPathByAlias(xpath);
		if (aliased != null) {
			return aliased;
		}
		return xpath.trim().startsWith("/") ? xpath.trim() : null;
	}
}
