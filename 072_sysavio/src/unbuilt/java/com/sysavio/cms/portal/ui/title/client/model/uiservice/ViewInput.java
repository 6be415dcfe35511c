package com.sysavio.cms.portal.ui.title.client.model.uiservice;

/**
 * Class for sending service input to UIInputService to execute.
 */
public class ViewInput {

    /** spec name for view input. */
    protected String spec;

    /** Cached selected schedule id. */
    protected long scheduleId;

    /** Cached selected titleList id. */
    protected long titleListId;

    /**
     * Leaves spec null and both ids 0 until the setters are called.
     */
    public ViewInput() {
    };

    /**
     * UIServiceInput construction
     * 
     * @param spec
     *            spec name for view input
     */
    public ViewInput(final String spec) {

        // Both ids stay 0 with this constructor.
        super();
        this.spec = spec;
    }

    /**
     * UIServiceInput construction
     *
     * @param scheduleId
     *            id of current selected schedule
     * @param titleListId
     *            id of selected titleList
     */
    public ViewInput(final long scheduleId, final long titleListId) {

        // Spec stays null with this constructor, so getSpec returns null until setSpec is called.
        super();
        this.scheduleId = scheduleId;
        this.titleListId = titleListId;
    }

    /**
     * UIServiceInput construction
     *
     * @param scheduleId
     *            id of current selected schedule
     * @param titleListId
     *            id of selected titleList
     */
    public ViewInput(final String spec, final long scheduleId, final long titleListId) {

        super();
        this.spec = spec;
        this.scheduleId = scheduleId;
        this.titleListId = titleListId;
    }

    /**
     * Gets the spec.
     *
     * @return the spec
     */
    public String getSpec() {

        return spec;
    }

    /**
     * Sets the spec.
     *
     * @param spec
     *            the spec to set
     */
    public void setSpec(final String spec) {

        this.spec = spec;
    }

    /**
     * Get current schedule id;
     *
     * @return
     */
    public long getScheduleId() {

        return scheduleId;
    }

    public void setScheduleId(final long scheduleId) {

        this.scheduleId = scheduleId;
    }

    /**
     * Get selected titleList Id
     *
     * @return
     */
    public long getTitleListId() {

        return titleListId;
    }

    public void setTitleListId(final long titleListId) {

        this.titleListId = titleListId;
    }
}
