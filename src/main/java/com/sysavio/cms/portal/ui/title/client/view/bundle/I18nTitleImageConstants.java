/*
 * Supplies localized labels for title and offer status icons and related texts. Every method reads
 * one text from the GWT-generated messages object and passes it as defVal to
 * messageUtil.getMessage, under a key spelled exactly like the method. For example, statusDRAFT
 * reads messages.statusDRAFT() and looks up "statusDRAFT". TitleClientBundle builds such keys as a
 * prefix plus a status text and resolves them through getString, so each accessor and its key
 * literal must stay identical, including spellings such as progressItemSucess.
 */
package com.sysavio.cms.portal.ui.title.client.view.bundle;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nTitleImageConstants {

	/**
	 * Created through GWT.create in the constructor, it supplies the text each accessor hands on
	 * to messageUtil.
	 */
	private TitleImageConstants messages;
	
	/**
	 * Built with the name "content", the same one I18nMSOOverridesConstants uses, and shared by
	 * every lookup in this class.
	 */
	private UILocalizedMessageUtil messageUtil;
	
	public I18nTitleImageConstants(){
	    messages = GWT.create(TitleImageConstants.class);
	    messageUtil = new UILocalizedMessageUtil("content");
	}
	
	/**
	 * Like every accessor here, the key literal repeats the method name, and renaming one without
	 * the other would make the two lookups differ.
	 */
	public String originalTitle() {
	    String defVal= messages.originalTitle();
	    return messageUtil.getMessage("originalTitle", defVal);
	  }
		
	public String siteTitle() {
		    String defVal= messages.siteTitle();
		    return messageUtil.getMessage("siteTitle", defVal);
		  }	
	
	public String originalTitleDifferent() {
		String defVal= messages.originalTitleDifferent();
	    return messageUtil.getMessage("originalTitleDifferent", defVal);		
		}
	
	public String originalTitleNotDifferent() {
		String defVal= messages.originalTitleNotDifferent();
	    return messageUtil.getMessage("originalTitleNotDifferent", defVal);	
		}
	
	public String distributedTitleDifferent() {
		String defVal= messages.distributedTitleDifferent();
	    return messageUtil.getMessage("distributedTitleDifferent", defVal);
		}
	
	public String distributedTitleNotDifferent() {
		String defVal= messages.distributedTitleNotDifferent();
	    return messageUtil.getMessage("distributedTitleNotDifferent", defVal);
		}
	
	public String progressItemSucess() {
		String defVal= messages.progressItemSucess();
	    return messageUtil.getMessage("progressItemSucess", defVal);
		}

	public String progressItemFailure() {
		String defVal= messages.progressItemFailure();
	    return messageUtil.getMessage("progressItemFailure", defVal);
		}
	
	/**
	 * TitleClientBundle reaches these keys by joining "status" with the status text and calling
	 * getString, so a status text of DRAFT gives "statusDRAFT".
	 */
	public String statusDRAFT(){
		String defVal= messages.statusDRAFT();
	    return messageUtil.getMessage("statusDRAFT", defVal);
		}	
	
	public String statusCOMMITTED(){
		String defVal= messages.statusCOMMITTED();
	    return messageUtil.getMessage("statusCOMMITTED", defVal);
		}	
	
	public String statusREADY(){
		String defVal= messages.statusREADY();
	    return messageUtil.getMessage("statusREADY", defVal);
		}	

	public String statusAPPROVED(){
		String defVal= messages.statusAPPROVED();
	    return messageUtil.getMessage("statusAPPROVED", defVal);
		}	

	public String statusRETIRED(){
		String defVal= messages.statusRETIRED();
	    return messageUtil.getMessage("statusRETIRED", defVal);
		}	
	
	public String statusPLANNED(){
		String defVal= messages.statusPLANNED();
	    return messageUtil.getMessage("statusPLANNED", defVal);
		}	
	
	/**
	 * These use the "distributionStatus" prefix that getDistributionStatusName and
	 * updateDistributionStatusIcon add, so status text IN_PROGRESS becomes
	 * distributionStatusIN_PROGRESS.
	 */
	public String distributionStatusNONE(){
		String defVal= messages.distributionStatusNONE();
	    return messageUtil.getMessage("distributionStatusNONE", defVal);
		}		
	
	public String distributionStatusWAITING() {
		String defVal= messages.distributionStatusWAITING();
	    return messageUtil.getMessage("distributionStatusWAITING", defVal);
		}	
	
	public String distributionStatusTARGETED() {
		String defVal= messages.distributionStatusTARGETED();
	    return messageUtil.getMessage("distributionStatusTARGETED", defVal);	}
	
	public String distributionStatusREADY_FOR_DISTRIBUTION() {
		String defVal= messages.distributionStatusREADY_FOR_DISTRIBUTION();
	    return messageUtil.getMessage("distributionStatusREADY_FOR_DISTRIBUTION", defVal);
		}
	
	public String distributionStatusIN_PROGRESS() {
		String defVal= messages.distributionStatusIN_PROGRESS();
	    return messageUtil.getMessage("distributionStatusIN_PROGRESS", defVal);
		}
	
	public String distributionStatusDISTRIBUTED() {
		String defVal= messages.distributionStatusDISTRIBUTED();
	    return messageUtil.getMessage("distributionStatusDISTRIBUTED", defVal);}
	
	public String distributionStatusFAILED() {
		String defVal= messages.distributionStatusFAILED();
	    return messageUtil.getMessage("distributionStatusFAILED", defVal);
		}
	
	public String distributionStatusWAITING_FOR_DEPENDENCY() {
		String defVal= messages.distributionStatusWAITING_FOR_DEPENDENCY();
	    return messageUtil.getMessage("distributionStatusWAITING_FOR_DEPENDENCY", defVal);
		}
	
	/**
	 * Tracking keys carry the "trackingStatus" prefix used by the tracking methods of
	 * TitleClientBundle, so status text DEPLOYED resolves through trackingStatusDEPLOYED.
	 */
	public String trackingStatusTARGETED() {
		String defVal= messages.trackingStatusTARGETED();
	    return messageUtil.getMessage("trackingStatusTARGETED", defVal);}
	
	public String trackingStatusDEPLOYMENT_IN_PROGRESS() {
		String defVal= messages.trackingStatusDEPLOYMENT_IN_PROGRESS();
	    return messageUtil.getMessage("trackingStatusDEPLOYMENT_IN_PROGRESS", defVal);
		}
		
		public String trackingStatusDEPLOYMENT_FAILED() {
			String defVal= messages.trackingStatusDEPLOYMENT_FAILED();
		    return messageUtil.getMessage("trackingStatusDEPLOYMENT_FAILED", defVal);
			}
		
		public String trackingStatusDEPLOYED() {
			String defVal= messages.trackingStatusDEPLOYED();
		    return messageUtil.getMessage("trackingStatusDEPLOYED", defVal);}	
		
		public String trackingStatusNOT_DEPLOYED() {
			String defVal= messages.trackingStatusNOT_DEPLOYED();
		    return messageUtil.getMessage("trackingStatusNOT_DEPLOYED", defVal);
			}	
		
		public String save() {
			String defVal= messages.save();
		    return messageUtil.getMessage("save", defVal);
			}	
		
		/**
		 * The offer labels mirror the title labels above them, one for one from originalOffer to
		 * distributedOfferNotDifferent.
		 */
		public String originalOffer(){
			String defVal= messages.originalOffer();
		    return messageUtil.getMessage("originalOffer", defVal);
			}	
		
		public String siteOffer() {
			String defVal= messages.siteOffer();
		    return messageUtil.getMessage("siteOffer", defVal);
			}
		
		public String originalOfferDifferent() {
			String defVal= messages.originalOfferDifferent();
		    return messageUtil.getMessage("originalOfferDifferent", defVal);}
		
		public String originalOfferNotDifferent() {
			String defVal= messages.originalOfferNotDifferent();
		    return messageUtil.getMessage("originalOfferNotDifferent", defVal);
			}
		
		public String distributedOfferDifferent() {
			String defVal= messages.distributedOfferDifferent();
		    return messageUtil.getMessage("distributedOfferDifferent", defVal);
		}
		
		public String distributedOfferNotDifferent() {
			String defVal= messages.distributedOfferNotDifferent();
		    return messageUtil.getMessage("distributedOfferNotDifferent", defVal);
			}
		
		/**
		 * updateTitleStatusIcon in TitleClientBundle, called with isOffer true, builds its key
		 * from the "offerStatus" prefix, so status text READY resolves through offerStatusREADY.
		 */
		public String offerStatusDRAFT() {
			String defVal= messages.offerStatusDRAFT();
		    return messageUtil.getMessage("offerStatusDRAFT", defVal);
			}
		
		public String offerStatusCOMMITTED() {
			String defVal= messages.offerStatusCOMMITTED();
		    return messageUtil.getMessage("offerStatusCOMMITTED", defVal);
			}
		
		public String offerStatusREADY() {
			String defVal= messages.offerStatusREADY();
		    return messageUtil.getMessage("offerStatusREADY", defVal);
			}
		
		public String offerStatusAPPROVED() {
			String defVal= messages.offerStatusAPPROVED();
		    return messageUtil.getMessage("offerStatusAPPROVED", defVal);
			}
		
		public String offerStatusRETIRED() {
			String defVal= messages.offerStatusRETIRED();
		    return messageUtil.getMessage("offerStatusRETIRED", defVal);
			}
		
		public String offerIcon() {
			String defVal= messages.offerIcon();
		    return messageUtil.getMessage("offerIcon", defVal);
			}	
		
		/**
		 * Processing keys use the "processingStatus" prefix that getProcessingStatusName and
		 * updateProcessingStatusIcon prepend, so status text FAILED maps to
		 * processingStatusFAILED.
		 */
		public String processingStatusNONE() {
			String defVal= messages.processingStatusNONE();
		    return messageUtil.getMessage("processingStatusNONE", defVal);
			}
		
		public String processingStatusPROCESSING(){
			String defVal= messages.processingStatusPROCESSING();
		    return messageUtil.getMessage("processingStatusPROCESSING", defVal);
			}
		
		public String processingStatusCOMPLETED() {
			String defVal= messages.processingStatusCOMPLETED();
		    return messageUtil.getMessage("processingStatusCOMPLETED", defVal);
			}
		
		public String processingStatusFAILED() {
			String defVal= messages.processingStatusFAILED();
		    return messageUtil.getMessage("processingStatusFAILED", defVal);
			}
			
			
		
		
    	/**
    	 * This is the generic lookup for keys built at run time, as TitleClientBundle builds them.
    	 * methodKey is both the name read from messages and the messageUtil key. A failure from
    	 * messages.getString is not caught here, though updateIcon in TitleClientBundle catches it
    	 * and prints the stack trace.
    	 */
    	public String getString(String methodKey) {
    	      String defVal= messages.getString(methodKey);
    	      return messageUtil.getMessage(methodKey,defVal);
    	    }
    
    
	

}
