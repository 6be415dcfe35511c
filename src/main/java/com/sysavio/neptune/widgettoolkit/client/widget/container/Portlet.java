package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

/**
 * A box of the dashboard. A portlet stacks its widgets; it tells its handlers when the dashboard
 * shows it (attach) and hides it (detach), so that it only polls the server while it is seen.
 */
public abstract class Portlet extends Composite {

    private final String name;

    private String displayName;

    private final VerticalPanel panel = new VerticalPanel();

    private Command updateCommand;

    protected Portlet() {
        this("");
    }

    protected Portlet(String name) {
        this.name = name;
        this.displayName = name;
        panel.setWidth("100%");
        panel.setStylePrimaryName("nwt-Portlet");
        initWidget(panel);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The title is the portlet's caption on the dashboard (with counts that the portlet updates):
     * setting it shows it there.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        update();
    }

    public void add(Widget widget) {
        panel.add(widget);
    }

    /**
     * Tells the dashboard that the portlet has changed (its display name, its content), so that
     * it shows the change.
     */
    public void update() {
        if (updateCommand != null) {
            updateCommand.execute();
        }
    }

    /**
     * Set by the dashboard that shows the portlet: run on every update.
     */
    public void setUpdateCommand(Command updateCommand) {
        this.updateCommand = updateCommand;
    }

    public HandlerRegistration addDocumentAttachHandler(DocumentAttachHandler handler) {
        return addHandler(handler, DocumentAttachEvent.getType());
    }

    public HandlerRegistration addDocumentDetachHandler(DocumentDetachHandler handler) {
        return addHandler(handler, DocumentDetachEvent.getType());
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        fireEvent(new DocumentAttachEvent());
    }

    @Override
    protected void onUnload() {
        fireEvent(new DocumentDetachEvent());
        super.onUnload();
    }
}
