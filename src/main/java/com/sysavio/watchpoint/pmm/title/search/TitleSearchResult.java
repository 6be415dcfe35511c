package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

/**
 * One page of found titles and the count of all matches.
 */
public class TitleSearchResult {

    private final Collection<Title> titles;
    private final int count;

    public TitleSearchResult(Collection<Title> titles, int count) {
        this.titles = titles;
        this.count = count;
    }

    public Collection<Title> getTitles() {
        return titles;
    }

    public int getCount() {
        return count;
    }
}
