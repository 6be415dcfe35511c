package com.ericsson.cms.scheduling.ui.client.widgets;

/**
 * Plain holder of flags passed to the SchedulingWidget constructor. Every flag is false until its
 * setter is called.
 */
public class SchedulingWidgetConfig 
{
	private boolean showOnDateRow;
	private boolean showEveryNDaysRow;
	private boolean showOnDayEveryNWeeksRow;
	private boolean showNDaysFromMetadataRow;
	// Show every N hours N min.
	private boolean showEveryNHourMinsRow;
	/**
	 * This is the initial setting only; SchedulingWidget2.setBatchEnabled changes batch mode on a
	 * widget that already exists.
	 */
	private boolean batchEnabled;
	/**
	 * @return the batchEnabled
	 */
	public boolean isBatchEnabled() {
		return batchEnabled;
	}

	/**
	 * @param batchEnabled the batchEnabled to set
	 */
	public void setBatchEnabled(boolean batchEnabled) {
		this.batchEnabled = batchEnabled;
	}

	/**
	 * @return the showOnDateRow
	 */
	public boolean isShowOnDateRow() 
	{
		return showOnDateRow;
	}

	/**
	 * @param showOnDateRow the showOnDateRow to set
	 */
	public void setShowOnDateRow(boolean showOnDateRow) 
	{
		this.showOnDateRow = showOnDateRow;
	}

	/**
	 * @return the showEveryNDaysRow
	 */
	public boolean isShowEveryNDaysRow() 
	{
		return showEveryNDaysRow;
	}

	/**
	 * @param showEveryNDaysRow the showEveryNDaysRow to set
	 */
	public void setShowEveryNDaysRow(boolean showEveryNDaysRow) 
	{
		this.showEveryNDaysRow = showEveryNDaysRow;
	}

	/**
	 * @return the showOnDayEveryNWeeksRow
	 */
	public boolean isShowOnDayEveryNWeeksRow() 
	{
		return showOnDayEveryNWeeksRow;
	}

	/**
	 * @param showOnDayEveryNWeeksRow the showOnDayEveryNWeeksRow to set
	 */
	public void setShowOnDayEveryNWeeksRow(boolean showOnDayEveryNWeeksRow) 
	{
		this.showOnDayEveryNWeeksRow = showOnDayEveryNWeeksRow;
	}
	/**
	 * @return the showNDaysFromMetadataRow
	 */
	public boolean isShowNDaysFromMetadataRow() 
	{
		return showNDaysFromMetadataRow;
	}
	
	/**
	 * @return the showEveryNHourMinsRow
	 */
	public boolean isShowEveryNHourMinsRow() {
		return showEveryNHourMinsRow;
	}

	/**
	 * @param showEveryNHourMinsRow the showEveryNHourMinsRow to set
	 */
	public void setShowEveryNHourMinsRow(boolean showEveryNHourMinsRow) {
		this.showEveryNHourMinsRow = showEveryNHourMinsRow;
	}

	/**
	 * @param showNDaysFromMetadataRow the showNDaysFromMetadataRow to set
	 */
	public void setShowNDaysFromMetadataRow(boolean showNDaysFromMetadataRow) 
	{
		this.showNDaysFromMetadataRow = showNDaysFromMetadataRow;
	}
}
