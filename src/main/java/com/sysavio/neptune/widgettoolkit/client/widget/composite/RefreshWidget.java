package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.RefreshHandler;

/**
 * Wraps a widget and asks its handlers to refresh it every refresh period (in seconds) while it
 * is shown, and once when it is shown if refresh on load is set.
 *
 * @param <W> the type of the wrapped widget
 */
public class RefreshWidget<W extends Widget> extends Composite {

    private final W widget;

    private int refreshPeriod = 0;

    private boolean refreshOnLoad = true;

    private final Timer timer = new Timer() {
        @Override
        public void run() {
            fireEvent(new RefreshEvent());
        }
    };

    public RefreshWidget(W widget) {
        this.widget = widget;
        initWidget(widget);
    }

    @Override
    public W getWidget() {
        return widget;
    }

    /**
     * @param refreshPeriod seconds between two refreshes; 0 or less for none
     */
    public void setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
        if (isAttached()) {
            schedule();
        }
    }

    public int getRefreshPeriod() {
        return refreshPeriod;
    }

    public void setRefreshOnLoad(boolean refreshOnLoad) {
        this.refreshOnLoad = refreshOnLoad;
    }

    public HandlerRegistration addRefreshHandler(RefreshHandler handler) {
        return addHandler(handler, RefreshEvent.getType());
    }

    private void schedule() {
        timer.cancel();
        if (refreshPeriod > 0) {
            timer.scheduleRepeating(refreshPeriod * 1000);
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if (refreshOnLoad) {
            fireEvent(new RefreshEvent());
        }
        schedule();
    }

    @Override
    protected void onUnload() {
        timer.cancel();
        super.onUnload();
    }
}
