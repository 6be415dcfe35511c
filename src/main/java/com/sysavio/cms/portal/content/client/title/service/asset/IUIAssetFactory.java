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

/**
 * Factory responsible for creating concrete instance of various asset elements.
 */
public interface IUIAssetFactory {

	/**
	 * Method used to create an instance of an {@link UIAsset} from the {@link UIAssetSpecification}. A {@link UIAssetSpecification}
	 * can define multiple asset types; the first root asset definition is used.
	 * 
	 * @param specification
	 * 	The provided asset specification.
	 * @return
	 * 	The new asset instance.
	 */
	public UIAsset createAsset(UIAssetSpecification specification);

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
	public UIAsset createAsset(UIAssetSpecification specification, String rootAssetType);

	/**
	 * As {@link #createAsset(UIAssetSpecification)}; in batch edit the required child assets are counted by the
	 * definitions' batch minimum counts.
	 */
	public UIAsset createAsset(UIAssetSpecification specification, boolean batchEdit);

	/**
	 * Method used to create an instance of an {@link UIAsset} for the provided asset definition. The resulting asset
	 * will not have any required child assets.
	 * 
	 * @param assetDefinition
	 * 	The definition of the asset that is to be created.
	 * @return
	 * 	The new asset instance.
	 */
	public UIAsset createAsset(UIAssetDefinition assetDefinition);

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
	public UIAsset createAsset(UIAssetDefinition assetDefinition, boolean buildRequiredChildren);

	/**
	 * As {@link #createAsset(UIAssetDefinition, boolean)}; in batch edit the required child assets are counted by
	 * the definitions' batch minimum counts.
	 */
	public UIAsset createAsset(UIAssetDefinition assetDefinition, boolean buildRequiredChildren, boolean batchEdit);

	/**
	 * Method used to create a field instance from the provided field definition. If the definition contains sub
	 * fields, this method will not create those.
	 * 
	 * @param fieldDefinition
	 * 	The field definition used to define the new field.
	 * @return
	 * 	The new field instance.
	 */
	public UIField createAssetField(UIFieldDefinition fieldDefinition);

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
	public UIField createAssetField(UIFieldDefinition fieldDefinition, boolean buildRequiredFields);

	/**
	 * Method used to create an asset file from the provided definition.
	 * 
	 * @param fileDefinition
	 * 	The file definition.
	 * @return
	 * 	The asset file object.
	 */
	public UIAssetFile createAssetFile(UIAssetFileDefinition fileDefinition);

	/**
	 * Method used to create an asset file field from the provided definition.
	 * 
	 * @param fieldDefinition
	 * 	The asset file field definition.
	 * @return
	 * 	The new file field object.
	 */
	public UIAssetFileField createAssetFileField(UIAssetFileFieldDefinition fieldDefinition);

}
