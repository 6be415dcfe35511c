package com.sysavio.cms.portal.content.client.title.service.asset;

import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFileField;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIField;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetSpecification;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;

import java.util.List;

/**
 * Factory responsible for creating concrete instance of various asset elements.
 */
public class UIAssetFactory implements IUIAssetFactory {

	/**
	 * Method used to create an instance of an {@link UIAsset} from the {@link UIAssetSpecification}. A {@link UIAssetSpecification}
	 * can define multiple asset types; the first root asset definition is used.
	 * 
	 * @param specification
	 * 	The provided asset specification.
	 * @return
	 * 	The new asset instance.
	 */
	@Override
	public UIAsset createAsset(UIAssetSpecification specification) {
		// A null type tells create to take the first definition in the specification's list,
		// whatever its type.
		return create(specification, null, false);
	}

	@Override
	public UIAsset createAsset(UIAssetSpecification specification, boolean batchEdit) {
		return create(specification, null, batchEdit);
	}

	/**
	 * Method used to create an instance of an {@link UIAsset} based on the provided specification. If there are multiple asset types
	 * found within the specification, it will return the asset that matches the specified rootAssetType.
	 * 
	 * @param specification
	 * 	The provided asset specification.
	 * @param rootAssetType
	 * 	The root asset type that matched the root asset portion of the specification.
	 * @return
	 * 	The new asset instance.
	 */
	@Override
	public UIAsset createAsset(UIAssetSpecification specification, String rootAssetType) {
		// Null is rejected here because create reads a null type as "take the first definition".
		// That would ignore the match the caller asked for.
		if (rootAssetType == null) {
			throw new RuntimeException("The root asset type cannot be null.");
		}
		return create(specification, rootAssetType, false);
	}

	/**
	 * Method used to create an instance of an {@link UIAsset} for the provided asset definition. The resulting asset
	 * will not have any required child assets.
	 * 
	 * @param assetDefinition
	 * 	The definition of the asset that is to be created.
	 * @return
	 * 	The new asset instance.
	 */
	@Override
	public UIAsset createAsset(UIAssetDefinition assetDefinition) {
		// Defaults to no child assets, unlike UIAssetBuilder.build(definition), which defaults to
		// true.
		return createAsset(assetDefinition, false);
	}

	/**
	 * Method used to create an instance of an {@link UIAsset} for the provided asset definition. If the buildRequiredChildren
	 * parameter is set to true, it will also build all required child assets.
	 * 
	 * @param assetDefinition
	 * 	The definition of the asset that is to be created.
	 * @param buildRequiredChildren
	 * 	When set to true, method will also create all the required child assets.
	 * @return
	 * 	The new asset instance.
	 */
	@Override
	public UIAsset createAsset(UIAssetDefinition assetDefinition, boolean buildRequiredChildren) {
		return createAsset(assetDefinition, buildRequiredChildren, false);
	}

	@Override
	public UIAsset createAsset(UIAssetDefinition assetDefinition, boolean buildRequiredChildren, boolean batchEdit) {
		// A new builder per call, because the builder keeps per-build state in its fields.
		UIAssetBuilder builder = new UIAssetBuilder();
		return builder.build(assetDefinition, buildRequiredChildren, batchEdit);
	}

	/**
	 * Method used to create a field instance from the provided field definition. If the definition contains sub
	 * fields, this method will not create those.
	 * 
	 * @param fieldDefinition
	 * 	The field definition used to define the new field.
	 * @return
	 * 	The new field instance.
	 */
	@Override
	public UIField createAssetField(UIFieldDefinition fieldDefinition) {
		// Defaults to no sub fields, unlike UIFieldBuilder.build(definition), which defaults to
		// true.
		return createAssetField(fieldDefinition, false);
	}

	/**
	 * Method used to create a field instance from the provided field definition. If buildRequiredFields parameter
	 * is set to true, the method will create all required sub fields.
	 * 
	 * @param fieldDefinition
	 * 	The field definition used to define the new field.
	 * @param buildRequiredFields
	 * 	When set to true will build all required sub fields.
	 * @return
	 * 	The new field instance.
	 */
	@Override
	public UIField createAssetField(UIFieldDefinition fieldDefinition, boolean buildRequiredFields) {
		// A new builder per call, because the builder keeps per-build state in its fields.
		UIFieldBuilder builder = new UIFieldBuilder();
		return builder.build(fieldDefinition, buildRequiredFields);
	}

	/**
	 * Method used to create an asset file from the provided definition.
	 * 
	 * @param fileDefinition
	 * 	The file definition.
	 * @return
	 * 	The asset file object.
	 */
	@Override
	public UIAssetFile createAssetFile(UIAssetFileDefinition fileDefinition) {
		UIAssetFileBuilder builder = new UIAssetFileBuilder();
		return builder.build(fileDefinition);
	}

	/**
	 * Method used to create an asset file field from the provided definition.
	 * 
	 * @param fieldDefinition
	 * 	The asset file field definition.
	 * @return
	 * 	The new file field object.
	 */
	@Override
	public UIAssetFileField createAssetFileField(UIAssetFileFieldDefinition fieldDefinition) {
		UIAssetFileBuilder builder = new UIAssetFileBuilder();
		return builder.build(fieldDefinition);
	}

	/**
	 * Method used to create the asset from the provided specification.
	 * 
	 * @param specification
	 * 	The asset specification.
	 * @param assetType
	 * 	The asset type of the asset to build.
	 * @return
	 * 	The newly created {@link UIAsset}
	 */
	private UIAsset create(UIAssetSpecification specification, String assetType, boolean batchEdit) {
		UIAssetDefinition matchingRoot = null;
		List<UIAssetDefinition> definitions = specification.getAssetDefinitions();

		// Definitions are scanned in list order and the first match wins. With duplicate asset
		// types only the earliest is used, and with a null type the first entry is taken.
		for (UIAssetDefinition definition : definitions) {
			if (assetType == null || assetType.equals(definition.getAssetType())) {
				matchingRoot = definition;
				break;
			}
		}

		// Reached when the definition list is empty or no definition has the requested type. Both
		// cases raise the same unchecked exception.
		if (matchingRoot == null) {
			String msg = "Failed to find a root asset definition for the provided specification.";
			throw new RuntimeException(msg);
		}

		// Assets created from a specification always include their required children, unlike
		// createAsset(UIAssetDefinition), which defaults to none.
		return createAsset(matchingRoot, true, batchEdit);
	}

}
