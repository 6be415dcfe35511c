/*
 * Detail section, headed by the mso text, that lists the MSO entries of an MSO override revision.
 * Each live entry becomes a list-styled value label. A deleted entry becomes a deleted label
 * carrying a localized message built from its name and id.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.UIMSORevisionRuleSet;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;

import java.util.List;

public class MsoRevisionDetailPanel extends BaseRuleRevisionDetailPanel {

	public MsoRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet,constants.mso());
	}
	
	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		VerticalPanel verticalPanel = new VerticalPanel();
		// Any other kind of rule set has no MSO list, so it gets the empty panel instead of a cast
		// failure.
		if (!(ruleSet instanceof UIMSORevisionRuleSet)) {
			return emptyPanel();
		}
		UIMSORevisionRuleSet msoRuleSet = (UIMSORevisionRuleSet) ruleSet;
		List<UiMso> msos = msoRuleSet.getMsos();
		if (msos != null && !msos.isEmpty()) {
			for (UiMso mso:msos) {
				if (!mso.isDeleted()){
					verticalPanel.add(valueLabel(getListStyleStr(mso.getName())));
				} else {
					// The message argument joins the name and id with a colon; a name "east" with
					// id 7 gives "east:7".
					String msoDeletedMsg = messages.msoDeleted(mso.getName()+":"+mso.getId());
					Label deleteLabel = deletedLabel(mso.getName(),msoDeletedMsg,false);
					// The label text is reread and rewrapped so deleted entries carry the same
					// list styling as the live ones.
					deleteLabel.setText(getListStyleStr(deleteLabel.getText()));
					verticalPanel.add(deleteLabel);
				}
			}
		} else {
			return emptyPanel();
		}
		
		return verticalPanel;
	}
	
}
