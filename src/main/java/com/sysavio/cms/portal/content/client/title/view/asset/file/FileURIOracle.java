/*
 * Supplies auto-completion suggestions for the file paths of an asset file. The first request
 * loads the available paths from the title service into a list shared by every instance, and later
 * requests answer from that list. A path matches when its text contains the trimmed query,
 * ignoring case. When the root asset holds a ProviderInfo/Identifier/Id string, the path must also
 * contain that id between two separators.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewService;
import com.sysavio.cms.portal.content.client.title.service.ITitleViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Suggest oracle for auto-completion of file URIs, filtered by the provider id of the asset's title.
 */
public class FileURIOracle extends SuggestOracle {

	/**
	 * Static, so the loaded paths are shared by all oracle instances; an empty list is what
	 * triggers a load from the service.
	 */
	private static List<FileURISuggestion> suggestions = new ArrayList<FileURISuggestion>();
	private UIAssetFile file;
	private ITitleViewServiceAsync titleService = (ITitleViewServiceAsync) GWT.create(ITitleViewService.class);

	/**
	 * Read once at construction from the content component; decides whether the provider id must
	 * match the path with exact case.
	 */
	private Boolean isProviderIdCaseSensitive;
	
	public FileURIOracle() {
	}
	public FileURIOracle(UIAssetFile file) {
		this.file = file;		
		ContentComponent contentComponent = NeptuneApplication.getApplication().getComponent(ContentComponent.class);
		this.isProviderIdCaseSensitive = contentComponent.isProviderIdCaseSensitive();
	}
	
	/**
	 * Wraps a path so the suggest box shows and inserts the same path text.
	 */
	private class FileURISuggestion implements Suggestion {

		private UIAssetFilePath filePath;
		public FileURISuggestion(UIAssetFilePath filePath) {
			this.filePath = filePath;
		}
		
		public String getDisplayString() {
			return this.filePath.getFilePath();
		}

		public String getReplacementString() {
			return this.filePath.getFilePath();
		}
		public UIAssetFilePath getFilePath() {
			return filePath;
		}

	}

	public void add(UIAssetFilePath filePath) {
		FileURISuggestion suggestion = new FileURISuggestion(filePath);
		suggestions.add(suggestion);
	}

	public void addAll(Collection<UIAssetFilePath> filePath) {
		for(UIAssetFilePath paths : filePath){
			add(paths);
		}
	}

	
	/**
	 * Requests the file URIs that contain the given query, loading the available paths on first use.
	 * 
	 * @see com.google.gwt.user.client.ui.SuggestOracle#requestSuggestions(com.google.gwt.user.client.ui.SuggestOracle.Request, com.google.gwt.user.client.ui.SuggestOracle.Callback)
	 */
	public void requestSuggestions(final Request request, final Callback callback) {
			// The list is empty before the first load, and it also stays empty when the service
			// returned no paths, so such a request asks the service again.
			if (FileURIOracle.suggestions.isEmpty()) {
				final BusyIndicator busyIndicator = new BusyIndicator();
				titleService.getAvailableFilePaths(new NeptuneAsyncCallback<List<UIAssetFilePath>>() {		
					public void onNeptuneSuccess(final List<UIAssetFilePath> filePaths) {
						busyIndicator.hide();
						final int size = filePaths.size();
						if(size > 0 ){
							// Another request may have filled the shared list while this call was
							// pending; clearing first keeps paths from being added twice.
							FileURIOracle.suggestions.clear();
							addAll(filePaths);
						}

						exeCallback(request, callback);
					}

					public void onNeptuneFailure(Throwable caught) {
						busyIndicator.hide();
						// The callback is still answered on failure, with matches from whatever
						// the shared list holds, so every request gets a response.
						exeCallback(request, callback);
					}
				});
			
			} else {

				exeCallback(request, callback);
			}
	}
	
	private void exeCallback(Request request, Callback callback) {
		List<FileURISuggestion> filteredSuggestions = FileURIOracle.this.getFilteredSuggestions(request);
		Response response = new Response(filteredSuggestions);
		callback.onSuggestionsReady(request, response);
	}

	private List<FileURISuggestion> getFilteredSuggestions(Request request) {
		List<FileURISuggestion> ret = new ArrayList<FileURISuggestion>();
		int counter = 0;
		String requestString = request.getQuery();
		
		// A blank query yields no suggestions rather than the whole list.
		if (requestString == null || requestString.trim().length() == 0) {
			return ret;
		}
		
		requestString = requestString.trim().toLowerCase();
		int limit = request.getLimit();
	
		final String selectedProviderId = getFilterFieldValue();
		
		for (FileURISuggestion suggestion : FileURIOracle.suggestions) {
			final UIAssetFilePath filePath = suggestion.getFilePath();
			final String uri = filePath.getFilePath();
			if(isFilterValid(selectedProviderId, uri) && uri.toLowerCase().contains(requestString)) {
					ret.add(suggestion);
					counter++;
			}  else continue;

			// Only reached after a match, because non-matches continue above; a limit of zero or
			// less means no cap. With a limit of 2, the loop stops right after the second match.
			if (limit > 0 && limit <= counter) {
				break;
			}
		}

		return ret;
	}

	private boolean isFilterValid(final String selectedProviderId, final String uri) {
		if (selectedProviderId == null || selectedProviderId.trim().isEmpty()) {
			return true;
		}
		
		if(uri == null || uri.trim().isEmpty()) {
			return false;
		}
		
		// The separator comes from the path itself: a path with any forward slash uses '/', and
		// any other path uses a backslash. For id abc, /media/abc/clip.ts is tested for /abc/, and
		// D:\abc\clip.ts is tested for \abc\.
		final String separator = uri.contains("/")? "/" : "\\";
		
		final String filterString = separator + selectedProviderId + separator;
		
		if(isProviderIdCaseSensitive) {
			return uri.contains(filterString);
			}	
			
			return uri.toLowerCase().contains(filterString.toLowerCase());
	}

	private String getFilterFieldValue() {
		// Walks from the file's parent asset to the root asset's ProviderInfo, Identifier and Id
		// fields. A missing field, or an Id that is not a string field, gives null, which turns
		// off provider filtering.
		final UIField providerInfoField = file.getParentAsset().getRootAsset().getRootField().getChildren().getField("ProviderInfo");
		
		if (providerInfoField == null) {
			return null;
		}
		
		final UIField identifierField = ((UIComplexField) providerInfoField).getChildren().getField("Identifier");
		if (identifierField == null) {
			return null;
		}
		
		final UIField idField = ((UIComplexField) identifierField).getChildren().getField("Id");
		if (idField == null || !(idField instanceof UIStringField)) {
			return null;
		}
		
		return ((UIStringField) idField).getValue();
	}
}
