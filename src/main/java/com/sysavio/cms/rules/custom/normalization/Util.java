package com.sysavio.cms.rules.custom.normalization;

import com.sysavio.metadatamanager.model.Field;

import java.util.ArrayList;

public class Util {

    /**
     * <p>
     * This method will count the number of elements in the field's xpath and set that number of indices to '1'
     * For example, a xpath like this:
     * </p>
     * <pre>
     * {@code
     * /tns:Fields/tns:TvId/tns:ProgramId
     * }
     * </pre>
     * <p>
     * Would get indices like this:
     * </p>
     * <ul>
     * <li>1</li>
     * <li>1</li>
     * <li>1</li>
     * </ul>
     *
     * <p>
     * Empty path segments and attributes are not counted.
     *
     * @param field Cannot be null - all field elements will have 1 index for each element node
     */
    public static void setFieldIndices(Field field) {
        // The leading slash produces an empty first segment, which the loop skips.
        String[] parts = field.getTtvXPath().split("/");
        // Only a path made of slashes alone, such as "/", splits to nothing. An empty path gives
        // one empty part, passes this check and ends up with no indices.
        if (parts.length == 0) {
            throw new IllegalArgumentException("Field (" + field + ") has invalid name");
        }
        ArrayList<Integer> indices = new ArrayList<>();
        for (String s : parts) {
            // A bracket predicate stays inside its segment, so that segment is still counted once.
            if (!s.equals("") && !s.startsWith("@")) {
                indices.add(new Integer(1));
            }
        }
        field.setIndices(indices);
    }
}
