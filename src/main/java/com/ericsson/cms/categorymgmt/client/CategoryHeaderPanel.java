/*
 * Shows a title and, below it, the path of the shown category, rebuilt by the detail panel on each
 * showPath call. Each entry in the path is a link back into the detail panel given by
 * setDetailView. Until that is called, the links do nothing.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstantsWrapper;
import com.ericsson.cms.categorymgmt.client.model.UICategoryHyperlink;
import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.List;

/**
 * Heading of the category screen: the path of the shown category, each category a link that shows
 * it.
 */
public class CategoryHeaderPanel extends Composite {

    private static final CategoryConstantsWrapper constants = new CategoryConstantsWrapper();

    private final FlowPanel panel = new FlowPanel();

    private final FlowPanel path = new FlowPanel();

    private CategoryDetailPanel detailView;

    public CategoryHeaderPanel() {
        LabelWidget title = new LabelWidget(constants.categoryTitleLable());
        title.addStyleName(UIConstants.STYLE_HEADER_LABEL);
        panel.add(title);
        panel.add(path);
        initWidget(panel);
    }

    public void setDetailView(CategoryDetailPanel detailView) {
        this.detailView = detailView;
    }

    /**
     * Shows the path; an empty path shows nothing.
     */
    public void showPath(List<UICategoryHyperlink> hyperlinks) {
        // Clearing first means a null list, as sent by showDefault, leaves the path empty.
        path.clear();
        if (hyperlinks == null) {
            return;
        }
        for (int i = 0; i < hyperlinks.size(); i++) {
            final UICategoryHyperlink link = hyperlinks.get(i);
            // Separators go only between links, so [A, B, C] gives A, separator, B, separator, C.
            if (i > 0) {
                path.add(new InlineText(UIConstants.CATEGORY_HEADER_PATH_SEPARATOR));
            }
            Anchor anchor = new Anchor(link.getName());
            anchor.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    if (detailView != null) {
                        // link is captured once per entry, so each anchor shows its own category.
                        detailView.showCategory(link.getId());
                    }
                }
            });
            path.add(anchor);
        }
    }

    /** Plain text kept on the line of the links. */
    private static class InlineText extends com.google.gwt.user.client.ui.InlineLabel {
        InlineText(String text) {
            super(text);
        }
    }
}
