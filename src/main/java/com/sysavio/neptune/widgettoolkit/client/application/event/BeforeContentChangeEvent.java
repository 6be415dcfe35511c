/*
 * GWT event that carries the menu item about to be shown, plus a cancel flag and a message that
 * handlers set. Dispatch passes this same instance to every handler, so whoever fires it reads
 * isCanceled and getMessage afterwards.
 */
package com.sysavio.neptune.widgettoolkit.client.application.event;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.neptune.widgettoolkit.client.menu.MenuItemBase;

/**
 * Fired before the application replaces its content with another menu item. A handler may
 * cancel the change, with a message that the user is shown.
 */
public class BeforeContentChangeEvent extends GwtEvent<BeforeContentChangeHandler> {

    /**
     * This one shared Type, returned by both getType and getAssociatedType, is the key that
     * handlers register under and that fireEvent looks up.
     */
    public static final Type<BeforeContentChangeHandler> TYPE = new Type<BeforeContentChangeHandler>();

    private final MenuItemBase selectedItem;

    private boolean canceled = false;

    private String message;

    public BeforeContentChangeEvent(MenuItemBase selectedItem) {
        this.selectedItem = selectedItem;
    }

    public static Type<BeforeContentChangeHandler> getType() {
        return TYPE;
    }

    public MenuItemBase getSelectedItem() {
        return selectedItem;
    }

    /**
     * There is no way to undo this: once any handler cancels, the flag stays true for the rest of
     * the dispatch.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Type<BeforeContentChangeHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(BeforeContentChangeHandler handler) {
        handler.onBeforeContentChange(this);
    }
}
