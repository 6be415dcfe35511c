/*
 * Turns named action methods into calls that build rule results. The constructor loads each class
 * listed by Index from the actions package and keeps those carrying the ActionAnnotations
 * annotation. For each kept class it indexes the Action-annotated methods by a signature string,
 * grouped under the class name. actionate then walks a list of TreAction entries in order. For
 * each entry it looks up the method, builds the arguments from the entry's parameter values, and
 * invokes the method on a fresh instance of its class. Any message, template names or priority the
 * action returns goes into one RuleResults shared by the whole call.
 */
package com.sysavio.marvin.engine;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.marvin.actions.Action;
import com.sysavio.marvin.actions.Index;
import com.sysavio.marvin.actions.NormalizationActions;
import com.sysavio.marvin.actions.ProcessingActionResult;
import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.Priority;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Actionator {
    private final static Logger logger = Logger.getLogger(Actionator.class);
    private static String PACKAGE = "com.sysavio.marvin.actions";
    /**
     * Outer key is the class name from getName and inner key is the signature built below.
     * getMethodFromName finds the outer entry from the signature's text before its last dot, which
     * is the canonical name, so the two must agree, as they do for top-level classes.
     */
    private Map<String, Map<String, Method>> methods = new HashMap<String, Map<String, Method>>();

    /**
     * Any listed name that cannot be loaded aborts construction with ClassNotFoundException. Every
     * kept class gets an inner map, even one with no annotated methods.
     */
    public Actionator() throws ClassNotFoundException {
        ArrayList<Class<Object>> classes = new ArrayList<Class<Object>>();
        for (String className : Index.getClassList()) {
            Class<Object> clazz = (Class<Object>) Class
                .forName(PACKAGE + '.' + className);

            if (isAnnotatedClass(clazz)) {
                classes.add(clazz);
            }
        }

        for (Class<Object> clazz : classes) {
            List<Method> methodList = Actionator.getAnnotatedMethods(clazz);
            Map<String, Method> methodMap = new HashMap<String, Method>();

            for (Method method : methodList) {
                // The key is the canonical class name, the method name, and the simple parameter
                // type names joined by ", ". For example, foo(String, int) becomes
                // "com.sysavio.marvin.actions.X.foo(String, int)".
                String methodSignature = method.getDeclaringClass()
                                               .getCanonicalName() + "." +
                    method.getName() + "(";

                for (Class<?> parameter : method.getParameterTypes()) {
                    methodSignature = methodSignature +
                        parameter.getSimpleName() + ", ";
                }

                // For foo(String, int) the loop leaves "...X.foo(String, int, " and the first
                // replace turns the trailing ", " into ")". For bar() it leaves "...X.bar(" and
                // only the second replace applies, giving "...X.bar()". Simple type names are
                // used, so overloads whose parameter types differ only by package get the same
                // key, and the later put replaces the earlier.
                methodSignature = methodSignature.replaceFirst(", $", ")")
                                                 .replaceFirst("\\($", "()");
                methodMap.put(methodSignature, method);
            }

            methods.put(clazz.getName(), methodMap);
        }
    }

    /**
     * getDeclaredMethods returns methods of any visibility declared in the class itself but not
     * inherited ones, so an annotated superclass method is not indexed under the subclass.
     */
    private static List<Method> getAnnotatedMethods(Class<Object> clazz) {
        List<Method> list = new ArrayList<Method>();
        Method[] methods = clazz.getDeclaredMethods();

        for (Method method : methods) {
            if (isAnnotatedMethod(method)) {
                list.add(method);
            }
        }

        return list;
    }

    private static boolean isAnnotatedMethod(Method method) {
        Annotation[] annotations = method.getAnnotations();

        for (Annotation annotation : annotations) {
            if (annotation instanceof ActionAnnotations.Action) {
                return true;
            }
        }

        return false;
    }

    private static boolean isAnnotatedClass(Class<Object> clazz) {
        Annotation[] annotations = clazz.getAnnotations();

        for (Annotation annotation : annotations) {
            if (annotation instanceof ActionAnnotations) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: "com.sysavio.marvin.actions.X.foo(String)" splits at the dot before foo, because
     * simple parameter names hold no dots. An unknown class makes the outer get return null and
     * the call throw NullPointerException. An unknown method returns null, and a name with no dot
     * makes substring throw.
     */
    public Method getMethodFromName(String fqMethodName) {
        int dot = fqMethodName.lastIndexOf(".");
        String className = fqMethodName.substring(0, dot);

        return methods.get(className).get(fqMethodName);
    }

    public Class<?> getClassFromName(String fqMethodName)
        throws ClassNotFoundException {
        int dot = fqMethodName.lastIndexOf(".");
        String className = fqMethodName.substring(0, dot);

        return Class.forName(className);
    }


    public Map<String, Map<String, Method>> getMethods() {
        return methods;
    }

    public RuleResults actionate(List<TreAction> actions, TitleExt titleExt, EvaluatorResults evalResults)
        throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException, ClassNotFoundException,
        InstantiationException {
        logger.debug("running actionator: " + titleExt.getTitle());
        
        // The same RuleResults is returned and can also be passed to an action as its
        // "ruleResults" argument, so actions may add to it directly.
        RuleResults rr = new RuleResults(titleExt.getTitle() );
                

        for (TreAction action : actions) {
            logger.debug("ACTION:" + action.getMethod());

            Method method = getMethodFromName(action.getMethod());
            // Values fill method parameters by position, so the list must follow declaration order
            // and match the parameter count, or indexing paramTypes or invoke fails.
            Object[] params = action.getParams()
                                    .toArray();
            Object[] outParams = new Object[params.length];
            Class<?>[] paramTypes = method.getParameterTypes();

            for (int i = 0; i < params.length; i++) {
                TreActionParameterValue tapv = (TreActionParameterValue)params[i];

                // Four reserved names take their argument from the call's context instead of the
                // stored value, whatever the parameter's declared type.
                if (tapv.getName()
                        .equals("title")) {
                    logger.debug("MODIFIED TITLE:" + titleExt.getTitle());

                    outParams[i] = titleExt.getTitle();
                } else if (tapv.getName()
                               .equals("matchedItems")) {
                    logger.debug("ITEMS HAVE BEEN MATCHED:" +
                        evalResults);
                    outParams[i] = evalResults;
                } else if (tapv.getName()
                               .equals("titleExt")) {
                    outParams[i] = titleExt;
                } else if (tapv.getName().equals("ruleResults")) {
                    outParams[i] = rr;
                } else {
                    logger.debug("NO MODIFICATIONS");

                    // Only String, boolean, int, float, long (primitive or boxed) and FieldType
                    // are converted, and any other type leaves null in the slot. A null value
                    // becomes "" for String and false for boolean, while the numeric parsers and
                    // FieldType.valueOf throw on null or unreadable text.
                    if (paramTypes[i].equals(String.class)) {
                        outParams[i] = tapv.getValue() == null ? "" : tapv.getValue();
                    } else if (paramTypes[i].equals(Boolean.TYPE) ||
                            paramTypes[i].equals(Boolean.class)) {
                            
                        outParams[i] = Boolean.parseBoolean(tapv.getValue());
                    } else if (paramTypes[i].equals(Integer.TYPE) ||
                            paramTypes[i].equals(Integer.class)) {
                        outParams[i] = Integer.parseInt(tapv.getValue());
                    } else if (paramTypes[i].equals(Float.TYPE) ||
                            paramTypes[i].equals(Float.class)) {
                        outParams[i] = Float.parseFloat(tapv.getValue());
                    } else if (paramTypes[i].equals(Long.TYPE) ||
                            paramTypes[i].equals(Long.class)) {
                        outParams[i] = Long.parseLong(tapv.getValue());
                    } else if (paramTypes[i].equals(FieldType.class)) {
                        outParams[i] = FieldType.valueOf(tapv.getValue());
                    }

                }
            }

            Class<?> myClass = getClassFromName(action.getMethod());
            // A new instance per action means instance fields never carry over between actions.
            // The class needs an accessible no-argument constructor and must implement Action.
            Action actionClass = (Action) myClass.newInstance();
            // An exception thrown inside the action arrives wrapped in InvocationTargetException
            // and stops the remaining actions.
            Object result = method.invoke(actionClass, outParams); // actionClass is the object.                         
            
            if(result != null){
                if(result instanceof ActionMessage){
                    rr.getMessages().add((ActionMessage)result);
                }else if(result instanceof ProcessingActionResult){ 
                    ProcessingActionResult par = (ProcessingActionResult) result;
                    if(par.getMessage() != null ){
                        rr.getMessages().add(par.getMessage());
                    }
                    rr.getTemplateNames().add(par.getTemplateNames());
                    
                } else if (result instanceof Priority){
                    Priority priority = (Priority) result;
                    // Each Priority result replaces the previous one, so the last action that
                    // returns one decides it.
                    rr.setPriority(priority);
                     
                }
            }
           
            // Any NormalizationActions method marks the results modified whatever it returned, and
            // nothing here clears the flag.
            if (method.getDeclaringClass().equals(NormalizationActions.class)) {
                rr.setModified(true);
            }

            logger.debug("ACTIONATED:" + result);
        }

        return rr;
    }
}
