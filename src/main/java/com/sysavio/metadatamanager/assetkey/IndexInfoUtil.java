package com.sysavio.metadatamanager.assetkey;

/**
 * Reads the asset-key xpath back from a column expression of an index on the asset key table.
 */
public final class IndexInfoUtil {

	private IndexInfoUtil() {
	}

	/**
	 * Each quoted name of the expression is one step: (keys -> 'TS_AK'::text) ->> 'id'::text gives
	 * /TS_AK/id.
	 */
	public static String getXpathFromIndexFieldName(String indexFieldName) {
		StringBuilder sb = new StringBuilder();
		for (String tok : indexFieldName.split("\\)")) {
			String[] tmp = tok.split("'");
			if (tmp.length > 1) {
				sb.append("/");
				sb.append(tmp[1]);
			}
		}
		return sb.toString();
	}
}
