/*
 * Lists rule-engine actions for a package chosen by the caller as UI action descriptions, built
 * from method annotations, through a remote service exposed at the path getRelativePath returns.
 * getActions finds the Actionator package whose last dotted segment, lowercased, equals the enum
 * name plus "actions". createUIActions then turns each method in that package into a UIAction,
 * using its Action and GenericTypeMapping annotations and its parameter types. Two static helpers
 * convert between engine and UI data types through their shared type-name string.
 */
package com.sysavio.cms.rules.ui.server;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.marvin.engine.Actionator;
import com.sysavio.marvin.metadata.ActionAnnotations.Action;
import com.sysavio.marvin.metadata.ActionAnnotations.GenericTypeMapping;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expose the list of Actions 
 * 
 */
public class UiActionServiceImpl implements UiActionService, NeptuneRemoteService {

	/**
	 * {@inheritDoc}
	 */
	@Transactional
	@Override
	public List<UIAction> getActions(Packages pack) throws NeptuneException {
		List<UIAction> actions;
		try {
			// Keyed by package name, then by action name mapped to its Method; the inner keys
			// become the action names.
			Map<String, Map<String, Method>> methods = Actionator.getActionator().getMethods();
			Set<String> packageNames = methods.keySet();
			// Example: a constant named Foo gives "fooactions", which matches a key such as
			// x.y.FooActions after cutting at the last dot and lowercasing.
			String neededPackageLowerCase = pack.name() + "actions";
			neededPackageLowerCase = neededPackageLowerCase.toLowerCase();
			// Starts empty, so an unmatched package yields an empty list; the break means only the
			// first matching package is used.
			actions = new ArrayList<UIAction>();
			for (String curPackage : packageNames){
				// lastIndexOf returns -1 for a name without a dot, so the whole name is compared.
				String classlessNameLowerCase = curPackage.substring(curPackage.lastIndexOf(".")+1).toLowerCase();
				if (neededPackageLowerCase.equals(classlessNameLowerCase)){
						Map<String, Method> methodsInPackage = methods.get(curPackage);
						actions = createUIActions(methodsInPackage);
						break;
					}
				}
		} catch (ClassNotFoundException e) {
			// Only the stack trace of the ClassNotFoundException is carried over; its message and
			// cause are not passed on.
			NeptuneException ne = new NeptuneException();
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}
		return actions;
	}
	
	/**
	 * Builds one UIAction per map entry; Action values are held in locals and applied after all
	 * annotations are read, so annotation order does not matter.
	 */
	private List<UIAction> createUIActions(Map<String, Method> methodsInPackage) throws NeptuneException{
		List<UIAction> actions = new ArrayList<UIAction>();
		Set<String> classNames = methodsInPackage.keySet();
		for (String className : classNames) {
			UIAction action = new UIAction();
			action.setAction(className);
			Method method = methodsInPackage.get(className);
			String[] parms = null;
			String[] parmLabels = null;
			String[] xpathFilter = null;
			String[] allowedAssets = null;
			String[] disallowedAssests = null;
			FieldType[] fieldAllowed = null;
			// Maps a generic data type name to the UI type of its values, filled from
			// GenericTypeMapping pairs.
			Map<String, UIDataType> uiDatatypeMap=new HashMap<String, UIDataType>();
			/**
			 * get the name of the action
			 */
			for (Annotation annotations : method.getAnnotations()){
				if (annotations instanceof Action){					
					action.setLabelKey(((Action) annotations).name());
					parms = ((Action) annotations).parms();
					parmLabels = ((Action) annotations).parmLabels();
					
					xpathFilter = ((Action) annotations).xpathFilter();
					allowedAssets = ((Action) annotations).assetTypesAllowed();
					fieldAllowed = ((Action) annotations).fieldTypesAllowed();
					disallowedAssests = ((Action) annotations).assetTypesDisallowed();
					action.setUseSuggestedValues(((Action) annotations).useSuggestedValues());
					action.setMatchOnly(((Action) annotations).matchedOnly());
					action.setAllowMatchedRootNodes(((Action) annotations).allowMatchedRootNodes());
					action.setAllowAssets(((Action) annotations).allowAssets());

				} else if (annotations instanceof GenericTypeMapping) {
					DataTypes[] dataTypes=((GenericTypeMapping) annotations).dataType();
					DataTypes[] valueTypes=((GenericTypeMapping) annotations).valueType();
					// dataType and valueType are parallel arrays, with entry i of one paired with
					// entry i of the other.
					if(dataTypes.length != valueTypes.length){
						throw new ActionRetrivalError("GenericTypeMapping dataTypes not same length as value types.");
					}

					for (int i = 0; i < dataTypes.length; i++) {
						UIDataType entryKeyDatatype = UiActionServiceImpl.convertToUIDataType(dataTypes[i]);
						// A repeated data type overwrites the earlier entry, so the last pair
						// wins.
						String key = entryKeyDatatype.getDataTypeName();
						UIDataType entryValue = convertToUIDataType(valueTypes[i]);
						uiDatatypeMap.put(key, entryValue);
					}
				}
			}

			// Engine field types map to UI field types by enum constant name; valueOf throws
			// IllegalArgumentException if UIFieldType has no constant with that name.
			UIFieldType[] uiAllowedFields = new UIFieldType[fieldAllowed.length];
			for (int i = 0 ; i < fieldAllowed.length; i++) {
				uiAllowedFields[i] = UIFieldType.valueOf(fieldAllowed[i].name());
			}
			/**
			 * add the XPath filter if any
			 */
			action.setXpathFilter(xpathFilter);
			action.setAssetTypesAllowed(allowedAssets);
			action.setAssetTypesDisallowed(disallowedAssests);
			action.setFieldTypesAllowed(uiAllowedFields);
			action.setValueTypeMap(uiDatatypeMap);
			/**
			 * get the method params and add them.
			 */
			Class<?>[] paramTypes = method.getParameterTypes();
			// Every method parameter needs a name in parms, and labels are optional but must match
			// the names one for one if any are given. Example: with two parameters and two names,
			// zero labels passes and one label fails.
			if ((parms.length != paramTypes.length) 
					|| ((parms.length != parmLabels.length) && (parmLabels.length !=0))){
				throw new ActionRetrivalError("Parameters don't match annotations.");
			}
			for (int i = 0; i < paramTypes.length; i++) {
				String classParamName = parms[i];
				// An empty label stands in when no labels were declared.
				String classParamLabel = i < parmLabels.length ? parmLabels[i] : "";
				// The type text comes from Class.toString, e.g. "class java.lang.String" for a
				// String parameter or "int" for a primitive.
				action.addParam(classParamName, classParamLabel, null, paramTypes[i].toString());
			}
			actions.add(action);
		}
		return actions;
	}
	
	/**
	 * Converts rules engine data types to data types supported by WebGUI
	 * @param actionDataTypes
	 * of action container
	 * @return
	 * UiDataTypes Object  
	 */
	public static UIDataType convertToUIDataType(DataTypes actionDataTypes){
		// Both converters go through the type-name string, so the engine and UI type sets must use
		// the same names.
		return UIDataType.fromValue(actionDataTypes.getDataTypeName());
	}
	
	/**
	 * Converts web gui data types to rules engine data type
	 * @param uiDataType
	 * of field
	 * @return
	 * Data type of action container
	 */
	public static DataTypes convertFromUIDataType(UIDataType uiDataType){
		return DataTypes.fromValue(uiDataType.getDataTypeName());
	}

	@Override
	public String getRelativePath() {
		return "service/rules/uiActionService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return getClass();
	}

}
