/*
 * Serves rule-editing clients with descriptions of the actions available to a rule package, found
 * by reflection. getActions builds an Actionator, picks the class whose simple name matches the
 * package, and hands that class's name-to-method map to createUIActions. createUIActions turns
 * each method's Action and GenericTypeMapping annotations and its parameter types into a UIAction.
 * Two static helpers convert between the engine's generic data types and UI field data types, and
 * isActionValid asks a new Actionator whether an action name resolves to a method.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.ui.client.UiActionService;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.marvin.engine.Actionator;
import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.GenericType;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server side implementation of the Ui Action Service
 */

public class UiActionServiceImpl implements UiActionService, NeptuneRemoteService
{

    public UiActionServiceImpl() {
        super();
    }

    @Transactional
    public List<UIAction> getActions(Packages pack) throws NeptuneException {
        Actionator actionator;

        try {
            // A new Actionator is built per call; its ClassNotFoundException is rethrown as a
            // NeptuneException that carries the original stack trace but not its message.
            actionator = new Actionator();
        } catch (ClassNotFoundException cnfe) {
            NeptuneException ne = new NeptuneException();
            ne.setStackTrace(cnfe.getStackTrace());
            throw ne;
        }

        // This raw map is keyed by fully qualified class name, and each value is that class's map
        // from action name to Method, as the casts below rely on.
        Map methodMap = actionator.getMethods();
        Set keySet = methodMap.keySet();
        // The package enum name plus "actions", lowercased, must equal the lowercased simple class
        // name: NORMALIZATION gives "normalizationactions", which matches a key ending in
        // ".NormalizationActions".
        String className = pack.name() + "actions";

        className = className.toLowerCase();
        for (Iterator iter = keySet.iterator(); iter.hasNext();) {
            String classFullName = (String) iter.next();
            // With no dot, lastIndexOf returns -1 and substring(0) keeps the whole key.
            int pkgIdx = classFullName.lastIndexOf(".");
            String shortClassName = classFullName.substring(pkgIdx + 1).toLowerCase();

            if (className.equals(shortClassName)) {
                Map classMap = (Map) methodMap.get(classFullName);
                // Returns on the first matching class in the key set's iteration order; when none
                // matches, the result is an empty list rather than an error.
                return createUIActions(classMap);
            }
        }
        return new ArrayList();
    }

    /**
     * Builds one UIAction per map entry, keyed by the entry's action name; if any method fails the
     * checks below, ActionRetrivalError is thrown and no list is returned at all.
     */
    private List<UIAction> createUIActions(Map<String, Method> actionMethods) throws NeptuneException {
        List<UIAction> actionList = new ArrayList<UIAction>();
        Set keySet = actionMethods.keySet();
        for (Iterator iter = keySet.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            UIAction uiAction = new UIAction();
            uiAction.setAction(key);

            Method method = (Method) actionMethods.get(key);
            Annotation[] annotation;
            String[] annotationParams = null, annotationParamLabels = null;
            String[] annotationXpathFilter = null;
            // Maps a UI data type name, or "complex" for a NULL data type, to the UI type of the
            // paired value, which is null when that value type is NULL; a repeated key keeps the
            // last pair.
            Map valueTypeMap = new HashMap();
            annotation = method.getAnnotations();
            for (int i = 0; i < annotation.length; i++) {
                if (annotation[i] instanceof ActionAnnotations.Action) {
                    uiAction.setLabelKey(((ActionAnnotations.Action) annotation[i]).name());
                    annotationParams = ((ActionAnnotations.Action) annotation[i]).parms();
                    annotationParamLabels = ((ActionAnnotations.Action) annotation[i]).parmLabels();
                    annotationXpathFilter = ((ActionAnnotations.Action) annotation[i]).xpathFilter();
                    uiAction.setUseSuggestedValues(((ActionAnnotations.Action) annotation[i]).useSuggestedValues());
                }
                else if (annotation[i] instanceof ActionAnnotations.GenericTypeMapping) {
                    GenericType.DataTypes[] dataTypes = ((ActionAnnotations.GenericTypeMapping) annotation[i]).dataType();
                    GenericType.DataTypes[] valueTypes = ((ActionAnnotations.GenericTypeMapping) annotation[i]).valueType();

                    // Data and value types are paired by index, so arrays of unequal length are
                    // rejected.
                    if (dataTypes.length != valueTypes.length) {
                        throw new ActionRetrivalError("GenericTypeMapping dataTypes not same length as value types.");
                    }
                    for (int j = 0; j < dataTypes.length; j++) {
                        UIFieldDataType dataType = convertToUIDataType(dataTypes[j]);
                        String keyName = "";

                        if (dataType != null) {
                            keyName = dataType.getName();
                        }
                        else {
                            keyName = "complex";
                        }

                        valueTypeMap.put(keyName, convertToUIDataType(valueTypes[j]));
                    }
                }
            }
            uiAction.setXpathFilter(annotationXpathFilter);
            uiAction.setValueTypeMap(valueTypeMap);

            // validate parms.
            Class[] parmTypes = method.getParameterTypes();

            // Each method must carry an Action annotation, since its parms and parmLabels are read
            // here without a null check. The names must match the parameter count one to one, and
            // labels must either match too or be absent: for a two-argument method, parms
            // {"a","b"} with no labels passes and gives both params an empty label.
            if (annotationParams.length == parmTypes.length &&
                (annotationParams.length == annotationParamLabels.length || annotationParamLabels.length == 0)) {
                for (int j = 0; j < parmTypes.length; j++) {
                    String parm = annotationParams[j];
                    String parmLabel = "";

                    if (j < annotationParamLabels.length) {
                        parmLabel = annotationParamLabels[j];
                    }
                    // The type string comes from Class.toString, such as "class java.lang.String",
                    // or "int" for a primitive.
                    uiAction.addParam(parm, parmLabel, null, false, parmTypes[j].toString());
                }
                actionList.add(uiAction);
            }
            else {
                throw new ActionRetrivalError("Parameters don't match annotations.");
            }
        }
        return actionList;
    }

    /**
     * Converts a generic type to a UI type.
     */
    public static UIFieldDataType convertToUIDataType(GenericType.DataTypes dataType) {
        // LONG maps to IntegerDataType and NULL to no type at all; STRING and every other value
        // fall through to StringDataType.
        if (dataType == GenericType.DataTypes.BOOLEAN) {
            return new BooleanDataType();
        }
        else if (dataType == GenericType.DataTypes.DATE) {
            return new DateDataType();
        }
        else if (dataType == GenericType.DataTypes.TIME) {
            return new TimeDataType();
        }
        else if (dataType == GenericType.DataTypes.LONG) {
            return new IntegerDataType();
        }
        else if (dataType == GenericType.DataTypes.FLOAT) {
            return new FloatDataType();
        }
        else if (dataType == GenericType.DataTypes.NULL) {
            return null;
        }
        else {
            return new StringDataType();
        }
    }

    /**
     * Converts a ui data type to a generic type.
     */
    public static GenericType.DataTypes convertFromUIDataType(UIFieldDataType dataType) {
        // Reverses convertToUIDataType, so LONG round-trips through IntegerDataType; null gives
        // NULL, and any unlisted UIFieldDataType subclass gives STRING.
        if (dataType == null) {
            return GenericType.DataTypes.NULL;
        }
        else if (dataType instanceof BooleanDataType) {
            return GenericType.DataTypes.BOOLEAN;
        }
        else if (dataType instanceof DateDataType) {
            return GenericType.DataTypes.DATE;
        }
        else if (dataType instanceof TimeDataType) {
            return GenericType.DataTypes.TIME;
        }
        else if (dataType instanceof IntegerDataType) {
            return GenericType.DataTypes.LONG;
        }
        else if (dataType instanceof FloatDataType) {
            return GenericType.DataTypes.FLOAT;
        }
        else {
            return GenericType.DataTypes.STRING;
        }
    }

    @Transactional
    public boolean isActionValid(UIAction action) throws NeptuneException {
        Actionator actionator;

        try {
            actionator = new Actionator();
        } catch (ClassNotFoundException cnfe) {
            NeptuneException ne = new NeptuneException();
            ne.setStackTrace(cnfe.getStackTrace());
            throw ne;
        }

        // Valid only means the Actionator resolves the name to a method; parameters and package
        // are not checked.
        Method method = actionator.getMethodFromName(action.getAction());

        if (method != null) {
            return true;
        }
        return false;
    }

    public String getRelativePath() {
        return "service/rules/uiActionService";
    }

    public Class<?> getServiceImplementation() {
        // getClass reports the runtime class, so a subclass would report itself rather than this
        // class.
        return getClass();
    }

}
