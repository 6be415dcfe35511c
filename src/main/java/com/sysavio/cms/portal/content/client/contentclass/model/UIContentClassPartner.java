/*
 * GWT RPC bean that pairs one content class with one partner. It holds both ids, their names, a
 * provider id and a root asset. The service's getContentClassPartner(contentClassId, partnerId)
 * returns it. Its saveContentClassPartner takes the whole bean back.
 */
package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIContentClassPartner implements IsSerializable {

	/**
	 * Used together with partnerId as the lookup key that getContentClassPartner receives.
	 */
	private long contentClassId;
	private long partnerId;
	private String contentClassName;
	private String partnerName;
  private String providerId;
	/**
	 * The root asset for this pairing. It is null until setRootAsset is called or the server fills
	 * it in.
	 */
	private UIContentClassAsset rootAsset;

	public long getContentClassId() {
		return contentClassId;
	}
	
	public void setContentClassId(long contentClassId) {
		this.contentClassId = contentClassId;
	}
	
	public long getPartnerId() {
		return partnerId;
	}
	
	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	public UIContentClassAsset getRootAsset() {
		return rootAsset;
	}
	
	public void setRootAsset(UIContentClassAsset rootAsset) {
		this.rootAsset = rootAsset;
	}

	public String getContentClassName() {
    return contentClassName;
  }

  public void setContentClassName(String contentClassName) {
    this.contentClassName = contentClassName;
  }

  public String getPartnerName() {
    return partnerName;
  }

  public void setPartnerName(String partnerName) {
    this.partnerName = partnerName;
  }

  public String getProviderId() {
    return providerId;
  }

  public void setProviderId(String providerId) {
    this.providerId = providerId;
  }
}
