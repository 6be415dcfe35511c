package com.sysavio.neptune.widgettoolkit.client.widget.composite;

/**
 * A busy indicator shared by several requests: it shows on the first center and hides only when
 * every request that centred it has called hide (or on hideAll).
 */
public class MultiTaskBusyIndicator extends BusyIndicator {

    private int tasks = 0;

    public MultiTaskBusyIndicator() {
        super();
    }

    @Override
    public void center() {
        tasks++;
        if (tasks == 1 || !isShowing()) {
            super.center();
        }
    }

    @Override
    public void hide() {
        if (tasks > 0) {
            tasks--;
        }
        if (tasks == 0) {
            super.hide();
        }
    }

    public void hideAll() {
        tasks = 0;
        super.hide();
    }
}
