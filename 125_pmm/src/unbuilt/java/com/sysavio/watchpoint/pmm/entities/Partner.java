/*
 * Partner record holding identity, type, provider id, contact, services, default pitch frequency,
 * notes and active flag, and also acting as an IContainer of type PARTNER. The no-argument
 * constructor creates a PartnerContext that points back to this partner. The container methods and
 * every property method read from or write to that context. getValue turns a property name,
 * matched without regard to case, into the string form of one field. Equality and hash code depend
 * on id alone.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Partner entity.
 */

public class Partner implements Serializable, IContainer
{
	private static final long serialVersionUID = 3543030394003557805L;

	/**
	 * Property names that getValue accepts. Each is compared with equalsIgnoreCase, so "name" and
	 * "NAME" both select the name field.
	 */
	private static String PARTNER_NAME = "Name";
	private static String PARTNER_ID = "Id";
	private static String PARTNER_TYPE = "Type";
	private static String PARTNER_PROVIDERID = "ProviderId";
	private static String PARTNER_CONTEXT_ID = "ContextId";
	private static String PARTNER_EMAIL_ID = "EmailId";

	private long id;
	private String name;
	private PartnerType type;
	private String providerId;
	private Context context;
	private Set<Service> services;
	private PartnerContact contact;
	private PitchFrequency defaultPitchFrequency;
	private String notes;
	private Boolean isActive;
	private String lookupKey;

	public Partner()
	{
		// The back-link through setContainer lets the context reach this partner. Without it, the
		// context would know nothing of its owner.
		context = new PartnerContext();
		((PartnerContext) context).setContainer(this);
	}

	public Partner(final long partnerId)
	{
		// No context is created here, so context stays null until setContext is called. The
		// property methods, getContainerContextId and the ContextId branch of getValue all need
		// that call first.
		this.id = partnerId;
	}

	public void setId(final long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setType(final PartnerType type)
	{
		this.type = type;
	}

	public PartnerType getType()
	{
		return type;
	}

	public void setProviderId(final String providerId)
	{
		this.providerId = providerId;
	}

	public String getProviderId()
	{
		return providerId;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public Context getContext()
	{
		return context;
	}

	public void setServices(final Set<Service> services)
	{
		this.services = services;
	}

	public Set<Service> getServices()
	{
		return services;
	}

	@Override
	public String getContainerName()
	{
		return getName();
	}

	@Override
	public long getContainerContextId()
	{
		// Goes through getContext, so a context given to setContext replaces the one made by the
		// no-argument constructor.
		return getContext().getId();
	}

	@Override
	public long getContainerId()
	{
		return id;
	}

	@Override
	public String getContainerLookupKey()
	{
		return lookupKey;
	}

	@Override
	public ContainerType getContainerType()
	{
		return ContainerType.PARTNER;
	}

	public PitchFrequency getDefaultPitchFrequency()
	{
		return defaultPitchFrequency;
	}

	public void setDefaultPitchFrequency(final PitchFrequency defaultPitchFrequency)
	{
		this.defaultPitchFrequency = defaultPitchFrequency;
	}

	public String getNotes()
	{
		return notes;
	}

	public void setNotes(final String notes)
	{
		this.notes = notes;
	}

	public PartnerContact getContact()
	{
		return contact;
	}

	public void setContact(final PartnerContact contact)
	{
		this.contact = contact;
	}

	public Boolean getIsActive()
	{
		return isActive;
	}

	public void setIsActive(final Boolean isActive)
	{
		this.isActive = isActive;
	}

	public String getLookupKey()
	{
		return lookupKey;
	}

	public void setLookupKey(final String lookupKey)
	{
		this.lookupKey = lookupKey;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int by XORing its high and low halves. For id 5 this gives
		// 31 * 1 + 5 = 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Classes are compared exactly, so an instance of a subclass never equals a Partner that
		// has the same id.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		Partner other = (Partner) obj;
		// Only id decides equality. Two partners that still have the default id 0 compare equal
		// even when every other field differs.
		if (id != other.id)
		{
			return false;
		}
		return true;
	}

	@Override
	public String getValue(String propertyName)
	{
		// The branches are tried in order and the first match wins.
		if (propertyName.equalsIgnoreCase(PARTNER_CONTEXT_ID))
		{
			return String.valueOf(context.getId());
		}
		else if (propertyName.equalsIgnoreCase(PARTNER_EMAIL_ID))
		{
			// Needs contact to be set; the field starts null in both constructors.
			return contact.getEmail();
		}
		else if (propertyName.equalsIgnoreCase(PARTNER_ID))
		{
			return String.valueOf(id);
		}
		else if (propertyName.equalsIgnoreCase(PARTNER_NAME))
		{
			return name;
		}
		else if (propertyName.equalsIgnoreCase(PARTNER_PROVIDERID))
		{
			return providerId;
		}
		else if (propertyName.equalsIgnoreCase(PARTNER_TYPE))
		{
			// Needs type to be set, because toString is called on the result of getType.
			return getType().toString();
		}

		// A name that matches no constant gives an empty string, not null.
		return new String();
	}

	@Override
	public List<ContainerProperty> getProperties()
	{
		return getContext().getProperties();
	}

	@Override
	public void setProperties(List<ContainerProperty> properties)
	{
		getContext().setProperties(properties);
	}

	@Override
	public void addProperty(String name, String value)
	{
		getContext().addProperty(name, value);
	}

	@Override
	public void removeProperty(String name)
	{
		getContext().removeProperty(name);
	}

	@Override
	public void removeAllProperties()
	{
		// Clears, in place, the list the context returns, reading the context field directly
		// rather than calling getContext.
		context.getProperties().clear();
	}

}
