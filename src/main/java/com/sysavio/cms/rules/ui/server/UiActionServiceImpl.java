/*
 * Builds UI descriptions of rule actions. It reads the action methods registered with the
 * Actionator and picks the category whose simple class name matches the requested package plus
 * "actions". It then turns each method's Action and GenericTypeMapping annotations into a UIAction
 * with parameters, filters and value-type mappings. The timezone-conversion action also gets the
 * list of time zones. The static helpers convert data types between the marvin DataTypes and
 * UIDataType by type name.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.server.util.LocalizedUtil;
import com.sysavio.marvin.engine.Actionator;
import com.sysavio.marvin.metadata.ActionAnnotations.Action;
import com.sysavio.marvin.metadata.ActionAnnotations.GenericTypeMapping;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class UiActionServiceImpl implements UiActionService, NeptuneRemoteService {

	/**
	 * Compared as a prefix of each action name in createUIActions to decide whether to attach the
	 * time zone list.
	 */
	private static final String CONVERT_TIMEZONE_ACTION = "com.sysavio.marvin.actions.NormalizationActions.convertTimezone";

	@Transactional
	@Override
	public List<UIAction> getActions(Packages pack) throws NeptuneException {
		try {
			Map<String, Map<String, Method>> actionMethods = Actionator.getActionator().getMethods();
			Set<String> actionCategories = actionMethods.keySet();

			// For example, a constant named Normalization gives "normalizationactions". This
			// matches a category ending in ".NormalizationActions", because both sides are
			// lowercased.
			String matchClassName = pack.name() + "actions";
			matchClassName = matchClassName.toLowerCase();

			// The first matching category in the key set's iteration order is used. If no category
			// matches, the loop ends and an empty list is returned.
			for (String actionCategoryName : actionCategories) {
				String s = actionCategoryName.substring(actionCategoryName.lastIndexOf('.') + 1).toLowerCase();
				if (matchClassName.equals(s)) {
					Map<String, Method> actions = actionMethods.get(actionCategoryName);
					return createUIActions(actions);
				}
			}
		} catch (ClassNotFoundException e1) {
			// Only the stack trace of the ClassNotFoundException is carried over; its message is
			// not.
			NeptuneException ne = new NeptuneException();
			ne.setStackTrace(e1.getStackTrace());
			throw ne;
		}
		return new ArrayList<UIAction>();
	}

	private List<UIAction> createUIActions(Map<String, Method> actions) throws NeptuneException {
		List<UIAction> uiActions = new ArrayList<UIAction>();

		Set<String> actionNames = actions.keySet();
		for (String name : actionNames) {
			UIAction uiAction = new UIAction();
			uiAction.setAction(name);


			Method method = actions.get(name);
			String[] parms = null;
			String[] parmLabels = null;
			String[] xpathFilter = null;
			String[] assetTypesAllowed = null;
			String[] assetTypesDisallowed = null;
			List<String> ignoredParams = null;
			FieldType[] fieldTypesAllowed = null;
			// Keyed by the name of the generic data type, and each value is the UI type to offer
			// for it.
			Map<String, UIDataType> map = new HashMap<String, UIDataType>();
			Annotation[] annotations = method.getAnnotations();

			for (Annotation annotation : annotations) {
				if (annotation instanceof Action) {
					uiAction.setLabelKey(((Action) annotation).name());
					parms = ((Action) annotation).parms();
					parmLabels = ((Action) annotation).parmLabels();
					ignoredParams = Arrays.asList(((Action) annotation).ignoreParams());
					xpathFilter = ((Action) annotation).xpathFilter();
					assetTypesAllowed = ((Action) annotation).assetTypesAllowed();
					fieldTypesAllowed = ((Action) annotation).fieldTypesAllowed();
					assetTypesDisallowed = ((Action) annotation).assetTypesDisallowed();
					uiAction.setUseSuggestedValues(((Action) annotation).useSuggestedValues());
					uiAction.setMatchOnly(((Action) annotation).matchedOnly());
					uiAction.setAllowMatchedRootNodes(((Action) annotation).allowMatchedRootNodes());
					uiAction.setAllowAssets(((Action) annotation).allowAssets());
				} else if (annotation instanceof GenericTypeMapping) {
					DataTypes []dataTypes=((GenericTypeMapping) annotation).dataType();
					DataTypes []valueTypes=((GenericTypeMapping) annotation).valueType();
					// Data types and value types are paired by index, so both arrays must have the
					// same length.
					if(dataTypes.length!=valueTypes.length){
						throw new ActionRetrivalError(LocalizedUtil.util.getMessageValue("action.datatype.length.nomatch")) ; 
					}
					for (int i = 0; i < dataTypes.length; i++) {
						UIDataType dataType = convertToUIDataType(dataTypes[i]);
						String keyName = dataType.getDataTypeName();
						// If the same data type appears twice, the later value type replaces the
						// earlier one in the map.
						map.put(keyName, convertToUIDataType(valueTypes[i]));

					}
				}
			}


			UIFieldType[] types = new UIFieldType[fieldTypesAllowed.length];
			for (int i = 0; i < fieldTypesAllowed.length; i++) {
				// Mapped by constant name, so every allowed FieldType needs a UIFieldType with the
				// same name. Otherwise valueOf throws IllegalArgumentException.
				types[i] = UIFieldType.valueOf(fieldTypesAllowed[i].name());
			}

			uiAction.setXpathFilter(xpathFilter);
			uiAction.setAssetTypesAllowed(assetTypesAllowed);
			uiAction.setAssetTypesDisallowed(assetTypesDisallowed);
			uiAction.setFieldTypesAllowed(types);
			uiAction.setValueTypeMap(map);
			if(uiAction.getAction().startsWith(CONVERT_TIMEZONE_ACTION)){
				// need to display a drop down list of timezones
				uiAction.setTimezones(listTimezones());
			}

			Class<?>[] parameterTypes = method.getParameterTypes();
			// This rejects annotations whose declared parameters do not fit the method signature
			// before any parameter is added.
			if(!isAnnotationParamsValid(parms, parmLabels, ignoredParams, parameterTypes)){
				throw new ActionRetrivalError(LocalizedUtil.util.getMessageValue("action.parameter.nomatch")) ;
			}

			for (int i = 0; i < parms.length; ++i) {
				String parmName = parms[i];
				// Labels are optional. When the annotation gives none, each parameter gets an
				// empty label.
				String label = (i < parmLabels.length) ? parmLabels[i] : "";
				// The i-th declared name is paired with the i-th method parameter type. This means
				// named parameters must be the leading ones in the signature. Class.toString
				// yields text such as "class java.lang.String".
				uiAction.addParam(parmName, label, null,
						parameterTypes[i].toString());
			}
			uiActions.add(uiAction);
		}		
		return uiActions;
	}

	private boolean isAnnotationParamsValid(String[] parms,
			String[] parmLabels, List<String> ignoredParams, Class<?>[] parameterTypes) {
		// Named plus ignored parameters must equal the method's parameter count. Labels must be
		// absent or one per name. For example, 2 names, 1 ignored and 3 method parameters pass
		// with 0 or 2 labels, but fail with 1 label.
		if((parms.length+ignoredParams.size()!=parameterTypes.length)||parmLabels.length!=0&&parms.length!=parmLabels.length){
			return false;
		}
		return true;
	}

	/**
	 * Converts a <code>DataType</code> from the <marvin> project to a dataType in the
	 * <code>ui</code> project.
	 * 
	 * @param dataType
	 * @return the converted dataType
	 */
	public static UIDataType convertToUIDataType(DataTypes dataType) {
		// The lookup is by the shared data type name, so both enums must use the same names.
		return UIDataType.fromValue(dataType.getDataTypeName());
	}

	/**
	 * Converts a <code>DataType</code> from the <code>ui</code> project to the
	 * <marvin> project to a dataType.
	 * 
	 * @param dataType
	 * @return the converted dataType
	 */
	public static DataTypes convertFromUIDataType(UIDataType dataType) {
		return DataTypes.fromValue(dataType.getDataTypeName());
	}

	/**
	 * Returns the IDs in the order TimeZone.getAvailableIDs gives them. The JVM default zone is
	 * marked with a "default-" prefix, e.g. "default-UTC" when UTC is the default.
	 */
	public List<String> listTimezones() {
		String[] availableIDs = TimeZone.getAvailableIDs();
		List<String> availableList = new ArrayList<String>();
		String defaultTimezone = TimeZone.getDefault().getID();
		for (String id : availableIDs) {
			if (id.equals(defaultTimezone))
				availableList.add("default-" + id);
			else
				availableList.add(id);
		}

		return availableList;
	}

	@Override
	public String getRelativePath() {
		return "service/rules/uiActionService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		// Uses getClass, so a subclass instance reports its own runtime class rather than this
		// one.
		return getClass();
	}
}
