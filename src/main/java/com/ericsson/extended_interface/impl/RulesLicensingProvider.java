/*
 * Describes licence fields for the rules and gives the values of one licence, keyed by the same
 * field identifiers. getFields builds the catalogue from a fixed list of built-in fields plus one
 * entry per user-defined field of the licence screens, reading the choice lists from the database
 * on each call. getLicense asks smAssetsManager for the licence of a title, and wrap turns it into
 * a map from field identifier to every value found. The licence, each of its details and the
 * custom values all feed that map. Identifiers such as "platform" or "custom.42" must match
 * between getFields and wrap, or the rules find no value for a field.
 */
package com.ericsson.extended_interface.impl;

import com.ericsson.ejb.Currency;
import com.ericsson.ejb.CustomLicFieldValue;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.FieldDropdown;
import com.ericsson.ejb.Frequency;
import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.enumeration.FieldType;
import com.ericsson.enumeration.ScreenName;
import com.ericsson.extended_interface.IRulesLicensingField.DataType;
import com.ericsson.extended_interface.IRulesLicensingProvider;
import com.ericsson.extended_interface.LicenseKeyName;
import com.ericsson.service.ISmAssetsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;

/**
 * Offers the licences of the contract manager to the rules: the licence's own fields, those of its
 * details (distribution, storage) and the user-defined fields of the licence screens, each under
 * the display path "Group/Name"; and the values of the licence bound to a title (active and not
 * expired, see ISmAssetsManager).
 */
@Stateless
@Local(IRulesLicensingProvider.class)
public class RulesLicensingProvider implements IRulesLicensingProvider {

    private static final Logger logger = Logger.getLogger(RulesLicensingProvider.class);

    /**
     * Each display name is a screen's display name, a slash, and the field's name, which gives the
     * "Group/Name" path.
     */
    private static final String LICENSE_GROUP = ScreenName.LICENSE.getDisplayName() + "/";
    private static final String DEAL_GROUP = ScreenName.DEAL.getDisplayName() + "/";
    private static final String DISTRIBUTION_GROUP = ScreenName.DISTRIBUTION.getDisplayName() + "/";
    private static final String STORAGE_GROUP = ScreenName.STORAGE_METADATA.getDisplayName() + "/";
    /**
     * A custom field's identifier is this prefix plus the field's idField, so idField 42 gives
     * "custom.42"; getFields and wrap both build it this way.
     */
    private static final String CUSTOM_PREFIX = "custom.";

    /** The screens whose user-defined fields belong to a licence or to its details. */
    private static final List<ScreenName> LICENSE_SCREENS = Arrays.asList(ScreenName.LICENSE,
            ScreenName.DISTRIBUTION, ScreenName.PRICING, ScreenName.STORAGE_METADATA, ScreenName.ASSET_ENHANCEMENT);

    @PersistenceContext(unitName = "ContractManagerRealm")
    private EntityManager entityManager;

    @EJB
    private ISmAssetsManager smAssetsManager;

    @Override
    @TransactionAttribute
    public List<RulesLicensingField> getFields() {
        List<RulesLicensingField> fields = new ArrayList<RulesLicensingField>();
        fields.add(field("name", DataType.STRING, LICENSE_GROUP + "Name", null));
        fields.add(field("externalId", DataType.STRING, LICENSE_GROUP + "External Id", null));
        fields.add(field("contentProvider", DataType.STRING, LICENSE_GROUP + "Content Provider", null));
        // Licence types are read sorted by type on every call; an empty table gives null options,
        // not an empty list.
        fields.add(field("licenseType", DataType.STRING, LICENSE_GROUP + "License Type",
                options(entityManager.createQuery("SELECT t.type FROM LicenseType t ORDER BY t.type").getResultList())));
        fields.add(field("effectiveDate", DataType.DATE, LICENSE_GROUP + "Effective Date", null));
        fields.add(field("expiryDate", DataType.DATE, LICENSE_GROUP + "Expiry Date", null));
        fields.add(field("deal", DataType.STRING, DEAL_GROUP + "Name", null));
        fields.add(field("deliveryLocation", DataType.STRING, DISTRIBUTION_GROUP + "Delivery Location", null));
        fields.add(field("platform", DataType.STRING, DISTRIBUTION_GROUP + "Platform",
                options(entityManager.createQuery("SELECT p.description FROM Platform p ORDER BY p.description").getResultList())));
        fields.add(field("device", DataType.STRING, DISTRIBUTION_GROUP + "Device",
                options(entityManager.createQuery("SELECT DISTINCT d.deviceName FROM Device d ORDER BY d.deviceName").getResultList())));
        fields.add(field("smEffectiveDate", DataType.DATE, STORAGE_GROUP + "Effective Date", null));
        fields.add(field("smExpiryDate", DataType.DATE, STORAGE_GROUP + "Expiry Date", null));

        // Fields of all five licence screens, sorted by screen, then fieldOrder, then idField, so
        // the catalogue order stays stable between calls.
        @SuppressWarnings("unchecked")
        List<Field> customFields = entityManager.createQuery(
                "FROM Field f WHERE f.screenName IN (:screens) ORDER BY f.screenName, f.fieldOrder, f.idField")
                .setParameter("screens", LICENSE_SCREENS).getResultList();
        for (Field f : customFields) {
            // The group here is the field's own screen, so PRICING and ASSET_ENHANCEMENT fields
            // get their screen's display name even though no group constant exists for them.
            fields.add(field(CUSTOM_PREFIX + f.getIdField(), customDataType(f),
                    f.getScreenName().getDisplayName() + "/" + f.getName(), customOptions(f)));
        }
        return fields;
    }

    @Override
    @TransactionAttribute
    public RulesLicenseWrapper getLicense(Long titleId) {
        // A null title returns null without calling the assets manager.
        if (titleId == null) {
            return null;
        }
        return wrap(smAssetsManager.getLicenseByAssetId(titleId));
    }

    @Override
    @TransactionAttribute
    public RulesLicenseWrapper getLicense(Long titleId, Integer siteId) {
        // Both the title and the site must be given; if either is null the result is null.
        if (titleId == null || siteId == null) {
            return null;
        }
        return wrap(smAssetsManager.getLicenseByAssetIdSiteId(titleId, siteId));
    }

    @Override
    @TransactionAttribute
    public List<LicenseKeyName> getAllLicenses() {
        // Each row is [idLicense, name], sorted by name and then by id so equal names keep a fixed
        // order; the casts below depend on this column order.
        @SuppressWarnings("unchecked")
        List<Object[]> rows = entityManager.createQuery("SELECT l.idLicense, l.name FROM License l ORDER BY l.name, l.idLicense")
                .getResultList();
        List<LicenseKeyName> result = new ArrayList<LicenseKeyName>(rows.size());
        for (Object[] row : rows) {
            result.add(new LicenseKeyName((Long) row[0], (String) row[1]));
        }
        return result;
    }

    private RulesLicenseWrapper wrap(License license) {
        // No licence for the title gives null, not an empty wrapper.
        if (license == null) {
            return null;
        }
        // Insertion order is kept: licence fields first, then detail fields, then custom fields.
        Map<String, Collection<Object>> values = new LinkedHashMap<String, Collection<Object>>();
        add(values, "name", license.getName());
        add(values, "externalId", license.getExternalId());
        add(values, "contentProvider", license.getContentProvider());
        add(values, "licenseType", license.getLicenseType() == null ? null : license.getLicenseType().getType());
        add(values, "effectiveDate", license.getEffectiveDate());
        add(values, "expiryDate", license.getExpiryDate());
        add(values, "deal", license.getDeal() == null ? null : license.getDeal().getName());

        // Currencies and frequencies load only once, on the first currency or frequency value;
        // otherwise they stay null and are passed to getDisplayableValue as null.
        List<Currency> currencies = null;
        List<Frequency> frequencies = null;
        // The licence's custom values are copied into a new list, so adding the details' values
        // below leaves the licence's own collection unchanged.
        List<CustomLicFieldValue> customValues = new ArrayList<CustomLicFieldValue>(license.getLicenseCustomLicFieldValues());
        // Every details row adds its values to the same keys, so a licence with details for
        // platforms A and B gives "platform" → [A, B].
        for (LicenseDetails details : license.getLicenseDetails()) {
            add(values, "deliveryLocation", details.getDeliveryLocation());
            add(values, "platform", details.getPlatform() == null ? null : details.getPlatform().getDescription());
            add(values, "device", details.getDevice() == null ? null : details.getDevice().getDeviceName());
            add(values, "smEffectiveDate", details.getSmEffectiveDate());
            add(values, "smExpiryDate", details.getSmExpiryDate());
            customValues.addAll(details.getLicenseDetailsCustomLicFieldValues());
        }
        for (CustomLicFieldValue cv : customValues) {
            Field f = cv.getField();
            // Values with no field or no stored text are skipped.
            if (f == null || cv.getValue() == null) {
                continue;
            }
            if (currencies == null && (f.getType() == FieldType.Currency || f.getType() == FieldType.Frequency)) {
                currencies = loadAll(Currency.class);
                frequencies = loadAll(Frequency.class);
            }
            add(values, CUSTOM_PREFIX + f.getIdField(), customValue(cv, currencies, frequencies));
        }
        return new RulesLicenseWrapper(values);
    }

    /**
     * The value in the type that the rules expect for the field's data type (see customDataType);
     * null when a number does not parse.
     */
    private Object customValue(CustomLicFieldValue cv, List<Currency> currencies, List<Frequency> frequencies) {
        // Surrounding blanks are trimmed first, so " 12 " on a Number field gives 12L and "7.5" on
        // a Percentage field gives 7.5f.
        String value = cv.getValue().trim();
        try {
            switch (customDataType(cv.getField())) {
            case LONG:
                return Long.valueOf(value);
            case FLOAT:
                return Float.valueOf(value);
            default:
                // Any field not typed as a number is displayed through the value itself, given the
                // loaded currencies and frequencies and the field's drop-down entries.
                return cv.getDisplayableValue(currencies, frequencies, cv.getField().getFieldDropdowns());
            }
        } catch (NumberFormatException e) {
            // A Number field holding "abc" is logged and gives null, which add then drops, so the
            // key gets no entry for it.
            logger.warn("Licence field " + cv.getField().getName() + " holds no number: " + value);
            return null;
        }
    }

    /**
     * Number maps to LONG, Percentage to FLOAT, and every other type to STRING; getFields and
     * customValue both use this, so the declared type matches the value's type.
     */
    private static DataType customDataType(Field f) {
        if (f.getType() == FieldType.Number) {
            return DataType.LONG;
        }
        if (f.getType() == FieldType.Percentage) {
            return DataType.FLOAT;
        }
        return DataType.STRING;
    }

    /**
     * The options of a drop-down, currency or frequency field; null for the others.
     */
    private List<RulesLicensingFieldOption<?>> customOptions(Field f) {
        // Currency fields list every currency by name and symbol, and frequency fields list every
        // frequency description; other fields get their drop-down values only when marked as
        // drop-down and typed STRING, so Number or Percentage drop-downs get none.
        List<String> names = new ArrayList<String>();
        if (f.getType() == FieldType.Currency) {
            for (Currency c : loadAll(Currency.class)) {
                names.add(c.getNameAndSymbol());
            }
        } else if (f.getType() == FieldType.Frequency) {
            for (Frequency fr : loadAll(Frequency.class)) {
                names.add(fr.getDescription());
            }
        } else if (Boolean.TRUE.equals(f.getDropdown()) && customDataType(f) == DataType.STRING) {
            for (FieldDropdown dropdown : f.getFieldDropdowns()) {
                names.add(dropdown.getValue());
            }
        }
        // No names gives null options.
        return options(names);
    }

    private static List<RulesLicensingFieldOption<?>> options(List<?> values) {
        // Null or empty input gives null; input holding only nulls gives an empty list instead.
        if (values == null || values.isEmpty()) {
            return null;
        }
        List<RulesLicensingFieldOption<?>> options = new ArrayList<RulesLicensingFieldOption<?>>(values.size());
        for (Object value : values) {
            if (value != null) {
                // Both the shown name and the value are the entry's toString, so the rules compare
                // against the displayed text.
                options.add(new RulesLicensingFieldOption<String>(value.toString(), value.toString()));
            }
        }
        return options;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> loadAll(Class<T> entity) {
        // The query names the entity by the class's simple name, so Currency.class gives "FROM
        // Currency".
        return entityManager.createQuery("FROM " + entity.getSimpleName()).getResultList();
    }

    private static RulesLicensingField field(String id, DataType type, String displayName,
            List<RulesLicensingFieldOption<?>> options) {
        return new RulesLicensingField(id, type, displayName, options);
    }

    /**
     * Adds a value of a field; null values are left out.
     */
    private static void add(Map<String, Collection<Object>> values, String fieldId, Object value) {
        // A null value adds nothing, so a field with no values has no key at all rather than an
        // empty list.
        if (value == null) {
            return;
        }
        Collection<Object> list = values.get(fieldId);
        if (list == null) {
            list = new ArrayList<Object>();
            values.put(fieldId, list);
        }
        // A Date is stored as a new Date with the same time, so the wrapper does not share the
        // entity's instance; other values are stored as they are.
        list.add(value instanceof Date ? new Date(((Date) value).getTime()) : value);
    }
}
