/*
 * Serves rule actions to the UI by reading the action methods held by the Marvin Actionator.
 * getActions lowercases the requested package name plus "actions", finds the registry key whose
 * simple class name matches it, and hands that entry's method map to createUIActions.
 * createUIActions reads the Action and GenericTypeMapping annotations on each method into a
 * UIAction, and checks that the declared parameter names fit the method signature. getRelativePath
 * and getServiceImplementation expose the service to the Neptune remote service layer.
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
import com.sysavio.marvin.metadata.ActionAnnotations;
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

public class UiActionServiceImpl implements UiActionService,NeptuneRemoteService
{  
	/**
	 * Walk through the Marvin supplied actions Map and create a list of 
	 * UI actions for the package needed.
	 */
	private List<UIAction> createUIActions(Map <String,Method> actionMethods) throws NeptuneException
	{		
		// One UIAction is built per map entry; if any method fails a check, ActionRetrivalError
		// aborts the whole call and no partial list is returned.
		List<UIAction> actions = new ArrayList<UIAction>();		
		//iterate through the methods for each object
		for(String actionMethodName : actionMethods.keySet())
		{
			UIAction uiAction = new UIAction();		
			uiAction.setAction(actionMethodName);		
			Method actionMethod = actionMethods.get(actionMethodName);
			// These arrays are filled only from an ActionAnnotations.Action annotation on the
			// method.
			String [] actionParams = null;
			String [] actionParamLabels = null;
			String [] xpathFilter = null;
			String [] assetTypesAllowed = null;
			String [] assetTypesDisallowed = null;
			FieldType[] fieldTypesAllowed = null;
			// Maps a data type name to the UI value type taken from any GenericTypeMapping
			// annotation; it stays empty when the method has none.
			Map<String,UIDataType> actionTypeMap = new HashMap<String,UIDataType>();
			Annotation[] anns = actionMethod.getAnnotations();
			for(Annotation annotation : anns)
			{
				if(annotation instanceof ActionAnnotations.Action)
				{
					uiAction.setLabelKey(((ActionAnnotations.Action)annotation).name());
					actionParams = ((ActionAnnotations.Action)annotation).parms();
					actionParamLabels = ((ActionAnnotations.Action)annotation).parmLabels();
					xpathFilter = ((ActionAnnotations.Action)annotation).xpathFilter();
					assetTypesAllowed = ((ActionAnnotations.Action)annotation).assetTypesAllowed();
					fieldTypesAllowed = ((ActionAnnotations.Action)annotation).fieldTypesAllowed();
					assetTypesDisallowed = ((ActionAnnotations.Action)annotation).assetTypesDisallowed();
					uiAction.setUseSuggestedValues(((ActionAnnotations.Action)annotation).useSuggestedValues());
					uiAction.setMatchOnly(((ActionAnnotations.Action)annotation).matchedOnly());
					uiAction.setAllowMatchedRootNodes(((ActionAnnotations.Action)annotation).allowMatchedRootNodes());
					uiAction.setAllowAssets(((ActionAnnotations.Action)annotation).allowAssets());
				}
				if(annotation instanceof ActionAnnotations.GenericTypeMapping)
				{
					DataTypes[] types = ((ActionAnnotations.GenericTypeMapping)annotation).dataType();
					DataTypes[] valueTypes = ((ActionAnnotations.GenericTypeMapping)annotation).valueType();
					// dataType and valueType are read as parallel arrays, so the pair at index i
					// forms one mapping; arrays of unequal length cannot be paired and are
					// rejected.
					if(types.length != valueTypes.length) throw new ActionRetrivalError("GenericTypeMapping dataTypes not same length as value types.");
					
					for (int i = 0; i < types.length; i++) 
					{
						UIDataType uiType = convertToUIDataType(types[i]);
						//because of how UIDataTypes are defined do this to get the type names instead of 
						//using the enum names
						String m = uiType.getDataTypeName();
						// A data type repeated in the array overwrites the value stored for it
						// earlier.
						actionTypeMap.put(m, convertToUIDataType(valueTypes[i]));
					}
				}
			}
			UIFieldType[] uiFieldTypes = new UIFieldType[fieldTypesAllowed.length];
			for (int i = 0; i < fieldTypesAllowed.length; i++) 
			{
				// Converts by constant name, so each FieldType needs a UIFieldType constant with
				// the same name; otherwise Enum.valueOf throws IllegalArgumentException.
				uiFieldTypes[i] = UIFieldType.valueOf(fieldTypesAllowed[i].name());
			}
			uiAction.setXpathFilter(xpathFilter);
			uiAction.setAssetTypesAllowed(assetTypesAllowed);
			uiAction.setAssetTypesDisallowed(assetTypesDisallowed);
			uiAction.setFieldTypesAllowed(uiFieldTypes);
			uiAction.setValueTypeMap(actionTypeMap);
			//now get the details about the parameters for this action
			Class[] paramTypes = actionMethod.getParameterTypes();
			// Parameter names must match the method's parameter count, and labels must either
			// match too or be absent; for example, two parameters with parms of length 2 and
			// parmLabels of length 0 pass, and each label is then an empty string.
			if (actionParams.length == paramTypes.length && (actionParams.length == actionParamLabels.length || actionParamLabels.length == 0))
			{
				for(int i=0; i < paramTypes.length;i++)
				{	
					String param = actionParams[i];
					String paramName = "";
					if(i < actionParamLabels.length)
						paramName = actionParamLabels[i];
					// Class.toString gives the type as text, such as "class java.lang.String" for
					// a class or "int" for a primitive; the third argument is passed as null.
					uiAction.addParam(param,paramName,null,paramTypes[i].toString());
				}
				actions.add(uiAction);
			}
			else throw new ActionRetrivalError("Parameters don't match annotations.");
		}		
		return actions;
	}
	
	
	/**
	 * Converts between the engine and UI data type enums by matching their data type name strings,
	 * not their constant names or ordinals.
	 */
	public static UIDataType convertToUIDataType(DataTypes dt)
	{
		return UIDataType.fromValue(dt.getDataTypeName());
	}
	
	/**
	 * Reverse of convertToUIDataType, matching on the same name string.
	 */
	public static DataTypes convertFromUIDataType(UIDataType uiType)
	{
		return DataTypes.fromValue(uiType.getDataTypeName());
	}
	

	/**
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	public String getRelativePath()
	{
		// Path under which the Neptune remote layer exposes this service.
		return "service/rules/uiActionService";
	}

	/**
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	public Class<?> getServiceImplementation() 
	{
		return this.getClass();
	}
	
	/**
	 * @see com.sysavio.cms.rules.ui.client.UiActionService#getActions(com.sysavio.cms.rules.ui.client.data.Packages)
	 */
	@Override
	@Transactional
	public List<UIAction> getActions(Packages pack) throws NeptuneException
	{
		try
		{
			// Keys are treated as dotted class names; each value is the method map that
			// createUIActions turns into UI actions.
			Map <String,Map <String, Method>> actionators = Actionator.getActionator().getMethods();
			Set<String> keys = actionators.keySet();
			// For a constant named Foo, the target becomes "fooactions", which matches a key such
			// as "a.b.FooActions" once its simple name is lowercased.
			String userPackage = pack.name();
			userPackage += "actions";
			userPackage = userPackage.toLowerCase();
			for(String classAndPackage : keys)
			{
				// Takes the text after the last dot; a key with no dot is used whole, because
				// lastIndexOf returns -1 and the substring then starts at 0.
				String classString = classAndPackage.substring(classAndPackage.lastIndexOf(".") + 1);
				classString = classString.toLowerCase();
				if(userPackage.equals(classString))
				{
					// Returns on the first matching key, so any later key with the same simple
					// name is never used.
					return createUIActions(actionators.get(classAndPackage));
				}
			}
			// When no key matches, the result is an empty list rather than an error.
			return new ArrayList<UIAction>();
		}
		catch(ClassNotFoundException e)
		{
			// Only the stack trace is copied into the new NeptuneException; the caught exception's
			// message and type are not passed on.
			NeptuneException ne = new NeptuneException();
			ne.setStackTrace(e.getStackTrace());
			throw ne;
		}
	}
}
