/*
 * A Context that marks itself as a partner container and returns its Partner from getContainer.
 */
package com.sysavio.watchpoint.pmm.entities;

/**
 * The context of a partner; it knows its partner.
 */
public class PartnerContext extends Context {
    private static final long serialVersionUID = 1L;

    private Partner container;

    public PartnerContext() {
        setContainerType(ContainerType.PARTNER);
    }

    @Override
    public IContainer getContainer() {
        // Null until setContainer is called; Partner's no-argument constructor makes that call.
        return container;
    }

    public void setContainer(Partner container) {
        this.container = container;
    }
}
