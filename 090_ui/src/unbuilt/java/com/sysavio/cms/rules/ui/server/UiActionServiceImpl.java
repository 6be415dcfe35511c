/*
 * Reads the action methods registered with the Actionator engine and turns those of one rules
 * package into UIAction descriptors for the rule editor. getActions picks the registered action
 * class whose simple name matches the package. createUIActions then copies each method's Action
 * and GenericTypeMapping annotation values into a descriptor. isAnnotationParamsValid checks the
 * annotation's parameter lists against the method signature before any parameters are copied, and
 * any mismatch aborts the whole lookup.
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

public class UiActionServiceImpl implements UiActionService, NeptuneRemoteService {

	@Override
	@Transactional
	public List<UIAction> getActions(Packages pack) throws NeptuneException {
		try {
			Map<String, Map<String, Method>> actions = Actionator.getActionator().getMethods();
			Set<String> packages = actions.keySet();
			// Outer keys are class names and inner maps go from command to method. For
			// Packages.VALIDATION this yields "validationactions", which matches a key such as
			// "a.b.ValidationActions" because only the text after the last dot is compared and
			// both sides are lowercased. A key with no dot is compared whole, since lastIndexOf
			// then returns -1.
			String packName = (pack.name() + "actions").toLowerCase();

			for (String actionKey : packages) {
				String shortName = actionKey.substring(actionKey.lastIndexOf(".") + 1).toLowerCase();
				if (packName.equals(shortName)) {
					// The first matching key wins; a package with no matching class falls through
					// to the empty list.
					return createUIActions(actions.get(actionKey));
				}
			}
		} catch (ClassNotFoundException ex) {
			// Only the stack trace of the ClassNotFoundException is carried into the
			// NeptuneException.
			NeptuneException e = new NeptuneException();
			e.setStackTrace(ex.getStackTrace());
			throw e;
		}

		return new ArrayList<UIAction>();
	}

	// -- private helper methods

	// convert the action map into a list of ui action descriptors.
	private List<UIAction> createUIActions(final Map<String, Method> actionMap) throws NeptuneException {

		List<UIAction> uiList = new ArrayList<UIAction>();

		Set<String> commands = actionMap.keySet();
		for (String command : commands) {
			UIAction uiAction = new UIAction();
			uiAction.setAction(command);
			Method method = actionMap.get(command);

			// ActionAnnotations section (keep track of params) ////////----------

			String[] annotationParams = null;
			String[] annotationParamLabels = null;
			List<String> annotationIgnoreParams = null;
			String[] annotationXpathFilter = null;
			String[] annotationAssetTypesAllowed = null;
			String[] annotationAssetTypesDisallowed = null;
			FieldType[] annotationFieldTypesAllowed = null;
			Map<String, UIDataType> valueTypeMap = new HashMap<String, UIDataType>();

			Annotation[] annotations = method.getAnnotations();
			for (Annotation annotation : annotations) {

				if (annotation instanceof Action) {
					uiAction.setLabelKey(((Action) annotation).name());
					annotationParams = ((Action) annotation).parms();
					annotationParamLabels = ((Action) annotation).parmLabels();
					annotationIgnoreParams = Arrays.asList(((Action) annotation).ignoreParams());

					annotationXpathFilter = ((Action) annotation).xpathFilter();
					annotationAssetTypesAllowed = ((Action) annotation).assetTypesAllowed();
					annotationFieldTypesAllowed = ((Action) annotation).fieldTypesAllowed();
					annotationAssetTypesDisallowed = ((Action) annotation).assetTypesDisallowed();
					uiAction.setUseSuggestedValues(((Action) annotation).useSuggestedValues());
					uiAction.setMatchOnly(((Action) annotation).matchedOnly());
					uiAction.setAllowMatchedRootNodes(((Action) annotation).allowMatchedRootNodes());
					uiAction.setAllowAssets(((Action) annotation).allowAssets());
				} else if (annotation instanceof GenericTypeMapping) {
					DataTypes[] dTypes = ((GenericTypeMapping) annotation).dataType();
					DataTypes[] vTypes = ((GenericTypeMapping) annotation).valueType();
					// Data and value types are paired by index, so unequal lengths fail the whole
					// lookup with a localized error.
					if (dTypes.length != vTypes.length) {
						throw new ActionRetrivalError(LocalizedUtil.util.getMessageValue("action.datatype.length.nomatch"));
					}

					for (int k = 0; k < dTypes.length; k++) {
						UIDataType dTypeName = convertToUIDataType(dTypes[k]);
						String key = dTypeName.getDataTypeName();
						// A data type name seen more than once keeps the value type of its last
						// pair.
						valueTypeMap.put(key, convertToUIDataType(vTypes[k]));
					}
				}
			}

			// The Action values are read here with no null check, so every registered method needs
			// that annotation. Field types convert by constant name, so each FieldType needs a
			// UIFieldType of the same name or valueOf throws.
			UIFieldType[] uiFieldTypes = new UIFieldType[annotationFieldTypesAllowed.length];
			for (int i = 0; i < annotationFieldTypesAllowed.length; i++) {
				uiFieldTypes[i] = UIFieldType.valueOf(annotationFieldTypesAllowed[i].name());
			}
			uiAction.setXpathFilter(annotationXpathFilter);
			uiAction.setAssetTypesAllowed(annotationAssetTypesAllowed);
			uiAction.setAssetTypesDisallowed(annotationAssetTypesDisallowed);
			uiAction.setFieldTypesAllowed(uiFieldTypes);
			uiAction.setValueTypeMap(valueTypeMap);

			// Method parameter section ---------/////----------

			Class<?>[] params = method.getParameterTypes();

			// Example: parms {"title", "count"} with ignoreParams {"context"} passes only for a
			// method with three parameters.
			if (!isAnnotationParamsValid(annotationParams, annotationParamLabels, annotationIgnoreParams, params)) {
				throw new ActionRetrivalError(LocalizedUtil.util.getMessageValue("action.parameter.nomatch"));
			}

			// Named parameters take the method's first parameter types by position, so any ignored
			// ones are expected to come after them; Class.toString gives forms such as "class
			// java.lang.String" or "int".
			for (int i = 0; i < annotationParams.length; i++) {
				String paramName = annotationParams[i];
				String paramLabel = "";
				// With no labels, every parameter gets an empty label; otherwise the check above
				// guarantees one label per parameter.
				paramLabel = i < annotationParamLabels.length ? annotationParamLabels[i] : paramLabel;
				uiAction.addParam(paramName, paramLabel, null, params[i].toString());
			}

			uiList.add(uiAction);
		}
		return uiList;
	}

	private boolean isAnnotationParamsValid(String[] annotationParams, String[] annotationParamLabels,
			List<String> annotationIgnoreParams, Class<?>[] params) {

		// Each method parameter must be either named in parms or listed in ignoreParams, so the
		// two counts must add up to the signature length.
		if (annotationParams.length + annotationIgnoreParams.size() != params.length) {
			return false;
		}

		// Labels are optional: an empty array passes, and any other length must equal the number
		// of named parameters.
		if (annotationParamLabels.length != 0 && annotationParams.length != annotationParamLabels.length) {
			return false;
		}

		return true;
	}

	// Maps a rules engine data type to the UI data type of the same name.
	public static UIDataType convertToUIDataType(DataTypes dataType) {
		return UIDataType.fromValue(dataType.getDataTypeName());
	}

	// Maps a UI data type to the rules engine data type of the same name.
	public static DataTypes convertFromUIDataType(UIDataType dataType) {
		return DataTypes.fromValue(dataType.getDataTypeName());
	}

	public String getRelativePath() {
		return "service/rules/uiActionService";
	}

	/**
	 * Returns the runtime class, so a subclass reports itself.
	 */
	public Class<?> getServiceImplementation() {
		return getClass();
	}
}
