package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;

/**
 * The Lazy View for a ContentClass.
 * 
 */
public class ContentClassLazyView extends LazyView
{
    private ContentClassView view;
    private IContentClassController controller;

    /**
     * Accepted anchors are "New", "Edit.<id>" and "EditPartner.<contentClassId>.<partnerId>";
     * anything else, including null, shows the list. The controller is assigned only in
     * createWidget, so that must run first.
     */
    @Override
    protected void setWidgetAnchor(String anchor)
    {
        // Check whether the view is being called for edit.
        if (anchor != null)
        {
            if (anchor.equals("New"))
            {
                controller.getNewContentClass();
                return;
            }

            // "EditPartner." does not start with "Edit.", so the order of these two checks does
            // not matter. Example: "Edit.42" loads content class 42; a non-numeric id leaves id at
            // 0.
            if (anchor.startsWith("Edit."))
            {
                // Extract the content class identifier from the anchor.
                long id = 0;
                try
                {
                    String strId = anchor.substring("Edit.".length());
                    id = Long.parseLong(strId);
                }
                catch (Exception e)
                {
                }

                // Retrieve the content class information.
                controller.getContentClass(id);
                return;
            }
            else if( anchor.startsWith("EditPartner.") )
            {
                // Extract the content class identifier and the partner id from the anchor.
                long contentClassId = 0;
                long partnerId = 0;
                try
                {
                    String params = anchor.substring("EditPartner.".length());
                    if( params != null )
                    {
                        // split takes a regular expression, and a bare "." would match every
                        // character, hence "[.]". Example: "EditPartner.12.34" gives 12 and 34.
                        // With only "EditPartner.12", ss[1] throws after contentClassId is set, so
                        // partnerId stays 0.
                        String[] ss = params.split("[.]");
                        contentClassId = Long.parseLong(ss[0]);
                        partnerId = Long.parseLong(ss[1]);
                    }
                }
                catch (Exception e)
                {
                }

                // Retrieve the content class/partner information.
                controller.getContentClassPartner(contentClassId, partnerId);
                return;
            }
        }

        // Otherwise, display the content class list.
        controller.getContentClassList();
    }

    @Override
    protected Widget createWidget()
    {
        // The view and controller reference each other, so the controller is built from the view
        // and then handed back to it.
        view = new ContentClassView();
        controller = new ContentClassController(view);
        view.setController(controller);
        return view;
    }

    @Override
    public String getAnchor()
    {
        return null;
    }
}
