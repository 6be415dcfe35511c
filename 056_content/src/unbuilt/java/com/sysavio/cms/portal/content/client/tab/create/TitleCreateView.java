/*
 * A container that starts with a blank label and, on each setInput call, replaces its content with
 * a new TitleView. The new view is built from the security object and the content component's
 * specification name. An anchor-change notifier may be set before or after that view exists; it is
 * stored and passed to the current view and to each view built later. When the view reports a
 * cancel, a history entry sends the user to the search anchor if they hold the view role, and to
 * the home anchor otherwise.
 */
package com.sysavio.cms.portal.content.client.tab.create;

import com.google.gwt.user.client.History;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.title.view.ITitleViewEventListener;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewEvent;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * View for Creating Titles
 */
class TitleCreateView extends SimpleContainer
{
    private final NeptuneSecurity security;
    private TitleView titleView;
    private WidgetMenuItem.AnchorChangeListener anchorChangeNotifier;
    
    private final static String CONTENT_SEARCH_ROLE = "AssetManagement_View";
    private final static String CONTENT_SEARCH_ANCHOR = "Content.Search";
    private final static String HOME_ANCHOR = "Home";
    
    public TitleCreateView(NeptuneSecurity security)
    {
        this.security = security;
        initialize();
    }

    private void initialize()
    {
        // With no view yet, setAnchorChangeNotifier only stores the notifier; the blank label
        // fills the container until setInput runs.
        titleView = null;
        LabelWidget blankLabel = new LabelWidget("");
        setWidget (blankLabel);
    }

    public void setInput(String anchor)
    {
        NeptuneApplication application = NeptuneApplication.getApplication();
        // The cast assumes the component registered for ContentComponent.class is a
        // ContentComponent; any other type throws ClassCastException.
        ContentComponent component = (ContentComponent) application.getComponent (ContentComponent.class);
        TitleViewInput input = new TitleViewInput(security, component.getSpecificationName());
        // Every call builds a new TitleView and replaces the previous one, so the old view and its
        // listener are dropped.
        titleView = new TitleView(input);
        titleView.addEventListener (new TitleViewEventListener());
        // A notifier stored earlier is applied here, so its order relative to setInput does not
        // matter.
        if (anchorChangeNotifier != null) {
            titleView.setAnchorChangeNotifier (anchorChangeNotifier);
        }
        setWidget(titleView);
    }

    void setAnchorChangeNotifier(WidgetMenuItem.AnchorChangeListener anchorChangeListener)
    {
        this.anchorChangeNotifier = anchorChangeListener;
        // Also updates a view that already exists, so it does not wait for the next setInput.
        if (titleView != null) {
            titleView.setAnchorChangeNotifier (anchorChangeNotifier);
        }
    }

    private void handleTitleViewCancel(TitleViewEvent event)
    {
        String anchor = security.isUserInRole (CONTENT_SEARCH_ROLE) ? CONTENT_SEARCH_ANCHOR : HOME_ANCHOR;
        // For example, a user with "AssetManagement_View" goes to "Content.Search"; anyone else
        // goes to "Home".
        History.newItem (anchor);
    }
    
    /**
     * This listener is called when an event occurs in the Title View, such as a cancel.
     */
    private final class TitleViewEventListener implements ITitleViewEventListener
    {

        public void onCancelled(TitleViewEvent event)
        {
            handleTitleViewCancel(event);
        }
    }
}
