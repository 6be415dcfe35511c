/*
 * Supplies subscription profiles and their metadata enhancement fields to the rules UI as
 * client-side types. The constructor looks up the enhancement provider by name.
 * getSubscritionProvides compares the client's last received update date with FieldLookupService's
 * last enhancement update date. It returns an empty list when the client is current, and otherwise
 * rebuilds every profile together with its fields.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionFields;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfilesList;
import com.sysavio.cms.portal.ui.title.server.specification.FieldLookupService;
import com.sysavio.cms.rules.ui.client.UiEnhancementRulesDataProvider;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class UiEnhancementRulesDataProviderImpl implements UiEnhancementRulesDataProvider, NeptuneRemoteService
{
	/**
	 * Stays null if the lookup in the constructor fails, because that error is only logged.
	 */
	private IMetadataEnhancementProvider metdataEnhancementProvider;
	
	private static final Logger logger = Logger.getLogger(UiEnhancementRulesDataProviderImpl.class);

	public UiEnhancementRulesDataProviderImpl()
	{
		try
		{
			metdataEnhancementProvider = InjectionUtil.injectInstance("cms/MEManager/local", IMetadataEnhancementProvider.class);
		}
		catch(Exception e)
		{
			logger.error("could not initialize metadataEnhancementProvider", e);
		}
	}

	@Override
	public UiSubscriptionProfilesList getSubscritionProvides(Date lastReceivedMeUpdateDate)
	{
		boolean isRefreshed = false;
		Date meLastUpdateDate = FieldLookupService.getInstance().getEnhancementLastUpdateDate();
		// A null date always forces a full load; a client date equal to or after the server date
		// returns an empty list, while an earlier date rebuilds the whole list.
		if(lastReceivedMeUpdateDate != null && !lastReceivedMeUpdateDate.before(meLastUpdateDate)) 
		{
			// short circuit; the client already has the latest update
			return new UiSubscriptionProfilesList();
		}
		
		
		List<UiSubscriptionProfile> uiSubProfiles = new ArrayList<UiSubscriptionProfile>();
		Collection<ISubscriptionProfile> subProfiles = metdataEnhancementProvider.getSubscriptionProfiles();
		for(ISubscriptionProfile sp : subProfiles)
		{
			UiSubscriptionProfile uiProfile = new UiSubscriptionProfile(sp.getName(), sp.getId());
			uiSubProfiles.add(uiProfile);
			for(IMetadataEnhancementField field : sp.getFields())
			{
				// Both the field's DataTypes value and its data type string are passed, so that a
				// plain string can be told apart from a complex type.
				UIDataType dataType = convertDataType(field.getDataType(), field.getDatatype());
				uiProfile.addField(new UiSubscriptionFields(dataType, field.getDisplayName(), field.getFieldIdentifier(), uiProfile, field.getDatatype()));
			}
		}
		
		// This line is reached only after the full rebuild, so every rebuilt response is marked
		// refreshed and carries meLastUpdateDate.
		isRefreshed = true;
		
		return new UiSubscriptionProfilesList(uiSubProfiles, meLastUpdateDate, isRefreshed);
	}

	private UIDataType convertDataType(DataTypes dt, String complexType)
	{		
		UIDataType dataType = UIDataType.fromValue(dt.getDataTypeName());
		// A STRING type stays STRING only when complexType equals STRING ignoring case; for
		// example, "string" keeps STRING, while any other text yields COMPLEX.
		if(dataType.equals(UIDataType.STRING) && !complexType.equalsIgnoreCase(CustomField.DataType.STRING.name())) return UIDataType.COMPLEX;
		return dataType;
	}
	
	/**
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	public String getRelativePath()
	{
		// Path under which the Neptune remote layer exposes this provider.
		return "service/rules/uiEnhancementRulesDataProvider";
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	public Class<?> getServiceImplementation()
	{
		return this.getClass();
	}
}
