/*
 * Holds one schedule-page title with its progress items and the extra data a page attaches after
 * construction: metadata fields, the planner with its source partner, and an alert flag. Only the
 * title and the items are fixed at construction; everything else changes through setters.
 * compareTo orders beans by the title's id, with null ids first.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.web.schedule.PartnerBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A title of a schedule page with its progress items, its metadata fields, the planner that
 * brought it (with that planner's source partner) and whether an alert is raised on it. Beans
 * sort by title id.
 */
public class TitleProgressBean implements Comparable<TitleProgressBean> {

    private final Title title;
    private final Collection<ProgressItem> progressItems;
    private List<Field> titleFields = new ArrayList<Field>();
    private Schedule planner;
    private PartnerBean plannerSource;
    private boolean hasAlert;

    public TitleProgressBean(Title title, Collection<ProgressItem> progressItems) {
        this.title = title;
        // A null collection becomes an empty list, so getProgressItems never returns null and
        // pages can iterate it without a check.
        this.progressItems = progressItems != null ? progressItems : new ArrayList<ProgressItem>();
    }

    public Title getTitle() {
        return title;
    }

    public Long getId() {
        return title.getId();
    }

    public Collection<ProgressItem> getProgressItems() {
        return progressItems;
    }

    public List<Field> getTitleFields() {
        return titleFields;
    }

    public void setTitleFields(List<Field> titleFields) {
        this.titleFields = titleFields;
    }

    /**
     * Planner and source are set together; a second call replaces both.
     */
    public void addPlanner(Schedule planner, PartnerBean source) {
        this.planner = planner;
        this.plannerSource = source;
    }

    public Schedule getPlanner() {
        return planner;
    }

    public PartnerBean getPlannerSource() {
        return plannerSource;
    }

    public boolean getHasAlert() {
        return hasAlert;
    }

    public void setHasAlert(boolean hasAlert) {
        this.hasAlert = hasAlert;
    }

    @Override
    public int compareTo(TitleProgressBean other) {
        Long id = getId();
        Long otherId = other.getId();
        if (id == null || otherId == null) {
            // Beans whose title has no id sort before all others, and two beans without ids count
            // as equal; for example null against 5 gives -1, and 5 against null gives 1.
            return id == null ? (otherId == null ? 0 : -1) : 1;
        }
        return id.compareTo(otherId);
    }
}
