package com.sysavio.cms.portal.ui.title.client.model.uiservice;

/**
 * Class for sending service input to UIInputService to execute.
 */
public class TitleActionInput implements IActionInput {

    /**
     * Carries the spec and ids to the server through GWT RPC via IActionInput.
     */
    private String spec;
    /**
     * Primitive ids stay 0 when built with the spec-only constructor.
     */
    private long scheduleId;
    private long titleListId;

    /**
     * Zero-argument constructor required by GWT RPC serialization.
     */
    @SuppressWarnings("unused")
    private TitleActionInput() {
    }

    public TitleActionInput(final String spec) {
        this.spec = spec;
    }

    /**
     * ActionInput construction
     *
     * @param scheduleId
     *            id of current selected schedule
     * @param titleListId
     *            id of selected titleList
     */
    public TitleActionInput(final String spec, final long scheduleId, final long titleListId) {

        super();
        this.spec = spec;
        this.scheduleId = scheduleId;
        this.titleListId = titleListId;
    }

    public String getSpec() {

        return spec;
    }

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
