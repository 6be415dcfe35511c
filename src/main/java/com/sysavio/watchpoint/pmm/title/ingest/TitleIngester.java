/*
 * Turns a metadata file and its content files into a saved title: it resolves the partner and
 * content class through the ingest service, collects the content paths, hands them to
 * PMMService.packageArrived, reads the title id from the returned map text, then sets the partner
 * and content class on that title and saves it. Ingested events and validation pass straight to
 * the rules engine facade and the title manager.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleMapInfo;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The title ingester of the PMM title module (registered by TitleActivator): a metadata file,
 * with the content files of its package folder and those outside it, becomes a title of the
 * provider's partner and the content class (PMMService.packageArrived makes or updates the title
 * and maps the files to its assets by name); the ingested event goes to the rules engine.
 */
public class TitleIngester implements ITitleIngester {

	/**
	 * Matches an id in the mapped-titles text; for example "titleId:42" gives 42.
	 */
	private static final Pattern TITLE_ID = Pattern.compile("titleId:(\\d+)");

	private ITitleManager getTitleManager() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

	private TitleIngestService getIngestService() {
		// Cast to the concrete class to reach its package-private helpers; any other registered
		// implementation would throw ClassCastException.
		return (TitleIngestService) ServiceRegistry.getDefault().lookup(ITitleIngestService.class);
	}

	@Override
	public String getServiceName() {
		return "Title Ingester";
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/** The metadata file is one of the content server's (TitlesService saves it there). */
	@Override
	public ISavedTitle ingestMetadata(String metadataFilePath, String providerId, String contentClass, ITitleActionSource actionSource)
			throws TitleIngestException, TitleValidationException {
		// Metadata alone: there is no package folder and no outside asset, so packageArrived gets
		// an empty content list.
		return ingestPackage(ContentServerUtil.toLocalPath(metadataFilePath).toString(), null, Collections.<String>emptyList(),
				providerId, contentClass, actionSource);
	}

	@Override
	@Transactional
	public ISavedTitle ingestPackage(String metadataFilePath, String packageFolderPath, List<String> assetsNotInPackage,
			String providerId, String contentClass, ITitleActionSource actionSource) throws TitleIngestException, TitleValidationException {
		TitleIngestService ingestService = getIngestService();
		// Resolved first, so an unknown provider or content class fails before packageArrived
		// stores anything.
		Long partnerId = ingestService.getPartnerId(providerId);
		Long contentClassId = ingestService.getContentClassId(contentClass);

		List<String> contentPaths = new ArrayList<String>();
		// Only regular files count, not subfolders; a null folder gives no files, while an
		// unreadable folder makes listFiles return null.
		File[] packageFiles = packageFolderPath == null ? new File[0] : new File(packageFolderPath).listFiles(File::isFile);
		if (packageFiles == null) {
			throw new TitleIngestException("The package folder " + packageFolderPath + " cannot be read");
		}
		// Sorting by path makes the order of the content list repeatable from run to run.
		Arrays.sort(packageFiles);
		for (File file : packageFiles) {
			// Absolute paths are compared, so the metadata file is left out even when it is given
			// as a relative path.
			if (!file.getAbsoluteFile().equals(new File(metadataFilePath).getAbsoluteFile())) {
				contentPaths.add(file.getAbsolutePath());
			}
		}
		// Files outside the package follow the folder's files, in the caller's order.
		contentPaths.addAll(assetsNotInPackage);

		TitleMapInfo mapInfo;
		try {
			mapInfo = ServiceRegistry.getDefault().lookup(IPMMService.class).packageArrived(metadataFilePath, contentPaths, null, true,
					actionSource.getComponentName(), actionSource.getEntityName(), actionSource.getID());
		} catch (PMMException e) {
			throw new TitleIngestException(e.getMessage());
		}
		// Only the first title id found is used.
		Matcher titleId = TITLE_ID.matcher(mapInfo.getMappedTitles());
		if (!titleId.find()) {
			throw new TitleIngestException("The metadata file " + metadataFilePath + " holds no title");
		}
		Title title = getTitleManager().get(Long.valueOf(titleId.group(1)));
		title.setPartnerId(partnerId);
		title.setContentClassId(contentClassId);
		// The title from packageArrived gets the partner and content class here, and the result of
		// this save is what the method returns.
		return getTitleManager().save(title, actionSource);
	}

	@Override
	public void sendIngestedEvent(Long titleId) {
		RulesEngineFacade.sendIngestedEvent(titleId);
	}

	@Override
	public void sendIngestedEvent(Title title) {
		sendIngestedEvent(title.getId());
	}

	@Override
	public List<TitleValidationMessage> validate(Title title) {
		// Validation problems come back as a list whether validate returns them or throws.
		try {
			return getTitleManager().validate(title, false);
		} catch (TitleValidationException e) {
			return e.getMessages();
		}
	}
}
