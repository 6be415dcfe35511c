/*
 * Serves title-list types to a client: each lookup fetches every AssetListType from an injected
 * manager and converts the selected ones into UiAssetListType objects, copying name, display name
 * and two metadata field lists with their options. The two NeptuneRemoteService methods give the
 * relative path and the implementing class. Conversion holds no state between calls.
 */
package com.sysavio.cms.portal.content.titlelist.server;

import com.sysavio.cms.contentmgmt.titlelist.model.AssetListType;
import com.sysavio.cms.contentmgmt.titlelist.model.Field;
import com.sysavio.cms.contentmgmt.titlelist.model.Option;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListTypeManager;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetListType;
import com.sysavio.cms.portal.content.titlelist.client.model.UiDataType;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListTypeService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

public class TitleListTypeServiceImpl implements ITitleListTypeService, NeptuneRemoteService {

  private static final long serialVersionUID = 1L;

  /**
   * The manager is resolved by this name once per service instance, and both lookups read types
   * through it.
   */
  private IAssetListTypeManager assetListTypeManager = InjectionUtil.injectInstance(
      "cms/AssetListTypeManager/local", IAssetListTypeManager.class);

  @Override
  public String getRelativePath() {
    return "service/content/titlelistTypeService";
  }

  @Override
  public Class<?> getServiceImplementation() {
    return getClass();
  }

  @Override
  public List<UiAssetListType> getTypesWithoutMetadata() throws NeptuneException {
    List<UiAssetListType> uiTypes = new ArrayList<UiAssetListType>();
    // Each type is converted in full, list and element metadata included, in the order the manager
    // returns them.
    List<AssetListType> types = assetListTypeManager.getTypes();

    for (AssetListType assetListType : types) {
      uiTypes.add(convertTypeToUiType(assetListType));
    }
    return uiTypes;
  }

  @Override
  public UiAssetListType getTypeByName(String name) throws NeptuneException {
    // If no type's name equals the argument, the caller gets this empty UiAssetListType rather
    // than null.
    UiAssetListType uiType = new UiAssetListType();
    List<AssetListType> types = assetListTypeManager.getTypes();

    for (AssetListType assetListType : types) {
      // Stops at the first match, so if names repeat, the earliest type wins.
      if (assetListType.getName().equals(name)) {
        uiType = convertTypeToUiType(assetListType);
        break;
      }
    }
    return uiType;
  }

  /**
   * Fills list metadata and element metadata with the same per-field copy.
   */
  private UiAssetListType convertTypeToUiType(AssetListType assetListType) {
    UiAssetListType uiAssetListType = new UiAssetListType(assetListType.getName(), assetListType.getDisplayName());

    List<UiMetadataField> uiListMetadataFields = new ArrayList<UiMetadataField>();
    for (Field field : assetListType.getListMetadata()) {
      // The data type crosses over by constant name, so a toString with no same-named UiDataType
      // constant makes valueOf throw IllegalArgumentException.
      UiMetadataField uiField = new UiMetadataField(field.getName(), field.getDisplayName(), UiDataType.valueOf(field
          .getDataType().toString()));
      uiField.setRequired(field.isRequired());
      // Options keep their key/value pairs and order; a field without options gets an empty list.
      List<UiMetadataField.Option> options = new ArrayList<UiMetadataField.Option>();
      for (Option option : field.getOptions()) {
        options.add(new UiMetadataField.Option(option.getKey(), option.getValue()));
      }
      uiField.setOptions(options);
      uiListMetadataFields.add(uiField);
    }
    uiAssetListType.setListMetadata(uiListMetadataFields);

    List<UiMetadataField> uiElementMetadataFields = new ArrayList<UiMetadataField>();
    // Asset metadata becomes the type's element metadata.
    for (Field field : assetListType.getAssetMetadata()) {
      UiMetadataField uiField = new UiMetadataField(field.getName(), field.getDisplayName(), UiDataType.valueOf(field
          .getDataType().toString()));
      uiField.setRequired(field.isRequired());
      List<UiMetadataField.Option> options = new ArrayList<UiMetadataField.Option>();
      for (Option option : field.getOptions()) {
        options.add(new UiMetadataField.Option(option.getKey(), option.getValue()));
      }
      uiField.setOptions(options);
      uiElementMetadataFields.add(uiField);
    }
    uiAssetListType.setElementMetadata(uiElementMetadataFields);

    return uiAssetListType;
  }

}
