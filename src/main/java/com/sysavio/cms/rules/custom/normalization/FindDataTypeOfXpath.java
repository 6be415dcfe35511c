package com.sysavio.cms.rules.custom.normalization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class FindDataTypeOfXpath {

	/**
	 * Scans XPathDataType.txt, whose lines are "xpath,datatype". Matching is by substring, so the
	 * first two-part line that contains searchXPath supplies the datatype. Returns "" when the
	 * last line read does not contain it.
	 */
	public String returnDataTypeOfXpath(String searchXPath) throws Exception{
		int indexfound=-1;
		String xpath ="";
		try{
			File f = new File("/opt/sysavio/cms/conf/XPathDataType.txt");
			Scanner input = new Scanner(f);

			while(input.hasNextLine()){
				xpath = input.nextLine();
				if(xpath.isEmpty()){
					xpath = "";
					continue;
				}
				indexfound=xpath.indexOf(searchXPath);
				if(indexfound>-1){
					//get the datatype
					String[] stArr = xpath.split(",");
					if(stArr.length==2){
						xpath = stArr[1];
						break;
					}
				}

			}
			input.close();
		}catch(Exception e){
			e.printStackTrace();
			System.out.print("Issue reading the datatype file");
			throw e;
		}

		if(indexfound==-1)
			xpath="";

		return xpath;
	}
	
	/**
	 * Builds the indices for a new field at the supplied xPath: an index of 1
	 * for every element after the first that is not an attribute.
	 * @param xPath
	 * @return
	 */
	public static List<Integer> getNewIndices (String xPath){
		int index = 1;
		String[] elements = xPath.split("/");
		List<Integer> indices = new ArrayList<Integer>();
		//Start from the second position, as the first is always empty.
		for(int i=1; i< elements.length;i++){
			if(!elements[i].startsWith("@")){
				indices.add(index);
			}
		}
		return indices;
	}
}
