package com.sysavio.metadatamanager.model;

import java.io.Serializable;

/**
 * An entry of the series list that the title search returns for season conditions
 * (ITitleSearchService.getSeriesInfos); its callers read no member of it yet.
 */
public class SeriesInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
