/*
 * Turns the engine's annotated action methods for one package into UI action descriptors for a
 * remote call. getActions gets a two-level map from the Actionator singleton, keyed by a dotted
 * group name and then by action name. It picks the group whose last dot segment matches the
 * package, and createUIActions builds one UIAction per method from its Action and
 * GenericTypeMapping annotations and its parameter types. Static helpers convert between engine
 * and UI data types by data type name. The service is registered under a fixed relative path.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UiActionServiceImpl implements UiActionService, NeptuneRemoteService {

    /**
     * Get actions by package
     * Method queries Marvin engine action groups.
     *
     * @param pack action package to retrieve.
     * @return list of actions
     * @throws NeptuneException
     * @see com.sysavio.cms.rules.ui.client.UiActionService#getActions(com.sysavio.cms.rules.ui.client.data.Packages)
     */
    @Override
    @Transactional
    public List<UIAction> getActions(Packages pack) throws NeptuneException {
        Map<String, Map<String, Method>> methods = null;

        try {
            methods = Actionator.getActionator().getMethods();
            Set<String> ks = methods.keySet();
            Iterator iter = ks.iterator();
            // pack must not be null; both sides are lowercased, so a constant named Video gives
            // "videoactions" and matches a key such as "a.b.VideoActions".
            String name = pack.name() + "actions";
            name = name.toLowerCase();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                // lastIndexOf returns -1 for a key without a dot, so the whole key is compared.
                String k2 = key.substring(key.lastIndexOf(".") + 1).toLowerCase();
                // The first matching group is returned, in the key set's iteration order; later
                // matches are ignored.
                if (name.equals(k2)) return createUIActions(methods.get(key));
            }
        } catch (ClassNotFoundException e) {
            // Only the stack trace of the ClassNotFoundException is copied; its message and cause
            // are not carried over.
            NeptuneException ne = new NeptuneException();
            ne.setStackTrace(e.getStackTrace());
            throw ne;
        }

        // An unmatched package yields an empty list rather than an error.
        return new ArrayList<UIAction>();
    }

    /**
     * Method maps actions to UI actions.
     *
     * @param actionMethods action methods keyed by action name
     * @throws NeptuneException
     */
    @SuppressWarnings("ConstantConditions")
    private List<UIAction> createUIActions(Map<String, Method> actionMethods) throws NeptuneException {

        ArrayList<UIAction> list = new ArrayList<UIAction>();
        Set<String> ks = actionMethods.keySet();

        for (String name : ks) {
            UIAction action = new UIAction();
            action.setAction(name);
            Method m = actionMethods.get(name);

            String[] parms = null;
            String[] parmLabels = null;
            String[] filters = null;
            String[] assetTypesAllowed = null;
            String[] assetTypesDisallowed = null;
            FieldType[] fieldTypes = null;
            // Built afresh for each action, so type mappings never leak between actions.
            Map<String, UIDataType> valueMap = new HashMap<String, UIDataType>();

            // Map label and parms.
            Annotation[] annotations = m.getAnnotations();
            // Only the Action and GenericTypeMapping annotations are read; any other annotation on
            // the method is skipped.
            for (Annotation a : annotations) {
                if (a instanceof ActionAnnotations.Action) {
                    action.setLabelKey(((ActionAnnotations.Action) a).name());
                    parms = ((ActionAnnotations.Action) a).parms();
                    parmLabels = ((ActionAnnotations.Action) a).parmLabels();
                    filters = ((ActionAnnotations.Action) a).xpathFilter();
                    assetTypesAllowed = ((ActionAnnotations.Action) a).assetTypesAllowed();
                    fieldTypes = ((ActionAnnotations.Action) a).fieldTypesAllowed();

                    assetTypesDisallowed = ((ActionAnnotations.Action) a).assetTypesDisallowed();
                    action.setUseSuggestedValues(((ActionAnnotations.Action) a).useSuggestedValues());
                    action.setMatchOnly(((ActionAnnotations.Action) a).matchedOnly());
                    action.setAllowMatchedRootNodes(((ActionAnnotations.Action) a).allowMatchedRootNodes());
                    action.setAllowAssets(((ActionAnnotations.Action) a).allowAssets());
                } else if (a instanceof ActionAnnotations.GenericTypeMapping) {
                    DataTypes[] dataTypes = ((ActionAnnotations.GenericTypeMapping) a).dataType();
                    DataTypes[] valueTypes = ((ActionAnnotations.GenericTypeMapping) a).valueType();

                    // dataType and valueType are paired by index, so lengths must agree or an
                    // ActionRetrivalError is thrown.
                    if (dataTypes.length != valueTypes.length)
                        throw new ActionRetrivalError("GenericTypeMapping dataTypes not same length as value types.");

                    for (int i = 0; i < dataTypes.length; i++) {
                        UIDataType dataType = convertToUIDataType(dataTypes[i]);

                        // Keyed by the UI data type name; if two pairs share a data type, the
                        // later value type overwrites the earlier.
                        String k = dataType.getDataTypeName();
                        valueMap.put(k, convertToUIDataType(valueTypes[i]));
                    }

                }
            }

            // Cast field types for ui
            UIFieldType uiFieldTypes[] = new UIFieldType[fieldTypes.length];
            // Converted by enum constant name; valueOf throws IllegalArgumentException if
            // UIFieldType has no constant of that name.
            for (int i = 0; i < fieldTypes.length; i++) uiFieldTypes[i] = UIFieldType.valueOf(fieldTypes[i].name());

            // Add xpath filter.
            action.setXpathFilter(filters);
            action.setAssetTypesAllowed(assetTypesAllowed);
            action.setAssetTypesDisallowed(assetTypesDisallowed);
            action.setFieldTypesAllowed(uiFieldTypes);
            action.setValueTypeMap(valueMap);

            Class<?>[] parmTypes = m.getParameterTypes();
            // parms must match the method's arity exactly, while parmLabels may be empty or the
            // same length; for example, two parameters with parms {"a","b"} and no labels pass.
            if (parms.length != parmTypes.length || (parms.length != parmLabels.length && parmLabels.length != 0))
                throw new ActionRetrivalError("Parameters don't match annotations.");

            // Map parameters.
            for (int i = 0; i < parmTypes.length; i++) {
                String val = parms[i];
                // With no labels given, each parameter gets an empty label key.
                String labelkey = (i < parmLabels.length) ? parmLabels[i] : "";
                Class<?> c = parmTypes[i];
                // Class.toString gives "class java.lang.String" for classes, "interface ..." for
                // interfaces and just "int" for primitives.
                action.addParam(val, labelkey, null, c.toString());
            }

            list.add(action);
        }
        return list;
    }

    public static UIDataType convertToUIDataType(DataTypes val) {
        // Matches by data type name; the result depends on fromValue finding a UI type with the
        // same name.
        return UIDataType.fromValue(val.getDataTypeName());
    }

    public static DataTypes convertFromUIDataType(UIDataType val) {
        return DataTypes.fromValue(val.getDataTypeName());
    }

    @Override
    public String getRelativePath() {
        // Relative path under which this remote service is exposed.
        return "service/rules/uiActionService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        // Returns the runtime class, which would be a subclass if this class were extended.
        return this.getClass();
    }
}
