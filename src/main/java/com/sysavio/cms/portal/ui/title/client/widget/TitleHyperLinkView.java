/*
 * Builds a table-cell widget that shows a title id as a link to a search page picked by the
 * criteria mode. Without a click handler it returns a history Hyperlink whose token carries the id
 * and the current history token; with a handler it returns an Anchor whose href is the mode's hash
 * plus the id.
 */
package com.sysavio.cms.portal.ui.title.client.widget;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a hyperlink to the main Title search page.
 *
 */
public class TitleHyperLinkView implements View<String> {

    public static final String KEY_TITLE_ID = "Id";
    public static final String KEY_RETURN_ANCHOR = "returnAnchor";
    /**
     * Each href ends in "Id=", so appending the numeric id gives a full hash such as
     * "#Content.Search.Id=42".
     */
    private static final String HREF_TITLE_ID = "#Content.Search."+KEY_TITLE_ID+"=";
    private static final String HREF_SERIES_TITLE_ID = "#Content.SeriesSearch."+KEY_TITLE_ID+"=";
    private static final String HREF_SITE_TITLE_ID = "#Sites.ContentSearch."+KEY_TITLE_ID+"=";

    private final long titleId;
    private final UiCriteriaMode mode;

    private final ClickHandler clickHandler;

    /**
     * Constructor
     * @param titleId
     */
    public TitleHyperLinkView(long titleId) {
        // Defaults to EPISODE mode with no click handler, so getWidget yields a history Hyperlink.
        this(titleId, UiCriteriaMode.EPISODE, null);
    }

    public TitleHyperLinkView(long titleId, UiCriteriaMode mode) {
        this(titleId, mode, null);
    }

    public TitleHyperLinkView(long titleId, UiCriteriaMode mode, ClickHandler clickHandler) {
		super();
		this.titleId = titleId;
		this.mode = mode;
		this.clickHandler = clickHandler;
	}

	@Override
    public Widget getWidget() {
        String href = getContentSearchIdHref(mode);
        String titleIdStr = String.valueOf(titleId);
        if(clickHandler == null) {
            Map<String,String> anchorTokens = new HashMap<String,String>(2);
            anchorTokens.put(TitleHyperLinkView.KEY_TITLE_ID,titleIdStr);
            // The current history token is stored under the return-anchor key alongside the id.
            anchorTokens.put(TitleHyperLinkView.KEY_RETURN_ANCHOR,History.getToken());
            String anchor = new AnchorTokenizer().buildAnchor(anchorTokens);
            // For EPISODE, removing "Id=" and "#" from the href leaves "Content.Search.", to which
            // the tokenizer's anchor string is appended, since Hyperlink takes a token without
            // "#".
            String token = href.replace(TitleHyperLinkView.KEY_TITLE_ID+"=","").replace("#","")+anchor;
            return new Hyperlink(titleIdStr,token);
        } else {
            Anchor anchor = new Anchor(titleIdStr,href + titleId);
            anchor.addClickHandler(clickHandler);
            return anchor;
        }
    }

    private String getContentSearchIdHref(UiCriteriaMode mode) {
        switch(mode) {
            case EPISODE:
                return HREF_TITLE_ID;
            case SERIES:
                return HREF_SERIES_TITLE_ID;
            case SITE:
                return HREF_SITE_TITLE_ID;
        }
        // Any other mode gives an empty href, so the link carries only the tokenizer anchor or the
        // bare id.
        return "";
    }

    @Override
    public String getStyleName() {
        return "table-data-link";
    }

    @Override
    public void release() {
        // nothing to do
    }

}
