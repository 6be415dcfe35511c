package com.sysavio.cms.portal.content.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.content.client.tab.titlelist.UiTitleListKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class UiTitleList.
 */

public class UiTitleList implements IsSerializable {
	
	/** The key. */
	private UiTitleListKey key; 
	
	/** The name. */
	private String name;
	
	/** The titles. */
	private List<UiTitle> titles;
	
	/** The total count. */
	private int totalCount;
	
	/** The description. */
	private String description;

	/**
	 * @param titleListId
	 * @param name
	 * @param description
	 */
	public UiTitleList(long titleListId, String name, String description) {
		this.key = new UiTitleListKey(titleListId);
		this.name = name;
		this.description = description;
		this.titles = new ArrayList<UiTitle>();
	}

	/**
	 * @param totalCount
	 * @param titles
	 */
	public UiTitleList(int totalCount, List<UiTitle> titles) {
		// This constructor leaves key, name and description null. It keeps the caller's list as
		// given, so addTitle and move change that same list.
		this.totalCount = totalCount;
		this.titles = titles;
	}
	
	/**
	 * Instantiates a new ui title list.
	 */
	public UiTitleList() {
	   // The title list starts empty, but the key stays null until setKey is called.
	   this.titles = new ArrayList<UiTitle>();
	}
	
	/**
	 * @param name
	 * @param description
	 */
	public UiTitleList(String name, String description) {
		// A list built from only a name and a description gets the key id 0L.
		this.key = new UiTitleListKey(0L);
		this.name = name;
		this.description = description;
		this.titles = new ArrayList<UiTitle>();
	}

	/**
	 * Gets the titles.
	 *
	@return the titles
	 */
	public List<UiTitle> getTitles() {
		return titles;
	}

	/**
	 * Sets the titles.
	 *
	 * @param titles the new titles
	 */
	public void setTitles(List<UiTitle> titles) {
		// The list is kept as passed. A null here makes addTitle and move throw
		// NullPointerException.
		this.titles = titles;
	}

	/**
	 * Gets the total count.
	 *
	@return the total count
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Sets the total count.
	 *
	 * @param totalCount the new total count
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Gets the name.
	 *
	@return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the key.
	 *
	@return the key
	 */
	public UiTitleListKey getKey() {
		return key;
	}

	/**
	 * Sets the key.
	 *
	 * @param key the new key
	 */
	public void setKey(UiTitleListKey key) {
		this.key = key;
	}
	
	/**
	 * Adds the title.
	 *
	 * @param t the t
	 */
	public void addTitle(UiTitle t) {
	  // A title whose id is already present is ignored, and insertion order is kept. Each add
	  // scans the whole list, so adding n titles takes O(n²) comparisons.
	  if (!present(t)) {
	        titles.add(t);
	    }
	}
	
	/**
   * Present.
   *
   * @param title the title
   * @return true if a title with the same id is already in the list
   */
  private boolean present(UiTitle title) {
	  for (UiTitle t: titles) {
	    if (t.getTitleId() == title.getTitleId()) {
	        return true;
        }
	  }
	  return false;
	}	
	
	/**
	 * Gets the description.
	 *
	@return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public void move(int currentIndex, int newIndex) {
	  // newIndex counts positions after the removal, so it must be between 0 and size-1. Example:
	  // for [A,B,C,D], move(0,2) gives [B,C,A,D].
	  UiTitle title = titles.remove(currentIndex);
	  titles.add(newIndex,title);
	}
	
}
