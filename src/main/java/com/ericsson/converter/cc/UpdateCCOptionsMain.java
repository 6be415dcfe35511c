/*
 * Entry point that runs UpdateCCOptions with a spec path and a properties path, printing usage
 * instead unless exactly two arguments are given.
 */
package com.ericsson.converter.cc;

public class UpdateCCOptionsMain {

	public static void main(String[] args) {
		
		if (args.length != 2 ) {
			System.out.println("Usage:");
			System.out.println("    UpdateCCOptionsMain <specPath> <propertiesPath>");
			System.out.println("where");
			System.out.println("    <specPath>       - path to a spec (definition.xml).");
			System.out.println("    <propertiesPath> - path to a properties file (ecmf.properties).");
		} else {
			new UpdateCCOptions(args[0], args[1]).run();
		}
	
	}
}
