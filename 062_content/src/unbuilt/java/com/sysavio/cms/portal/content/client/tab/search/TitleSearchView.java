/*
 * Lazily creates one TitleSearchPanel for its criteria mode and maps the panel's state to and from
 * history anchor strings. getAnchor reports the open title view's own anchor, "Results", or a
 * token map of nonzero ids and request data. setWidgetAnchor resets the panel, parses the tokens,
 * and either opens a title view (when an "Id" token is present, including a titleId anchor
 * rewritten to that form) or loads the ids and request data into the panel for the next search.
 * The anchor listener may arrive before or after the widget exists, so it is kept here and
 * forwarded. Title views opened here go back to their returnAnchor token, or Content.Search, on
 * cancel.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.series.SeriesTitleView;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewAnchorChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class TitleSearchView.
 */
class TitleSearchView extends LazyView {

    /**
     * Null until createWidget runs; getAnchor returns null then, and setWidgetAnchor requires it
     * to be set.
     */
    private TitleSearchPanel widget = null;
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    private UiCriteriaMode criteriaMode;

    /**
     * Token keys for the search-state anchor; the title-view form uses Id, Action, RequestKey and
     * AssetIDs, which transformAnchor renames these into.
     */
    private static final String SCHEDULE_ID = "scheduleId";
    private static final String TITLE_LIST_ID = "titleListId";
    private static final String LICENSE_ID = "licenseId";
    private static final String OFFER_ID = "offerTitleId";
    private static final String ACTION = "action";
    private static final String REQUEST_KEY = "request_key";
    private static final String TITLE_ID = "titleId";
    private static final String LIST_OF_ASSET_IDS = "listOfAssetIds";
    private static final String CONTENT_SEARCH_ANCHOR = "Content.Search";
    private static final String RETURN_ANCHOR = "returnAnchor";

    /**
     * Instantiates a new title search view.
     */
    public TitleSearchView(UiCriteriaMode criteriaMode) {
        super();
        this.criteriaMode = criteriaMode;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView#
     * createWidget()
     */
    @Override
    protected Widget createWidget() {

        // An anchor listener set before this point is applied now; setAnchorChangeNotifier covers
        // the later case.
        widget = new TitleSearchPanel(ClientAuthorizationManager.getSecurity(), criteriaMode);
        if (anchorChangeNotifier != null) {
            widget.setAnchorChangeNotifier(anchorChangeNotifier);
        }

        return widget;
    }

    @Override
    public String getAnchor() {
        if (widget == null) {
            return null;
        }

        // In the results view, an open title view supplies its own anchor, and any other results
        // widget is reported as "Results".
        if (widget.isShowingSearchResultsView()) {
            Widget searchResultWidget = widget.getSearchResultsView();
            if (searchResultWidget instanceof TitleView) {
                return ((TitleView) searchResultWidget).getAnchor();
            } else {
                return "Results";
            }
        }

        // Zero ids are left out, matching the zeros the panel starts and resets with. Action and
        // asset ids appear only alongside a request key. Example: scheduleId 5, other ids 0, no
        // request key gives a map holding only scheduleId 5.
        Map<String, String> anchorTokens = new HashMap<String, String>();
        if (widget.getTitleListViewInput().getScheduleId() != 0) {
            long scheduleId = widget.getTitleListViewInput().getScheduleId();
            anchorTokens.put(SCHEDULE_ID, String.valueOf(scheduleId));
        }
        if (widget.getTitleListViewInput().getTitleListId() != 0) {
            long titleListId = widget.getTitleListViewInput().getTitleListId();
            anchorTokens.put(TITLE_LIST_ID, String.valueOf(titleListId));
        }
        if (widget.getTitleListViewInput().getLicenseId() != 0) {
            long licenseId = widget.getTitleListViewInput().getLicenseId();
            anchorTokens.put(LICENSE_ID, String.valueOf(licenseId));
        }
        if (widget.getTitleListViewInput().getOfferTitleId() != 0) {
            long offerTitleId = widget.getTitleListViewInput().getOfferTitleId();
            anchorTokens.put(OFFER_ID, String.valueOf(offerTitleId));
        }
        if (widget.getRequestKey() != null) {
            anchorTokens.put(REQUEST_KEY, widget.getRequestKey().toString());
            if (widget.getAction() != null) {
                anchorTokens.put(ACTION, widget.getAction());
            }
            if (widget.getListOfAssetIds() != null) {
                anchorTokens.put(LIST_OF_ASSET_IDS, widget.getListOfAssetIds());
        	}
    	}

        return new AnchorTokenizer().buildAnchor(anchorTokens);
    }

    /**
     * The reset comes first, so ids and request data absent from the anchor end up zero or null
     * rather than kept from the previous anchor.
     */
    public void setWidgetAnchor(String anchor) {
        this.widget.reset();

        // A leading question mark is stripped so anchors with or without it parse alike.
        if ((anchor != null) && (anchor.startsWith("?"))) {
            anchor = anchor.substring(1);
        }

        AnchorTokenizer tokenizer = new AnchorTokenizer();
        Map<String, String> anchorTokens = tokenizer.parseAnchor(anchor);

        // The tokens are renamed in place and the anchor rebuilt, so the "Id" check below succeeds
        // and the title view receives the renamed form.
        if (anchorTokens.containsKey(TITLE_ID)) {
            anchor = transformAnchor(tokenizer, anchorTokens);
        }

        if (anchorTokens.containsKey("Id")) {
            showTitleView(anchor, anchorTokens);
        } else {
            showTitleSearchView(anchorTokens);
        }
    }

    /**
     * Each id is applied only when its token parses; missing or bad tokens leave the zeros set by
     * reset.
     */
    private void showTitleSearchView(Map<String, String> anchorTokens) {
        // See if we have search/request key info
        Long scheduleId = getLongValue(anchorTokens.get(SCHEDULE_ID));
        Long titleListId = getLongValue(anchorTokens.get(TITLE_LIST_ID));
        Long licenseId = getLongValue(anchorTokens.get(LICENSE_ID));
        Long offerTitleId = getLongValue(anchorTokens.get(OFFER_ID));
        String action = anchorTokens.get(ACTION);
        Long requestKey = getLongValue(anchorTokens.get(REQUEST_KEY));
        String listOfAssetIds = anchorTokens.get(LIST_OF_ASSET_IDS);

        // If we have search info, add it to the model
        if (scheduleId != null) {
            widget.getTitleListViewInput().setScheduleId(scheduleId);
        }
        if (titleListId != null) {
            widget.getTitleListViewInput().setTitleListId(titleListId);
        }
        if (licenseId != null) {
            widget.getTitleListViewInput().setLicenseId(licenseId);
        }
        if (offerTitleId != null) {
            widget.getTitleListViewInput().setOfferTitleId(offerTitleId);
        }

        // If we have a request key, add it with the action and asset ids
        widget.setRequestKey(requestKey);
        if (requestKey != null) {
            widget.setAction(action);
            widget.setListOfAssetIds(listOfAssetIds);
        }
    }

    /**
     * SERIES mode opens a SeriesTitleView; every other mode opens a plain TitleView.
     */
    private void showTitleView(String anchor, Map<String, String> anchorTokens) {
        String returnAnchor = anchorTokens.get(RETURN_ANCHOR);

        TitleViewEventHandler titleViewEventHandler = new TitleViewEventHandler(returnAnchor);

        final TitleView titleView;
        if (criteriaMode == UiCriteriaMode.SERIES) {
            titleView = new SeriesTitleView();
        } else {
            titleView = new TitleView();
        }
        titleView.addViewCancelHandler(titleViewEventHandler);
        titleView.addViewAnchorChangeHandler(titleViewEventHandler);
        titleView.setAnchor(anchor);

        // Putting the title view in the wrapper and showing it makes later getAnchor calls return
        // the title view's anchor.
        widget.setSearchResultsView(titleView);
        widget.showSearchResultsView();
    }

    /**
     * Renames four keys and leaves the rest as they are; for example titleId 7 and request_key 3
     * become Id 7 and RequestKey 3.
     */
    private String transformAnchor(AnchorTokenizer tokenizer, Map<String, String> anchorTokens) {
        renameMapKey(anchorTokens, TITLE_ID, "Id");
        renameMapKey(anchorTokens, ACTION, "Action");
        renameMapKey(anchorTokens, REQUEST_KEY, "RequestKey");
        renameMapKey(anchorTokens, LIST_OF_ASSET_IDS, "AssetIDs");
        return tokenizer.buildAnchor(anchorTokens);
    }

    /**
     * Does nothing when oldKey is absent; a value already under newKey is overwritten.
     */
    private void renameMapKey(Map<String, String> map, String oldKey, String newKey) {
        if (map.containsKey(oldKey)) {
            String value = map.remove(oldKey);
            map.put(newKey, value);
        }
    }

    /**
     * Get a Long for the string value, returning null if there is an error.
     */
    private Long getLongValue(final String longValue) {
        // Null, empty and whitespace-only strings give null.
        if (longValue == null || longValue.trim().length() <= 0) {
            return null;
        }
        // The Long constructor does not trim, so " 12 " throws NumberFormatException, as does
        // "abc"; both are caught here and give null.
        try {
            return new Long(longValue);
        } catch (RuntimeException re) {
            return null;
        }
    }

    public TitleSearchPanel getTitleSearchPanel() {
        return widget;
    }

    /**
     * Kept for createWidget when the widget does not exist yet, and forwarded at once when it
     * does.
     */
    void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeListener) {
        this.anchorChangeNotifier = anchorChangeListener;
        if (this.widget != null) {
            widget.setAnchorChangeNotifier(anchorChangeNotifier);
        }
    }

    private final class TitleViewEventHandler implements ViewCancelHandler, ViewAnchorChangeHandler {
        private final String returnAnchor;

        public TitleViewEventHandler(String returnAnchor) {

            // A null or empty return anchor falls back to the content search anchor.
            if((returnAnchor == null) || returnAnchor.isEmpty())
            {
                this.returnAnchor = CONTENT_SEARCH_ANCHOR;
            }
            else
            {
                this.returnAnchor = returnAnchor;
            }
        }

        /*
         * (non-Javadoc)
         * @see
         * com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelHandler
         * #onCancel
         * (com.sysavio.neptune.widgettoolkit.client.widget.event.ViewCancelEvent
         * )
         */
        @Override
        public void onCancel(ViewCancelEvent event) {
            // Pushes the return anchor as a new history item, leaving the title view through
            // normal history navigation.
            History.newItem(returnAnchor);
        }

        @Override
        public void onAnchorChange(ViewAnchorChangeEvent event) {
            // Anchor changes inside the title view are passed on through the enclosing view's
            // delegate method.
            TitleSearchView.this.delegateViewAnchorChangeEvent(event);
        }
    }
}
