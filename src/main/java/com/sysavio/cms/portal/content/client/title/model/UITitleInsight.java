/*
 * Carries the outcome of an insight lookup: either a player URL and an insight URL, or an error
 * message. Each case is set through its own constructor, and fields not passed in stay null.
 */
package com.sysavio.cms.portal.content.client.title.model;

import java.io.Serializable;

/**
 * The UITitleInsight class.
 */
public class UITitleInsight implements Serializable {

	private String playerUrl;
	private String insightUrl;
	private String errorMsg;

	public UITitleInsight(String playerUrl,String insightUrl){
	    this.playerUrl = playerUrl;
	    this.insightUrl = insightUrl;
	}
	
	public UITitleInsight(String errorMsg){
        this.errorMsg = errorMsg;
    }
	
	/**
	 * A no-argument constructor, which GWT RPC needs to rebuild the object when it is
	 * deserialized.
	 */
	public UITitleInsight(){
	}

    public String getPlayerUrl() {
        return playerUrl;
    }

    public void setPlayerUrl(String playerUrl) {
        this.playerUrl = playerUrl;
    }

    public String getInsightUrl() {
        return insightUrl;
    }

    public void setInsightUrl(String insightUrl) {
        this.insightUrl = insightUrl;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
	
}
