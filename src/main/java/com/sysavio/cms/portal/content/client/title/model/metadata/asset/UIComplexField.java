package com.sysavio.cms.portal.content.client.title.model.metadata.asset;

/**
 * A field that holds child fields.
 */
public class UIComplexField extends UIField {
	private IUIFieldMap children = new UIFieldMap();

	public UIComplexField() {
		super();
	}

	/**
	 * The child fields of this complex field, by name
	 */
	public IUIFieldMap getChildren() {
		return children;
	}

	/**
	 * Add a child field; the child's parent asset and parent field point at this field.
	 */
	public void addField(UIField field) {
		field.setParentAsset(getParentAsset());
		field.setParentField(this);
		children.addField(field);
	}

	/**
	 * Remove a child field
	 */
	public boolean removeField(UIField field) {
		return children.removeField(field);
	}

	@Override
	public UIComplexField createCopy() {
		UIComplexField copy = new UIComplexField();
		copyProperties(copy);
		return copy;
	}

	protected void copyProperties(UIComplexField copy) {
		super.copyProperties(copy);
		copy.setParentAsset(getParentAsset());
		for (UIField child : children.getAll()) {
			copy.addField(child.createCopy());
		}
	}

	@Override
	public void accept(IUIFieldVisitor visitor) {
		visitor.visit(this);
	}
}
