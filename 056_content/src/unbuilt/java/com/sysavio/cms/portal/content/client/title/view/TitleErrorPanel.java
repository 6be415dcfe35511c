package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel that displays a generic error message
 * along with a button to re-load the panel contents.
 */
public class TitleErrorPanel extends VerticalContainer
{
  /**
   * The error message to be displayed in the panel.
   */
  private String errorMessage;

  /**
   * Defines a callback function to be notified when an
   * event occurs on an instance of this panel.
   */
  public static interface EventListener
  {
    /**
     * Signals that the refresh button was pressed.
     *
     * @param panel  the panel whose refresh button was pressed.
     */
    void onRefreshClicked(TitleErrorPanel panel);
  }

  /**
   * Kept in registration order with duplicates, so a listener added twice is notified twice per
   * click.
   */
  private List<EventListener> listeners = new ArrayList<EventListener>();

  /**
   * Creates a panel with the supplied error message.
   *
   * @param message  the error message to display.
   */
  public TitleErrorPanel(String message)
  {
    this.errorMessage = message;
    // Must follow the assignment, because initialize() builds the label from errorMessage.
    initialize();
  }

  /**
   * Called from the constructor, so an override runs before any subclass fields are initialized.
   */
  protected void initialize()
  {
    TitleViewMessages messages = GWT.create(TitleViewMessages.class);

    LabelWidget label = new LabelWidget(errorMessage);
    add(label);

    final String text = messages.refreshButtonLabel();
    final ButtonWidget button = new ButtonWidget(text);
    button.addClickHandler(new ClickHandler()
                           {
                             public void onClick(ClickEvent event)
                             {
                               fireRefreshClicked();
                             }
                           });
    add(button);
  }

  private void fireRefreshClicked()
  {
    for (EventListener listener : listeners)
    {
     listener.onRefreshClicked(this);
    }
  }

  public void addEventListener(EventListener listener)
  {
    // Null listeners are dropped here, so fireRefreshClicked never calls through a null entry.
    if (listener != null)
    {
      listeners.add(listener);
    }
  }

  public void removeEventListener(EventListener listener)
  {
    // Removes only the first matching registration; a listener never added is ignored.
    listeners.remove(listener);
  }

}
