/*
 * Builds, once per JVM, a lookup from action signature text to annotated action methods found by
 * reflection, then runs a rule's list of TreAction entries against a title. The constructor loads
 * each class named by IndexGetter from the actions package, keeps classes carrying
 * ActionAnnotations and records every method carrying ActionAnnotations.Action. actionate looks up
 * each action by its signature and builds the argument array from named context objects and
 * converted string values. It then invokes the method on a fresh instance and folds the return
 * value and any asset changes into the shared RuleResults.
 */
package com.sysavio.marvin.engine;

import com.ericsson.cms.criteria.FieldType;
import com.sysavio.marvin.actions.Action;
import com.sysavio.marvin.actions.IndexGetter;
import com.sysavio.marvin.actions.NormalizationActions;
import com.sysavio.marvin.actions.ProcessingActionResult;
import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.ActionMessage;
import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.Priority;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreAction;
import com.sysavio.marvin.udt.TreActionParameterValue;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.metadatamanager.model.ChangeListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is the main class to actually run the action based on a specific rule instance.
 *
 */
public class Actionator {

	private final static Logger logger = Logger.getLogger(Actionator.class);

	/**
	 * Prefix joined with a dot to each short class name returned by IndexGetter before loading it.
	 */
	private static String PACKAGE = "com.sysavio.marvin.actions";

	private static Actionator actionator;

	/**
	 * Keyed by a signature such as "com.sysavio.marvin.actions.Foo.bar(String, int)".
	 * TreAction.getMethod() must match this text exactly.
	 */
	private Map<String, ActionMethod> methodLookup = new HashMap<String, ActionMethod>();


	/**
	 * Per-signature record of the class to instantiate, the method to invoke, the parameter names
	 * from metadata (parms) and the trailing parameter names (ignoreParams) that actionate fills
	 * from context instead of from the action's values.
	 */
	private class ActionMethod {
		Class<?> clazz;
		Method method;
		List<String> paramNames;
		List<String> ignoreParamNames;
		protected String actionDisplayNameKey;
		public ActionMethod(Class<?> clazz, Method method, String actionDisplayNameKey, List<String> paramNames, List<String> ignoreParamNames) {
			this.clazz = clazz;
			this.method = method;
			this.actionDisplayNameKey = actionDisplayNameKey;
			this.paramNames = paramNames;
			this.ignoreParamNames = ignoreParamNames;
		}
	}

	/**
	 * Keyed by Class.getName(), each entry maps the same signature keys as methodLookup to their
	 * methods; getMethods hands out this map itself, not a copy.
	 */
	private Map<String, Map<String, Method>> methods = new HashMap<String, Map<String, Method>>();

	@SuppressWarnings("unchecked")
	private Actionator() throws ClassNotFoundException {
		ArrayList<Class<Object>> classes = new ArrayList<Class<Object>>();
		// A listed name that cannot be loaded throws ClassNotFoundException out of the
		// constructor, so getActionator leaves the singleton null and retries the whole scan on
		// its next call.
		for (String className : IndexGetter.getInstance().getClassList()) {
			Class<Object> clazz = (Class<Object>) Class.forName(PACKAGE + '.' + className);
			if (isAnnotatedClass(clazz)) {
				classes.add(clazz);
			}
		}
		for (Class<Object> clazz : classes) {
			List<Method> methodList = getAnnotatedMethods(clazz);
			Map<String, Method> methodMap = new HashMap<String, Method>();
			for (Method method : methodList) {
				String actionDisplayNameKey = null;
				List<String> ignoreParams = new ArrayList<String>();
			    List<String> params = new ArrayList<String>();
				// Only the first Action annotation is read; methods without one never get here
				// because getAnnotatedMethods filtered them out.
				for (Annotation annotation : method.getAnnotations()) {
					if (annotation instanceof ActionAnnotations.Action) {
						actionDisplayNameKey = ((ActionAnnotations.Action) annotation).name();
						ignoreParams.addAll(Arrays.asList(((ActionAnnotations.Action) annotation).ignoreParams()));
						params.addAll(Arrays.asList(((ActionAnnotations.Action) annotation).parms()));
						break;
					}
				}
				StringBuilder methodSignature = new StringBuilder().append(method.getDeclaringClass().getCanonicalName() + "." + method.getName() + "(");
				//only add the params that are defined in metadata
				Class<Object>[] typeClasses = (Class<Object>[]) method.getParameterTypes();
				// Only the first parms.size() parameter types enter the key, so trailing ignore
				// parameters stay out of it: foo(String, int, TreEvent) with two parms builds
				// "foo(String, int, " and the trailing ", " becomes ")"; with no parms "foo("
				// becomes "foo()". If parms lists more names than the method has parameters,
				// typeClasses[i] throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < params.size(); i++) {
				    methodSignature.append(typeClasses[i].getSimpleName() + ", ");
				}
				//now to remove the last ', ' from the signature;
				String methodSignatureString = methodSignature.toString().replaceFirst(", $", ")").replaceFirst("\\($", "()");
				// A later method producing the same key replaces the earlier one in both maps,
				// since HashMap.put overwrites.
				methodMap.put( methodSignatureString, method);
				methodLookup.put(methodSignatureString, new ActionMethod(clazz, method, actionDisplayNameKey, params, ignoreParams));
			}
			methods.put(clazz.getName(), methodMap);
		}
	}

	/**
	 * Lazily builds the single instance; synchronized so concurrent first calls run the reflective
	 * scan only once.
	 */
	public static synchronized Actionator getActionator() throws ClassNotFoundException {
		if (actionator == null) {
			actionator = new Actionator();
		}
		return actionator;
	}

	/**
	 * getDeclaredMethods returns methods of any visibility declared on this class only, not
	 * inherited ones, so actions must be declared on the listed class itself.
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

	/**
	 * Looks for ActionAnnotations itself on the class, whereas isAnnotatedMethod looks for the
	 * nested ActionAnnotations.Action.
	 */
	private static boolean isAnnotatedClass(Class<Object> clazz) {
	    Annotation[] annotations = clazz.getAnnotations();
	    for (Annotation annotation : annotations) {
	    	if (annotation instanceof ActionAnnotations) {
	    		return true;
	    	}
	    }
	    return false;
	}
	public Map<String, Map<String, Method>> getMethods() {
		return methods;
	}

	/**
	 * Actions run in list order; an exception from any action stops the loop and propagates,
	 * leaving earlier actions' effects on ruleResults and the title in place.
	 */
	public void actionate(
			          List<TreAction> actions,
			          final TitleExt titleExt,
			          EvaluatorResults evalResults,
			          final RuleResults ruleResults,
			          final int ruleId,
			          final int ruleSetId,
			          final String ruleSetName,
			          TreEvent event)

	                   throws IllegalAccessException,
	                          InvocationTargetException,
	                          ClassNotFoundException,
	                          InstantiationException
	 {
	    logger.debug("running actionator: " + titleExt.getTitle());
        long t0 = System.currentTimeMillis();

		for (final TreAction action: actions)  {
		  //Register a listener
		  ChangeListener changeListener = new ChangeListener() {
		    // Every asset change made while this action runs is recorded as a
		    // NormalizationActionChange tagged with the rule set, the rule, this action's display
		    // key and its signature.
		    public void handleChange(String xpath, String assetPath, String previousValue, String newValue) {
		      String actionDisplayNameKey = methodLookup.get(action.getMethod()).actionDisplayNameKey;
		      ruleResults.addChange(new NormalizationActionChange(ruleSetId, ruleSetName, ruleId, actionDisplayNameKey, action.getMethod(), assetPath, xpath, previousValue, newValue));
		    }
		  };
		  // Registration comes before the try so the finally always removes this listener, even
		  // when lookup or invocation throws; otherwise changes made by later actions would also
		  // be recorded under this action.
		  titleExt.getTitle().getAsset().registerListener(changeListener);
		  try {

          logger.debug("ACTION:" + action.getMethod());

		  // action.getMethod() must equal a key built by the constructor; an unknown signature
		  // leaves actionMethod null and the next line throws NullPointerException.
		  ActionMethod actionMethod = methodLookup.get(action.getMethod());
          Method method = actionMethod.method;
          Object[] params;
          params = action.getParams().toArray();
          Class<?>[] paramTypes = method.getParameterTypes();
          // Sized by the method's full parameter count: the first params.length slots come from
          // the action's values in order, and the rest come from ignoreParamNames below.
          Object[] outParams = new Object[paramTypes.length];
          for (int i = 0; i < params.length; i++) {
            TreActionParameterValue tapv = (TreActionParameterValue)params[i];
            // These reserved names inject context objects in place of the stored value, whatever
            // the declared type.
            if ("title".equals(tapv.getName())) {
              logger.debug("MODIFIED TITLE:" + titleExt.getTitle());
              outParams[i] = titleExt.getTitle();
            } else if ("matchedItems".equals(tapv.getName())) {
              logger.debug("ITEMS HAVE BEEN MATCHED:" + evalResults);
              outParams[i] = evalResults;
            } else if ("titleExt".equals(tapv.getName())) {
              outParams[i] = titleExt;
            } else if ("ruleResults".equals(tapv.getName())) {
              outParams[i] = ruleResults;
            } else {
              logger.debug("NO MODIFICATIONS");
              // Conversion follows the declared type: a null String becomes empty and
              // Boolean.parseBoolean turns null or any text other than "true" (ignoring case) into
              // false. The int, float and long parsers throw on null or malformed text, and any
              // other type leaves the slot null.
              if (paramTypes[i].equals(String.class)) {
                outParams[i] = tapv.getValue() == null ? "" : tapv.getValue();
              } else if (paramTypes[i].equals(boolean.class) || paramTypes[i].equals(Boolean.class)) {
                outParams[i] = Boolean.parseBoolean(tapv.getValue());
              } else if (paramTypes[i].equals(int.class) || paramTypes[i].equals(Integer.class)) {
                outParams[i] = Integer.parseInt(tapv.getValue());
              } else if (paramTypes[i].equals(float.class) || paramTypes[i].equals(Float.class)) {
                outParams[i] = Float.parseFloat(tapv.getValue());
              } else if (paramTypes[i].equals(long.class) || paramTypes[i].equals(Long.class)) {
                outParams[i] = Long.parseLong(tapv.getValue());
              } else if (paramTypes[i].equals(FieldType.class)) {
                outParams[i] = FieldType.valueOf(tapv.getValue());
              }
            }
            logger.debug("params: " + i + " value: " + outParams[i]);
          }
          // j walks ignoreParamNames from its start while i walks the slots left after the
          // action's values; with two values and three parameters, slot 2 gets the event when the
          // first ignore name is "event".
          for (int i = params.length, j = 0; i < outParams.length; i++, j++) {
            if ("event".equals(actionMethod.ignoreParamNames.get(j))) {
              outParams[i] = event;
            } else {
              //only event is supported as an ignore parameter
              throw new IllegalArgumentException("The ignore parameter only support event for now");
            }
          }
          //a new action class instance is created for each action
          Action actionClass = (Action) methodLookup.get(action.getMethod()).clazz.newInstance();
          // A fresh instance per action means instance fields never carry over between actions; an
          // exception thrown inside the action surfaces as InvocationTargetException.
          Object result = method.invoke(actionClass, outParams);
          // Handle return values from particular actions
          if (result != null) {
            // Only these three result types are recorded and any other non-null result is just
            // logged; an ActionMessage is stamped with the rule set id before it is stored.
            if (result instanceof ActionMessage) {
              ActionMessage am = (ActionMessage)result;
              am.setRuleSetId(ruleSetId);
              ruleResults.getMessages().add(am);
            } else if (result instanceof ProcessingActionResult) {
              ProcessingActionResult par = (ProcessingActionResult)result;
              if (par.getMessage() != null) {
                ruleResults.getMessages().add( par.getMessage() );
              }
              // The template names object is added as a single element, whether or not a message
              // was present.
              ruleResults.getTemplateNames().add(par.getTemplateNames());
            } else if (result instanceof Priority){
              Priority priority = (Priority)result;
              ruleResults.setPriority(priority);
            }
          }

          // Any method declared on NormalizationActions marks the results modified whether or not
          // it changed anything; a name containing addAsset also flags added assets.
          if (method.getDeclaringClass().equals(NormalizationActions.class)) {
            ruleResults.setModified(true);

            if (method.getName().contains("addAsset")) {
              ruleResults.setAddedAssets(true);
            }
          }

          logger.debug("ACTIONATED:" + result);

		  } finally {
          titleExt.getTitle().getAsset().unregisterListener(changeListener);
		  }

	    // t0 is taken once before the loop, so each logged time is cumulative from the start of
	    // the call, not per action.
	    long t1 = System.currentTimeMillis();
	    logger.debug("********** actionate = " + (t1-t0) + " ms RuleId = " + ruleSetName);

	    }
	}

}
