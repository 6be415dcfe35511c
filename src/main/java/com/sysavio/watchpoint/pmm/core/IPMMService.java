/*
 * Service contract for content arrival. It matches a single file, a metadata file, a package of
 * metadata and asset files, a program list or planners to titles, and returns a result object
 * describing what was mapped or saved. nationalizeAndSave applies the nationalization rules to one
 * title by id. Every method ends with the same three source arguments naming where the content
 * came from.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

/**
 * Content arrival: files, metadata, packages, program lists and planners, mapped to titles; and
 * nationalization of a title.
 */
public interface IPMMService extends Service
{
	AssetMapInfo assetArrived(String fileLocation, String filterValue, Long id, Long assetId, String sourceComponentName,
			String sourceEntityName, String sourceId) throws PMMException, TitleValidationException;

	/**
	 * createIfNotExist appears only here and in packageArrived.
	 */
	MetadataMapInfo metadataArrived(String fileLocation, Long assetId, boolean createIfNotExist, String sourceComponentName,
			String sourceEntityName, String sourceId) throws PMMException, TitleValidationException;

	TitleMapInfo packageArrived(String metadataFiles, List<String> assetFilePaths, Long titleId, boolean createIfNotExist,
			String sourceComponentName, String sourceEntityName, String sourceId) throws PMMException, TitleValidationException;

	/**
	 * This method and plannersArrived declare only PMMException, while nationalizeAndSave declares
	 * only TitleValidationException.
	 */
	PlannerIngestInfo programListArrived(Collection<Title> programList, String sourceComponentName, String sourceEntityName,
			String sourceId) throws PMMException;

	PlannerIngestInfo plannersArrived(Collection<Planner> planners, String sourceComponentName, String sourceEntityName,
			String sourceId) throws PMMException;

	NationalizeTitleInfo nationalizeAndSave(Long id, String sourceType, String sourceComponentName, String sourceEntityName,
			String sourceId) throws TitleValidationException;
}
