/*
 * GWT event for moving between two panels that carries the package type plus the source and target
 * panels; firing it calls a TabChangeHandler's tabChange with the event.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Panel;
import com.sysavio.cms.rules.ui.client.data.Packages;

public class TabChangeEvent extends GwtEvent<TabChangeHandler> {
    private Packages pkg;
    private Panel target;
    private Panel source;

    public TabChangeEvent(Packages pkg,Panel source,Panel target) {
        this.pkg = pkg ;
        this.source = source;
        this.target = target;
    }

    public static final Type<TabChangeHandler> TYPE = new Type<TabChangeHandler>();

    @Override
    protected void dispatch(TabChangeHandler handler) {
        handler.tabChange(this);
    }

    @Override
    public Type<TabChangeHandler> getAssociatedType() {
        return TYPE;
    }

    public Packages getPackage() {
        return this.pkg;
    }

    /**
     * Widened to public so any holder of the event can end its use; isDead then reports the result
     * as the inverse of isLive.
     */
    @Override
    public void kill() {
        super.kill();
    }
    
    public boolean isDead() {
        return !super.isLive();
    }

    /** returns target panel */
    public Panel getTarget() {
        return this.target;
    }
    
    /** returns source panel */
    @Override
    public Panel getSource() {
        return this.source;
    }
}
