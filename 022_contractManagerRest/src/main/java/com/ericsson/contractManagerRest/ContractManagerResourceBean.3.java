package com.ericsson.contractManagerRest;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.ejb.LicenseType;
import com.ericsson.service.ContractManagerEntityNotFoundException;
import com.ericsson.service.ContractManagerException;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.ericsson.service.ILicenseTypeManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import javax.naming.NamingException;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.SAXException;

public class ContractManagerResourceBean implements ContractManagerResource {
	
	private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class.getName());

	/**
	 * Tells getDocument, copyDocuments and updateCustomField which kind of entity a call is for.
	 */
	private static enum Type {COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD}
	
	// The flags to control the optimization on the etag/lastModified check
	// A value of true indicate that this feature should be disabled.
	public static boolean ETAG_OPTIONAL = true;
	public static boolean LASTMODIFIED_OPTIONAL = true;
	
	@Override
	public Response getResourceByExternalId(String externalId, String fields, Date lastModified, Request request, UriInfo uriInfo, SecurityContext securityContext) {
		
		Response.ResponseBuilder response = null;
		Errors eResponse = new Errors();
		String errorMsg = null;
		Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
		try{
			String path = uriInfo.getPath();
			// The literal is lowercased before the match, so only a path that contains the
			// lowercase word matches.
			if (path.contains("copyrightHolder".toLowerCase()) ) {
				ICopyrightHolderManager cmCopyrightHolderManager =(ICopyrightHolderManager) InjectionUtil.injectInstance("cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
				com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXmlByExternalId(externalId);
				if (copyright == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(convertCopyright(null,copyright));
				
			}
			else if (path.contains("contract".toLowerCase())) {
				errorMsg = "Internal error during convert Contract.";
				IContractManager cmContractManager = (IContractManager) InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class);
				com.ericsson.ejb.Contract contract = cmContractManager.getFullContractByExternalId(externalId);
				if (contract == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				
				try {
					response = Response.ok(convertContract(null,contract));
				}
				catch(DatatypeConfigurationException e) {
					response = builderResponse(errorMsg, e, response, eResponse,status);
					return response.build();
				}
			}
			else if (path.contains("deal".toLowerCase()) ) {
				IDealManager cmDealManager = (IDealManager) InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
				com.ericsson.ejb.Deal deal = cmDealManager.getFullDealByExternalId(externalId);
				errorMsg = "Internal error during convert Deal.";
				
				if (deal == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				
				try {
					response = Response.ok(convertDeal(null,deal));
				}
				catch(DatatypeConfigurationException e) {
					response = builderResponse(errorMsg, e, response, eResponse,status);
					return response.build();
				}
			}
			else if (path.contains("license".toLowerCase())) {
				ICMLicenseManager cmLicenseManager = (ICMLicenseManager) InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
				com.ericsson.ejb.License license = cmLicenseManager.getFullLicenseForIngestByExternalId(externalId);
				errorMsg = "Internal error during convert License.";
				if (license == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				try {
					response = Response.ok(convertLicense(null,license));
				}
				catch(DatatypeConfigurationException e) {
					response = builderResponse(errorMsg, e, response, eResponse,status);
					return response.build();
				}
			}
			
		}
		catch(RuntimeException e) {
			log.error("Invalid request.", e);
			throw e;
		}
		
		return response.build();

	}

	/**
	 * CRUD - Update Methods
	 */
	@Override
	@Transactional
	public Response updateResource(String id, String fields, Date lastModified, Request request, SecurityContext securityContext, AbstractResource update) {
		
		Response.ResponseBuilder response = null;
		Errors eResponse = new Errors();
		boolean isUpdate = false;
		Session session = getCurrentSession();
		String errorMsg = null;
		Response.Status status = Response.Status.INTERNAL_SERVER_ERROR;
		try {
			// A failure to begin is only logged, so the update still runs. The rollback and commit
			// calls below then act on whatever transaction the session reports.
			session.beginTransaction();
		}
		catch(HibernateException he) {
			log.error(he.getMessage());
		}
		if (update instanceof CopyrightHolder) {
			errorMsg = "Internal error during update Copyright Holder.";
			try {
				ICopyrightHolderManager cmCopyHolderManager = (ICopyrightHolderManager)InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",ICopyrightHolderManager.class);
				CopyrightHolder copy = (CopyrightHolder)update;
				// new Long(id) throws NumberFormatException for a non-numeric id. The catch of
				// Exception below turns it into a 500 here.
				com.ericsson.ejb.CopyrightHolder fullCopyright = cmCopyHolderManager.getFullCopyritghHolderForXml(new Long(id));
				if (fullCopyright == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response =  Response.ok(updateCopyrightHolder(copy, fullCopyright));
			}
			catch(NamingException ne) {
				
				response = builderResponse(errorMsg, ne, response, eResponse,status);	

				
				session.getTransaction().rollback();
				
				session.close();

			}
			catch(Exception e) {

				response = builderResponse(errorMsg, e, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof Contract) {
			errorMsg = "Internal error during update Contract.";
			try {
				IContractManager cmContractManager = (IContractManager) InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class);
				Contract contract = (Contract)update;
				// Only this branch catches NumberFormatException itself. In the deal and license
				// branches a non-numeric id propagates out of the method.
				com.ericsson.ejb.Contract fullContract = cmContractManager.getFullContractById(new Long(id));
				if (fullContract == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(updateContract(contract, fullContract));
			}
			catch(NumberFormatException nfe) {
				response = builderResponse(errorMsg, nfe, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
				
			}
			catch(NamingException ne) {
				response = builderResponse(errorMsg, ne, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(ContractManagerException cme) {
				response = builderResponse(errorMsg, cme, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(DatatypeConfigurationException dce) {
				response = builderResponse(errorMsg, dce, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof Deal) {
			errorMsg = "Internal error during update Deal.";
			try {
				IDealManager cmDealManager = (IDealManager) InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
				Deal deal = (Deal)update;
				com.ericsson.ejb.Deal fullDeal = cmDealManager.getFullDealById(new Long(id));
				if (fullDeal == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(updateDeal(deal,fullDeal));
			}
			catch(ContractManagerException cme) {
				response = builderResponse(errorMsg, cme, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(NamingException ne) {
				response = builderResponse(errorMsg, ne, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(DatatypeConfigurationException dce) {
				response = builderResponse(errorMsg, dce, response, eResponse,status);	

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof License) {
			License license = (License)update ;
			errorMsg = "Internal error during update License.";
			try {
				ICMLicenseManager cmLicenseManager = (ICMLicenseManager) InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
				license = (License)update;
				com.ericsson.ejb.License fullLicense = cmLicenseManager.getFullLicenseForIngest(new Long(id));
				if (fullLicense == null) {
					response = Response.status(Response.Status.NOT_FOUND);
					return response.build();
				}
				response = Response.ok(updateLicense(license, fullLicense));
				
			}
			catch(NamingException ne) {
				response = builderResponse(errorMsg, ne, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(ContractManagerException cme) {
				response = builderResponse(errorMsg, cme, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
			catch(DatatypeConfigurationException dce) {
				response = builderResponse(errorMsg, dce, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
			}
		}
		else if (update instanceof CustomField) {
			CustomField customField = (CustomField)update;
			errorMsg = "Internal error during update custom Field.";
			try {
				IFieldManager cmFieldManager = (IFieldManager) InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class);
				// A null from findById surfaces as a NullPointerException in the setters below.
				// The RuntimeException branch then rolls back, closes the session and rethrows it.
				Field field = cmFieldManager.findById(new Long(id));
				field.setDefaultValue(customField.getDefaultValue());
				field.setMaxChars(customField.getMaximumLength());
				field.setMinChars(customField.getMinimumLength());
				field.setFieldOrder(customField.getOrder());
				field.setRequired(customField.isRequired());
				try {
					field = cmFieldManager.merge(field);	
					// The response echoes the request object, not the merged entity.
					response = Response.ok(customField);
				}
				catch(ContractManagerValidationException cme) {
					response = builderResponse(errorMsg, cme, response, eResponse,status);					

					session.getTransaction().rollback();
					
					session.close();
				}

			}
			catch(RuntimeException re) {
				response = builderResponse(errorMsg, re, response, eResponse,status);					

				session.getTransaction().rollback();
				
				session.close();
				throw re;
			}
			
		}
		
		try {
			// isUpdate is never set in this method, so this precondition block does not run.
			if (isUpdate) {
				if (ETAG_OPTIONAL && LASTMODIFIED_OPTIONAL ) {
		    		log.debug("** etag validation not required");
				} else {
					response = evaluatePreconditions(request, lastModified, null);
			    	if (response != null) {
			    		return response.build();
			    	}
				}
			}
		}
		catch(Exception e) {
			log.debug(new StringBuilder().append("Creation of resource failed = ").append(id).toString());
			eResponse.getError().add(e.toString());
			response = Response.status(Response.Status.FORBIDDEN);
			response.entity(eResponse);
			return response.build();
		}
		
		// Error branches have already closed the session, so isOpen() is false there and no commit
		// is attempted after a rollback.
		if (session.isOpen() && !session.getTransaction().wasCommitted()) {
			session.getTransaction().commit();
		}
		
		return response.build();
	}
	
	/**
	 * The incoming builder argument is ignored. It logs the error, appends e.toString() to the
	 * shared Errors list and returns a fresh builder with the given status and that list as
	 * entity.
	 */
	private Response.ResponseBuilder builderResponse(String errorMsg, Exception e, Response.ResponseBuilder response, Errors eResponse, Response.Status status) {
		log.error(errorMsg, e);
		eResponse.getError().add(e.toString());
		response = Response.status(status);
		response.entity(eResponse);
		return response;
		
	}
	
	@Override
	public String validate(InputStream inputStream) {
		String result = "Failed.";
		try {
			SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			File schemaLocation = new File("C:/xml/ContractManager.xsd");
			Schema schema = factory.newSchema(schemaLocation);
			Validator validator = schema.newValidator();
			// Block external DTDs and schemas referenced by the validated document
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			Source source = new StreamSource(inputStream);
			validator.validate(source);
			result = "XML is valid.";
		}
		catch(SAXException ex) {
			result = new StringBuilder().append("XML is not valid because ").append(ex.getMessage()).toString();
		}
		catch(Exception e) {
			result = new StringBuilder().append("XML is not valid because ").append(e.getMessage()).toString();
		}
		return result;
	}
	
	@Transactional
	private License updateLicense(License update, com.ericsson.ejb.License fullLicense) throws NamingException, ContractManagerException, DatatypeConfigurationException {
		
		try {
			IDealManager cmDealManager = (IDealManager) InjectionUtil.injectInstance("cms/DealManager/local", IDealManager.class);
			ICMLicenseManager cmLicenseManager = (ICMLicenseManager) InjectionUtil.injectInstance("cms/CMLicenseManager/local", ICMLicenseManager.class);
			ILicenseTypeManager cmLicenseTypeManager = (ILicenseTypeManager) InjectionUtil.injectInstance("cms/LicenseTypeManager/local", ILicenseTypeManager.class);
		
			ILicenseDocumentsManager cmLicenseDocumentsManager = (ILicenseDocumentsManager) InjectionUtil.injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);
			boolean inserted		= false;
			Long dealId 			= null;
			com.ericsson.ejb.Deal fullDeal = null;
			
			fullLicense.setActive(update.isActive());
			fullLicense.setContentProvider(update.getContentProvider());
			fullLicense.setCreationDate(getDateTime(update.getCreationDate()));
			// The deal reference must contain a "/" with the numeric id after it. For example
			// "x/42" gives 42. A value without "/" throws ArrayIndexOutOfBoundsException.
			dealId = new Long(update.getDealId().split("/")[1]);
			fullDeal = cmDealManager.findById(dealId);
			if (fullDeal == null) {
				throw new ContractManagerEntityNotFoundException(new StringBuilder().append("Deal is not found.").toString());
			}
			fullLicense.setDeal(fullDeal);
			fullLicense.setEffectiveDate(getDateTime(update.getEffectiveDate()));
			fullLicense.setExpiryDate(getDateTime(update.getExpiryDate()));
			fullLicense.setExternalId(update.getExternalId());
			fullLicense.setName(update.getName());
			fullLicense.setNotes(update.getNotes());
			
			// An unknown type name is not an error. A new LicenseType with that name is persisted
			// and used.
			LicenseType type = cmLicenseTypeManager.findByName(update.getType());
			if (type == null) {
				type = new LicenseType();
				type.setType(update.getType());
				cmLicenseTypeManager.persist(type);
			}
			
			fullLicense.setLicenseType(type);
			
			if (update.getDocumentId() != null && update.getDocumentId().size() > 0 ) {
				for (String dId: update.getDocumentId()) {
					// Each document reference uses the same "prefix/number" form as the deal
					// reference.
					Long documentId = new Long(dId.split("/")[1]);
					LicenseDocuments document = (LicenseDocuments)getDocument(documentId, Type.LICENSE);
					if (document == null) {
						throw new ContractManagerEntityNotFoundException(new StringBuilder().append("Bad Request - referenced license document not found: ").append(dId).toString());
					}
					// The license gets a persisted copy of the referenced document, not the
					// document itself. The copy is persisted every time, but it joins the
					// collection only when documentExists finds no entry for documentId.
					LicenseDocuments newDocument = (LicenseDocuments)copyDocuments(document, Type.LICENSE);
					newDocument.setLicense(fullLicense);
					cmLicenseDocumentsManager.persist(newDocument);
					if (!documentExists(new ArrayList(fullLicense.getLicenseDocuments()), documentId)) {
						fullLicense.getLicenseDocuments().add(newDocument);
					}
				}
			}
			
			updateCustomField(fullLicense,update.getCustomFieldValue(),Type.LICENSE);
			
		    if (update.getLicenseDetail() != null && update.getLicenseDetail().size() > 0) {
				
		    	for (LicenseDetail detail: update.getLicenseDetail()) {
					
		    		inserted = false;
						// An incoming detail matches an existing one only when both have the same
						// shape, meaning the same of site/location, platform and device are set,
						// and the set values are equal. Site is compared with deliveryLocation,
						// platform with the platform description, and device with the device name.
						// There is no break, so every matching existing detail is updated.
						for (LicenseDetails details : fullLicense.getLicenseDetails()) {
							//Here fullLicense contains en empty detail record
							if (details.getDeliveryLocation() == null && details.getPlatform() == null && details.getDevice() == null) {
								if (detail.getSite() == null && detail.getPlatform() == null && detail.getDevice() == null) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}
							}
							else if (details.getDeliveryLocation() != null && details.getPlatform() == null && details.getDevice() == null) {
								if (detail.getSite() != null && detail.getSite().equals(details.getDeliveryLocation()) && detail.getPlatform() == null && detail.getDevice() == null) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}
							}
							else if (details.getDeliveryLocation() != null && details.getPlatform() != null && details.getDevice() == null) {
								if ((detail.getSite() != null && detail.getSite().equals(details.getDeliveryLocation())) && (detail.getPlatform() != null && detail.getPlatform().equals(details.getPlatform().getDescription())) && (detail.getDevice() == null)) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}
							}
							else  {
								if (detail.getSite() != null && detail.getSite().equals(details.getDeliveryLocation()) && (detail.getPlatform() != null && detail.getPlatform().equals(details.getPlatform().getDescription())) && (detail.getDevice() != null && detail.getDevice().equals(details.getDevice().getDeviceName()))) {
									inserted = true;
									updateLicenseDetail(fullLicense, detail, details);
								}	
							}
							
						}
						// An unmatched detail becomes a new detail linked to this license. One
						// with a null site is dropped.
						if (!inserted && detail.getSite() != null) {
							com.ericsson.ejb.LicenseDetails details = updateLicenseDetail(fullLicense, detail, new com.ericsson.ejb.LicenseDetails());
							details.setLicense(fullLicense);
							fullLicense.getLicenseDetails().add(details);
						}
					
				}
			}
			
			// Merge runs only after all documents, custom fields and details are attached, so they
			// are saved with the license in one call.
			cmLicenseManager.merge(fullLicense);
			
			
			return convertLicense(null,fullLicense);

		}
		catch(NamingException ne) {
			log.error("Can not update the License.",ne);
			return null;
		}
	}

}
