package com.sysavio.cms.portal.ui.title.client.widget;

import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

import java.util.HashMap;
import java.util.Map;

public class TitleHyperLinkView implements View<String> {

	private static final String KEY_TITLE_ID = "Id";
	private static final String KEY_RETURN_ANCHOR = "returnAnchor";
	private static final String ANCHOR_PREFIX_CONTENT_SEARCH = "Content.Search.";
	private static final String ANCHOR_PREFIX_SERIES_SEARCH = "Content.SeriesSearch.";
	private long titleId;
	private boolean isSeries;
	private boolean needReturnAnchor;

	/**
	 * Defaults to a non-series link that carries a return anchor.
	 */
	public TitleHyperLinkView(long titleId) {
		this(titleId, false, true);
	}

	/**
	 * @param needReturnAnchor - If set to false, the History token	will be generated
	 *             			     based on the masterList View, there is no drill down
	 *             			     along the way.
    **/
	public TitleHyperLinkView(long titleId, boolean needReturnAnchor) {
		this(titleId, false, needReturnAnchor);
	}
	
	/**
	 * @param needReturnAnchor - If set to false, the History token	will be generated
	 *             			     based on the masterList View, there is no drill down
	 *             			     along the way.
	 * @param isSeries - if title is a series
    **/
	public TitleHyperLinkView(long titleId, boolean isSeries, boolean needReturnAnchor) {
		this.titleId = titleId;
		this.isSeries = isSeries;
		this.needReturnAnchor = needReturnAnchor;
	}

	@Override
	public Widget getWidget() 
	{
		// Sized for the two keys at most: the id and the optional return anchor.
		Map<String, String> anchorTokens = new HashMap<String, String>(2);
		anchorTokens.put(KEY_TITLE_ID, String.valueOf(titleId));
		if (needReturnAnchor) 
		{
		    // The current history token is read when the widget is built, not when the view is
		    // constructed. The return anchor therefore points at the page showing at render time.
		    anchorTokens.put(KEY_RETURN_ANCHOR, History.getToken());
		}
		
		// Series titles go to the series search page and all others to content search. The token
		// is the prefix followed by the anchor that AnchorTokenizer builds from the map.
		String token = (isSeries ? ANCHOR_PREFIX_SERIES_SEARCH : ANCHOR_PREFIX_CONTENT_SEARCH) + 
		    new AnchorTokenizer().buildAnchor(anchorTokens);
		// The link text is the numeric title id.
		return new Hyperlink(String.valueOf(titleId), token);

	}

	@Override
	public String getStyleName() 
	{
		return "table-data-link";
	}

	/**
	 * Nothing is held apart from the widget handed out, so there is nothing to release.
	 */
	@Override
	public void release() 
	{
	}
}
