/*
 * Shows and edits which content classes a partner may use, with the Struts mapping naming which
 * public method runs. Each method resolves the partner from the form's context id through the
 * partner management service and reads associations from the content class service found over
 * JNDI. The edit view splits all content classes into associated and unassociated lists. The
 * update compares the submitted id list with the stored associations inside one JTA transaction,
 * deleting dropped links before saving new ones.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.TitlesAssociatedException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassAssociationUpdateForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.ContentClassesListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.contentClasses.UIContentClass;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.MappingDispatchAction;

public class PartnerContentClassAction extends MappingDispatchAction{
	private static final String ERROR = "partner.update.errors";

	public ActionForward getContentClassesForPartner(ActionMapping actionMapping, 
			 ActionForm actionForm,
			 HttpServletRequest request,
			 HttpServletResponse response) throws Exception{
		
		ContentClassesListForm formBean = (ContentClassesListForm) actionForm;
		long contextId = formBean.getContextId();
		
		Partner partner = 
			((IPartnerManagement)ServiceRegistry.
					getDefault().lookup(IPartnerManagement.class)).
							getPartnerByContextId(contextId);
		
		formBean.setPartnerId(partner.getId());
		formBean.setPartnerName(partner.getName());
		
		IContentClassService ccs = getContentClassService();
		Collection<ContentClass> associatedContentClasses = 
			ccs.getPartnerContentClassesWithoutMetadata(partner.getId());
		// A null result is treated as having no associated classes, which leaves the form's list
		// empty.
		if(associatedContentClasses != null) {
			for (ContentClass cc : associatedContentClasses) {
				formBean.addAssociatedContentClass(convertToUIContentClass(cc));
			}
		}
		
		return actionMapping.findForward("success");
	}
	
	public ActionForward showEditContentClassAssociation(
							 ActionMapping actionMapping, 
							 ActionForm actionForm,
							 HttpServletRequest request,
							 HttpServletResponse response) throws Exception{
		ContentClassAssociationListForm formBean = (ContentClassAssociationListForm) actionForm;
		
		long contextId = formBean.getContextId();
		
		Partner partner = 
			((IPartnerManagement)ServiceRegistry.
					getDefault().lookup(IPartnerManagement.class)).
							getPartnerByContextId(contextId);
		
		formBean.setPartnerId(partner.getId());
		formBean.setPartnerName(partner.getName());
				
		IContentClassService ccs = getContentClassService();
		Collection<ContentClass> associatedContentClasses = 
			ccs.getPartnerContentClassesWithoutMetadata(partner.getId());
		if(associatedContentClasses != null) {
			for (ContentClass cc : associatedContentClasses) {
				formBean.addAssociatedContentClass(convertToUIContentClass(cc));
				// If more than one associated class is flagged as default, the last one met
				// becomes the form's default id.
				if(cc.isDefault()){
					formBean.setDefaultContentClassId(cc.getId());
				}
			}
		}
				
		Collection<ContentClass> allContentClasses = 
			ccs.getAllContentClassesWithoutMetadata();
		if(allContentClasses != null) {
			for (ContentClass allCC : allContentClasses) {
				// Membership is tested with an id-only UIContentClass, so the result depends on
				// how UIContentClass compares instances.
				if(!formBean.getAssociatedContentClasses().contains(new UIContentClass(allCC.getId()))){
					formBean.addUnassociatedContentClass(convertToUIContentClass(allCC));
				}
			}
		}
		
		return actionMapping.findForward("success");
	}
	
	private UIContentClass convertToUIContentClass(ContentClass cc){
		// The special usage must be non-null, because its name is taken directly.
		return new UIContentClass(cc.getId(), cc.getName(), cc.getDescription(), cc.getSpecialUsage().name());
	}
	
	public ActionForward updateContentClassAssociation(
							 ActionMapping actionMapping, 
							 ActionForm actionForm,
							 HttpServletRequest request,
							 HttpServletResponse response) throws Exception{
		// Everything from the partner check to the last save runs in this one transaction. Any
		// exception inside the try rolls it back and is rethrown to Struts.
		TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
		transactionManager.begin();
		// start trasaction
		try{
		
			ContentClassAssociationUpdateForm formBean = (ContentClassAssociationUpdateForm) actionForm;
			ActionMessages messages = new ActionMessages();
									
			Partner partner = 
				((IPartnerManagement)ServiceRegistry.
						getDefault().lookup(IPartnerManagement.class)).
								getPartnerByContextId(formBean.getContextId());
					
			
			// Partners other than SELF or SOURCE are refused before any change is made, and the
			// exception triggers the rollback below.
			if(partner.getType() != PartnerType.SELF && partner.getType() != PartnerType.SOURCE){
				throw new RuntimeException("Only partners of type self or source can have content classes");
			}
			
			IContentClassService ccs = getContentClassService();
			Collection<ContentClass> associatedContentClasses = 
				ccs.getPartnerContentClassesWithoutMetadata(partner.getId());
			
			boolean failed = false;
			if(associatedContentClasses != null){
				for (ContentClass cc : associatedContentClasses) {
					// A stored association missing from the submitted ids is deleted. A class
					// still used by titles for this partner cannot be removed, so its error is
					// recorded and the loop goes on, which reports every blocked class at once.
					if(!isPresent(cc.getId(), formBean.getAssociatedList())){
						try{
							ccs.deleteContentClassPartner(
									new ContentClassPartner(cc.getId(), partner.getId()));
						} catch (TitlesAssociatedException e){
							failed = true;
							messages.add("errorMessages", 
									new ActionMessage(ERROR, 
											"There are titles in the system created with content class [" +
											cc.getName() +"] for this partner."));
						}
					}
				}
			}
					
			// Any blocked deletion undoes all deletions made so far and returns to the input page
			// with the errors, so no additions are saved in that case.
			if(failed){
				saveErrors(request,messages);
				saveMessages(request, messages);
				transactionManager.rollback();
				return actionMapping.getInputForward();
			}	
									
			if(formBean.getAssociatedList() != null){
				for (long associatedId : formBean.getAssociatedList()) {
					// Only ids not already stored are saved. For example, stored {3,5} and
					// submitted {5,7} delete 3 above and save 7 here.
					if(!isPresent(associatedId, associatedContentClasses)){
						ccs.saveContentClassPartner(new ContentClassPartner(associatedId, partner.getId()));
					}
				}
			}
			transactionManager.commit();
			return actionMapping.findForward("success");
		} catch(Exception e){
			transactionManager.rollback();
			throw e;
		}
	}
	
	/**
	 * A null array counts as empty, so a submission with no ids removes every stored association.
	 */
	private boolean isPresent(long element, long[] array){
		if(array != null){
			for (long arrayElement : array) {
				if(arrayElement == element) return true;
			}
		}
		return false;
	}
	
	/**
	 * A null collection counts as empty, so every submitted id is then saved.
	 */
	private boolean isPresent(long ccId, Collection<ContentClass> contentClasses){
		if(contentClasses != null){
			for (ContentClass cc : contentClasses) {
				if(cc.getId() == ccId) return true;
			}
		}
		return false;
	}
	
	private IContentClassService getContentClassService() throws NamingException{
		return (IContentClassService) new InitialContext().lookup("/cms/ContentClassService/local");
	}
}
