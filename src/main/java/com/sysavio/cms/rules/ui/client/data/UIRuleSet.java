package com.sysavio.cms.rules.ui.client.data;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * This represents a UI Rule Set which contains a rule name, list of events and a title filter, along with a list of rules
 */
public class UIRuleSet implements IsSerializable {
    /**
     * Lists are held by reference. The full constructor and setters may leave them null, and
     * addRule and addEvent recreate them when needed.
     */
    private List<UiRule> rules;
    private String name = "";
    private List<UIEvent> events;
    /**
     * Starts as an empty filter so the full constructor can set its root node. setTitleFilter may
     * replace it with null.
     */
    private UITitleFilter uiRetListNode = new UITitleFilter();
    /**
     * -1 marks a rule set that has not been saved, which isNew checks. The panel's save handler
     * copies this id so an edited set keeps it.
     */
    private int id = -1;
    /**
     * Stays -1 unless setVersion is called. Neither constructor sets it.
     */
    private int version = -1;
    /**
     * Null until setPackageId is called.
     */
    private Packages packageId;
    private boolean isEnabled;

    /**
     * Constructor that creates a default, enabled UIRuleSet object (rules and events are empty ArrayLists).
     */
    public UIRuleSet() {
        events = new ArrayList<UIEvent>();
        rules = new ArrayList<UiRule>();
        isEnabled = true;
    }

    /**
     * Constructor that initializes the attributes of this object with the provided values.
     * 
     * @param rules the list of UIRules
     * @param name the rule name
     * @param isEnabled whether the rule set is enabled
     * @param events the list of UIEvents
     * @param tree The root node
     */
    public UIRuleSet(List<UiRule> rules, String name, boolean isEnabled, List<UIEvent> events, IUITitleFilterNode tree) { 
        // Id and version stay -1, so the result reports isNew, and packageId stays null.
        this.rules = rules;
        this.name = name;
        this.events = events;
        this.isEnabled = isEnabled;
        this.uiRetListNode.setRootNode(tree);
    }
    
    /**
     * A new rule set that runs on these sites (and globally or not).
     */
    public UIRuleSet(List<UISite> sites, boolean runOnGlobal) {
        this();
        this.sites = sites;
        this.runOnGlobal = runOnGlobal;
    }

    public void setRules(List<UiRule> rules) {
        this.rules = rules;
    }

    public List<UiRule> getRules() {
        return rules;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void setEvents(List<UIEvent> events) {
        this.events = events;
    }
    
    public List<UIEvent> getEvents() {
        return events;
    }

    
    public boolean isNew() {
        return this.id == -1;
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(int ruleSetId) {
        this.id = ruleSetId;
    }
    
    public void addEvent(UIEvent uiEvent) {
        // A null list from a setter or the full constructor is replaced before the add.
        if (events == null) {
            events = new ArrayList<UIEvent>();
        }
        events.add(uiEvent);
    }
    
    public void addRule(UiRule uiRule) {
        if (rules == null) {
            rules = new ArrayList<UiRule>();
        }
        rules.add(uiRule);
    } 
    
    public void setVersion(int version) {
        this.version = version;
    }
    
    public int getVersion() {
        return version;
    }

    public void setPackageId(Packages packageId) {
        this.packageId = packageId;
    }

    public Packages getPackageId() {
        return packageId;
    }
    
    public void setTitleFilter(UITitleFilter titleFilter) {
            this.uiRetListNode = titleFilter;
    }
    
    public UITitleFilter getTitleFilter() {
        return uiRetListNode;
    }
 
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    private boolean isEmailNotify;

    private boolean runOnGlobal;

    private List<UISite> sites = new ArrayList<UISite>();

    private ScheduleInfo scheduleInfo;

    private int batches;

    private int jobLimit;

    // The revision this rule set was read from; 0 for the current one.
    private int revision;

    private boolean rollbackSuccessful;

    public boolean getIsEmailNotify() {
        return isEmailNotify;
    }

    public void setIsEmailNotify(boolean isEmailNotify) {
        this.isEmailNotify = isEmailNotify;
    }

    public boolean isRunOnGlobal() {
        return runOnGlobal;
    }

    public void setRunOnGlobal(boolean runOnGlobal) {
        this.runOnGlobal = runOnGlobal;
    }

    public List<UISite> getSites() {
        return sites;
    }

    public void setSites(List<UISite> sites) {
        this.sites = sites;
    }

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public int getBatches() {
        return batches;
    }

    public void setBatches(int batches) {
        this.batches = batches;
    }

    public int getJobLimit() {
        return jobLimit;
    }

    public void setJobLimit(int jobLimit) {
        this.jobLimit = jobLimit;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    /**
     * For a rule set read from a revision: whether it could be restored as it was (false when
     * parts of it, such as sites or fields, no longer exist).
     */
    public boolean isRollbackSuccessful() {
        return rollbackSuccessful;
    }

    public void setRollbackSuccessful(boolean rollbackSuccessful) {
        this.rollbackSuccessful = rollbackSuccessful;
    }
}
