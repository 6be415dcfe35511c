package com.ericsson.cms.me.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A candidate that a metadata enhancement plug-in found for a title: its id and title in the
 * source, its rank, and its value per enhanced field identifier.
 */
public class MetadataEnhancementMatch {

	private final String remoteId;
	private final String title;
	private final int ranking;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public MetadataEnhancementMatch(String remoteId, String title, int ranking) {
		this.remoteId = remoteId;
		this.title = title;
		this.ranking = ranking;
	}

	public String getRemoteId() {
		return remoteId;
	}

	public String getTitle() {
		return title;
	}

	public int getRanking() {
		return ranking;
	}

	public Map<String, String> getValues() {
		return values;
	}
}
