/*
 * Holds exploratory code: a check of whether a float literal's exponent stays within float range,
 * and a reflection dump. main prints TableRow's canonical name, loads RuleRecord by name and
 * prints its package. It then prints the class's public constructors, public fields, public
 * methods or public member classes for each command-line argument after the first. Those arguments
 * must name ClassMember constants.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.rules.ui.client.common.rulelisting.TableRow;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

public class Testie {

	
	// A value is valid when its exponent neither overflows a float nor drops to -45 or below
	private boolean isValid(String exp){
		try{
			// The exponent defaults to "0" when no 'e' follows the first character, so "12.5"
			// gives e = 0 and is valid; only a lowercase 'e' is searched for.
			String eString = "0";
			int index = exp.indexOf('e');
			if(index > 0 ){
				eString = exp.substring(index + 1);
			}
			// A '+' becomes '0' so parseInt accepts it: "+38" turns into "038", which is 38, while
			// "-38" is left as it is.
			int e = Integer.parseInt(eString.replace('+', '0'));
			// Building "1e" plus the exponent lets float parsing decide overflow: "1e+38" is
			// finite, so the value is valid, while "1e39" parses to Infinity, so it is invalid.
			return (Float.valueOf("1e" + eString).isInfinite() || e <= -45) ? false : true;
		}catch(NumberFormatException e){
			System.out.println(e);
			// A non-numeric exponent, such as the empty suffix of "1e", arrives here and counts as
			// invalid.
			return false;
		}
	}
	
	public void testFloat(){
		String val1 = "3.40282346638528860e+38";
		String val2 = "3.40282346638528860e38";
		String val3 = "3.40282346638528860e-38";
		
		System.out.println(val1 + ":" + isValid(val1));
		System.out.println(val2 + ":" + isValid(val2));
		System.out.println(val3 + ":" + isValid(val3));
		
	}
	
	public void testReflection(){
		
		
		
		
		
	}
	
	/**
	 * Prints each member's generic signature under the heading s, or a "No s" line when the array
	 * is empty. Members that are not fields, constructors or methods are skipped silently.
	 */
	private static void printMembers(Member[] mbrs, String s) {
		System.out.format("%s:%n", s);
		for (Member mbr : mbrs) {
			
			if (mbr instanceof Field)
				System.out.format("  %s%n", ((Field)mbr).toGenericString());
			else if (mbr instanceof Constructor)
				System.out.format("  %s%n", ((Constructor)mbr).toGenericString());
			else if (mbr instanceof Method)
				System.out.format("  %s%n", ((Method)mbr).toGenericString());
		}
		if (mbrs.length == 0)
			System.out.format("  -- No %s --%n", s);
		System.out.format("%n");
	}

	/**
	 * getClasses returns the public member classes and interfaces, including inherited ones.
	 */
	private static void printClasses(Class<?> c) {
		System.out.format("Classes:%n");
		Class<?>[] clss = c.getClasses();
		for (Class<?> cls : clss)
			System.out.format("  %s%n", cls.getCanonicalName());
		if (clss.length == 0)
			System.out.format("  -- No member interfaces, classes, or enums --%n");
		System.out.format("%n");
	}

	enum ClassMember { 
		CONSTRUCTOR, FIELD, METHOD, CLASS, ALL 
	}

	public static void main(String... args) {
		try {
			System.out.println(TableRow.class.getCanonicalName());
			// A failed lookup throws ClassNotFoundException, which the catch at the end handles.
			Class<?> c = Class.forName("com.sysavio.cms.rules.ui.client.common.rulelisting.RuleRecord");
			System.out.format("Class:%n  %s%n%n", c.getCanonicalName());
			Package p = c.getPackage();
			System.out.format("Package:%n  %s%n%n",
					(p != null ? p.getName() : "-- No Package --"));
			// The loop starts at 1, so the first argument is never read as a member kind.
			for (int i = 1; i < args.length; i++) {
				// valueOf throws IllegalArgumentException for any name that is not a ClassMember
				// constant, and the catch below does not handle it.
				switch (ClassMember.valueOf(args[i])) {
				case CONSTRUCTOR:
					printMembers(c.getConstructors(), "Constructor");
					break;
				case FIELD:
					printMembers(c.getFields(), "Fields");
					break;
				case METHOD:
					printMembers(c.getMethods(), "Methods");
					break;
				case CLASS:
					printClasses(c);
					break;
				case ALL:
					printMembers(c.getConstructors(), "Constuctors");
					printMembers(c.getFields(), "Fields");
					printMembers(c.getMethods(), "Methods");
					printClasses(c);
					break;
				default:
					assert false;
				}
			}
		} catch (ClassNotFoundException x) {
			x.printStackTrace();
		}
	}
	
}
