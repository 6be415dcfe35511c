/*
 * Finds the classes in a jar that carry ActionAnnotations and lists their Action methods by
 * reflection. getAnnotatedClasses reads the names of the jar's .class entries, loads each one
 * through a single URLClassLoader on that jar, and keeps those tagged at class level.
 * getAnnotatedMethods and printAnnotatedMethod then work on one loaded class at a time. main runs
 * this on a jar path resolved against the working directory and prints each class name followed by
 * its method signatures.
 */
package com.sysavio.marvin.metadata;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarThing {
	
	/**
	 * Checks only methods declared on the class itself, private ones included and inherited ones
	 * excluded; the order is whatever getDeclaredMethods gives, which is unspecified.
	 */
	public static List <Method> getAnnotatedMethods(Class<Object> clazz){
		List <Method>list = new ArrayList();
		Method[] methods = clazz.getDeclaredMethods();
		for(Method method:methods){
			if(isAnnotatedMethod(method)){
				list.add(method);
			}
		}
		return list;
		
	}
	/**
	 * A malformed path yields an empty list, and a jar that cannot be read yields only the names
	 * gathered before the failure.
	 */
	public static List <Class<Object>> getAnnotatedClasses(String jarlocation){
		List nameList = getClassNamesFromJar(jarlocation);
		List classList = new ArrayList();
		// One loader serves every class of the jar and stays open while those classes are in use.
		URLClassLoader cl;
		try {
			cl = new URLClassLoader(new URL[]{ new File(jarlocation).toURI().toURL() });
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return classList;
		}
		Iterator itr = nameList.iterator();
		while(itr.hasNext()){
			String name = (String)itr.next();
			Class<Object> c = getClassFromJar(cl, name);
			// classes that failed to load are skipped
			if(c != null && isAnnotatedClass(c)){
				classList.add(c);
			}
		}
		return classList;
		
	}
	
	public static String getAnnotatedVersion(Class<Object> c){
		Annotation[] annotations = c.getAnnotations();
		for(Annotation annotation:annotations){
			if(annotation instanceof ActionAnnotations){
				return null;
			}
		}
		return "";
	}
	
	public static String getAnnotatedName(Method method){
		Annotation[] annotations = method.getAnnotations();
		for(Annotation annotation:annotations){
			if(annotation instanceof ActionAnnotations.Action){
				ActionAnnotations.Action annot = (ActionAnnotations.Action) annotation;
				return annot.name();
			}
		}
		return "";
	}
	public static boolean isAnnotatedClass(Class<Object> c){
		Annotation[] annotations = c.getAnnotations();
		for(Annotation annotation:annotations){
			if(annotation instanceof ActionAnnotations){
				return true;
			}
		}
		return false;
	}
	public static boolean isAnnotatedMethod(Method method){
		Annotation[] annotations = method.getAnnotations();
		for(Annotation annotation:annotations){
			if(annotation instanceof ActionAnnotations.Action){
				return true;
			}
		}
		return false;
		
	}
	/**
	 * Builds the method name followed by fully qualified parameter type names in parentheses, e.g.
	 * run(java.lang.String, int); a method without parameters prints as the bare name run.
	 */
	public static String printAnnotatedMethod(Method method){
		StringBuffer s = new StringBuffer();
		Class<Object> []paramTypes = (Class[]) method.getParameterTypes();
		s.append(method.getName());
		if(paramTypes.length > 0){
			s.append("(");
		}
		for(int i = 0; i < paramTypes.length; i++){
			Class<Object>c = paramTypes[i];
			s.append(c.getName());
			if(i < paramTypes.length-1){
				s.append(", ");
			}
		}
		if(paramTypes.length > 0){
			s.append(")");
		}
		return s.toString();
	}

	/**
	 * Turns each entry ending in .class into a binary class name, e.g. com/x/Foo$Bar.class becomes
	 * com.x.Foo$Bar, a form Class.forName accepts for nested classes.
	 */
	private static List<String> getClassNamesFromJar(String jarlocation) {
		String classSuffix=".class";
		List<String> list = new ArrayList<String>();
		try (JarFile jarfile = new JarFile(jarlocation)) {
			Enumeration<JarEntry> e = jarfile.entries();
			
			while(e.hasMoreElements()){
				 String entry = e.nextElement().toString();
				 if(entry.endsWith(classSuffix)){
					 String dotted = entry.substring(0, entry.indexOf(classSuffix));
					 dotted = dotted.replace('/', '.');
					 list.add(dotted);
				 }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static Class<Object> getClassFromJar(ClassLoader cl, String clazz) {
		try {
			// Passing true runs each class's static initializer during the scan. Only Exception is
			// caught, so an Error such as ExceptionInInitializerError or NoClassDefFoundError
			// reaches the caller.
			Class<Object> c = (Class<Object>) Class.forName(clazz, true, cl);
			return c;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	public static void main(String args[]){
		String jarlocation = "bin/actions/Actions.jar";
	    System.out.println("Hello world");
	    List<Class<Object>> annotatedClasses = getAnnotatedClasses(jarlocation);
	    for(Class<Object> cls:annotatedClasses){
	    	System.out.println(getAnnotatedVersion(cls));
	    	System.out.println(cls.getName());
	    	List<Method>methods = getAnnotatedMethods(cls);
	    	for(Method method:methods){
	    		System.out.println("    " + printAnnotatedMethod(method));
	    		
	    	}
	    }
	}
}
