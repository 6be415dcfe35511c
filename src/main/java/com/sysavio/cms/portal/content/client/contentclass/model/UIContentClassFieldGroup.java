package com.sysavio.cms.portal.content.client.contentclass.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Field made of sub-fields. getFields returns the live list, so callers edit it in place.
 */
public class UIContentClassFieldGroup extends UIContentClassField implements IsSerializable {

  private List<UIContentClassField> fields = new ArrayList<UIContentClassField>();

  public UIContentClassFieldGroup() {
    this(null);
  }

  public UIContentClassFieldGroup(String path) {
    super(path);
  }

  public List<UIContentClassField> getFields() {
		return fields;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness depends only on sub-fields; any value inherited from the base class is
		// ignored.
		if (fields == null) return true;
		return fields.isEmpty();
	}

  /**
   * The field group only allows min and max to return true.  (If hasSuggestedValues where used for example,
   * field group doesn't have sub-values, only sub-fields, so this would be wrong)
   *
   * @return <code>True</code> if a min or max is set
   */
  @Override
  public boolean hasNonDefaultValues() {
    if ((getMin() != null) || (getMax() != null)) {
      return true;
    }
    return false;
  }
}
