package com.sysavio.neptune.widgettoolkit.client.widget;

/**
 * Marks a widget of the Neptune toolkit.
 */
public interface INeptuneWidget {
}
