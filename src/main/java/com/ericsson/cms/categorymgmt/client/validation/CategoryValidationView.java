/*
 * Widget that collects validation messages and shows them as styled labels. Messages build up
 * through addValidationMessage, but nothing is drawn until refresh rebuilds the whole label panel
 * from the list. After that rebuild, refresh asks the owning CategoryViewPanel, if one was given,
 * to lay itself out again.
 */
package com.ericsson.cms.categorymgmt.client.validation;

import com.ericsson.cms.categorymgmt.client.CategoryViewPanel;
import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.ArrayList;
import java.util.List;

public class CategoryValidationView extends Composite
{
	List<UICategoryMessage> categoryMessages = new ArrayList<UICategoryMessage>();

	private final SimpleContainer mainContainer;

	/**
	 * Stays null when the no-argument constructor is used, and refresh then skips the parent
	 * layout step.
	 */
	private CategoryViewPanel parent;

	public CategoryValidationView()
	{
		mainContainer = new SimpleContainer();
		mainContainer.addStyleName(UIConstants.STYLE_VALIDATION_VIEW);

		initWidget(mainContainer);
		mainContainer.setVisible(false);
	}

	public CategoryValidationView(CategoryViewPanel parent)
	{
		this.parent = parent;

		mainContainer = new SimpleContainer();
		mainContainer.addStyleName(UIConstants.STYLE_VALIDATION_VIEW);

		initWidget(mainContainer);
		mainContainer.setVisible(false);
	}

	public boolean hasErrors()
	{
		// Counts messages of every level, so a single INFO message already makes this return true.
		return ((categoryMessages != null) && (categoryMessages.size() > 0));
	}

	/**
	 * Only records the message, so callers must call refresh afterwards to display it.
	 */
	public void addValidationMessage(UICategoryMessage exception)
	{
		categoryMessages.add(exception);
	}

	public void clearMessages() 
	{
		categoryMessages.clear();
		// Refreshing after the clear replaces the old labels with an empty panel, and that empty
		// panel is still made visible.
		refresh();
	}

	public void refresh()
	{
		// The widget stays hidden while its content is rebuilt, and a fresh panel replaces the
		// previous one, so labels never pile up across calls.
		setVisible(false);
		
		FlowPanel messageContainer = new FlowPanel();
		messageContainer.addStyleName(UIConstants.STYLE_ROOT_PANEL);

		for (UICategoryMessage curMessage : categoryMessages)
		{
			LabelWidget messageLabel = new LabelWidget(curMessage.formatMessage());
			switch (curMessage.getLevel())
			{
			case INFO:
				messageLabel.addStyleName(UIConstants.STYLE_MESSAGE_INFO);
				break;
			case ERROR:
				messageLabel.addStyleName(UIConstants.STYLE_MESSAGE_ERROR);
				break;
			// WARNING messages reach this branch and get no extra style class.
			default:
				break;
			}
			
			messageContainer.add(messageLabel);
		}

		mainContainer.setWidget(messageContainer);

		setVisible(true);
		
		if (parent != null)
		{
			// Lets the parent panel redo its layout, because the message area's content and
			// visibility have just changed.
			parent.layout();
		}
	}
}
