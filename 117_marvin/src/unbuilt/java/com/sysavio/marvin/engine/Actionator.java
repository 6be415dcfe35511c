/*
 * Builds, on construction, a table of action methods found by reflection: each name from Index is
 * loaded from the actions package, and classes carrying ActionAnnotations keep only their methods
 * carrying ActionAnnotations.Action. The table is keyed first by class name, then by a signature
 * string. actionate resolves each TreAction's method string through that table and fills the
 * arguments from the action's parameter list. It then creates a fresh instance of the declaring
 * class and invokes the method, gathering each returned ActionMessage into a RuleResults for the
 * title.
 */
package com.sysavio.marvin.engine;

import com.sysavio.marvin.actions.Action;
import com.sysavio.marvin.actions.Index;
import com.sysavio.marvin.actions.NormalizationActions;
import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Actionator {
    
    private static final Logger logger = Logger.getLogger(Actionator.class);
    
    /**
     * Prefix joined to each simple class name from Index to form the name passed to Class.forName.
     */
    private static String PACKAGE = "com.sysavio.marvin.actions";
    
    /**
     * Outer key is the class name from Class.getName(); inner key is the signature string built in
     * the constructor, which is also the form TreAction.getMethod() must use.
     */
    private Map<String,Map<String,Method>> methods = new HashMap<String,Map<String,Method>>();

    @SuppressWarnings("unchecked")
    public Actionator() throws ClassNotFoundException {
        ArrayList<Class<Object> > classes = new ArrayList<Class<Object> >();
        Class<Object> clazz;
        // Any listed name that cannot be loaded throws ClassNotFoundException, so construction
        // fails as a whole rather than skipping that class.
        for (String className:Index.getClassList()) {
            clazz = (Class<Object>) Class.forName(PACKAGE + '.' + className); 
            if (isAnnotatedClass(clazz)) {
                classes.add(clazz);
            }
        }
        for (Class<Object> c: classes) {
            List<Method> methodList = getAnnotatedMethods(c);
            Map<String,Method> methodMap = new HashMap<String,Method>();
            for (Method method: methodList) {
                // Key format: a method apply(Title, String) in SomeActions is keyed as
                // com.sysavio.marvin.actions.SomeActions.apply(Title, String). Parameter types
                // use simple names.
                String methodSignature = method.getDeclaringClass().getCanonicalName() + "." + method.getName() + "(";
                for (Class<?> parameter: method.getParameterTypes()) {
                    methodSignature += parameter.getSimpleName() + ", ";
                }
                // A trailing ", " becomes ")", and a list with no parameters, ending in "(",
                // becomes "()"; e.g. "x.Foo.run(" turns into "x.Foo.run()".
                methodSignature = methodSignature.replaceFirst(", $", ")").replaceFirst("\\($", "()");
                methodMap.put(methodSignature, method);
            }
            methods.put(c.getName(), methodMap);
        }
    }
    
    private static List<Method> getAnnotatedMethods(Class<Object> class1) {
        List<Method> list = new ArrayList<Method>();
        // getDeclaredMethods covers methods declared in the class itself, private ones included,
        // but not inherited ones.
        Method[] methods = class1.getDeclaredMethods();
        for (Method method: methods) {
            if (isAnnotatedMethod(method)) {
                list.add(method);
            }
        }
        return list;
    }

    private static boolean isAnnotatedMethod(Method method) {
        Annotation[] annotations = method.getAnnotations();
        for (Annotation annotation: annotations) {
            if (annotation instanceof ActionAnnotations.Action) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isAnnotatedClass(Class<Object> c) {
        Annotation[] annotations = c.getAnnotations();
        for (Annotation annotation: annotations) {
            // Matches on the annotation's type, so the class must carry ActionAnnotations itself;
            // the nested Action annotation is checked only on methods.
            if (annotation instanceof ActionAnnotations) {
                return true;
            }
        }
        return false;
    }
    
    public Method getMethodFromName(String fqMethodName) {
        // Parameter simple names contain no dots, so the last dot is the one before the method
        // name and the prefix is the class name. An unknown class makes methods.get return null
        // and the chained get throw NullPointerException; an unknown signature returns null.
        int dot = fqMethodName.lastIndexOf(".");
        String className = fqMethodName.substring(0,dot);
        return methods.get(className).get(fqMethodName);
    }
    
    public Class<?> getClassFromName(String fqMethodName) throws ClassNotFoundException {
        int dot = fqMethodName.lastIndexOf(".");
        String className = fqMethodName.substring(0,dot);
        return Class.forName(className);
    }

    public Map<String,Map<String,Method>> getMethods() {
        return methods;
    }
    
    public RuleResults actionate(List<TreAction> actions, Title title, EvaluatorResults evalResults) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, InstantiationException {
        logger.info("running actionator: " + title);
        RuleResults rr = new RuleResults(title);
        Method method;
        Class<?> myClass;
        Action actionClass;
        TreActionParameterValue tapv;
        for (TreAction action:actions) {
            logger.debug("ACTION:" + action.getMethod());
            method = getMethodFromName(action.getMethod());
            // Arguments are filled by position, so the order of the stored parameters must match
            // the method's parameter order.
            Object[] params = action.getParams().toArray();
            Object[] outParams = new Object[params.length];
            for (int i=0; i<params.length; i++) {
                tapv = (TreActionParameterValue)params[i];
                // A parameter named "title" receives the live Title instead of a stored value.
                // Only actions declared in NormalizationActions flag the result as modified.
                if (tapv.getName().equals("title")) {
                    logger.debug("MODIFIED TITLE:" + title);
                    outParams[i] = title;
                    if (method.getDeclaringClass().equals(NormalizationActions.class)) {
                        rr.setModified(true);
                    }
                } else if (tapv.getName().equals("matchedItems")) {
                    logger.debug("ITEMS HAVE BEEN MATCHED:" + evalResults);
                    outParams[i] = evalResults;
                } else {
                    logger.debug("NO MODIFICATIONS");
                    outParams[i] = tapv.getValueAsObject();
                }
            }
            myClass = getClassFromName(action.getMethod());
            // A new instance is made per action through its no-arg constructor, and the class must
            // implement Action or the cast fails.
            actionClass = (Action) myClass.newInstance();
            // An exception thrown inside the action arrives wrapped in InvocationTargetException;
            // it ends the loop, and the messages gathered so far are not returned.
            ActionMessage result = (ActionMessage)method.invoke(actionClass, outParams);
            rr.getMessages().add(result);
            logger.info("ACTIONATED:" + result);
        }
        // The same Title reference was handed to every action, so any in-place changes they made
        // are carried in the result.
        rr.setTitle(title);
        return rr;
    }

}
