package com.sysavio.cms.portal.content.client.title.view;

import java.util.EventObject;

/**
 * TitleViewEvents are generated when the user performs a
 * high level action in the title view, such as cancelling from the
 * view.
 */
public class TitleViewEvent extends EventObject
{
	/**
	 * Fixed so the serialized form keeps matching across edits of the class.
	 */
	private static final long serialVersionUID = -7963787983825347186L;
	
  /**
   * Create the event for the cms view event
   *
   * @param source The Object on which the Event initially occurred.
   * @throws IllegalArgumentException if source is null.
   */
	public TitleViewEvent(TitleView source)
  {
    super(source);
  }

  /**
   * Gets the source of the event.
   *
   * @return Returns the source.
   */
  @Override
  public TitleView getSource()
  {
    // The cast always succeeds, since the only constructor accepts a TitleView.
    return (TitleView)super.getSource();
  }
}
