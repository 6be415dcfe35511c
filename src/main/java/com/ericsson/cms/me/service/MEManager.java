/*
 * Stores subscription profiles and the candidates of enhancement requests in SQL tables through
 * the current Hibernate session, and serves both the console methods of IMEManagerLocal and the
 * rules-side methods of IMetadataEnhancementProvider. searchEnhancement finds each profile's
 * plug-in by name through ServiceLoader and runs its search. It writes every match as a
 * me_cache_result row plus one value row per field. A lone match is stored SELECTED; several are
 * stored AVAILABLE for the user to choose. getFieldValues later reads back only SELECTED
 * candidates and converts their text by the profile field's data type. Saving or deleting profiles
 * notifies the change listeners kept in a static list shared by all bean instances, and candidates
 * stay until deleteRequest removes them by key.
 */
package com.ericsson.cms.me.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Local;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiFieldDefinition;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.plugin.IMetadataEnhancementPlugin;
import com.ericsson.cms.me.plugin.MetadataEnhancementMatch;
import com.ericsson.rules.fieldprovider.fieldvalue.BooleanFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.DateFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FloatFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.LongFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.StringFieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvidersChangeListener;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Metadata enhancement (cms/MEManager/local): the subscription profiles (tables
 * me_subscription_profile, me_profile_field) name a plug-in (IMetadataEnhancementPlugin,
 * registered for java.util.ServiceLoader) and the fields it enhances; an enhancement request
 * keeps the candidates that the plug-ins found (me_cache_result, me_cache_result_value) under its
 * key. A profile with one candidate has it selected; with more, the user chooses.
 */
@Stateless
@Local({ IMEManagerLocal.class, IMetadataEnhancementProvider.class })
public class MEManager implements IMEManagerLocal, IMetadataEnhancementProvider {

	private static final Logger logger = Logger.getLogger(MEManager.class);

	// Values of me_cache_result.status: getFieldValues reads only SELECTED rows, and a SELECTED or
	// IGNORED row counts a profile as resolved.
	static final String AVAILABLE = "AVAILABLE";
	static final String SELECTED = "SELECTED";
	static final String IGNORED = "IGNORED";

	// Static, so a listener registered through one stateless bean instance is seen by every
	// instance; the copy-on-write list lets fireProvidersChanged iterate while another thread adds
	// a listener, without a ConcurrentModificationException.
	private static final List<IMetadataEnhancementProvidersChangeListener> listeners =
			new CopyOnWriteArrayList<IMetadataEnhancementProvidersChangeListener>();

	// Every query uses the session that HibernateContext holds for the current call rather than
	// opening its own, so all reads and writes of one method share that session.
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	// Example: profile 1's plug-in returns one match, stored SELECTED; profile 2's returns three,
	// stored AVAILABLE; the result is true. A failure on a later profile throws, and rows already
	// inserted for earlier profiles in the loop are not removed here.
	@Override
	public Boolean searchEnhancement(Collection<Long> subscriptionProfileIds, Title title, String requestKey)
			throws MetadataEnhancementException {
		boolean multipleMatches = false;
		for (Long profileId : subscriptionProfileIds) {
			String pluginName = (String) getSession()
					.createSQLQuery("select plugin_name from me_subscription_profile where id = :id")
					.setParameter("id", profileId).uniqueResult();
			// A missing row and a row with a null plugin_name both come back as null, so both end
			// here.
			if (pluginName == null) {
				throw new MetadataEnhancementException("No subscription profile " + profileId);
			}
			IMetadataEnhancementPlugin plugin = getPlugin(pluginName);
			if (plugin == null) {
				throw new MetadataEnhancementException("Metadata enhancement plug-in " + pluginName
						+ " of subscription profile " + profileId + " is not installed");
			}
			List<MetadataEnhancementMatch> matches;
			try {
				// Any exception from the plug-in, checked or runtime, is wrapped with the
				// plug-in's name, so callers handle a single exception type.
				matches = plugin.search(title);
			} catch (Exception e) {
				throw new MetadataEnhancementException("Plug-in " + pluginName + " failed: " + e.getMessage(), e);
			}
			// A null list counts as no matches: nothing is stored, and the profile does not affect
			// the result; an empty list has the same effect through the loop below.
			if (matches == null) {
				continue;
			}
			for (MetadataEnhancementMatch match : matches) {
				// The status depends on the size of the whole list, so with two or more matches no
				// candidate is selected until the user chooses; a null title stores a null
				// title_id.
				saveMatch(requestKey, profileId, title == null ? null : title.getId(), match,
						matches.size() == 1 ? SELECTED : AVAILABLE);
			}
			// OR-ed, so one profile with several matches makes the result true whatever later
			// profiles return.
			multipleMatches |= matches.size() > 1;
		}
		return multipleMatches;
	}

	// The id is drawn from the sequence before the insert so the value rows can reference it
	// without reading a generated key back. The typed parameters let null values bind with a known
	// SQL type, since a bare null carries none.
	private void saveMatch(String requestKey, Long profileId, Long titleId, MetadataEnhancementMatch match, String status) {
		Number id = (Number) getSession().createSQLQuery("select nextval('me_cache_result_id_seq')").uniqueResult();
		getSession().createSQLQuery("insert into me_cache_result (id, request_key, profile_id, title_id, remote_id, "
				+ "title, ranking, status) values (:id, :requestKey, :profileId, :titleId, :remoteId, :title, :ranking, :status)")
				.setParameter("id", id.longValue()).setParameter("requestKey", requestKey)
				.setParameter("profileId", profileId).setParameter("titleId", titleId, Hibernate.LONG)
				.setParameter("remoteId", match.getRemoteId(), Hibernate.STRING)
				.setParameter("title", match.getTitle(), Hibernate.STRING)
				.setParameter("ranking", match.getRanking()).setParameter("status", status).executeUpdate();
		// Expects getValues() to return a map; each entry becomes one row keyed by field
		// identifier, and a null value is stored as a null string.
		for (Map.Entry<String, String> value : match.getValues().entrySet()) {
			getSession().createSQLQuery("insert into me_cache_result_value (result_id, field_identifier, value) "
					+ "values (:resultId, :field, :value)").setParameter("resultId", id.longValue())
					.setParameter("field", value.getKey())
					.setParameter("value", value.getValue(), Hibernate.STRING).executeUpdate();
		}
	}

	// A new ServiceLoader is built on each call, so plug-ins are found and instantiated afresh for
	// every lookup; the first one whose name equals the argument wins, and a null name matches
	// none and yields null.
	private static IMetadataEnhancementPlugin getPlugin(String name) {
		for (IMetadataEnhancementPlugin plugin : ServiceLoader.load(IMetadataEnhancementPlugin.class,
				IMetadataEnhancementPlugin.class.getClassLoader())) {
			if (plugin.getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	// Value rows are found through their result rows, so they must be deleted first; the reverse
	// order would leave them with no key to reach them by.
	@Override
	public void deleteRequest(String requestKey) {
		getSession().createSQLQuery("delete from me_cache_result_value where result_id in "
				+ "(select id from me_cache_result where request_key = :requestKey)")
				.setParameter("requestKey", requestKey).executeUpdate();
		getSession().createSQLQuery("delete from me_cache_result where request_key = :requestKey")
				.setParameter("requestKey", requestKey).executeUpdate();
	}

	// The LinkedHashMap keeps the profiles in name order while the second query attaches fields by
	// profile id; field rows whose profile was not loaded are skipped.
	@Override
	@SuppressWarnings("unchecked")
	public Collection<ISubscriptionProfile> getSubscriptionProfiles() {
		Map<Long, Profile> profiles = new LinkedHashMap<Long, Profile>();
		List<Object[]> rows = getSession().createSQLQuery("select id, name from me_subscription_profile order by name").list();
		for (Object[] row : rows) {
			Long id = ((Number) row[0]).longValue();
			profiles.put(id, new Profile(id, (String) row[1]));
		}
		List<Object[]> fields = getSession().createSQLQuery("select profile_id, field_identifier, display_name, "
				+ "data_type from me_profile_field order by profile_id, field_identifier").list();
		for (Object[] row : fields) {
			Profile profile = profiles.get(((Number) row[0]).longValue());
			if (profile != null) {
				profile.fields.add(new Field((String) row[1], (String) row[2], (String) row[3]));
			}
		}
		return new ArrayList<ISubscriptionProfile>(profiles.values());
	}

	/** The values of the field in the candidate selected for the profile in the request. */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<FieldValue<?>> getFieldValues(Long subscriptionProfileId, String fieldIdentifier, String requestKey) {
		// A field not defined for the profile has no data_type and falls back to STRING. Values
		// come from every SELECTED row of the profile in the request, so marking several rows
		// SELECTED through the bulk status update returns several values. Example: " 42 " in a
		// field whose type maps to LONG becomes LongFieldValue 42 after trimming.
		String dataType = (String) getSession().createSQLQuery("select data_type from me_profile_field "
				+ "where profile_id = :profileId and field_identifier = :field")
				.setParameter("profileId", subscriptionProfileId).setParameter("field", fieldIdentifier).uniqueResult();
		List<String> values = getSession().createSQLQuery("select v.value from me_cache_result_value v "
				+ "join me_cache_result r on r.id = v.result_id where r.request_key = :requestKey "
				+ "and r.profile_id = :profileId and r.status = :status and v.field_identifier = :field")
				.setParameter("requestKey", requestKey).setParameter("profileId", subscriptionProfileId)
				.setParameter("status", SELECTED).setParameter("field", fieldIdentifier).list();
		List<FieldValue<?>> fieldValues = new ArrayList<FieldValue<?>>();
		// toFieldValue also maps a null type to STRING.
		DataTypes type = dataType == null ? DataTypes.STRING : DataTypes.fromValue(dataType);
		for (String value : values) {
			if (value != null) {
				fieldValues.add(toFieldValue(type, value));
			}
		}
		return fieldValues;
	}

	// Text is trimmed for every type but STRING, which is kept as stored. A malformed number
	// throws NumberFormatException; Boolean.valueOf gives false for anything other than "true" in
	// any case. The date format is created per call because SimpleDateFormat is not thread-safe,
	// and it parses leniently and ignores text after the date.
	private static FieldValue<?> toFieldValue(DataTypes type, String value) {
		switch (type == null ? DataTypes.STRING : type) {
		case LONG:
			return new LongFieldValue(Long.valueOf(value.trim()));
		case FLOAT:
			return new FloatFieldValue(Float.valueOf(value.trim()));
		case BOOLEAN:
			return new BooleanFieldValue(Boolean.valueOf(value.trim()));
		case DATE:
			try {
				return new DateFieldValue(new SimpleDateFormat("yyyy-MM-dd").parse(value.trim()));
			} catch (ParseException e) {
				throw new IllegalArgumentException("Not a date (yyyy-MM-dd): " + value, e);
			}
		default:
			return new StringFieldValue(value);
		}
	}

	@Override
	public void addMetadataEnhancementProvidersChangeListener(IMetadataEnhancementProvidersChangeListener listener) {
		// Membership is decided by equals, so registering the same listener twice keeps one entry.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	// A RuntimeException from one listener is logged and the loop goes on, so later listeners are
	// still told and the save or delete that fired the event does not fail.
	private static void fireProvidersChanged() {
		for (IMetadataEnhancementProvidersChangeListener listener : listeners) {
			try {
				listener.metadataEnhancementProvidersChanged();
			} catch (RuntimeException e) {
				logger.warn("A metadata enhancement listener failed", e);
			}
		}
	}

	// ---- profiles and candidates, for the console's ME service

	@Override
	@SuppressWarnings("unchecked")
	public List<UiSubscriptionProfile> getProfiles() {
		// Each profile is built by getProfile, so this list holds exactly what getProfile answers,
		// in name order.
		List<Number> ids = getSession().createSQLQuery("select id from me_subscription_profile order by name").list();
		List<UiSubscriptionProfile> profiles = new ArrayList<UiSubscriptionProfile>();
		for (Number id : ids) {
			profiles.add(getProfile(id.longValue()));
		}
		return profiles;
	}

	// force_conflict_resolution is true only when the column comes back as Boolean.TRUE; null
	// gives false. Enhanced fields carry only their identifier as name; display name and data type
	// are not loaded here.
	@Override
	@SuppressWarnings("unchecked")
	public UiSubscriptionProfile getProfile(long profileId) {
		Object[] row = (Object[]) getSession().createSQLQuery("select name, plugin_name, force_conflict_resolution "
				+ "from me_subscription_profile where id = :id").setParameter("id", profileId).uniqueResult();
		if (row == null) {
			return null;
		}
		UiSubscriptionProfile profile = new UiSubscriptionProfile();
		profile.setId(profileId);
		profile.setName((String) row[0]);
		profile.setPluginName((String) row[1]);
		profile.setForceConflictResolution(Boolean.TRUE.equals(row[2]));
		List<String> fields = getSession().createSQLQuery("select field_identifier from me_profile_field "
				+ "where profile_id = :id order by field_identifier").setParameter("id", profileId).list();
		for (String field : fields) {
			UiFieldDefinition definition = new UiFieldDefinition();
			definition.setName(field);
			UiEnhancedField enhancedField = new UiEnhancedField();
			enhancedField.setFieldDefinition(definition);
			profile.getEnhancedFields().add(enhancedField);
		}
		return profile;
	}

	// A profile without an id gets one from the sequence and is inserted. One with an id is
	// updated, and its field rows are deleted so the given list replaces them entirely. If no row
	// has that id, the update changes nothing and getProfile answers null.
	@Override
	public UiSubscriptionProfile saveProfile(UiSubscriptionProfile profile) {
		Long id = profile.getId();
		if (id == null) {
			id = ((Number) getSession().createSQLQuery("select nextval('me_subscription_profile_id_seq')")
					.uniqueResult()).longValue();
			getSession().createSQLQuery("insert into me_subscription_profile (id, name, plugin_name, "
					+ "force_conflict_resolution) values (:id, :name, :plugin, :force)")
					.setParameter("id", id).setParameter("name", profile.getName())
					.setParameter("plugin", profile.getPluginName())
					.setParameter("force", profile.isForceConflictResolution()).executeUpdate();
		} else {
			getSession().createSQLQuery("update me_subscription_profile set name = :name, plugin_name = :plugin, "
					+ "force_conflict_resolution = :force where id = :id")
					.setParameter("id", id).setParameter("name", profile.getName())
					.setParameter("plugin", profile.getPluginName())
					.setParameter("force", profile.isForceConflictResolution()).executeUpdate();
			getSession().createSQLQuery("delete from me_profile_field where profile_id = :id")
					.setParameter("id", id).executeUpdate();
		}
		IMetadataEnhancementPlugin plugin = getPlugin(profile.getPluginName());
		for (UiEnhancedField field : profile.getEnhancedFields()) {
			String identifier = field.getFieldDefinition() == null ? null : field.getFieldDefinition().getName();
			if (identifier == null) {
				continue;
			}
			// Fields are checked against the plug-in only when it is installed; an unknown plug-in
			// or null name skips the check. A rejected field throws after the profile row and
			// earlier fields were written.
			if (plugin != null && !plugin.getFieldIdentifiers().contains(identifier)) {
				throw new IllegalArgumentException("Plug-in " + profile.getPluginName() + " has no field " + identifier);
			}
			// The identifier is bound for both columns, so the display name starts equal to it and
			// data_type is left unset, which Field turns into STRING.
			getSession().createSQLQuery("insert into me_profile_field (profile_id, field_identifier, display_name) "
					+ "values (:id, :field, :field)").setParameter("id", id).setParameter("field", identifier)
					.executeUpdate();
		}
		// Listeners are told only after all rows of the profile are written.
		fireProvidersChanged();
		return getProfile(id);
	}

	@Override
	public void deleteProfiles(Collection<Long> profileIds) {
		// Returns before the query, since an empty IN list is not valid SQL; no listener is told
		// when nothing was deleted.
		if (profileIds == null || profileIds.isEmpty()) {
			return;
		}
		// This statement deletes me_subscription_profile rows only.
		getSession().createSQLQuery("delete from me_subscription_profile where id in (:ids)")
				.setParameterList("ids", profileIds).executeUpdate();
		fireProvidersChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<UiSubscriptionProfile> getProfilesToDeconflict(String requestKey) {
		// A profile is listed when it has more than one candidate and none is SELECTED or IGNORED.
		// Example: three AVAILABLE rows list profile 5; once one is selected the sum is 1 and it
		// drops out. A profile with a single, auto-selected candidate is never listed.
		List<Number> ids = getSession().createSQLQuery("select r.profile_id from me_cache_result r "
				+ "where r.request_key = :requestKey group by r.profile_id having count(*) > 1 "
				+ "and sum(case when r.status in (:selected, :ignored) then 1 else 0 end) = 0 order by r.profile_id")
				.setParameter("requestKey", requestKey).setParameter("selected", SELECTED)
				.setParameter("ignored", IGNORED).list();
		List<UiSubscriptionProfile> profiles = new ArrayList<UiSubscriptionProfile>();
		for (Number id : ids) {
			UiSubscriptionProfile profile = getProfile(id.longValue());
			// A profile deleted since the search has no row, and getProfile's null is skipped.
			if (profile != null) {
				profiles.add(profile);
			}
		}
		return profiles;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<UiCacheResult> getCacheResults(Long profileId, String requestKey) {
		// Best ranking first, with the id breaking ties so equal rankings keep insertion order;
		// ranking must not be null, as it is unboxed below.
		List<Object[]> rows = getSession().createSQLQuery("select id, remote_id, title, ranking, status "
				+ "from me_cache_result where profile_id = :profileId and request_key = :requestKey "
				+ "order by ranking desc, id").setParameter("profileId", profileId)
				.setParameter("requestKey", requestKey).list();
		List<UiCacheResult> results = new ArrayList<UiCacheResult>();
		for (Object[] row : rows) {
			UiCacheResult result = new UiCacheResult();
			Long id = ((Number) row[0]).longValue();
			result.setId(id);
			result.setRemoteId((String) row[1]);
			result.setTitle((String) row[2]);
			result.setRanking(((Number) row[3]).intValue());
			result.setStatus((String) row[4]);
			List<Object[]> values = getSession().createSQLQuery("select field_identifier, value "
					+ "from me_cache_result_value where result_id = :id").setParameter("id", id).list();
			for (Object[] value : values) {
				String field = (String) value[0];
				String text = (String) value[1];
				// Only type, year, actors and thumbnail are copied, matched in any case; other
				// fields are ignored, and a repeated field keeps the last value read.
				if ("type".equalsIgnoreCase(field)) {
					result.setType(text);
				} else if ("year".equalsIgnoreCase(field)) {
					result.setYear(text);
				} else if ("actors".equalsIgnoreCase(field)) {
					result.setActors(text);
				} else if ("thumbnail".equalsIgnoreCase(field)) {
					result.setThumbnail(text);
				}
			}
			results.add(result);
		}
		return results;
	}

	@Override
	public void updateCacheResultStatus(String requestKey, Long profileId, Long selectedResultId, String status) {
		// Selecting first resets all the profile's candidates to AVAILABLE and then marks the
		// chosen one, so at most one stays SELECTED. If the id belongs to another request or
		// profile the second update matches nothing and all end AVAILABLE; SELECTED with a null id
		// marks every candidate SELECTED.
		boolean select = SELECTED.equals(status) && selectedResultId != null;
		getSession().createSQLQuery("update me_cache_result set status = :status "
				+ "where request_key = :requestKey and profile_id = :profileId")
				.setParameter("status", select ? AVAILABLE : status).setParameter("requestKey", requestKey)
				.setParameter("profileId", profileId).executeUpdate();
		if (select) {
			getSession().createSQLQuery("update me_cache_result set status = :status where id = :id "
					+ "and request_key = :requestKey and profile_id = :profileId")
					.setParameter("status", SELECTED).setParameter("id", selectedResultId)
					.setParameter("requestKey", requestKey).setParameter("profileId", profileId).executeUpdate();
		}
	}

	@Override
	public void updateCacheResultStatus(Collection<Long> resultIds, String status) {
		// Returns early because an empty IN list is not valid SQL; the update is not limited to a
		// request or profile.
		if (resultIds == null || resultIds.isEmpty()) {
			return;
		}
		getSession().createSQLQuery("update me_cache_result set status = :status where id in (:ids)")
				.setParameter("status", status).setParameterList("ids", resultIds).executeUpdate();
	}

	@Override
	public boolean isProfileResolved(Long profileId, String requestKey) {
		Number count = (Number) getSession().createSQLQuery("select count(*) from me_cache_result "
				+ "where profile_id = :profileId and request_key = :requestKey and status in (:selected, :ignored)")
				.setParameter("profileId", profileId).setParameter("requestKey", requestKey)
				.setParameter("selected", SELECTED).setParameter("ignored", IGNORED).uniqueResult();
		// One SELECTED or IGNORED candidate is enough, so a profile whose lone match was
		// auto-selected counts as resolved; a null count is treated as zero.
		return count != null && count.longValue() > 0;
	}

	@Override
	public boolean requiresConflictResolution(Long profileId) {
		Object force = getSession().createSQLQuery("select force_conflict_resolution from me_subscription_profile "
				+ "where id = :id").setParameter("id", profileId).uniqueResult();
		// A missing profile or a null column gives false.
		return Boolean.TRUE.equals(force);
	}

	// In-memory profile built by getSubscriptionProfiles; its field set is filled after
	// construction and handed out as is.
	private static class Profile implements ISubscriptionProfile {
		private final Long id;
		private final String name;
		private final Set<IMetadataEnhancementField> fields = new LinkedHashSet<IMetadataEnhancementField>();

		Profile(Long id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public Long getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Set<IMetadataEnhancementField> getFields() {
			return fields;
		}
	}

	private static class Field implements IMetadataEnhancementField {
		private final String identifier;
		private final String displayName;
		private final String dataType;

		Field(String identifier, String displayName, String dataType) {
			this.identifier = identifier;
			// A missing display name falls back to the identifier, and a missing data type to the
			// name of STRING.
			this.displayName = displayName == null ? identifier : displayName;
			this.dataType = dataType == null ? DataTypes.STRING.getDataTypeName() : dataType;
		}

		@Override
		public String getFieldIdentifier() {
			return identifier;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public DataTypes getDataType() {
			// Converted from the stored name on every call, while getDatatype answers the raw
			// name.
			return DataTypes.fromValue(dataType);
		}

		@Override
		public String getDatatype() {
			return dataType;
		}
	}
}
