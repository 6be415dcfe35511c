package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.user.client.ui.SuggestOracle;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides auto completion for the Location metadata field of asset files.  
 * No search is performed, just a list of all values are filtered dynamically 
 * by the SuggestBox widget that uses it.    The filter criteria passed in the 
 * request might be restricted to a specific provider, depending on the 
 * service provider identifier in the overall asset file.
 *
 */
public class FileURIOracle extends SuggestOracle {
    /**
     * Insertion order is kept and duplicates are not checked, so adding the same path twice makes
     * it appear twice in the suggestions.
     */
    private List<FileURISuggestion> suggestions = new ArrayList<FileURISuggestion>();
    private UIAssetFile file;
    
    /**
     * This leaves the file unset. Any request with a non-blank query reads the provider through
     * the file, so such requests need the other constructor.
     */
    public FileURIOracle() {
    }
    
    public FileURIOracle(UIAssetFile file) {
        this.file = file;
    }
    
    /**
     * Simple wrapper to provide the interface for auto completion suggestions.
     */
    private class FileURISuggestion implements Suggestion {
        private UIAssetFilePath filePath;
        
        /**
         * Constructor inits with the location string.
         * @param filePath  The file path to add to suggestion list.
         */
        public FileURISuggestion(UIAssetFilePath filePath) {
            this.filePath = filePath;
        }

        /**
         * @return The same string as getReplacementString().
         */
        @Override
        public String getDisplayString() {
            return filePath.getFilePath();
        }

        /**
         * @return The location string.
         */
        @Override
        public String getReplacementString() {
            return filePath.getFilePath();
        }
        
        public UIAssetFilePath getFilePath() {
            return filePath;
        }
    }
    
    /**
     * Adds a location string to list of possible suggestions.  Must be called 
     * for each possible suggestion.  The objects are wrapped with a concrete 
     * implementation once added. 
     * @param filePath  The file path to add to the suggestion list.
     */
    public void add(UIAssetFilePath filePath) {
        FileURISuggestion suggestion = new FileURISuggestion(filePath);
        suggestions.add(suggestion);
    }
    
    /** 
     * Adds a collection of file paths to the list of suggestions.
     * @param filePaths List of file paths to be added
     */
    public void addAll(Collection<UIAssetFilePath> filePaths) {
        for (UIAssetFilePath filePath : filePaths) {
            add(filePath);
        }
    }
    
    
    /**
     * Clears all string objects from our list of suggestions.
     */
    public void clear() {
        suggestions.clear();
    }
    
    
    @Override
    public void requestSuggestions(Request request, Callback callback) {
        List<FileURISuggestion> filteredSuggestions = getFilteredSuggestions(request);
        // The response wraps the filtered list directly. An empty list means the box shows no
        // suggestions.
        Response response = new Response(filteredSuggestions);
        callback.onSuggestionsReady(request, response);
    }
    
    
    /**
     * Returns a list of suggestions that match the current query.
     * @param request  The current request that is used to filter the suggestions.
     * @return A list of suggestions that match the current query.
     */
    private List<FileURISuggestion> getFilteredSuggestions(Request request) {
        List<FileURISuggestion> result = new ArrayList<FileURISuggestion>();
        int size = 0;

        String query = request.getQuery();
        // A null or blank query returns no suggestions at all, rather than every path.
        if (query == null || query.trim().length() == 0) {
            return result;
        }
        // Matching is a case-insensitive substring test on the trimmed query; for example, " Movie
        // " becomes "movie".
        query = query.trim().toLowerCase();
        // A limit of zero or less means no cap on the number of results.
        int limit = request.getLimit();
        
        // Get the current value of the service provider Id (from the asset), so that 
        // we can filter the file paths to contain this text.  It's a bit of a hack, 
        // since we know that the file path is a directory origin URI.  It would be 
        // nicer if the file path actual had a provider field associated with it, but 
        // that requires a change to the asset schema.
        String filterFieldValue = getFilterFieldValue();
        
        // Build the list of filtered suggestions.
        for (FileURISuggestion suggestion : suggestions) {
            // First, determine if the location matches our filter criteria, i.e. 
            // it belongs to the current asset's service provider.  
            String filterValue = null;
            String path = suggestion.getFilePath().getFilePath();
            // The separator is chosen per path: any "/" in the path selects "/", otherwise "\" is
            // used.
            String fileSeparator = path.contains("/") ? "/" : "\\";
            if ((filterFieldValue != null) && (filterFieldValue.trim().length() > 0)) {
                // The provider id is wrapped in separators so it only matches a whole directory
                // name. With id "abc", "/media/abc/in" matches "/abc/" but "/media/abcd/in" does
                // not. Unlike the query, this test is case-sensitive.
                filterValue = fileSeparator + filterFieldValue + fileSeparator;
            }
            // A missing or blank provider id turns the provider filter off, so every path is a
            // candidate.
            boolean filterValid = (filterValue == null) ? true : path.contains(filterValue);
            
            
            // If the filter is accepted by the location, then check if there is some 
            // portion of the location that matches the rest of the query.
            if (filterValid && (path != null) && path.toLowerCase().contains(query)) {
                result.add(suggestion);
                size++;
                // The loop stops as soon as the result size reaches a positive limit.
                if ((limit > 0) && (limit <= size)) {
                    break;
                }
            }
        }
        return result;
    }
    
    
    /**
     * This method retrieves the current selected service provider identifier 
     * from the asset that contains the file that this location widget belongs 
     * to.
     * @return The current selected service provider identifier from the asset.
     */
    private String getFilterFieldValue() {
        // This walks from the file to its root asset's root field. ProviderInfo and Identifier are
        // cast to UIComplexField, so a non-complex field under either name throws
        // ClassCastException.
        UIField providerInfoField = file.getParentAsset().getRootAsset().getRootField().getChildren().getField("ProviderInfo");
        if (providerInfoField != null) {
            UIField identifierField = ((UIComplexField)providerInfoField).getChildren().getField("Identifier");
            if (identifierField != null) {
                UIField idField = ((UIComplexField)identifierField).getChildren().getField("Id");
                // Only a string Id field yields a filter. Any missing level in the chain returns
                // null, which disables filtering.
                if ((idField != null) && (idField instanceof UIStringField)) {
                    return ((UIStringField)idField).getValue();
                }
                else {
                    return null;
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

}
