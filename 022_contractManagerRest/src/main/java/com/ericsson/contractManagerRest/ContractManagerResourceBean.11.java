package com.ericsson.contractManagerRest;

import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.util.ArrayList;
import java.util.List;
import javax.naming.NamingException;

public class ContractManagerResourceBean implements ContractManagerResource {

	/**
	 * PRICING and CUSTOM_FIELD have no branch in saveCustomField, so passing them sets no screen
	 * name and adds nothing to any list.
	 */
	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT,
		DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
	}

	/*
	 * Matches custom field definitions against the entity's field values, validates them,
	 * persists or merges the field definitions and returns the values sorted per screen:
	 * copyright holder, contract, deal, license, distribution, storage metadata, asset enhancement.
	 */
	private List[] saveCustomField(Type type, List<CustomFieldValue> entityCustomFieldList, List<CustomField> ingestCustomFieldList, Object object) throws NamingException, ContractManagerValidationException {
				
		// The field manager is resolved by JNDI name on every call, and a failed lookup surfaces
		// as NamingException.
		IFieldManager cmFieldManager = (IFieldManager) InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class);

		// One slot per screen list filled below, seven in all.
		List[] allFields = new List[7];

		ArrayList copyrightHolderCustomFields = new ArrayList();
		ArrayList contractCustomFields = new ArrayList();
		ArrayList dealCustomFields = new ArrayList();
		ArrayList licenseCustomFields = new ArrayList();
		ArrayList distributionCustomFields = new ArrayList();
		ArrayList storageMetadataCustomFields = new ArrayList();
		ArrayList assetEnhCustomFields = new ArrayList();

		// Every ingest definition is compared with every entity value, so one definition can be
		// processed more than once if several entity ids match it.
		for (int i = 0; i < ingestCustomFieldList.size(); i++) {

			CustomField customField = ingestCustomFieldList.get(i);

			for (CustomFieldValue entityCustomField : entityCustomFieldList) {

				// Reset for each entity value. When the definition has no default value, no
				// validation runs, so this stays true and the field is persisted or merged below.
				boolean isExist = true;
				// The entity's custom field id is the regular expression here, so the ingest id
				// must match it in full; an id containing regex metacharacters matches more than
				// itself.
				if (customField.getId().matches(entityCustomField.getCustomFieldId())) {

					com.ericsson.ejb.Field cFiled = new com.ericsson.ejb.Field();
					CustomLicFieldValue cFile;

					cFiled.setName(customField.getName());
					cFiled.setDropdown(false);
					cFiled.setFieldOrder(customField.getOrder());
					cFiled.setRequired(customField.isRequired());
	
					// A default longer than 50 characters aborts the whole call, but fields
					// matched earlier in the loop have already been persisted or merged.
					if(customField.getDefaultValue() != null) {
						if(customField.getDefaultValue().length() > 50) {
							throw new ContractManagerValidationException("Default Value maximum size is 50 characters");
						}
					}
	
					cFiled.setDefaultValue(customField.getDefaultValue());
	
					if (customField.getMaximumLength() != null) {
						cFiled.setMaxChars(customField.getMaximumLength());
					}
	
					if (customField.getMinimumLength() != null) {
						cFiled.setMinChars(customField.getMinimumLength());
					}
	
					// A screen name is assigned only when the requested type and the definition's
					// target class agree. Otherwise this field keeps no screen name from this
					// method, although the value branch below still runs on the target class
					// alone.
					if (type.equals(Type.COPYRIGHT_HOLDER) && "COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.COPYRIGHTHOLDER);
						saveScreenCustomFields(Type.COPYRIGHT_HOLDER, copyrightHolderCustomFields, object);
					} else if (type.equals(Type.CONTRACT) && "CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.CONTRACT);
						saveScreenCustomFields(Type.CONTRACT, contractCustomFields, object);
					} else if (type.equals(Type.DEAL) && "DEAL".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.DEAL);
						saveScreenCustomFields(Type.DEAL, dealCustomFields, object);
					} else if (type.equals(Type.LICENSE) && "LICENSE".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.LICENSE);
						saveScreenCustomFields(Type.LICENSE, licenseCustomFields, object);
					} else if (type.equals(Type.ASSET_ENHANCEMENT) && "ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.ASSET_ENHANCEMENT);
						saveScreenCustomFields(Type.ASSET_ENHANCEMENT, assetEnhCustomFields, object);
					} else if (type.equals(Type.DISTRIBUTION) && "DISTRIBUTIONMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.DISTRIBUTION);
						saveScreenCustomFields(Type.DISTRIBUTION, distributionCustomFields, object);
					} else if (type.equals(Type.STORAGE_METADATA) && "STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
						cFiled.setScreenName(ScreenName.STORAGE_METADATA);
						saveScreenCustomFields(Type.STORAGE_METADATA, storageMetadataCustomFields, object);
					}

					// The comparison against the enum's string form is exact and case-sensitive.
					// An unrecognised data type leaves the field's type unset.
					if (customField.getDataType().equals(FieldType.Alphanumeric.toString())) {
						cFiled.setType(FieldType.Alphanumeric);
					} else if (customField.getDataType().equals(FieldType.Percentage.toString())) {
						cFiled.setType(FieldType.Percentage);
					} else if (customField.getDataType().equals(FieldType.Date.toString())) {
						cFiled.setType(FieldType.Date);
					} else if (customField.getDataType().equals(FieldType.Number.toString())) {
						cFiled.setType(FieldType.Number);
					} else if (customField.getDataType().equals(FieldType.Text.toString())) {
						cFiled.setType(FieldType.Text);
					}

					// Value objects are built only when a default exists. The branch is chosen by
					// target class, not by type, so the object must be of the matching entity
					// class or the cast throws ClassCastException.
					if (customField.getDefaultValue() != null) {
						if ("COPYRIGHTHOLDER".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.CopyrightHolder copyrightHolderObj = (com.ericsson.ejb.CopyrightHolder) object;
							cFile.setCopyrightHolder(copyrightHolderObj);
							cFile.setField(cFiled);
							// A null value on the entity falls back to the field's default.
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							// A field not yet stored gets a new value entry. For a stored field,
							// the value is copied onto every entry already in the list with the
							// same name and screen, and no new entry is added.
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								copyrightHolderCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<copyrightHolderCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)copyrightHolderCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("CONTRACT".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.Contract contractObj = (com.ericsson.ejb.Contract) object;
							cFile.setContract(contractObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								contractCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<contractCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)contractCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("DEAL".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.Deal dealObj = (com.ericsson.ejb.Deal) object;
							cFile.setDeal(dealObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								dealCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<dealCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)dealCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("LICENSE".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.License licenseObj = (com.ericsson.ejb.License) object;
							cFile.setLicense(licenseObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								licenseCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<licenseCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)licenseCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("DISTRIBUTIONMANAGEMENT".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.LicenseDetails distributionObj = (com.ericsson.ejb.LicenseDetails) object;
							cFile.setLicenseDetails(distributionObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								distributionCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<distributionCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)distributionCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("STORAGEMETADATA".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.LicenseDetails storageMetadataObj = (com.ericsson.ejb.LicenseDetails) object;
							cFile.setLicenseDetails(storageMetadataObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								storageMetadataCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<storageMetadataCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)storageMetadataCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						} else if ("ASSETENHANCEMENT".equals(customField.getTargetClass().toUpperCase())) {
							cFile = new CustomLicFieldValue();
							com.ericsson.ejb.LicenseDetails assetEnhObj = (com.ericsson.ejb.LicenseDetails) object;
							cFile.setLicenseDetails(assetEnhObj);
							cFile.setField(cFiled);
							if(entityCustomField.getValue() == null) {
								cFile.setValue(cFiled.getDefaultValue());
							} else {
								cFile.setValue(entityCustomField.getValue());
							}
							isExist = this.validateCustomField (cFile);
							if(isExist && (! cmFieldManager.exists (cFiled))) {
								assetEnhCustomFields.add(cFile);
							} else if(isExist && (cmFieldManager.exists (cFiled))){
								for(int g=0;g<assetEnhCustomFields.size();g++) {
									CustomLicFieldValue cust = (CustomLicFieldValue)assetEnhCustomFields.get(g);
									if(cust.getField().getName().equals(cFile.getField().getName()) && cust.getField().getScreenName().equals(cFile.getField().getScreenName())) {
										cust.setValue(cFile.getValue());
									}
								}
							}

						}
					}
					// The else branch covers both stored fields and values that failed validation.
					// It looks up the stored row by name and screen so that merge updates that row
					// rather than creating one.
					if(isExist && (! cmFieldManager.exists (cFiled))) {
						cmFieldManager.persist(cFiled);
					} else {
						com.ericsson.ejb.Field field = cmFieldManager.findByNameAndScreen(cFiled.getName(), cFiled.getScreenName());
						cFiled.setIdField(field.getIdField());
						cmFieldManager.merge(cFiled);
					}
				}
			}
		}

		allFields[0] = copyrightHolderCustomFields;
		allFields[1] = contractCustomFields;
		allFields[2] = dealCustomFields;
		allFields[3] = licenseCustomFields;
		allFields[4] = distributionCustomFields;
		allFields[5] = storageMetadataCustomFields;
		allFields[6] = assetEnhCustomFields;

		return allFields;
	}

	/**
	 * Entries are compared by stored field id only. An entry whose field or id is null never
	 * counts as added, so unsaved fields are never reported as duplicates.
	 */
	private boolean isAlreadyAdded(CustomLicFieldValue customLicFieldValue, List<CustomLicFieldValue> fields) {
		for (CustomLicFieldValue ff : fields){
			if (ff.getField() != null && ff.getField().getIdField() != null && 
					customLicFieldValue.getField() != null && customLicFieldValue.getField().getIdField() != null && 
					ff.getField().getIdField().intValue() == customLicFieldValue.getField().getIdField().intValue()) {
				return true;
			}
		}
		
		return false;
	}

}
