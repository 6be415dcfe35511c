package com.sysavio.cms.portal.content.client.util;

import com.sysavio.cms.portal.content.client.title.view.history.ProgressItemActionValueEnum;

public class TitleHistoryDescriptionTranslatorFactory {
	//------------------------------------------------------------ Constructors
	/**
	 * Prevent instance creation of this class
	 */
	private TitleHistoryDescriptionTranslatorFactory() {
		super();
	}
	
	//---------------------------------------------------------------- Methods
	/**
	 * Based on the Progress Action will fetch the appropriate translator.  If not found then a <code>DefaultDescriptionTranslator</code> will 
	 * be returned
	 *  
	 * @param	action	
	 * 		Action to use as a look up.
	 * @return <code>TitleHistoryDescriptionTranslator</code>.
	 * 		TitleHistoryDescriptionTranslator that was requested or the DefaultDescriptionTranslator if no matching Action was found.
	 * 
	 */
	public static TitleHistoryDescriptionTranslator getTranslator(String action) {
		// Any action that parse does not recognise is handled by the null branch below.
		ProgressItemActionValueEnum en = ProgressItemActionValueEnum.parse(action);
		TitleHistoryDescriptionTranslator trans = null;
		
		if (en==null) {
			trans = new DefaultDescriptionTranslator();
		} else {
			switch (en) {
				case VALIDATION_FAILURE:
					trans = new ValidationFailedDescriptionTranslator();  
					break;
				case NORMALIZED:  
					trans = new NormalizationDescriptionTranslator();
					break;
				case DISTRIBUTED :
					trans = new DistributionDescriptionTranslator();
					break;
				// Actions without a dedicated translator fall back to the default, the same as
				// unknown actions.
				default: 
					trans = new DefaultDescriptionTranslator();  
					break;
			}//end switch
		}//end if
		
		return trans;
	}
}
