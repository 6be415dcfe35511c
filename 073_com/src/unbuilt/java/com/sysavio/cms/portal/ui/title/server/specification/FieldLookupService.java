/*
 * Builds and serves lookups that map a field's type, section path and field identifier to display
 * names, data types and complex types for title, asset, file, licensing, metadata-enhancement and
 * custom fields. The constructor walks the package and series UI specifications recursively. It
 * adds entries for assets, file sections and variables to one list, which it then sorts by key so
 * getDisplayName can binary search it. The same walk builds the field tree returned by getMdmTree.
 * Licensing, enhancement and custom-field entries live in separate key maps that are rebuilt on
 * demand or from change listeners. A single lazily created instance is shared through getInstance.
 */
package com.sysavio.cms.portal.ui.title.server.specification;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.extended_interface.IRulesLicensingProvider;
import com.ericsson.extended_interface.impl.RulesLicensingField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementField;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvidersChangeListener;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFileTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileFieldDefinition;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.ComplexVariable;
import com.sysavio.watchpoint.pmm.title.conf.CustomField;
import com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.TitleConfMetadata;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecificationChangeListener;
import com.sysavio.watchpoint.pmm.title.conf.Variable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Only getInstance creates the instance, because the constructor is private and reads its
 * collaborators from the service registry and injection.
 */
public class FieldLookupService {

	private static final Logger logger = Logger.getLogger(FieldLookupService.class);

	/**
	 * Written only inside the synchronized getInstance; it stays null if construction throws.
	 */
	private static FieldLookupService service;

	/**
	 * Filled during the specification walk and read by the custom-field handler, which attaches
	 * custom-field group nodes to the tree object found here for an asset type.
	 */
	private Map<String, AssetTreeObject> assetTreeObjects = new HashMap<String, AssetTreeObject>();
	/**
	 * Entries are added only during construction, before the sort in the constructor. The binary
	 * searches rely on this order, so an entry appended after the sort without re-sorting could
	 * not be found.
	 */
	private List<FieldInfo> displayNameLookup = new ArrayList<FieldInfo>();
	/**
	 * Holds one root per specification walked, package first and then series. Custom-field updates
	 * change these same objects in place.
	 */
	private List<IFieldTreeObject> mdmTree = new ArrayList<IFieldTreeObject>();
	/**
	 * Set at the end of every custom-field rebuild, including the first one run by the
	 * constructor.
	 */
	private Date mdmTreeUpdateDate;
	/**
	 * Enhancement, licensing and custom-field entries live in hash maps. These maps are rebuilt
	 * at runtime without touching the sorted list.
	 */
	private volatile Map<String, FieldInfo> enhancementFieldDisplayNameLookup = new HashMap<String, FieldInfo>();
	/**
	 * Cleared and refilled by addLicensingFields, both at construction and whenever a licensing
	 * lookup misses.
	 */
	private Map<String, FieldInfo> LicensingFieldDisplayNameLookup = new HashMap<String, FieldInfo>();
	/**
	 * Cleared and refilled by each custom-field update; getDisplayName reads it for custom-field
	 * XPaths outside file sections.
	 */
	private Map<String, FieldInfo> customFieldDisplayNameLookup = new HashMap<String, FieldInfo>();
	/**
	 * Maps a character to a node whose child map holds the next character, so a search string
	 * walks one level per character.
	 */
	private Map<Character, SearchNode> searchIndex = new HashMap<Character, SearchNode>();

	private IMetadataEnhancementProvider metdataEnhancementProvider = (IMetadataEnhancementProvider) InjectionUtil.injectInstance("cms/MEManager/local", IMetadataEnhancementProvider.class);
	private IRulesLicensingProvider licensingProvider = (IRulesLicensingProvider) InjectionUtil.injectInstance("cms/RulesLicensingProvider/local", IRulesLicensingProvider.class);
	private ICustomFieldManager custManager;
	private CustomFieldUpdateHandler custUpdateHandler = new CustomFieldUpdateHandler();
	private SearchSchemaHelper ssh = new SearchSchemaHelper();
	private UIAssetFileDefinitionBuilder fileBuilder = new UIAssetFileDefinitionBuilder();
	/**
	 * Maps an XPath to its complex type name; it is read once when the instance is created and
	 * used for each variable in processVariables.
	 */
	private Map<String, String> complexFieldType = ssh.getFieldComplexTypes();
	/**
	 * Set each time addSubscriptionFields starts a rebuild.
	 */
	private Date enhancementLastUpdateDate;

	/**
	 * The order matters. The specifications must be walked first so the asset entries and tree
	 * objects exist, and the list must be sorted before the custom-field update runs, because that
	 * update finds asset entries by binary search.
	 */
	private FieldLookupService() {

		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISpecificationManager manager = (ISpecificationManager) registry.lookup(ISpecificationManager.class);

		buildDisplayNameLookup(manager.getUISpecification(UISpecification.Type.PACKAGE));
		buildDisplayNameLookup(manager.getUISpecification(UISpecification.Type.SERIES));
		manager.addUISpecificationChangeListener(custUpdateHandler);
		addPMMFieldsToLookup();
		addLicensingFields();
		addSubscriptionFields();

		custManager = (ICustomFieldManager) registry.lookup(ICustomFieldManager.class);
		// Sorts by FieldInfo key. All later additions go to the separate maps, never to this list.
		Collections.sort(displayNameLookup);

		// Seeds custom-field entries and tree nodes with the custom fields known now. Later
		// changes arrive through the listener registered above.
		custUpdateHandler.afterCustomFieldUpdate(custManager.getAllCustomFieldsForUISpec());

		// A change of enhancement providers rebuilds only the enhancement map; the sorted list and
		// tree are left as they are.
		metdataEnhancementProvider.addMetadataEnhancementProvidersChangeListener(new IMetadataEnhancementProvidersChangeListener() {

			@Override
			public void metadataEnhancementProvidersChanged() {
				addSubscriptionFields();
			}
		});

	}

	/**
	 * Returns the live list, so custom-field updates made after this call show through it;
	 * getMdmLastUpdateDate tells when the last one happened.
	 */
	public List<IFieldTreeObject> getMdmTree() {
		return mdmTree;
	}

	public Date getMdmLastUpdateDate() {
		return mdmTreeUpdateDate;
	}

	/**
	 * Each enhancement entry uses the subscription profile id as its section and the profile name
	 * plus the field display name as both of its names.
	 */
	private void addSubscriptionFields() {
		// Called again from the provider change listener. The map is rebuilt aside and then
		// swapped in, and this date records the last rebuild.
		enhancementLastUpdateDate = new Date();
		Map<String, FieldInfo> lookup = new HashMap<String, FieldInfo>();
		Collection<ISubscriptionProfile> subProfiles = metdataEnhancementProvider.getSubscriptionProfiles();

		for (ISubscriptionProfile sp : subProfiles) {
			String profileName = sp.getName();

			for (IMetadataEnhancementField field : sp.getFields()) {
				String fullDisplayName = profileName + "." + field.getDisplayName();

				UIDataType dataType;
				DataTypes enhancementDataType = field.getDataType();
				// A field reported as STRING is still treated as COMPLEX when its declared
				// datatype text is not STRING in any letter case. Any other type is mapped from
				// its type name through fromValue.
				if (enhancementDataType.equals(DataTypes.STRING) && !(field.getDatatype().equalsIgnoreCase(CustomField.DataType.STRING.name()))) {
					dataType = UIDataType.COMPLEX;
				} else {
					String dataTypeStr = enhancementDataType.getDataTypeName();
					dataType = UIDataType.fromValue(dataTypeStr);
				}

				FieldInfo fieldInfo = new FieldInfo(FieldType.ENHANCEMENT, sp.getId().toString(), field.getFieldIdentifier(), fullDisplayName, fullDisplayName, dataType, field.getDatatype());
				lookup.put(fieldInfo.getKey(), fieldInfo);
			}
		}
		// The new map is published with one write to the volatile field, so a concurrent reader
		// sees either the old map or the new one whole.
		enhancementFieldDisplayNameLookup = lookup;
	}

	/**
	 * Rebuilds the licensing map in place. LONG fields become INTEGER; any other type name must
	 * match a UIDataType constant, or valueOf throws IllegalArgumentException and the rebuild
	 * stops partway.
	 */
	private void addLicensingFields() {
		LicensingFieldDisplayNameLookup.clear();
		List<RulesLicensingField> fields = licensingProvider.getFields();

		UIDataType dataType;
		for (RulesLicensingField field : fields) {
			String identifier = field.getFieldIdentifier();
			String dataTypeStr = field.getFieldDataType().name();

			if (dataTypeStr.equals("LONG")) {
				dataType = UIDataType.INTEGER;
			} else {
				dataType = UIDataType.valueOf(dataTypeStr);
			}
			// A display name such as A/B/C gives the short name C and the full name A.B.C.
			String path[] = field.getDisplayName().split("/");
			String displayName = path[path.length - 1];
			String fullDisplayName = field.getDisplayName().replace("/", ".");

			// The section is left empty, and the key ignores the section for LICENSE anyway, so
			// lookups need only the identifier.
			FieldInfo fieldInfo = new FieldInfo(FieldType.LICENSE, "", identifier, fullDisplayName, displayName, dataType, null);
			LicensingFieldDisplayNameLookup.put(fieldInfo.getKey(), fieldInfo);
		}
	}

	private void addPMMFieldsToLookup() {
		// Uses the client's locale when one is available and the default bundle otherwise.
		// getString throws MissingResourceException if a key is absent from the bundle.
		Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();
		ResourceBundle bundle;
		if (locale != null) {
			bundle = ResourceBundle.getBundle("com.sysavio.cms.portal.ui.title.client.TitleConstants", locale);
		} else {
			bundle = ResourceBundle.getBundle("com.sysavio.cms.portal.ui.title.client.TitleConstants");
		}
		// For PMM_TITLE the key leaves out the section, so these three entries are found by field
		// name alone, for example status.
		FieldInfo contentClass = new FieldInfo(FieldType.PMM_TITLE, "", "contentClassId", bundle.getString("contentClass"), bundle.getString("contentClass"), UIDataType.INTEGER, null);
		displayNameLookup.add(contentClass);
		FieldInfo titleStatus = new FieldInfo(FieldType.PMM_TITLE, "", "status", bundle.getString("titleStatus"), bundle.getString("titleStatus"), UIDataType.STRING, null);
		displayNameLookup.add(titleStatus);
		FieldInfo titleId = new FieldInfo(FieldType.PMM_TITLE, "", "id", bundle.getString("TitleId"), bundle.getString("TitleId"), UIDataType.INTEGER, null);
		displayNameLookup.add(titleId);
	}

	private void buildSearchIndex() {
		for (FieldInfo entry : displayNameLookup) {
			Map<Character, SearchNode> currMap = searchIndex;
			String displayName = entry.getFullDisplayName();
			String words[] = displayName.split("\\W");
			for (String word : words) {
				for (int i = 0; i < word.length(); i++) {
					Character c = word.charAt(i);
					SearchNode node = currMap.get(c);
					if (node == null) {
						node = new SearchNode(entry);
						currMap.put(c, node);
					} else {
						node.addResult(entry);
					}
					currMap = node.getChildIndex();
				}
			}

		}

	}

	/**
	 * Besides adding the root tree object, the walk fills the sorted list and the asset tree map
	 * as side effects.
	 */
	private void buildDisplayNameLookup(UISpecification spec) {
		TitleConf root = spec.getRootTitleConf();
		mdmTree.add(processTitleConf(root, ""));
	}

	/**
	 * Full names join the aliases from the root downward with dots: a parent full name of Package
	 * and an alias of Movie give Package.Movie. The child order is core fields, then the File
	 * node, then child assets.
	 */
	private IFieldTreeObject processTitleConf(TitleConf titleConf, String parentDisplayName) {
		TitleConfMetadata metadata = titleConf.getTitleConfMetadata();
		String assetDisplayName = titleConf.getAlias();
		String assetPath = titleConf.getPath();
		String fullDisplayName;
		if (parentDisplayName.isEmpty()) {
			fullDisplayName = assetDisplayName;
		} else {
			fullDisplayName = parentDisplayName + "." + assetDisplayName;
		}

		// The asset entry has an empty field, so its key is the type followed by the asset path.
		// This is the entry that custom-field updates look up with an empty field.
		FieldInfo entry = new FieldInfo(FieldType.ASSET, assetPath, "", fullDisplayName, assetDisplayName, UIDataType.COMPLEX, null);
		displayNameLookup.add(entry);

		AssetTreeObject ato = new AssetTreeObject(assetDisplayName, assetPath, "", fullDisplayName);
		assetTreeObjects.put(ato.getAssetType(), ato);
		if (metadata != null) {
			if (metadata.coreFields != null) {
				// Only core fields become variable children. setChildren replaces any children set
				// before.
				ato.setChildren(processVariables(metadata.coreFields, assetPath, assetDisplayName, fullDisplayName));
			}
		}

		AssetFileTreeObject afto = getFileDef(titleConf, fullDisplayName);
		// The File node joins the tree only if it has fields, but its list entry was added inside
		// getFileDef either way.
		if (afto.getChildren().size() > 0) {
			ato.addChild(afto);
		}

		if (titleConf.hasChildren()) {
			for (TitleConf childConf : titleConf.getChildren()) {
				ato.addChild(processTitleConf(childConf, fullDisplayName));
			}
		}

		return ato;
	}

	/**
	 * File fields use the asset path plus /FILE as their section. getDisplayName uses that suffix
	 * to keep custom-field-looking XPaths under files in the sorted list and out of the custom
	 * map.
	 */
	private AssetFileTreeObject getFileDef(TitleConf titleConf, String fullDisplayNameStart) {
		UIAssetFileDefinition file = fileBuilder.build(titleConf);
		String assetPath = titleConf.getPath() + "/FILE";
		String assetDisplayName = "File";
		String assetFullDisplayName = fullDisplayNameStart + "." + assetDisplayName;
		FieldInfo assetEntry = new FieldInfo(FieldType.ASSET, assetPath, "", assetFullDisplayName, assetDisplayName, UIDataType.COMPLEX, null);
		displayNameLookup.add(assetEntry);
		List<IFieldTreeObject> children = new ArrayList<IFieldTreeObject>();
		for (UIAssetFileFieldDefinition fileField : file.getFieldDefinitions()) {
			UIDataType dataType = convertDataType(fileField.getDatatype());
			String field = fileField.getFieldDefinition().getXPath();
			// The short name is File. followed by the field name. The full name puts the asset's
			// full name in front of that, as in Package.Movie.File.Size.
			String displayName = assetDisplayName + "." + fileField.getDisplayName();
			String fullDisplayName = assetFullDisplayName + "." + fileField.getDisplayName();
			FieldInfo entry = new FieldInfo(FieldType.ASSET, assetPath, field, fullDisplayName, displayName, dataType, null);
			displayNameLookup.add(entry);
			// TODO set complex types if needed
			AssetFieldTreeObject afto = new AssetFieldTreeObject(field, dataType, assetPath, displayName, null, fullDisplayName);
			children.add(afto);
		}
		return new AssetFileTreeObject(assetPath, children, fullDisplayNameStart + ".File");
	}

	/**
	 * A missing type becomes COMPLEX, and any name other than the six listed becomes STRING.
	 */
	private UIDataType convertDataType(UIFieldDataType dataType) {
		if (dataType == null)
			return UIDataType.COMPLEX;
		if ("string".equals(dataType.getName()))
			return UIDataType.STRING;
		if ("integer".equals(dataType.getName()))
			return UIDataType.INTEGER;
		if ("float".equals(dataType.getName()))
			return UIDataType.FLOAT;
		if ("date".equals(dataType.getName()))
			return UIDataType.DATE;
		if ("boolean".equals(dataType.getName()))
			return UIDataType.BOOLEAN;
		if ("time".equals(dataType.getName()))
			return UIDataType.TIME;
		return UIDataType.STRING;
	}

	/**
	 * Returns tree nodes for the given variables and adds a list entry for each one.
	 * ComplexVariable children are handled recursively with the same asset path.
	 */
	private List<IFieldTreeObject> processVariables(List<Variable> variables, String assetPath, String assetDisplayName, String parentFullDisplayName) {
		List<IFieldTreeObject> treeObj = new ArrayList<IFieldTreeObject>();
		for (Variable variable : variables) {
			// Variables named CustomFields are skipped here, because the custom-field handler adds
			// those nodes from the custom-field manager.
			if (!("CustomFields").equals(variable.getName())) {
				String displayName = variable.getDisplayName();
				String xpath = variable.getXPath();
				String fullDisplayName = parentFullDisplayName + "." + displayName;
				// Nested variables get deeper full names, such as Movie.Group.Field, but their
				// short name keeps only the asset prefix, as in Movie.Field.
				String displayNameWAsset = assetDisplayName + "." + displayName;
				// Null when the XPath has no complex type in the schema helper.
				String complexType = complexFieldType.get(xpath);
				UIDataType dataType = getDataType(variable);
				FieldInfo entry = new FieldInfo(FieldType.ASSET, assetPath, xpath, fullDisplayName, displayNameWAsset, dataType, complexType);
				displayNameLookup.add(entry);

				AssetFieldTreeObject afto = new AssetFieldTreeObject(xpath, dataType, assetPath, displayNameWAsset, complexType, fullDisplayName);
				treeObj.add(afto);

				if (variable instanceof ComplexVariable) {
					ComplexVariable complexVariable = (ComplexVariable) variable;
					List<IFieldTreeObject> children = processVariables(complexVariable.getChildren(), assetPath, assetDisplayName, fullDisplayName);
					afto.setChildren(children);
				}
			}
		}
		return treeObj;
	}

	/**
	 * Any variable that is not one of the six simple kinds, ComplexVariable included, is reported
	 * as COMPLEX.
	 */
	private UIDataType getDataType(Variable var) {
		if (var instanceof StringVariable)
			return UIDataType.STRING;
		if (var instanceof IntegerVariable)
			return UIDataType.INTEGER;
		if (var instanceof FloatVariable)
			return UIDataType.FLOAT;
		if (var instanceof DateVariable)
			return UIDataType.DATE;
		if (var instanceof TimeVariable)
			return UIDataType.TIME;
		if (var instanceof BooleanVariable)
			return UIDataType.BOOLEAN;
		return UIDataType.COMPLEX;
	}

	/**
	 * The class lock means concurrent first callers build only one instance. A failed build is
	 * logged and rethrown, leaving service null so the next call tries again.
	 */
	public synchronized static FieldLookupService getInstance() {
		if (service == null) {
			try {
				service = new FieldLookupService();
			} catch (RuntimeException e) {
				logger.error("error initializing FieldLookupService", e);
				throw e;
			}
		}
		return service;
	}

	/*
	 * Returns the field info for a field. LICENSE, ENHANCEMENT and custom
	 * fields have their own lookups; all other fields are found by a binary
	 * search in the sorted display name list. A leading "NEW/" is stripped
	 * from the sectionType.
	 */
	public FieldInfo getDisplayName(FieldType fieldType, String sectionType, String field) {
		// Null section and field become empty strings, so the prefix tests below and the key
		// building cannot fail on null.
		if (sectionType == null) {
			sectionType = "";
		}
		if (field == null) {
			field = "";
		}

		// For example NEW/PACKAGE/MOVIE becomes PACKAGE/MOVIE, so a new item resolves to the same
		// entry as a saved one.
		if (sectionType.startsWith("NEW/"))
			sectionType = sectionType.substring(4);

		if (fieldType.equals(FieldType.LICENSE)) {
			return getLicensingDisplayName(field);
		} else if (fieldType.equals(FieldType.ENHANCEMENT)) {
			return enhancementFieldDisplayNameLookup.get(getDisplayNamekey(fieldType, sectionType, field));
		} else if ((field.startsWith("/Fields/CustomFields")) && (!sectionType.endsWith("/FILE"))) {
			return customFieldDisplayNameLookup.get(getDisplayNamekey(fieldType, sectionType, field));
		} else {
			logger.debug("start search for " + field);
			// The probe carries only a key, and compareTo compares keys alone, so this finds the
			// entry with the same type, section and field. A negative result means no such entry,
			// and the method returns null.
			int pos = Collections.binarySearch(displayNameLookup, new FieldInfo(fieldType, sectionType, field));
			logger.debug("end search for " + field);
			if (pos > -1) {
				return displayNameLookup.get(pos);
			}
		}

		return null;
	}

	/**
	 * On a miss the whole licensing map is rebuilt from the provider and read once more; a field
	 * the provider still lacks gives null.
	 */
	private FieldInfo getLicensingDisplayName(String field) {
		String key = getDisplayNamekey(FieldType.LICENSE, "", field);
		if (!LicensingFieldDisplayNameLookup.containsKey(key)) {
			addLicensingFields();
		}
		return LicensingFieldDisplayNameLookup.get(key);
	}

	/**
	 * Joins the parts with no separator. PMM_TITLE and LICENSE keys leave out the section. For an
	 * ASSET with section PACKAGE/MOVIE and field /Fields/Title, the type text is followed by
	 * PACKAGE/MOVIE/Fields/Title.
	 */
	private static String getDisplayNamekey(FieldType fieldType, String sectionType, String field) {
		StringBuffer sb = new StringBuffer(fieldType.toString());
		if (sectionType != null) {
			if (!fieldType.equals(FieldType.PMM_TITLE)) {
				if (!fieldType.equals(FieldType.LICENSE)) {
					sb.append(sectionType);
				}
			}
		}
		if (field != null) {
			sb.append(field);
		}
		return sb.toString();
	}

	/**
	 * Returns the result list of the node reached by the last character, which is the node's own
	 * list and not a copy. An empty string, or a character with no node, gives a new empty list.
	 */
	public List<FieldInfo> search(final String searchStr) {

		Map<Character, SearchNode> currMap = searchIndex;

		for (int i = 0; i < searchStr.length(); i++) {
			Character c = searchStr.charAt(i);
			SearchNode node = currMap.get(c);
			if (node == null) {
				return new ArrayList<FieldInfo>(0);
			} else if (i == searchStr.length() - 1) {
				return node.getResults();
			} else {
				currMap = node.getChildIndex();
			}
		}
		return new ArrayList<FieldInfo>(0);
	}

	public Date getEnhancementLastUpdateDate() {
		return enhancementLastUpdateDate;
	}

	/**
	 * Equality and ordering depend only on the key built from type, section and field; display
	 * names and data type play no part.
	 */
	public class FieldInfo implements Comparable<FieldInfo> {
		private String key;
		private FieldType fieldType;
		private String sectionType;
		private String field;
		private String fullDisplayName;
		private String displayName;
		private UIDataType dataType;
		private String complexType;

		public FieldInfo(FieldType fieldType, String sectionType, String field, String fullDisplayName, String displayName, UIDataType dataType, String complexType) {
			this.fieldType = fieldType;
			this.sectionType = sectionType;
			this.field = field;
			setFullDisplayName(fullDisplayName);
			setDisplayName(displayName);
			setDataType(dataType);
			this.complexType = complexType;
			// The key is fixed here. The setters below do not recompute it, so changing the type,
			// section or field does not change how the entry is found.
			this.key = getDisplayNamekey(fieldType, sectionType, field);
		}

		/**
		 * Builds a search probe that carries only a key. Its other getters return null.
		 */
		public FieldInfo(FieldType fieldType, String sectionType, String field) {
			this.key = getDisplayNamekey(fieldType, sectionType, field);
		}

		public FieldType getFieldType() {
			return fieldType;
		}

		public void setFieldType(FieldType fieldType) {
			this.fieldType = fieldType;
		}

		public String getSectionType() {
			return sectionType;
		}

		public void setSectionType(String sectionType) {
			this.sectionType = sectionType;
		}

		public String getField() {
			return field;
		}

		public void setField(String field) {
			this.field = field;
		}

		public String getFullDisplayName() {
			return fullDisplayName;
		}

		public void setFullDisplayName(String fullDisplayName) {
			this.fullDisplayName = fullDisplayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public UIDataType getDataType() {
			return dataType;
		}

		public void setDataType(UIDataType dataType) {
			this.dataType = dataType;
		}

		private String getKey() {
			return key;
		}

		@Override
		public boolean equals(Object obj) {

			if (obj instanceof FieldInfo) {
				return key.equals(((FieldInfo) obj).key);
			}

			return false;
		}

		@Override
		public int compareTo(FieldInfo o) {
			return key.compareTo(o.key);
		}

		public String getComplexType() {
			return complexType;
		}

	}

	/**
	 * Listens for specification changes. Only custom-field updates are acted on; afterUpdate does
	 * nothing.
	 */
	private class CustomFieldUpdateHandler implements UISpecificationChangeListener {

		@Override
		public void afterUpdate(UISpecification.Type type, UISpecification uiSpec) {
		}

		@Override
		public void afterCustomFieldUpdate(Map<String, List<CustomFieldGroup>> map) {
			// Before rebuilding, each asset's direct children whose field starts with
			// /Fields/CustomFields are removed. The group nodes added below use that field path,
			// so repeated updates do not pile up duplicate groups.
			customFieldDisplayNameLookup.clear();
			for (AssetTreeObject ato : assetTreeObjects.values()) {
				Iterator<IFieldTreeObject> iterator = ato.getChildren().iterator();
				while (iterator.hasNext()) {
					IFieldTreeObject fto = iterator.next();
					if (fto.getField().startsWith("/Fields/CustomFields")) {
						iterator.remove();
					}
				}
			}

			for (Map.Entry<String, List<CustomFieldGroup>> entry : map.entrySet()) {
				String assetType = entry.getKey();
				afterUpdateHelper(assetType, entry.getValue());

				//if a custom field is added to a ui package, the same custom field should be added to its neighbors series & season
				if (assetType.startsWith("PACKAGE/")) {
					// substring(7) keeps the text from the slash on. PACKAGE/MOVIE gives
					// SERIES/MOVIE and SERIES/SEASON/MOVIE.
					String seriesAssetType = "SERIES" + assetType.substring(7);
					String seasonAssetType = "SERIES/SEASON" + assetType.substring(7);
					// A probe with a null field has the same key as an asset entry, whose field is
					// empty, so these tests check whether that asset was found in the
					// specifications.
					boolean seriesAssetExists = (Collections.binarySearch(displayNameLookup, new FieldInfo(FieldType.ASSET, seriesAssetType, null))) > -1;
					boolean seasonAssetExists = (Collections.binarySearch(displayNameLookup, new FieldInfo(FieldType.ASSET, seasonAssetType, null))) > -1;

					// The package's groups are copied only when the update map has no entry of its
					// own for that series or season asset.
					if (!map.containsKey(seriesAssetType) && seriesAssetExists) {
						afterUpdateHelper(seriesAssetType, entry.getValue());
					}
					if (!map.containsKey(seasonAssetType) && seasonAssetExists) {
						afterUpdateHelper(seasonAssetType, entry.getValue());
					}
				}
			}

			mdmTreeUpdateDate = new Date();
		}

		/**
		 * Needs both the asset's entry in the sorted list and its tree object. Each custom field
		 * gets an XPath identifier that starts with /Fields/CustomFields, so getDisplayName later
		 * sends lookups for it to the custom map.
		 */
		private void afterUpdateHelper(String assetType, List<CustomFieldGroup> groups) {
			FieldInfo assetInfo = getDisplayName(FieldType.ASSET, assetType, "");
			AssetTreeObject ato = assetTreeObjects.get(assetType);

			String assetDisplayName = assetInfo.getDisplayName();
			String assetFullDisplayName = assetInfo.getFullDisplayName();

			for (CustomFieldGroup group : groups) {
				AssetFieldTreeObject groupObj = new AssetFieldTreeObject("/Fields/CustomFields", UIDataType.COMPLEX, assetType, assetDisplayName + "." + group.displayName, null, assetFullDisplayName + "." + group.displayName);
				ato.addChild(groupObj);
				for (CustomField field : group.fields) {
					String identifier = "/Fields/CustomFields/CustomField[@name=" + field.name + "]/@value";
					// The field's data type name is lower-cased before fromValue, so an enum
					// constant such as DATE is looked up as date.
					UIDataType dataType = UIDataType.fromValue(field.dataType.name().toLowerCase());
					String fullDisplayName = assetFullDisplayName + "." + group.displayName + "." + field.displayName;
					String displayName = assetDisplayName + "." + field.displayName;

					FieldInfo fieldInfo = new FieldInfo(FieldType.ASSET, assetType, identifier, fullDisplayName, displayName, dataType, "CustomFieldType");
					customFieldDisplayNameLookup.put(fieldInfo.getKey(), fieldInfo);

					AssetFieldTreeObject afto = new AssetFieldTreeObject(identifier, dataType, assetType, displayName, null, fullDisplayName);
					groupObj.addChild(afto);
				}
			}
		}

	}

	/**
	 * One node per character position in the index. It is created with the entry that first
	 * reached it; later entries are appended, so its results keep insertion order.
	 */
	private static class SearchNode {

		private Map<Character, SearchNode> childIndex = new HashMap<Character, FieldLookupService.SearchNode>();
		private List<FieldInfo> results = new ArrayList<FieldLookupService.FieldInfo>();

		public SearchNode(FieldInfo firstResult) {
			results.add(firstResult);
		}

		public List<FieldInfo> getResults() {
			return results;
		}

		public void addResult(FieldInfo result) {
			results.add(result);
		}

		public Map<Character, SearchNode> getChildIndex() {
			return childIndex;
		}

	}

}
