package com.sysavio.watchpoint.pmm.web.schedule;

/**
 * A schedule's source partner (id and name) or destination site (site id, name and the context
 * id that pitch schedules name it by).
 */
public class PartnerBean extends EntityBean {

    private static final long serialVersionUID = 1L;

    private Long contextId;

    public PartnerBean(Long id, String name) {
        super(id, name, EntityType.PARTNER);
    }

    public PartnerBean(Long id, String name, Long contextId) {
        super(id, name, EntityType.SITE);
        this.contextId = contextId;
    }

    public Long getContextId() {
        return contextId;
    }
}
