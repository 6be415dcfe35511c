/*
 * Adds a set of MSOs to a rule set: newInstance hands copyRuleSet a copy already holding them, and
 * hasChanges compares them by id.
 */
package com.sysavio.marvin.udt;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A rule set of the MSOOVERRIDE package: it applies to MSOs (table tre_ruleset_mso) instead of
 * sites.
 */
@XmlRootElement(name = "msoOverrideRuleSet")
public class TreMsoOverrrideRuleSet extends TreRuleSet {

	private static final long serialVersionUID = 1L;

	private Set<MSO> msos;

	@XmlElementWrapper(name = "msos", nillable = true)
	@XmlElement(name = "mso", nillable = true)
	public Set<MSO> getMsos() {
		return msos;
	}

	public void setMsos(Set<MSO> msos) {
		this.msos = msos;
	}

	@Override
	protected TreRuleSet newInstance() {
		TreMsoOverrrideRuleSet copy = new TreMsoOverrrideRuleSet();
		// A new set, so the copy shares the MSO objects but not the set; null stays null.
		copy.setMsos(msos == null ? null : new HashSet<MSO>(msos));
		return copy;
	}

	@Override
	public boolean hasChanges(TreRuleSet existing) {
		if (super.hasChanges(existing)) {
			return true;
		}
		// An existing rule set of another class counts as having no MSOs.
		Set<MSO> other = existing instanceof TreMsoOverrrideRuleSet ? ((TreMsoOverrrideRuleSet) existing).getMsos() : null;
		// Compares ids only, so null equals an empty set, and MSOs with the same ids count as
		// unchanged.
		return !idsOf(msos).equals(idsOf(other));
	}

	private static Set<Integer> idsOf(Set<MSO> msos) {
		Set<Integer> ids = new HashSet<Integer>();
		if (msos != null) {
			for (MSO mso : msos) {
				ids.add(mso.getId());
			}
		}
		return ids;
	}
}
