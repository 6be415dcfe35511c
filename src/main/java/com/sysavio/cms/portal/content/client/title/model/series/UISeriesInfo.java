/*
 * Carries a title's series and season context over GWT RPC: the series title id, the associated
 * series document and season asset ids, XPath strings for the series and season fields, a title
 * overview and two lookup maps. Each member is a plain accessor with no checks. Getters return the
 * live maps, so changes made through them alter this object, and setters store whatever map is
 * given, null included.
 */
package com.sysavio.cms.portal.content.client.title.model.series;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transfer object of the content screens, carried between the console and its RPC services.
 */
public class UISeriesInfo implements IsSerializable {

	private Long associatedSeasonAssetId;
	private Long associatedSeriesDocId;
	private Long seriesTitleId;
	/**
	 * Lists of season info keyed by a Long id; the map starts empty rather than null.
	 */
	private Map<Long, List<UISeasonInfo>> seasonsLookUp = new HashMap<Long, List<UISeasonInfo>>();
	/**
	 * Maps a String key to a Long asset id; the map starts empty.
	 */
	private Map<String, Long> seriesAssetIdLookup = new HashMap<String, Long>();
	/**
	 * The two XPath values are plain strings and are stored unchecked.
	 */
	private String seasonFieldXpath;
	private String seriesFieldXpath;
	private UITitleOverview titleOverView;

	/**
	 * GWT RPC needs a no-argument constructor to rebuild the object after transfer.
	 */
	public UISeriesInfo() {
	}

	public UITitleOverview getTitleOverView() {
		return titleOverView;
	}

	public void setTitleOverView(UITitleOverview titleOverView) {
		this.titleOverView = titleOverView;
	}

	public Long getSeriesTitleId() {
		return seriesTitleId;
	}

	public void setSeriesTitleId(Long seriesTitleId) {
		this.seriesTitleId = seriesTitleId;
	}

	public Long getAssociatedSeriesDocId() {
		return associatedSeriesDocId;
	}

	public void setAssociatedSeriesDocId(Long associatedSeriesDocId) {
		this.associatedSeriesDocId = associatedSeriesDocId;
	}

	public Long getAssociatedSeasonAssetId() {
		return associatedSeasonAssetId;
	}

	public void setAssociatedSeasonAssetId(Long associatedSeasonAssetId) {
		this.associatedSeasonAssetId = associatedSeasonAssetId;
	}

	public String getSeriesFieldXpath() {
		return seriesFieldXpath;
	}

	public void setSeriesFieldXpath(String seriesFieldXpath) {
		this.seriesFieldXpath = seriesFieldXpath;
	}

	public String getSeasonFieldXpath() {
		return seasonFieldXpath;
	}

	public void setSeasonFieldXpath(String seasonFieldXpath) {
		this.seasonFieldXpath = seasonFieldXpath;
	}

	public Map<String, Long> getSeriesAssetIdLookup() {
		return seriesAssetIdLookup;
	}

	public void setSeriesAssetIdLookup(Map<String, Long> seriesAssetIdLookup) {
		// Passing null here replaces the initial empty map, and later lookups through the getter
		// would then see null.
		this.seriesAssetIdLookup = seriesAssetIdLookup;
	}

	public Map<Long, List<UISeasonInfo>> getSeasonsLookUp() {
		return seasonsLookUp;
	}

	public void setSeasonsLookUp(Map<Long, List<UISeasonInfo>> seasonsLookUp) {
		// Stores the given map itself, not a copy, so the caller and this object share it
		// afterwards.
		this.seasonsLookUp = seasonsLookUp;
	}
}
