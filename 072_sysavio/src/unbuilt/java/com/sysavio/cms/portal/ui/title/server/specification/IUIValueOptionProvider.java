/*
 * Supplies a ready-made list of typed UIValueOption values that a field can suggest.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

public interface IUIValueOptionProvider <T extends UIValueOption> {
    
    public List<T> getOptions();

}
