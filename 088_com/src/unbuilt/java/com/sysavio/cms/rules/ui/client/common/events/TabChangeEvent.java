/*
 * A GWT event describing a tab switch: the package involved, the panel that was left and the panel
 * that was entered. Handlers receive it through tabChange and may call kill on it.
 */
package com.sysavio.cms.rules.ui.client.common.events;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.Panel;
import com.sysavio.cms.rules.ui.client.data.Packages;

public class TabChangeEvent extends GwtEvent<TabChangeHandler> {

    private Packages pkg;
    private Panel target;
    private Panel source;

    public TabChangeEvent(Packages pkg, Panel source, Panel target) {
        this.pkg = pkg;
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
        return pkg;
    }

    @Override
    public void kill() {
        super.kill();
    }

    /**
     * The inverse of isLive, so this is true once the event has been killed.
     */
    public boolean isDead() {
        return !super.isLive();
    }

    public Panel getTarget() {
        return target;
    }

    /**
     * Returns the panel that was left, not the object that fired the event, narrowing the
     * inherited source to a Panel.
     */
    @Override
    public Panel getSource() {
        return source;
    }
}
