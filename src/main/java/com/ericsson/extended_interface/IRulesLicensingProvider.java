package com.ericsson.extended_interface;

import com.ericsson.extended_interface.impl.RulesLicenseWrapper;
import com.ericsson.extended_interface.impl.RulesLicensingField;

import java.util.List;

import javax.ejb.Local;

/**
 * What the contract manager offers the rules: the licence fields that rule conditions may test,
 * the licence bound to a title, and the licences that a licensing rule may assign.
 */
@Local
public interface IRulesLicensingProvider {

    List<RulesLicensingField> getFields();

    /**
     * @return the licence bound to the title, or null when it has none
     */
    RulesLicenseWrapper getLicense(Long titleId);

    /**
     * @return the licence bound to the title for the site, or null when it has none
     */
    RulesLicenseWrapper getLicense(Long titleId, Integer siteId);

    List<LicenseKeyName> getAllLicenses();
}
