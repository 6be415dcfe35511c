package com.ericsson.contractManagerRest;

import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IFieldManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.naming.NamingException;
import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

public class ContractManagerResourceBean implements ContractManagerResource {
	@PersistenceContext
	protected EntityManager em;

	private List<CustomField> noParentCustomFieldList;

	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD;
	}

	private void saveScreenCustomFields(Type clazz, List<CustomLicFieldValue> cfVlist, Object o)
			throws NamingException {

		IFieldManager cmFieldManager = (IFieldManager) InjectionUtil.injectInstance("cms/FieldManager/local",
				IFieldManager.class);
		List<Field> list = null;
		switch (clazz) {

		case COPYRIGHT_HOLDER:
			list = cmFieldManager.findByScreenName(ScreenName.COPYRIGHTHOLDER, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
				cfv.setCopyrightHolder(holder);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());

				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}

			}
			break;

		case CONTRACT:
			list = cmFieldManager.findByScreenName(ScreenName.CONTRACT, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) o;
				cfv.setContract(contract);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case DEAL:
			list = cmFieldManager.findByScreenName(ScreenName.DEAL, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) o;
				cfv.setDeal(deal);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());

				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case LICENSE:
			list = cmFieldManager.findByScreenName(ScreenName.LICENSE, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				com.ericsson.ejb.License license = (com.ericsson.ejb.License) o;
				cfv.setLicense(license);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case ASSET_ENHANCEMENT:
			list = cmFieldManager.findByScreenName(ScreenName.ASSET_ENHANCEMENT, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				LicenseDetails ld = (LicenseDetails) o;
				cfv.setLicenseDetails(ld);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case DISTRIBUTION:
			list = cmFieldManager.findByScreenName(ScreenName.DISTRIBUTION, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				LicenseDetails ld = (LicenseDetails) o;
				cfv.setLicenseDetails(ld);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		case STORAGE_METADATA:
			list = cmFieldManager.findByScreenName(ScreenName.STORAGE_METADATA, "fieldOrder", true);
			for (Field fn : list) {
				CustomLicFieldValue cfv = new CustomLicFieldValue();
				LicenseDetails ld = (LicenseDetails) o;
				cfv.setLicenseDetails(ld);
				cfv.setField(fn);
				cfv.setValue(fn.getDefaultValue());
				if (isAlreadyAdded(cfv, cfVlist) == false) {
					cfVlist.add(cfv);
				}
			}
			break;

		}

	}

	private List<Field> saveNotAttachedCustomFields() throws ContractManagerValidationException, NamingException {

		IFieldManager cmFieldManager = (IFieldManager) InjectionUtil.injectInstance("cms/FieldManager/local",
				IFieldManager.class);

		List<Field> cfVlist = new ArrayList<Field>();
		List<CustomField> noParentCustomFieldListCopy = new ArrayList<CustomField>();
		noParentCustomFieldListCopy.addAll(noParentCustomFieldList);
		boolean isValidCustomField = true;

		if (noParentCustomFieldList != null && noParentCustomFieldList.isEmpty() == false) {
			for (CustomField cf : noParentCustomFieldListCopy) {
				Field f = new Field();
				f.setName(cf.getName());
				f.setDropdown(false);
				f.setFieldOrder(cf.getOrder());
				f.setRequired(cf.isRequired());
				f.setDefaultValue(cf.getDefaultValue());

				// set maximumLength
				if (cf.getMaximumLength() != null) {
					f.setMaxChars(cf.getMaximumLength());

				}

				// setMinimumLength
				if (cf.getMinimumLength() != null) {
					f.setMinChars(cf.getMinimumLength());

				}
				// setTargetClass
				if (cf.getTargetClass() != null) {

					if ("COPYRIGHTHOLDER".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.COPYRIGHTHOLDER);

					} else if ("CONTRACT".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.CONTRACT);

					} else if ("DEAL".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.DEAL);

					} else if ("LICENSE".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.LICENSE);

					} else if ("ASSETENHANCEMENT".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.ASSET_ENHANCEMENT);

					} else if ("PRICINGMANAGEMENT".equals(cf.getTargetClass().toUpperCase())) {
						f.setScreenName(ScreenName.PRICING);

					} else if ("STORAGEMETADATA".equals(cf.getTargetClass().toUpperCase())) {

						f.setScreenName(ScreenName.STORAGE_METADATA);
					}

				}

				// setDataType
				if (FieldType.Alphanumeric.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Alphanumeric);

				} else if (FieldType.Percentage.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Percentage);

				} else if (FieldType.Date.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Date);

				} else if (FieldType.Number.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Number);

				} else if (FieldType.Text.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Text);

				} else if (FieldType.Currency.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Currency);

				} else if (FieldType.Frequency.toString().equals(cf.getDataType())) {
					f.setType(FieldType.Frequency);
				}

				CustomLicFieldValue cfV = new CustomLicFieldValue();
				cfV.setField(f);
				isValidCustomField = this.validateCustomField(cfV);

				if (isValidCustomField == true && cmFieldManager.exists(f) == false) {
					cmFieldManager.persist(f);
					cfVlist.add(f);

				} else {
					Field fi = cmFieldManager.findByNameAndScreen(f.getName(), f.getScreenName());

					f.setIdField(fi.getIdField());
					cmFieldManager.merge(f);
					cfVlist.add(f);

				}

			}
		}

		return cfVlist;
	}

	private List[] saveContact(Type clazz, List<String> refIdList, List<Contact> contactList, Object o)
			throws NamingException, ContractManagerValidationException {

		List list[] = new List[3];
		ArrayList<CopyHolderContacts> chcList = new ArrayList<CopyHolderContacts>();
		ArrayList<ContractContacts> ccList = new ArrayList<ContractContacts>();
		ArrayList<DealContacts> dcList = new ArrayList<DealContacts>();

		for (int i = 0; i < contactList.size(); i++) {
			Contact contact = contactList.get(i);
			for (String refId : refIdList) {
				if (contact.getId().matches(refId)) {

					if (clazz.equals(Type.COPYRIGHT_HOLDER)) {
						com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
						CopyHolderContacts fullcontact = new CopyHolderContacts();
						fullcontact.setCopyrightHolder(holder);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());
						chcList.add(fullcontact);
					} else if (clazz.equals(Type.CONTRACT)) {
						com.ericsson.ejb.Contract contractObj = (com.ericsson.ejb.Contract) o;
						ContractContacts fullcontact = new ContractContacts();
						fullcontact.setContract(contractObj);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());

						ccList.add(fullcontact);
					} else if (clazz.equals(Type.DEAL)) {
						com.ericsson.ejb.Deal dealObj = (com.ericsson.ejb.Deal) o;
						DealContacts fullcontact = new DealContacts();
						fullcontact.setDeal(dealObj);
						fullcontact.setEmail(contact.getEmail());
						fullcontact.setMobile(contact.getPhoneMobile());
						fullcontact.setName(contact.getName());
						fullcontact.setNotify(contact.isNotify());
						fullcontact.setOffice(contact.getPhoneOffice());
						fullcontact.setWork(contact.getPhoneWork());
						dcList.add(fullcontact);
					}
				}

			}

		}
		list[0] = chcList;
		list[1] = ccList;
		list[2] = dcList;
		return list;
	}

	private void saveDocument(Type clazz, List<String> refIdList, List<Document> documentList, Object o)
			throws NamingException, IOException, ContractManagerValidationException {

		for (int i = 0; i < documentList.size(); i++) {
			Document document = documentList.get(i);
			for (String refId : refIdList) {
				if (document.getId().matches(refId)) {

					if (clazz.equals(Type.COPYRIGHT_HOLDER)
							&& document.getTargetClass().toUpperCase().equals("COPYRIGHTHOLDER")) {
						com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
						CopyHolderDocuments fullDocument = (CopyHolderDocuments) this
								.createDocument(Type.COPYRIGHT_HOLDER, document.getFilePath(), holder);
						holder.getCopyHolderDocuments().add(fullDocument);
					} else if (clazz.equals(Type.CONTRACT) && document.getTargetClass().toUpperCase().equals("CONTRACT")) {
						com.ericsson.ejb.Contract contractObj = (com.ericsson.ejb.Contract) o;
						ContractDocuments fullDocument = (ContractDocuments) this.createDocument(Type.CONTRACT,
								document.getFilePath(), contractObj);
						contractObj.getContractDocuments().add(fullDocument);
					} else if (clazz.equals(Type.DEAL) && document.getTargetClass().toUpperCase().equals("DEAL")) {
						com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) o;
						DealDocuments fullDocument = (DealDocuments) this.createDocument(Type.DEAL,
								document.getFilePath(), deal);
						deal.getDealDocuments().add(fullDocument);
					} else if (clazz.equals(Type.LICENSE) && document.getTargetClass().toUpperCase().equals("LICENSE")) {
						com.ericsson.ejb.License license = (com.ericsson.ejb.License) o;
						LicenseDocuments fullDocument = (LicenseDocuments) this.createDocument(Type.LICENSE,
								document.getFilePath(), license);
						license.getLicenseDocuments().add(fullDocument);
					} else {
						throw new ContractManagerValidationException(
								"Document targetclass " + document.getTargetClass() + " is invalid");
					}
				}

			}

		}

	}

	private Object createDocument(Type clazz, String filePath, Object o) throws IOException {
		File documentFile = new File(filePath);
		FileInputStream fis = new FileInputStream(documentFile);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(50 * 1024 * 1024);
		byte[] temp = new byte[50];
		try (BufferedInputStream bfis = new BufferedInputStream(fis)) {
			int read;
			while ((read = bfis.read(temp)) != -1) {
				bos.write(temp, 0, read);
			}
		}

		if (clazz.equals(Type.COPYRIGHT_HOLDER)) {
			com.ericsson.ejb.CopyrightHolder holder = (com.ericsson.ejb.CopyrightHolder) o;
			CopyHolderDocuments document = new CopyHolderDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setCopyrightHolder(holder);
			document.setFileName(documentFile.getName());
			return document;
		} else if (clazz.equals(Type.CONTRACT)) {
			com.ericsson.ejb.Contract contract = (com.ericsson.ejb.Contract) o;
			ContractDocuments document = new ContractDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setContract(contract);
			document.setFileName(documentFile.getName());
			return document;
		} else if (clazz.equals(Type.DEAL)) {
			com.ericsson.ejb.Deal deal = (com.ericsson.ejb.Deal) o;
			DealDocuments document = new DealDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setDeal(deal);
			document.setFileName(documentFile.getName());
			return document;
		} else if (clazz.equals(Type.LICENSE)) {
			com.ericsson.ejb.License deal = (com.ericsson.ejb.License) o;
			LicenseDocuments document = new LicenseDocuments();
			document.setFileBytes(bos.toByteArray());
			document.setLicense(deal);
			document.setFileName(documentFile.getName());
			return document;
		}
		return null;
	}

	protected void updateResource(String userPrincipal, AbstractResource update) throws EntityExistsException {
	}

	@Override
	public Response getResources(String uri, int nResources, List<String> discriminatorValues, Long lastModifiedEpoch,
			String actionDetail, UriInfo uriInfo, Request request, SecurityContext sc) {

		// We are not ready to return collections yet.
		Response.ResponseBuilder bld = Response.status(Response.Status.NOT_FOUND);
		bld.entity("The list function is not ready yet!");
		bld.type("text/plain");
		return bld.build();
	}

	/**
	 * Prepares the query for a set of resources; the returned list is
	 * currently always empty.
	 * 
	 * @param uri
	 *            A start URI (can be null)
	 * @param nResources
	 *            The maximum number of returned resources
	 * @param lastModifiedEpoch
	 *            optional epoch time to filter from, assuming the objects have
	 *            a "modified" date field
	 * @param actionDetail
	 *            not used
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected ResourceList getResources(String uri, int nResources, List<String> discriminatorValues,
			Long lastModifiedEpoch, String actionDetail) {
		// Prepare the query associated with this resource
		StringBuffer sb = new StringBuffer("select a from Asset a");
		if (uri != null) {
			sb.append(" and a.uriId >= :start");
		}
		if (discriminatorValues.size() > 0) {
			sb.append(" and a.class IN (:discrimiators)");
		}
		if (lastModifiedEpoch != null) {
			sb.append(" and a.lastModifiedDateTime > :modifiedAfter");
		}
		sb.append(" order by a.uriId");
		Query query = em.createQuery(sb.toString());

		query.setMaxResults(nResources);
		if (uri != null) {
			query.setParameter("start", uri);
		}
		if (discriminatorValues.size() > 0) {
			ArrayList vals = new ArrayList();
			for (String dis : discriminatorValues) {
				ContractManagerTypeEnum typeEnum = ContractManagerTypeEnum.fromValue(dis);
				vals.add(typeEnum.value());
			}
			query.setParameter("discrimiators", vals);
		}
		if (lastModifiedEpoch != null) {
			query.setParameter("modifiedAfter", new Date(lastModifiedEpoch), TemporalType.TIMESTAMP);
		}

		ResourceList list = new ResourceList();
		return list;
	}

	@Override
	public Response getEnumerationValues(String context, String uri, int nResources, UriInfo uriInfo, Request request,
			SecurityContext sc) {

		EnumerationList list = new EnumerationList();
		Response.ResponseBuilder bld = Response.ok(list);

		return bld.build();
	}

}
