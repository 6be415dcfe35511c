package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The titles saved from arrived planners or program lists.
 */
public class PlannerIngestInfo
{
	private final List<Long> savedTitles = new ArrayList<Long>();

	public void addSavedTitle(Long titleId)
	{
		savedTitles.add(titleId);
	}

	public List<Long> getSavedTitles()
	{
		return savedTitles;
	}
}
