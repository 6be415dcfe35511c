package com.sysavio.watchpoint.pmm.web.actions.imageeditor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Struts DispatchAction with a single handler. The request parameter named in the action mapping
 * selects the method, and load only forwards to the 'imageEditor' view without reading the form or
 * request.
 */
public class ImageEditorDispatchAction extends DispatchAction {

    /**
     * This method loads the image editor view.
     *
     * @param actionMapping  The ActionMapping used to select this instance
     * @param actionForm     The ActionForm bean for this request (if any)
     * @param request        The HTTP request we are processing
     * @param response       The HTTP response we are creating
     * @return               Forward to the 'imageEditor' view
     * @throws Exception     If business logic throws an exception
     */
    public ActionForward load(ActionMapping actionMapping, ActionForm actionForm,
                              HttpServletRequest request, HttpServletResponse response) throws Exception {
        return actionMapping.findForward("imageEditor");
    }
}
