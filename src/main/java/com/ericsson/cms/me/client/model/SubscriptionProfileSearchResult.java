package com.ericsson.cms.me.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * This data object is used to return a list of @UiSubscriptionProfile and the total number
 * of subscription profiles for a search, this class is needed in order to return multiple objects in the 
 * RPC call {@link com.ericsson.cms.me.client.rpc.IMEManagerService#getSubscriptionProfileList()}
 */
public class SubscriptionProfileSearchResult implements IsSerializable{  
	  
	  private Collection<UiSubscriptionProfile> subscriptionProfileList;
	  private int totalCount;
	  
	  /**
	   * GWT RPC deserialization needs a no-arg constructor. An instance built this way has a null
	   * list and a count of 0.
	   */
	  public SubscriptionProfileSearchResult() {
	  }
	  
	  /**
	   * totalCount is stored as given and is not checked against the collection size. It can
	   * exceed the number of profiles carried, e.g. a count of 25 with 10 profiles in the list.
	   */
	  public SubscriptionProfileSearchResult(Collection<UiSubscriptionProfile> lists,
	      int totalCount) {
	    this.subscriptionProfileList = lists;
	    // A null collection is replaced by an empty list, so an instance built by this constructor
	    // never returns null from getUiSubscriptionProfileList.
	    if(this.subscriptionProfileList == null){
	      this.subscriptionProfileList = new ArrayList<UiSubscriptionProfile>();
	    }
	    this.totalCount = totalCount;
	  }
	  
	  public Collection<UiSubscriptionProfile> getUiSubscriptionProfileList() {
	    return this.subscriptionProfileList;
	  }
	  
	  public int getTotalCount() {
	    return this.totalCount;
	  }
	}
