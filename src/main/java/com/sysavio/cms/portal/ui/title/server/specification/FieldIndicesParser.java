package com.sysavio.cms.portal.ui.title.server.specification;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses field indices from a string value.
 * 
 * This parser is intended for the parsing of a string variable of the form
 * 
 *    #x#[#y]*
 * 
 * parsed into a list of Integer values.
 * 
 * For example the string value "#1#7#3#" is parsed into an
 * integer list containing 3 values: 1 , 7 , 3
 *   
 *
 */
class FieldIndicesParser {
    
    private FieldIndicesParser() {
        super();
    }
    
    public static List<Integer> parseIndices(String indicesValue) {
        List<Integer> indices = new ArrayList<Integer>();
        // "#1#7#3#" splits into "", "1", "7", "3", and split drops the trailing empty piece. The
        // leading piece is always skipped below, so input must start with '#'.
        String[] split = indicesValue.split("#");
        boolean first = true;
        for(String index : split) {
            if(first) {
                first = false;
                continue;
            }
            try {
                indices.add(Integer.parseInt(index));
            } catch (Exception e) {
                // A piece that is not an integer, as in "#1##3", gives a null entry: [1, null, 3].
                indices.add(null);
            }
        }
        return indices;
    }

}
