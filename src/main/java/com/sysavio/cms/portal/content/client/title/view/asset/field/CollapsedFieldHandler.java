package com.sysavio.cms.portal.content.client.title.view.asset.field;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages Collapsed Field operations.
 * 
 * 
 * 
 */
public class CollapsedFieldHandler {

	private final IUIAssetFactory assetFactory;
	private final UIComplexFieldDefinition ancestorDefinition;
	private final UIFieldDefinition targetDefinition;

	/**
	 * Constructor.
	 * 
	 * @param aAssetFactory
	 * @param aAncestorDefinition
	 * @param aTargetDefinition
	 */
	public CollapsedFieldHandler(
			final IUIAssetFactory aAssetFactory,
			final UIComplexFieldDefinition aAncestorDefinition,
			final UIFieldDefinition aTargetDefinition) {

		assetFactory = aAssetFactory;
		ancestorDefinition = aAncestorDefinition;
		targetDefinition = aTargetDefinition;
	}

	/**
	 * Returns the parent of the collapsed field (identified by the target
	 * definition) for which the ancestor provided is an ancestor.
	 * 
	 * @param aAnscestor
	 *            The ancestor to navigate.
	 * @return The parent of the collapsed field.
	 */
	public UIComplexField getCollapsedFieldParent(final UIComplexField aAnscestor) {
		// A null ancestor returns null before the definitions are inspected.
		if (aAnscestor == null) {
			return null;
		}

		// Find the path between the ancestor and target field definitions,
		// as a reverse list of UIFieldDefinition objects
		final List<UIFieldDefinition> reversePath = new ArrayList<UIFieldDefinition>();
		// The walk starts at the target's parent, so the target field itself is never created; the
		// result is its parent.
		UIFieldDefinition parentDefinition = targetDefinition.getParent(); 
		// The walk stops at the ancestor definition or at the top of the definition chain.
		// Example: ancestor A and target A/B/C/D give the list [C, B].
		while (!(ancestorDefinition.equals(parentDefinition)) && parentDefinition != null) {
			reversePath.add(parentDefinition);
			parentDefinition = parentDefinition.getParent();
		}

		// If the path was not successfully computed, throw an exception
		if (!ancestorDefinition.equals(parentDefinition)) {
			final String message = new StringBuilder("Failed to build the reverse path from the target field definition: ")
					.append(targetDefinition.getXPath()).append(" to ancestor field definition: ")
					.append(ancestorDefinition.getXPath()).toString();
			throw new RuntimeException(message);
		}

		// Iterate over the reverse path and build the field path accordingly
		UIComplexField parent = aAnscestor;
		UIField child;
		// The list is walked from its end, top-down. For [C, B] that means B under the ancestor,
		// then C under B, and field C is returned.
		for (int reverseIndex = reversePath.size() - 1; reverseIndex >= 0; reverseIndex--) {
			final UIFieldDefinition currentDefinition = reversePath.get(reverseIndex);
			// Missing intermediate fields are created and added, so this call can change the
			// ancestor's field tree.
			child = parent.getChildren().getField(currentDefinition.getName());
			if (child == null) {
				child = assetFactory.createAssetField(currentDefinition);
				parent.addField(child);
			}

			// An existing field with the expected name that is not complex cannot hold children;
			// it is reported as a type mismatch.
			if (!(child instanceof UIComplexField)) {
				final String name = currentDefinition.getName();
				throw new MetadataTypeMismatchException(name, currentDefinition, child);
			}
			parent = (UIComplexField) child;
		}

		// When the target's parent is the ancestor definition, the list is empty and the ancestor
		// itself is returned.
		return parent;
	}
}
